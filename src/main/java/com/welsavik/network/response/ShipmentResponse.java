/*
 * Carries one shipment result together with the currentTime value sent beside it, each as a public
 * field with a plain getter and setter.
 */
package com.welsavik.network.response;

import com.welsavik.common.model.Shipment;

public class ShipmentResponse {
    public long currentTime;
    public Shipment result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Shipment getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setResult(Shipment result) {
        this.result = result;
    }
}
