/*
 * Declares the element storage REST operations as annotated methods, all on /element. POST takes a
 * request body, GET takes keyName and userId as query parameters, OPTIONS takes nothing, and a raw
 * execute sends any prebuilt request. It has no @Service endpoint of its own, so it serves as the
 * common type that the per-environment interfaces extend.
 */
package com.welsavik.amazongateway;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.welsavik.amazongateway.model.Empty;
import com.welsavik.amazongateway.model.GetElementResponse;
import com.welsavik.amazongateway.model.PostElementRequest;

public interface ElementStorageClient {
    /**
     * POST /element
     * @return Empty
     */
    @Operation(path = "/element", method = "POST")
    Empty elementPost(PostElementRequest request);

    /**
     * GET /element
     * @param keyName keyName
     * @param userId userId
     * @return GetElementResponse
     */
    @Operation(path = "/element", method = "GET")
    GetElementResponse elementGet(@Parameter(name="keyName",location="query") String keyName, @Parameter(name="userId",location="query") String userId);

    /**
     * OPTIONS /element
     */
    @Operation(path = "/element", method = "OPTIONS")
    void elementOptions();

    /**
     * Not annotated, so it bypasses the /element mappings and sends whatever path and method the
     * given request holds.
     */
    ApiResponse execute(ApiRequest request);
}
