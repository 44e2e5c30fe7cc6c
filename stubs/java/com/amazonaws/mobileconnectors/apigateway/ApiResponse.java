// Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiResponse (AWS API Gateway SDK is not served).
package com.amazonaws.mobileconnectors.apigateway;

public class ApiResponse {
}
