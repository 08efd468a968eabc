/*
 * Models a feed composed on the device before upload. create(TopicBrief) gives it a random UUID
 * uid, a fresh TaskStatus, the current user from NetworkParams and the topic. pack then fills in
 * the text, optional audio and optional photos. The TaskStatus is appended after FeedShipBrief's
 * parcel data and is exposed through ITaskData.getStatus for task handling.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.task.ITaskData;
import com.zennora.mask.comm.task.TaskStatus;
import com.zennora.mask.comm.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocalFeedBrief extends FeedShipBrief implements Parcelable, ITaskData {

    public static final Creator<LocalFeedBrief> CREATOR = new Creator<LocalFeedBrief>() {
        @Override
        public LocalFeedBrief createFromParcel(Parcel source) {
            return new LocalFeedBrief(source);
        }

        @Override
        public LocalFeedBrief[] newArray(int size) {
            return new LocalFeedBrief[size];
        }
    };

    /**
     * Task progress for this feed. It is written after the FeedShipBrief fields, so the read in
     * the Parcel constructor must stay in the same position as the write in writeToParcel.
     */
    private TaskStatus status;

    public LocalFeedBrief() {
    }

    protected LocalFeedBrief(Parcel in) {
        super(in);
        status = in.readParcelable(TaskStatus.class.getClassLoader());
    }

    /**
     * Sets only identity, status, author and topic; content, audio and photos stay unset until
     * pack is called.
     */
    public static LocalFeedBrief create(TopicBrief tp) {
        LocalFeedBrief feed = new LocalFeedBrief();
        feed.setUid(UUID.randomUUID().toString());
        feed.setStatus(new TaskStatus());
        feed.setUser(NetworkParams.getUser());
        feed.setTopic(tp);
        return feed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    /**
     * Audio is attached only when audioUrl is non-empty, and photos only when the list is non-null
     * and non-empty; otherwise any earlier audio or photo value is left as it was. Each path is
     * measured with ImageUtil.getSizeFromPath, reading width from index 0 and height from index 1
     * of the returned array.
     */
    public void pack(String content, String audioUrl, int audioDuration, String audioWaveform,
                     List<String> photoPts) {
        setContent(content);
        if (!TextUtils.isEmpty(audioUrl)) {
            Audio audio = new Audio();
            audio.setU(audioUrl);
            audio.setD(audioDuration);
            audio.setW(audioWaveform);
            setAudio(audio);
        }
        if (photoPts != null && photoPts.size() > 0) {
            List<Photo> photos = new ArrayList<>();
            for (String pt : photoPts) {
                int[] wh = ImageUtil.getSizeFromPath(pt);
                Photo photo = new Photo();
                photo.setU(pt);
                photo.setW(wh[0]);
                photo.setH(wh[1]);
                photos.add(photo);
            }
            setPhoto(photos);
        }

    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(status, flags);
    }
}
