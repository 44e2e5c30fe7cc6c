/*
 * Serializable per-category slice holding a total, item count and settable category id.
 */
package com.welsavik.common.model

import java.io.Serializable

class PieSlice(var total: Int, val numberOfItems: Int, val category: String) : Serializable {
  var categoryId: Long = 0
}
