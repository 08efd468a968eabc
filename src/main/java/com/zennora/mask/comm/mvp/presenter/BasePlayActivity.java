/*
 * Activity presenter that controls media playback through a MediaServiceConnector. It connects in
 * onCreate, disconnects after super.onDestroy, and reconnects whenever the service reports a
 * disconnect. The startPlayer variants play at once when connected; otherwise they queue sources
 * through MediaUtil or record the index in MediaLibrary and return false. State queries turn
 * PlaybackStateCompat codes into PlayerState for the connector's current media id and ask the
 * IFeedPlayModel from ARouter about any other id. Service state changes are passed on to the
 * matching per-state hooks.
 */
package com.zennora.mask.comm.mvp.presenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.model.IFeedPlayModel;
import com.zennora.mask.comm.mvp.contract.IPlayPresenter;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.player.MediaServiceConnector;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.player.util.MediaLibrary;
import com.zennora.mask.player.util.MediaUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BasePlayActivity<V extends IViewDelegate> extends BaseActivity<V> implements IPlayPresenter<V> {

    /**
     * 播放完成对应的状态值
     */
    private static final int STATE_COMPLETED = 10;

    private IFeedPlayModel playModel;
    private MediaServiceConnector mediaServiceConnector = null;

    private void connectMediaService() {
        // The connector is created once and reused until disconnectMediaService clears it.
        if (mediaServiceConnector == null) {
            mediaServiceConnector = new MediaServiceConnector(this, new BaseMediaServiceConnector());
        }
        // Skips connect when already connected, so repeated calls do not open a second connection.
        if (mediaServiceConnector.isServiceConnected()) return;
        mediaServiceConnector.connect();
    }

    private void disconnectMediaService() {
        if (mediaServiceConnector != null) {
            mediaServiceConnector.disConnect();
        }
        // Cleared so that the next getMediaServiceConnector call builds and connects a new
        // connector.
        mediaServiceConnector = null;
    }

    @Override
    public void addPlayerSources(com.zennora.mask.player.bean.MediaItem item, boolean clear) {
        if(item==null){
            return;
        }
        if(clear){
            MediaUtil.clearMediaSource();
        }
        MediaUtil.addMediaSource(item);
    }

    @Override
    public void addPlayerSources(List<com.zennora.mask.player.bean.MediaItem> itemList, boolean clear) {
        if(itemList==null||itemList.isEmpty()){
            return;
        }
        if(clear){
            MediaUtil.clearMediaSource();
        }
        MediaUtil.addMediaSource(itemList);
    }

    @Override
    public boolean startPlayer(int position) {

        // Index -1 is rejected; when not connected, the index is stored in MediaLibrary for later
        // and false is returned.
        if(position==-1){
            return false;
        }
        if(isMediaServiceConnected()){
            MediaUtil.play(position, getMediaServiceConnector());
            return true;
        }else{
            MediaLibrary.updateUsingIndex(position);
        }
        return false;
    }

    @Override
    public boolean startPlayer(List<com.zennora.mask.player.bean.MediaItem> list, boolean clearExits) {
        // When connected, the list goes straight to MediaUtil.play and clearExits is not
        // consulted; it only affects the queued path.
        if(isMediaServiceConnected()){
            MediaUtil.play(list, getMediaServiceConnector());
            return true;
        }
        addPlayerSources(list, clearExits);
        return false;
    }

    @Override
    public boolean startPlayer(com.zennora.mask.player.bean.MediaItem item, boolean clear) {
        if(isMediaServiceConnected()){
            // Returns MediaUtil.play's result when connected; otherwise the item is queued and
            // false is returned.
            return MediaUtil.play(item, getMediaServiceConnector());
        }
        addPlayerSources(item, clear);
        return false;
    }

    private boolean isMediaServiceConnected() {
        return mediaServiceConnector != null && mediaServiceConnector.isServiceConnected();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.alibaba.android.arouter.launcher.ARouter.getInstance();
        // The model is found by interface through ARouter and answers state queries for ids the
        // connector is not playing.
        playModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IFeedPlayModel.class);
        connectMediaService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects after BaseActivity has disposed its subscriptions and torn down the view
        // delegate.
        disconnectMediaService();
    }

    protected MediaServiceConnector getMediaServiceConnector() {
        if (mediaServiceConnector == null) {
            // Reconnects lazily, so callers get a fresh connector after disconnectMediaService.
            connectMediaService();
        }
        return mediaServiceConnector;
    }


    @Override
    public PlayerState getPlayerState(String mId) {
        if(TextUtils.isEmpty(mId)){
            return PlayerState.NONE;
        }
        MediaServiceConnector msc = getMediaServiceConnector();
        // Live state applies only when mId matches the connector's media id; for example, asking
        // about "a" while "b" is playing goes to playModel.
        if(msc!=null&&mId.equals(msc.getMediaId())){
            int st = msc.currentState();
            switch (st){
                case PlaybackStateCompat.STATE_PLAYING:
                    return PlayerState.PLAYING;
                case PlaybackStateCompat.STATE_PAUSED:
                    return PlayerState.PAUSE;
                case PlaybackStateCompat.STATE_BUFFERING:
                    return PlayerState.LOADING;
                case PlaybackStateCompat.STATE_ERROR:
                    return PlayerState.ERROR;
                case PlaybackStateCompat.STATE_STOPPED:
                    return PlayerState.STOP;
                case STATE_COMPLETED:
                    return PlayerState.COMPLETED;
                default:
                    return PlayerState.NONE;
            }
        }
        return playModel.getMediaState(mId);
    }

    @Override
    public void play(String mId) {
        MediaServiceConnector msc = getMediaServiceConnector();
        // Acts only when mId is the connector's current media; any other id is ignored.
        String id = msc.getMediaId();
        if(id!=null&&id.equals(mId)){
            MediaUtil.play(msc);
        }
    }

    @Override
    public long getPlayingPosition() {
        MediaServiceConnector msc = getMediaServiceConnector();
        // Returns -1 when there is no connector.
        if(msc==null){
            return -1;
        }
        return msc.getPlayingPosition();
    }

    @Override
    public void switchPlayStatus(String mId) {
        MediaServiceConnector msc = getMediaServiceConnector();
        // Toggles only for the current media; any other id is ignored.
        String id = msc.getMediaId();
        if(id!=null&&id.equals(mId)){
            MediaUtil.switchPlaybackState(msc);
        }
    }

    @Override
    public void pauseMedia(){
        MediaUtil.pause(getMediaServiceConnector());
    }

    @Override
    public void stopMedia() {
        MediaUtil.stop(getMediaServiceConnector());
    }

    @Override
    public void seekTo(int position) {
        MediaUtil.seekTo(getMediaServiceConnector(), position);
    }

    @Override
    public void pause(String mId) {
        MediaServiceConnector msc = getMediaServiceConnector();
        String id = msc.getMediaId();
        // Pauses only the current media; any other id is ignored.
        if(id!=null&&id.equals(mId)){
            MediaUtil.pause(msc);
        }
    }

    /**
     * Connector callbacks that turn service events into this activity's hooks.
     */
    class BaseMediaServiceConnector implements MediaServiceConnector.Callbacks {

        private BaseMediaServiceConnector() {
        }

        @Override
        public void onServiceConnected() {
            onMediaServiceConnected();
        }

        @Override
        public void onServiceDisconnected() {
            // Reconnects right away whenever the service drops.
            connectMediaService();
        }

        @Override
        public void onServiceConnectionError() {

        }

        @Override
        public void onMediaChanged(@NotNull com.zennora.mask.player.bean.MediaItem mediaInfo) {

        }

        @Override
        public void onMediaStateChanged(@NotNull PlaybackStateCompat state, @org.jetbrains.annotations.Nullable String mediaId) {
            int curState = state.getState();
            // States not listed here cause no call.
            switch (curState) {
                case PlaybackStateCompat.STATE_PLAYING:
                    onMediaPlaying(mediaId);
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    onMediaLoading(mediaId);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    onMediaPause(mediaId);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    onMediaStop(mediaId);
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    onPlayerError(mediaId);
                    break;
                case STATE_COMPLETED:
                    onMediaCompleted(mediaId);
                    break;
            }
        }

        @Override
        public void onGotUsingLibraryData(@NotNull List<MediaBrowserCompat.MediaItem> mediaInfoList) {

        }

        @Override
        public void onGetUsingLibraryDataError() {

        }
    }
}
