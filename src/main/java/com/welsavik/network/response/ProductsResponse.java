/*
 * Holds a list of Product results and a currentTime value. The accessors read or replace the
 * public fields directly.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Product;

import java.util.List;

public class ProductsResponse {
    public long currentTime;

    public List<Product> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Product> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

   public void setResult(List<Product> result) {
        this.result = result;
    }
}
