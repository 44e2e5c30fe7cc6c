/*
 * Immutable settings for a refresh request, made through the nested Builder: three flags and an
 * array of resource ids, where build() refuses a config with no ids. The only constructor is
 * private, so the Builder is the way to create one.
 */
package com.welsavik.network.controller;

public class RefreshConfig {
    public final boolean highPriority;
    public final boolean checkLastRefreshTime;
    /**
     * The array reference from the builder is stored as is, so changing that array afterwards
     * changes this config's ids even though the field is final.
     */
    public final int[] resourceIds;
    public final boolean markLoadingFromServer;

    private RefreshConfig(boolean highPriority, boolean checkLastRefreshTime, int[] resourceIds, boolean markLoadingFromServer) {
        this.highPriority = highPriority;
        this.checkLastRefreshTime = checkLastRefreshTime;
        this.resourceIds = resourceIds;
        this.markLoadingFromServer = markLoadingFromServer;
    }

    public static class Builder {
        public boolean highPriority = false;
        public boolean checkLastRefreshTime = false;
        /**
         * Empty by default, so new Builder().build() throws unless setResourceIds is first given a
         * non-empty array.
         */
        public int[] resourceIds = new int[0];
        public boolean markLoadingFromServer = false;

        public Builder() {
        }

        public RefreshConfig build() {
            // Null and length zero are both rejected. For example, setResourceIds(new int[0])
            // followed by build() throws IllegalArgumentException.
            if (resourceIds == null || resourceIds.length == 0) {
                throw new IllegalArgumentException("missing resource ids");
            }
            return new RefreshConfig(highPriority, checkLastRefreshTime, resourceIds, markLoadingFromServer);
        }

        public Builder setCheckLastRefreshTime(boolean checkLastRefreshTime) {
            this.checkLastRefreshTime = checkLastRefreshTime;
            return this;
        }

        public Builder setHighPriority(boolean highPriority) {
            this.highPriority = highPriority;
            return this;
        }

        public Builder setMarkLoadingFromServer(boolean markLoadingFromServer) {
            this.markLoadingFromServer = markLoadingFromServer;
            return this;
        }

        public Builder setResourceIds(int[] resourceIds) {
            this.resourceIds = resourceIds;
            return this;
        }
    }
}
