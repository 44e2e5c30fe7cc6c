package com.welsavik.network.error;

import retrofit.converter.ConversionException;

/**
 * Exception thrown when request authentication fails.
 */
public class SliceAuthenticationException extends ConversionException {

    /**
     * Extends ConversionException so a Retrofit converter can throw it during body conversion.
     */
    public SliceAuthenticationException() {
        super("Request authentication failed");
    }
}
