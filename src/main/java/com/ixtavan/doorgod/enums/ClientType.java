package com.ixtavan.doorgod.enums;

/**
 * The applications signed on through DoorGod, by their app id (door_god_application.app_id).
 */
public enum ClientType {

    POINTS("points");

    private final String appId;

    private ClientType(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
