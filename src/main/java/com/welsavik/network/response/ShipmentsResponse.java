/*
 * Wraps a list of shipments with the currentTime value sent beside them; getResult hands back the
 * stored list itself, so changes made through it show in the field.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Shipment;

import java.util.List;

public class ShipmentsResponse {
    public long          currentTime;
    public List<Shipment> result;

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Shipment> getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(List<Shipment> result) {
        this.result = result;
    }
}
