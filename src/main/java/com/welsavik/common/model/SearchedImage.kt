/*
 * Serializable pair of image URLs, one plain and one for display.
 */
package com.welsavik.common.model

import java.io.Serializable

class SearchedImage : Serializable {

    var url: String? = null

    var displayUrl: String? = null
}
