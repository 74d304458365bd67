package com.galdelio.sszq.common.utils.upgrade;

/**
 * A new app version offered by the server: display name, APK download url and versionCode.
 */
public class Upgrade {

    private String appName;
    private String url;
    private int version;

    public Upgrade() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
