/*
 * Uploads local files to Qiniu storage after fetching per-file upload tokens from the server
 * through commApi, which init must set before any upload starts. startUploadFile asks for a token
 * for one path and uploads the first returned mapping synchronously with syncPut, turning a
 * missing token list or a failed response into an ApiException. startUploadFiles asks for tokens
 * for all paths and hands the mappings to upLoadFiles, which starts an asynchronous put for each
 * unfinished mapping. Progress and completion are written into each FileTokenMapping, and each
 * such callback re-emits the whole FileTokenMappings object to the subscriber.
 */
package com.zennora.mask.comm.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UpToken;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.exception.ApiException;
import com.zennora.mask.comm.model.IUploadModel;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.repository.CommApi;
import com.zennora.mask.comm.repository.CommRepo;
import com.zennora.mask.comm.upload.FileTokenMapping;
import com.zennora.mask.comm.upload.FileTokenMappings;
import com.zennora.mask.comm.upload.QiNiuUploadAgent;
import com.zennora.mask.comm.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件上传数据处理
 */
@Route(path = "/upload/model/upload")
public class UploadModelImpl implements IUploadModel {

    /**
     * Set through ARouter in init and null until then, so getQiniuUploadTokens needs init to have
     * been called first.
     */
    private CommApi commApi;

    @Override
    public void init(Context context) {
        commApi = ARouter.getInstance().navigation(CommRepo.class).getCommApi();
    }

    @Override
    public Observable<FileTokenMapping> startUploadFile(String file) {
        // The single path is wrapped in a one-element list so the same batch token request serves
        // both single and multi-file uploads.
        return Observable.just(file).flatMap(new Function<String, ObservableSource<FileTokenMappings>>() {
            @Override
            public ObservableSource<FileTokenMappings> apply(String s) throws Exception {
                List<String> fileList = new ArrayList<>();
                fileList.add(s);
                return getQiniuUploadTokens(fileList);
            }
        }).map(new Function<FileTokenMappings, FileTokenMapping>() {
            @Override
            public FileTokenMapping apply(FileTokenMappings fileTokenMappings) throws Exception {
                // A null or empty token list would make get(0) fail, so it is reported as the
                // localized upload failure instead.
                if (fileTokenMappings == null || fileTokenMappings.getTokens() == null || fileTokenMappings.getTokens().isEmpty()) {
                    throw new ApiException(BaseApplication.getInstance().getString(com.zennora.mask.comm.R.string.upload_file_failed));
                }
                // Only the first mapping is used because one path was sent; the upload blocks
                // whichever thread this map step runs on.
                return updateFile(fileTokenMappings.getTokens().get(0));
            }
        });
    }

    @Override
    public Observable<FileTokenMappings> startUploadFiles(List<String> uploadFiles) {
        // The two flatMaps are chained, so uploads start only after the token request for every
        // path has returned its mappings.
        return Observable.just(uploadFiles).flatMap(new Function<List<String>, ObservableSource<FileTokenMappings>>() {
            @Override
            public ObservableSource<FileTokenMappings> apply(List<String> uploadFiles) throws Exception {
                AppLog.d("logpublish", "getQiniuUploadTokens");
                return getQiniuUploadTokens(uploadFiles);
            }
        }).flatMap(new Function<FileTokenMappings, ObservableSource<FileTokenMappings>>() {
            @Override
            public ObservableSource<FileTokenMappings> apply(FileTokenMappings fileTokenMappings) throws Exception {
                AppLog.d("logpublish", "have tokens, uploadFiles = " + fileTokenMappings);
                return upLoadFiles(fileTokenMappings);
            }
        });
    }

    @Override
    public Observable<FileTokenMappings> upLoadFiles(final FileTokenMappings fileTokenMappings) {
        // The emitter is fed only by the upload callbacks; each emission is the same mappings
        // object, carrying the updated percent or completion value of whichever file reported.
        return Observable.create(new ObservableOnSubscribe<FileTokenMappings>() {

            @Override
            public void subscribe(final ObservableEmitter<FileTokenMappings> emitter) throws Exception {

                AppLog.d("logpublish", "updateFilesWithProcess");

                updateFilesWithProcess(fileTokenMappings.getTokens(), new UploadProcessHandler() {
                    @Override
                    public void onProcess(FileTokenMapping fileTokenMapping) {
                        // The whole batch is emitted rather than the single mapping passed in, so
                        // a subscriber checks every entry to see overall progress.
                        emitter.onNext(fileTokenMappings);
                    }
                });
            }
        });
    }

    /**
     * HttpResultFunc unwraps the server's HttpResult into its FileTokenMappings payload.
     */
    private Observable<FileTokenMappings> getQiniuUploadTokens(List<String> filePaths) {
        return commApi.uploadToken(filePaths).map(new HttpResultFunc<FileTokenMappings>());
    }

