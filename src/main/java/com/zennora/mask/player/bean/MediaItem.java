/*
 * An audio item that moves between components as a Parcelable: a final id and metadata, plus
 * mutable position, player duration and play state. writeToParcel and the Parcel constructor use
 * the same field order: id, metadata, position, playerDuration, playState. A new field has to go
 * in at the same place in both. The author, avatar and type getters read the custom metadata keys
 * "kan", "kaa" and "kt". MediaMetadataCompat returns null for a missing string key and 0 for a
 * missing long key.
 */
package com.zennora.mask.player.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaMetadataCompat;

/**
 * One playable audio: its id, its metadata (made by MediaUtil.createMediaItem) and the position, duration and state
 * the player last wrote into it before a "ca_*" broadcast.
 */
public class MediaItem implements Parcelable {

    private final String id;
    private final MediaMetadataCompat mediaMetadata;
    private long position;
    private long playerDuration;
    /**
     * There is a setter but no getter here. The value still travels in the parcel.
     */
    private int playState;

    public MediaItem(String id, MediaMetadataCompat mediaMetadata) {
        this.id = id;
        this.mediaMetadata = mediaMetadata;
    }

    protected MediaItem(Parcel in) {
        id = in.readString();
        // MediaMetadataCompat's own class loader lets the nested parcelable be rebuilt in the
        // receiving process.
        mediaMetadata = in.readParcelable(MediaMetadataCompat.class.getClassLoader());
        position = in.readLong();
        playerDuration = in.readLong();
        playState = in.readInt();
    }

    public String getId() {
        return id;
    }

    public MediaMetadataCompat getMediaMetadata() {
        return mediaMetadata;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPlayerDuration() {
        return playerDuration;
    }

    public void setPlayerDuration(long playerDuration) {
        this.playerDuration = playerDuration;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public String getAuthorName() {
        return mediaMetadata.getString("kan");
    }

    public String getAuthorAvatar() {
        return mediaMetadata.getString("kaa");
    }

    /** "feed" or "comment". */
    public String getType() {
        return mediaMetadata.getString("kt");
    }

    /** The duration the item was created with (ms); getPlayerDuration() is what the player found. */
    public long getDuration() {
        // 0 when the metadata was built without a duration.
        return mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // flags are passed on unchanged to the nested metadata.
        dest.writeParcelable(mediaMetadata, flags);
        dest.writeLong(position);
        dest.writeLong(playerDuration);
        dest.writeInt(playState);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
