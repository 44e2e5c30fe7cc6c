// Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiRequest (AWS API Gateway SDK is not served).
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
