/*
 * Mutable description of a calling client: process id, device id, calling package, client id, user
 * id and a permission flag. equals and hashCode both rest on the first five fields only. Two
 * instances that differ only in permission therefore compare equal and hash alike. All five fields
 * have setters and feed the hash, so changing one after the object is put in a HashMap or HashSet
 * leaves that entry unreachable by lookup.
 */
package com.hihonor.searchservice.common.model;

import java.util.Objects;

public class ClientInfo {
    /**
     * local device
     */
    public static final String LOCAL_DEVICE = "localDevice";

    private int pid;
    private String deviceId;
    private String callingPkg;
    private String clientId;
    private int userId;
    private boolean permission;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClientInfo)) {
            return false;
        }
        ClientInfo that = (ClientInfo) obj;
        // The int userId values are autoboxed by Objects.equals, which gives the same result as
        // comparing them with ==.
        return (this.pid == that.pid)
                && Objects.equals(this.deviceId, that.deviceId)
                && Objects.equals(this.callingPkg, that.callingPkg)
                && Objects.equals(this.clientId, that.clientId)
                && Objects.equals(this.userId, that.userId);
    }

    public String getCallingPkg() {
        return this.callingPkg;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getPid() {
        return this.pid;
    }

    public int getUserId() {
        return this.userId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, pid, callingPkg, clientId, userId);
    }

    public boolean isPermission() {
        return permission;
    }

    public void setCallingPkg(String callingPkg) {
        this.callingPkg = callingPkg;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // With deviceId "localDevice", pid 42, callingPkg "a.b", clientId "c" and userId 0, this
        // gives ClientInfo[localDevice_42_a.b_c_0]. An unset deviceId prints as null.
        return "ClientInfo[" + this.deviceId + "_" + this.pid + "_" + this.callingPkg + "_"
                + this.clientId + "_" + this.userId + "]";
    }

    /**
     * Leaves deviceId null and permission false. Such an instance is not equal to one whose device
     * id is set, even if all other fields match.
     */
    public ClientInfo(int pid, String callingPkg, String clientId, int userId) {
        this.pid = pid;
        this.callingPkg = callingPkg;
        this.clientId = clientId;
        this.userId = userId;
    }

    public ClientInfo(
            String deviceId, int pid, String callingPkg, String clientId, int userId, boolean permission) {
        this.deviceId = deviceId;
        this.pid = pid;
        this.callingPkg = callingPkg;
        this.clientId = clientId;
        this.userId = userId;
        this.permission = permission;
    }

    public ClientInfo() {
    }
}
