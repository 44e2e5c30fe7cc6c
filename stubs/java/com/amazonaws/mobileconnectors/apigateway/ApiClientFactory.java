// Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiClientFactory (AWS API Gateway SDK is not served): builds clients that send nothing.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.lang.reflect.Proxy;

public class ApiClientFactory {
    private AWSCredentialsProvider provider;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Returns a client of the given interface whose operations make no request and return null.
     */
    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return args != null && proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return apiClass.getName();
                        default: return null;
                    }
                });
    }
}
