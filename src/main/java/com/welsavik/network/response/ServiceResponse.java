/*
 * Holds the description of one service as returned by the discovery lookup: where it lives
 * (protocol, root URL and path), which environment and version it belongs to, and how it is
 * secured. Each value sits in a public field with a matching getter and setter, so reads and
 * writes through either route see the same state. Nothing here validates or derives any value.
 */
package com.welsavik.network.response;

public class ServiceResponse {
    public String additionalInfo;
    public String allow;
    public String description;
    /**
     * Primitive, so it reads 0 until set instead of null.
     */
    public int discoveryServiceId;
    public String env;
    /**
     * The field and the isSecured() method share one name; setSecured writes this field, which is
     * false until set.
     */
    public boolean isSecured;
    public String name;
    public String protocol;
    /**
     * The root URL, protocol and servicePath are kept as separate strings, and no code here joins
     * them into one address.
     */
    public String rootUrl;
    public String securityType;
    public String servicePath;
    public String ver;

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getAllow() {
        return allow;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscoveryServiceId() {
        return discoveryServiceId;
    }

    public String getEnv() {
        return env;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getSecurityType() {
        return securityType;
    }

    public String getServicePath() {
        return servicePath;
    }

    public String getVer() {
        return ver;
    }

    public boolean isSecured() {
        return isSecured;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscoveryServiceId(int discoveryServiceId) {
        this.discoveryServiceId = discoveryServiceId;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setSecured(boolean secured) {
        isSecured = secured;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
