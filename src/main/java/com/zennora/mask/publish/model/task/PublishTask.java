/*
 * Base for publish tasks that first upload local media and then post. Each task resolves the
 * upload and publish models from the router when built; subclasses call processFiles with their
 * attachment list, and once every file has uploaded, this class fills each attachment's media
 * dictionary with its URL and hands the serialized results to onProcessFiles, where the subclass
 * makes its post. Each step reports back against the runId it was started with.
 */
package com.zennora.mask.publish.model.task;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.zennora.mask.comm.bean.MediaDict;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.model.IUploadModel;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.ObservableTransformerUtils;
import com.zennora.mask.comm.task.AbstractTask;
import com.zennora.mask.comm.task.ITaskData;
import com.zennora.mask.comm.upload.FileTokenMapping;
import com.zennora.mask.comm.upload.FileTokenMappings;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.publish.bean.PublishContent;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public abstract class PublishTask<T extends ITaskData> extends AbstractTask<T> {

    protected IUploadModel uploadModel;
    protected IPublishModel publishModel;

    public PublishTask(T data) {
        super(data);
        uploadModel = ARouter.getInstance().navigation(IUploadModel.class);
        publishModel = ARouter.getInstance().navigation(IPublishModel.class);
    }

    /**
     * Called at most once per processFiles call, with non-audio JSON strings in upload-result
     * order and the audio JSON or null.
     */
    protected abstract void onProcessFiles(int runId, List<String> medias, String audio);

    protected void processFiles(final int runId, final List<PublishContent> list) {
        ObservableTransformerUtils.defaultCallback(Observable.just(list)
                .map(new Function<List<PublishContent>, List<String>>() {
                    @Override
                    public List<String> apply(List<PublishContent> publishContents) throws Exception {
                        // Only the file names go to the uploader; results are matched back to
                        // entries by name.
                        List<String> filenames = new ArrayList<>(publishContents.size());
                        for (PublishContent publishContent : publishContents) {
                            filenames.add(publishContent.getFileName());
                        }
                        return filenames;
                    }
                })
                .flatMap(new Function<List<String>, Observable<FileTokenMappings>>() {
                    @Override
                    public Observable<FileTokenMappings> apply(List<String> filenames) throws Exception {
                        AppLog.d("logpublish", "no tokens, startUploadFiles");
                        return uploadModel.startUploadFiles(filenames);
                    }
                }),
                new EmptyRequestCallBack<FileTokenMappings>() {
                    // Per-call flag, since one callback instance exists for each processFiles
                    // call.
                    private boolean posted;

                    @Override
                    public void onRequestError(String msg) {
                        // A failure of the whole upload stream fails this run with a fixed
                        // network-error message.
                        setError(runId, "网络异常，请检查网络");
                        AppLog.d("logpublish", "processFiles error!!!");
                    }

                    @Override
                    public void onResponse(FileTokenMappings response) {
                        // Emissions without a token list are ignored rather than failing the run.
                        if (response == null || response.getTokens() == null) {
                            return;
                        }
                        boolean finished = true;
                        for (FileTokenMapping tokenMapping : response.getTokens()) {
                            if (tokenMapping.isUploadComplete() == false) {
                                finished = false;
                            }
                            tokenMapping.getUploadPercents();
                            // One file error fails the whole run at once, even if other files
                            // completed.
                            if (tokenMapping.isUploadError()) {
                                setError(runId, "网络异常，请检查网络");
                                return;
                            }
                        }
                        int fileCount = response.getTokens().size();
                        // Partial progress emissions stop here; posting waits for an emission
                        // where every mapping is complete.
                        if (finished == false) {
                            return;
                        }
                        // Every emission carries the same shared mappings, so progress emissions still
                        // queued when the last file completes arrive complete too: only one posts.
                        if (posted) {
                            return;
                        }
                        posted = true;


                        List<String> mediaJsons = new ArrayList<>();
                        String audio = null;
                        for (FileTokenMapping map : response.getTokens()) {
                            // Null mappings are skipped; each other mapping is matched to the
                            // first entry with a non-null dictionary and the same file name, and
                            // an unmatched mapping contributes nothing.
                            if (map == null) {
                                continue;
                            }
                            for (PublishContent pc : list) {
                                MediaDict mediaDict = pc.getMediaDict();
                                if (mediaDict != null && map.getFilename().equals(pc.getFileName())) {
                                    // The URL is written into the dictionary object held by the
                                    // entry, which for the feed and comment tasks is the photo or
                                    // audio object taken from the task data.
                                    mediaDict.setU(map.getUrl());
                                    String mediaJson = JSON.toJSONString(mediaDict);
                                    if (pc.getType() == PublishContent.TYPE_AUDIO) {
                                        // Audio is kept as one string, so if several audio entries
                                        // match the last one wins; every other type, video
                                        // included, goes into the media list.
                                        audio = mediaJson;
                                    } else {
                                        mediaJsons.add(mediaJson);
                                    }
                                    break;
                                }
                            }
                        }
                        onProcessFiles(runId, mediaJsons, audio);
                    }
                });
    }
}
