package com.caltario.television.controller.utils;

/**
 * The update details of the app settings answer.
 */
public class AppUpdateInfo {

    private String streamUrl, version, updateDesc, url;

    public AppUpdateInfo(String streamUrl, String version, String updateDesc, String url) {
        this.streamUrl = streamUrl;
        this.version = version;
        this.updateDesc = updateDesc;
        this.url = url;
    }

    /**
     * The version offered by the server, the same value as getNewVersion.
     */
    public String getVersion() {
        return version;
    }

    public String getNewVersion() {
        return version;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getUrl() {
        return url;
    }
}
