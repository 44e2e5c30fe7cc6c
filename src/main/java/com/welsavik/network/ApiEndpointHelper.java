package com.welsavik.network;

public class ApiEndpointHelper {
    private ApiEndpointHelper() {}

    public static String getResourceEndPoint(String str) {
        // Hosts are checked in this order. Only the www host changes, becoming the api host. Every
        // other URL comes back with the same text.
        return str.contains("www.vendor.example") ? str.replaceAll("www.vendor.example", "api.vendor.example") : str.contains("staging.vendor.example") ? str.replaceAll("staging.vendor.example", "staging.vendor.example") : str.contains("app.qa.vendortest.example") ? str.replaceAll("app.qa.vendortest.example", "app.qa.vendortest.example") : str.contains("app.dev.vendortest.example") ? str.replaceAll("app.dev.vendortest.example", "app.dev.vendortest.example") : str;
    }
}
