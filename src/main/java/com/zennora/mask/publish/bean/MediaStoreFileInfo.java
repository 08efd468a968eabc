package com.zennora.mask.publish.bean;

/**
 * One album entry: a MediaStore image row (media type 1) or the camera tile (media type 0), tagged
 * with the id of the loader that read it.
 */
public class MediaStoreFileInfo {
    private int mediaType;
    private long id;
    private String path;
    private long size;
    private long time;
    private int loaderId;

    public MediaStoreFileInfo(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLoaderId() {
        return loaderId;
    }

    public void setLoaderId(int loaderId) {
        this.loaderId = loaderId;
    }
}
