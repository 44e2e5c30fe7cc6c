package com.welsavik.network.error;

import retrofit.converter.ConversionException;

/**
 * A custom exception that will be thrown by the client when the Slice server
 * is down for maintenance.
 */
public class SliceMaintenanceException extends ConversionException {
    /**
     * Extends ConversionException so a Retrofit converter can throw it during body conversion.
     */
    public SliceMaintenanceException() {
        super("Slice server is down for maintenance");
    }
}
