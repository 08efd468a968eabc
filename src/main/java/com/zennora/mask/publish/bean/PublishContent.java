/*
 * Describes one media attachment waiting to be published: a kind code for image, video or audio,
 * the media dictionary that later receives the uploaded URL, and the local file name that is
 * uploaded and matched against upload results.
 */
package com.zennora.mask.publish.bean;

import com.zennora.mask.comm.bean.MediaDict;

public class PublishContent {
    private int type;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    private MediaDict mediaDict;
    private String fileName;

    public PublishContent()
    {

    }
    public PublishContent(int type, MediaDict mediaDict, String fileName)
    {
        this.type = type;
        this.mediaDict = mediaDict;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public MediaDict getMediaDict() {
        return mediaDict;
    }

    public int getType() {
        return type;
    }

    public void setMediaDict(MediaDict mediaDict) {
        this.mediaDict = mediaDict;
    }

    public void setType(int type) {
        this.type = type;
    }
}
