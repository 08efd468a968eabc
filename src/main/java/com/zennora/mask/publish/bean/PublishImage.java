/*
 * Holds a single image path that is set at construction and cannot change.
 */
package com.zennora.mask.publish.bean;

public class PublishImage {
    private String path;

    public PublishImage(String path)
    {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