    /**
     * Uploads one file synchronously and returns the same mapping on success. Checks run in order:
     * a null or empty token gives invalidArgument, an unparseable token gives invalidToken, and a
     * zero-length file gives zeroSize; any of these, or a non-OK upload response, ends in an
     * ApiException with the localized failure text.
     */
    private FileTokenMapping updateFile(FileTokenMapping mapping) {
        String key = mapping.getKey();
        String url = mapping.getUrl();
        UploadOptions options = QiNiuUploadAgent.createUploadOptions(key, url, null);
        File file = new File(mapping.getFilename());
        UploadManager uploadManager = QiNiuUploadAgent.getUploadManager();
        String token = mapping.getToken();
        ResponseInfo info;
        UpToken tokenInfo = UpToken.parse(token);
        String errorMessage = null;
        if (token == null || token.equals("")) {
            errorMessage = "no token";
        }
        if (errorMessage != null) {
            info = ResponseInfo.invalidArgument(errorMessage, tokenInfo);
        } else if (tokenInfo == UpToken.NULL || tokenInfo == null) {
            info = ResponseInfo.invalidToken("invalid token");
        } else if (file.length() == 0) {
            info = ResponseInfo.zeroSize(tokenInfo);
        } else {
            // syncPut holds the calling thread until the Qiniu response arrives.
            info = uploadManager.syncPut(file, key, token, options);
        }
        AppLog.e("dbg", "uploadImage result:" + info);
        if (info.isOK()) {
            return mapping;
        } else {
            throw new ApiException(BaseApplication.getInstance().getString(com.zennora.mask.comm.R.string.upload_file_failed));
        }
    }

    /**
     * Starts one asynchronous upload and returns the mapping at once; results arrive later through
     * the handlers. The progress handler stores the percent on the mapping, and the completion
     * handler sets the state to 1 on success or -1 on failure; each then passes the mapping to
     * processHandler.
     */
    private FileTokenMapping updateFileWithProcess(final FileTokenMapping fileTokenMapping, final UploadProcessHandler processHandler) {
        AppLog.d("logpublish", "updateFileWithProcess oneByOne");
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (processHandler != null) {
                    AppLog.d("logpublish", "updateFileWithProcess percent=" + percent);
                    // The percent is kept on the mapping so the batch re-emitted by upLoadFiles
                    // carries it.
                    fileTokenMapping.setUploadPercents(percent);
                    processHandler.onProcess(fileTokenMapping);
                }
            }
        };
        UploadOptions options = QiNiuUploadAgent.createUploadOptions(fileTokenMapping.getKey(), fileTokenMapping.getUrl(), progressHandler);
        File file = new File(fileTokenMapping.getFilename());
        UploadManager uploadManager = QiNiuUploadAgent.getUploadManager();
        String key = fileTokenMapping.getKey();
        String token = fileTokenMapping.getToken();
        UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject job) {

                AppLog.d("logpublish", "updateFileWithProcess ok=" + info.isOK());
                // 1 表示上传成功，-1 表示上传失败
                fileTokenMapping.setUploadComplete(info.isOK() ? 1 : -1);
                processHandler.onProcess(fileTokenMapping);
            }
        };
        UpToken tokenInfo = UpToken.parse(token);

        int i;
        String s = null;
        if (token == null || token.equals("")) {
            s = "no token";
        }

        ResponseInfo info;
        if (s != null) {
            info = ResponseInfo.invalidArgument(s, tokenInfo);
        } else if (tokenInfo != UpToken.NULL && tokenInfo != null) {

            if (file.length() == 0) {//文件大小为0
                info = ResponseInfo.zeroSize(tokenInfo);
            } else {
                info = null;
            }
        } else {
            info = ResponseInfo.invalidToken("invalid token");
        }
        // Whichever branch the checks take, uploadManager.put is started with the same completion
        // handler, so the outcome is reported through complete rather than through info.
        if (info != null) {
            uploadManager.put(file, key, token, completionHandler, options);
            i = 1;
        } else {
            i = 0;
        }
        if (i == 0) {

            uploadManager.put(file, key, token, completionHandler, options);
        }
        return fileTokenMapping;
    }

    /**
     * The loop does not wait for one upload before starting the next, since put returns before its
     * transfer ends.
     */
    private List<FileTokenMapping> updateFilesWithProcess(List<FileTokenMapping> fileTokenMappings, final UploadProcessHandler processHandler) {
        for (FileTokenMapping fileTokenMapping : fileTokenMappings) {
            // Mappings already marked complete are skipped, so calling this again on the same list
            // starts only the remaining files.
            if (!fileTokenMapping.isUploadComplete()) {
                // 0 表示正在上传
                fileTokenMapping.setUploadComplete(0);
                updateFileWithProcess(fileTokenMapping, processHandler);
            }
        }
        return fileTokenMappings;
    }


    /**
     * Receives a mapping each time its progress or completion state changes.
     */
    public interface UploadProcessHandler {
        void onProcess(FileTokenMapping fileTokenMapping);
    }
}
