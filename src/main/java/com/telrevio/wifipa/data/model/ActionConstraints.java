/*
 * Plain data holder that ties a WifiNetwork to an AbstractAction together with timing and
 * device-state conditions, an alias, two ids and an active flag. It has no logic beyond toString:
 * each accessor reads or assigns one field, and object references are stored as given.
 */
package com.telrevio.wifipa.data.model;

import java.util.Date;

public class ActionConstraints {

    /**
     * toString returns this unchanged, so an unset alias gives null there, whereas WifiNetwork
     * falls back to its SSID.
     */
    private String alias;
    private long id;
    private int jobId;
    /**
     * Both references are shared with the caller, so an edit through either holder is seen by the
     * other.
     */
    private WifiNetwork wifiNetwork;
    private AbstractAction action;
    /**
     * Unset flags default to false, so a new instance is inactive, not recurring and not exact,
     * with id and jobId at 0.
     */
    private boolean isRecurring;
    private boolean active;
    private long relativeTimeMillis;
    /**
     * Date is mutable and is kept by reference, so changing the object the caller passed in also
     * changes the stored time.
     */
    private Date absoluteTime;
    private boolean isExact;
    private boolean whenConnected;
    private boolean isIdle;
    private boolean isCharging;

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(WifiNetwork wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public AbstractAction getAction() {
        return action;
    }

    public void setAction(AbstractAction action) {
        this.action = action;
    }

    public boolean isRecurring() {
        return isRecurring;
    }

    /**
     * Boolean setters use an Is prefix (setIsRecurring, setIsExact, setIsIdle, setIsCharging,
     * setIsActive) except setWhenConnected, so keep both forms in mind when searching for writes.
     */
    public void setIsRecurring(boolean recurring) {
        isRecurring = recurring;
    }

    public long getRelativeTimeMillis() {
        return relativeTimeMillis;
    }

    public void setRelativeTimeMillis(long relativeTimeMillis) {
        this.relativeTimeMillis = relativeTimeMillis;
    }

    public Date getAbsoluteTime() {
        return absoluteTime;
    }

    public void setAbsoluteTime(Date absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

    public boolean isExact() {
        return isExact;
    }

    public void setIsExact(boolean exact) {
        isExact = exact;
    }

    public boolean isWhenConnected() {
        return whenConnected;
    }

    public void setWhenConnected(boolean whenConnected) {
        this.whenConnected = whenConnected;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public void setIsIdle(boolean idle) {
        isIdle = idle;
    }

    public boolean isCharging() {
        return isCharging;
    }

    public void setIsCharging(boolean charging) {
        isCharging = charging;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return this.getAlias();
    }
}
