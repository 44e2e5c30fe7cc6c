/*
 * Base for controllers that builds a resource URL by joining the API resource endpoint, the
 * resource path and the id with slashes.
 */
package com.welsavik.network.controller

import app.slice.order.AppConfig
import com.welsavik.network.ApiEndpointHelper

abstract class AbstractController {

    fun getResourceHref(resourcePath: String, id: Long): String =
            ApiEndpointHelper.getResourceEndPoint(AppConfig.apiUrl) + "/" + resourcePath + "/" + id
}
