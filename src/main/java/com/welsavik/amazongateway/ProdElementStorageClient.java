/*
 * Points the element storage operations at the production gateway endpoint. The SDK client factory
 * builds a client from this interface's @Service endpoint and @Operation mappings, which repeat
 * those of the base type. Callers holding it as an ElementStorageClient pick production simply by
 * which interface the factory is given.
 */
package com.welsavik.amazongateway;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.welsavik.amazongateway.model.Empty;
import com.welsavik.amazongateway.model.GetElementResponse;
import com.welsavik.amazongateway.model.PostElementRequest;

@Service(endpoint = "https://prod-gateway.example/prod")
public interface ProdElementStorageClient extends ElementStorageClient {
    /**
     * POST /element
     * @return Empty
     */
    @Override
    @Operation(path = "/element", method = "POST")
    Empty elementPost(PostElementRequest request);

    /**
     * GET /element
     * @param keyName keyName
     * @param userId userId
     * @return GetElementResponse
     */
    @Override
    @Operation(path = "/element", method = "GET")
    GetElementResponse elementGet(@Parameter(name="keyName",location="query") String keyName, @Parameter(name="userId",location="query") String userId);

    /**
     * OPTIONS /element
     */
    @Override
    @Operation(path = "/element", method = "OPTIONS")
    void elementOptions();

    /**
     * Sends a prebuilt request through the production endpoint and returns the raw, unparsed
     * response.
     */
    @Override
    ApiResponse execute(ApiRequest request);
}
