/*
 * Data holder for a Wi-Fi network: an id, a MAC address, an alias, an SSID, a longitude and
 * latitude pair, and a configured flag. toString chooses the display name.
 */
package com.telrevio.wifipa.data.model;

public class WifiNetwork {
    private long id;
    private String macAddress;
    private String alias;
    private String ssid;
    /**
     * Floats default to 0, so a network that was never given a location reads as 0, 0.
     */
    private float locLon;
    private float locLat;
    private boolean isConfigured;

    public boolean isConfigured() {
        return isConfigured;
    }

    public void setIsConfigured(boolean isConfigured) {
        this.isConfigured = isConfigured;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getLocLon() {
        return locLon;
    }

    public void setLocLon(float locLon) {
        this.locLon = locLon;
    }

    public float getLocLat() {
        return locLat;
    }

    public void setLocLat(float locLat) {
        this.locLat = locLat;
    }

    @Override
    public String toString() {
        // Prefers the alias and falls back to the SSID when the alias is null or empty. An alias
        // of "" with SSID "HomeNet" gives "HomeNet", and a null alias with a null SSID gives null.
        return (this.getAlias() != null && !this.getAlias().isEmpty()) ? this.getAlias() : this.getSsid();
    }
}
