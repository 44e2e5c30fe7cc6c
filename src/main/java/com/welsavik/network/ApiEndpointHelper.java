package com.welsavik.network;

public class ApiEndpointHelper {
    private ApiEndpointHelper() {}

    public static String getResourceEndPoint(String str) {
        // Hosts are tested in order, so the first match decides.
        return str.contains("www.shop.example") ? str.replaceAll("www.shop.example", "api.shop.example") : str.contains("staging.shop.example") ? str.replaceAll("staging.shop.example", "staging.shop.example") : str.contains("app.qa.shoptest.example") ? str.replaceAll("app.qa.shoptest.example", "app.qa.shoptest.example") : str.contains("app.dev.shoptest.example") ? str.replaceAll("app.dev.shoptest.example", "app.dev.shoptest.example") : str;
    }
}
