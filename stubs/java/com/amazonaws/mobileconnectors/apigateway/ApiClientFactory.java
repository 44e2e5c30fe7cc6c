// Stand-in for com.amazonaws.mobileconnectors.apigateway.ApiClientFactory (AWS API Gateway SDK is not served): builds clients that send each operation to the service's endpoint, unsigned.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {
    private AWSCredentialsProvider provider;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Returns a client of the given interface: an operation goes to the endpoint of its @Service plus its path, query
     * parameters in the URL, the other argument as the JSON body; the JSON answer is read as the return type, an answer
     * of 300 or more throws. Requests are not signed with the provider's credentials (Cognito can't be reached here).
     */
    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        String endpoint = apiClass.getAnnotation(Service.class).endpoint();
        Gson gson = new Gson();
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals": return args != null && proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        case "toString": return apiClass.getName();
                        default:
                    }
                    Method m = apiClass.getMethod(method.getName(), method.getParameterTypes());
                    Operation op = m.getAnnotation(Operation.class);
                    if (op == null) throw new UnsupportedOperationException(method.getName());
                    StringBuilder url = new StringBuilder(endpoint).append(op.path());
                    Object body = null;
                    Annotation[][] params = m.getParameterAnnotations();
                    for (int i = 0; i < params.length; i++) {
                        Parameter p = null;
                        for (Annotation a : params[i]) if (a instanceof Parameter) p = (Parameter) a;
                        if (p == null) body = args[i];
                        else if (args[i] != null) url.append(url.indexOf("?") < 0 ? '?' : '&').append(p.name()).append('=')
                                .append(URLEncoder.encode(String.valueOf(args[i]), "UTF-8"));
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                    c.setRequestMethod(op.method());
                    c.setRequestProperty("Accept", "application/json");
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = c.getResponseCode();
                    String text;
                    try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                        text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (code >= 300) {
                        AmazonServiceException e = new AmazonServiceException(text);
                        e.setStatusCode(code);
                        throw e;
                    }
                    return m.getReturnType() == void.class || text.isEmpty() ? null : gson.fromJson(text, m.getReturnType());
                });
    }
}
