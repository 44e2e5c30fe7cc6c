package com.welsavik.network.controller;

/**
 * Fetch, update and delete for the application. No method takes arguments or returns a value.
 */
public interface AbstractApplicationController {
    /**
     * Fetch application details
     */
    void fetchApplication();

    /**
     * Update application
     */
    void putApplication();

    /**
     * Delete application
     */
    void deleteApplication();
}
