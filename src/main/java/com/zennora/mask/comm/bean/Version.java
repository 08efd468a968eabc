/*
 * Describes an app release from the server: update type, package size, major/minor/patch numbers,
 * download link and its type, message, platform, hash and creation time. getVersionCode and
 * getVersionName derive a single comparable number and a display string from the three version
 * parts.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Version extends BaseBean {

    /**
     * Values that forceType takes from "forcible": 0 advises an update, 1 forces it and 2 only
     * notifies.
     */
    public static final int UPDATE_FORCE_TYPE_ADVICE = 0;
    public static final int UPDATE_FORCE_TYPE_FORCE = 1;
    public static final int UPDATE_FORCE_TYPE_NOTITY = 2;

    /**
     * 是否需要强制更新，见UPDATE_FORCE_TYPE_
     */
    @JSONField(name = "forcible")
    private int forceType;
    @JSONField(name = "size")
    private int appSize;
    @JSONField(name = "major")
    private int versionMajor;
    @JSONField(name = "minor")
    private int versionMinor;
    @JSONField(name = "patch")
    private int versionPatch;
    @JSONField(name = "link_type")
    private int urlType;
    @JSONField(name = "link")
    private String url;
    @JSONField(name = "message")
    private String message;
    @JSONField(name = "platform")
    private String platform;
    /**
     * Holds the JSON "hash" string as received; this class does no checking with it.
     */
    @JSONField(name = "hash")
    private String print;
    @JSONField(name = "created_at")
    private int create;

    public int getAppSize() {
        return appSize;
    }

    public int getCreate() {
        return create;
    }

    public int getForceType() {
        return forceType;
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPrint() {
        return print;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }

    /**
     * Packs the parts as major*10000 + minor*100 + patch, e.g. 2.13.5 gives 20000 + 1300 + 5 =
     * 21305. Ordering by this number holds only while minor and patch stay below 100; 1.100.0 also
     * gives 20000, the same as 2.0.0.
     */
    public int getVersionCode() {
        return versionMajor * 10000 + versionMinor * 100 + versionPatch;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    /**
     * Joins the parts with dots and no padding, e.g. 2.13.5 gives "2.13.5".
     */
    public String getVersionName() {
        return versionMajor + "." + versionMinor + "." + versionPatch;
    }

    public int getVersionPatch() {
        return versionPatch;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public void setForceType(int forceType) {
        this.forceType = forceType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public void setVersionPatch(int versionPatch) {
        this.versionPatch = versionPatch;
    }
}
