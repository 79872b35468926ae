/*
 * Holds the version record read at startup: version text, introduction, type code and download
 * address.
 */
package com.ixronor.partner.splash.bean;

/**
 * 描述：版本信息（version_type 为 3 时强制更新）
 */
public class VersionBean {

    private String version;
    private String version_introduce;
    /**
     * Type code read as an int; defaults to 0 if the key is absent.
     */
    private int version_type;
    private String download_url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_introduce() {
        return version_introduce;
    }

    public void setVersion_introduce(String version_introduce) {
        this.version_introduce = version_introduce;
    }

    public int getVersion_type() {
        return version_type;
    }

    public void setVersion_type(int version_type) {
        this.version_type = version_type;
    }

    /**
     * Address the update is downloaded from; may be null.
     */
    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
