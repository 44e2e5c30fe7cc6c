package com.welsavik.network.job;

/**
 * Both flags start false, so a listener sees only what the poster set.
 */
public class ServerErrorEvent {

    private boolean authError;

    private boolean serverInMaintenance;

    public ServerErrorEvent() {
    }

    public boolean isAuthError() {
        return authError;
    }

    public boolean isServerInMaintenance() {
        return serverInMaintenance;
    }

    public void setAuthError(boolean authError) {
        this.authError = authError;
    }

    public void setServerInMaintenance(boolean serverInMaintenance) {
        this.serverInMaintenance = serverInMaintenance;
    }
}
