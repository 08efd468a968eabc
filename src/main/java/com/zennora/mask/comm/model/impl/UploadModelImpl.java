package com.zennora.mask.comm.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.b.a;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.qiniu.android.c.b;
import com.qiniu.android.c.h;
import com.qiniu.android.c.i;
import com.qiniu.android.c.j;
import com.qiniu.android.c.k$1;
import com.qiniu.android.c.k$2;
import com.qiniu.android.c.k$3;
import com.qiniu.android.c.l;
import com.qiniu.android.http.g;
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

import io.reactivex.k;
import io.reactivex.m;
import io.reactivex.n;
import io.reactivex.p;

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
     * Stays null until init runs, and every token request goes through it.
     */
    private CommApi commApi;

    @Override
    public void init(Context context) {
        // init must run before any upload method, because the token requests use commApi.
        commApi = a.a().a(CommRepo.class).getCommApi();
    }

    /**
     * Asks for tokens for a one-element list, then uploads only the first returned mapping inside
     * map. That upload is synchronous, so it blocks whichever thread runs the chain.
     */
    @Override
    public k<FileTokenMapping> startUploadFile(String file) {
        return k.just(file).flatMap(new io.reactivex.c.h<String, p<FileTokenMappings>>() {
            @Override
            public p<FileTokenMappings> apply(String s) throws Exception {
                List<String> fileList = new ArrayList<>();
                fileList.add(s);
                return getQiniuUploadTokens(fileList);
            }
        }).map(new io.reactivex.c.h<FileTokenMappings, FileTokenMapping>() {
            @Override
            public FileTokenMapping apply(FileTokenMappings fileTokenMappings) throws Exception {
                if (fileTokenMappings == null || fileTokenMappings.getTokens() == null || fileTokenMappings.getTokens().isEmpty()) {
                    return null;
                }
                return updateFile(fileTokenMappings.getTokens().get(0));
            }
        });
    }

    /**
     * Tokens for the whole list are fetched first, and the uploads start only after the token
     * response arrives.
     */
    @Override
    public k<FileTokenMappings> startUploadFiles(List<String> uploadFiles) {
        return k.just(uploadFiles).flatMap(new io.reactivex.c.h<List<String>, p<FileTokenMappings>>() {
            @Override
            public p<FileTokenMappings> apply(List<String> uploadFiles) throws Exception {
                AppLog.d("logpublish", "getQiniuUploadTokens");
                return getQiniuUploadTokens(uploadFiles);
            }
        }).flatMap(new io.reactivex.c.h<FileTokenMappings, p<FileTokenMappings>>() {
            @Override
            public p<FileTokenMappings> apply(FileTokenMappings fileTokenMappings) throws Exception {
                AppLog.d("logpublish", "have tokens, uploadFiles = " + fileTokenMappings);
                return upLoadFiles(fileTokenMappings);
            }
        });
    }

    /**
     * Every progress and completion callback of any file emits the same shared FileTokenMappings
     * object. Subscribers read each file's percent and complete flag from the mappings it holds.
     */
    @Override
    public k<FileTokenMappings> upLoadFiles(final FileTokenMappings fileTokenMappings) {
        return k.create(new n<FileTokenMappings>() {

            @Override
            public void subscribe(final m<FileTokenMappings> emitter) throws Exception {

                AppLog.d("logpublish", "updateFilesWithProcess");

                updateFilesWithProcess(fileTokenMappings.getTokens(), new UploadProcessHandler() {
                    @Override
                    public void onProcess(FileTokenMapping fileTokenMapping) {
                        emitter.a(fileTokenMappings);
                    }
                });
            }
        });
    }

    /**
     * HttpResultFunc unwraps the server response, so a failed result reaches subscribers as a
     * stream error, not as a value.
     */
    private k<FileTokenMappings> getQiniuUploadTokens(List<String> filePaths) {
        return commApi.uploadToken(filePaths).map(new HttpResultFunc<FileTokenMappings>());
    }

    /**
     * Uploads one mapping synchronously. The checks run in this order: missing token, unusable
     * token info, zero-length file. Only a non-empty file with a usable token is sent. Returns the
     * same mapping on success and otherwise throws ApiException with the upload_file_failed text.
     */
    private FileTokenMapping updateFile(FileTokenMapping mapping) {
        String key = mapping.getKey();
        String url = mapping.getUrl();
        l options = QiNiuUploadAgent.createUploadOptions(key, url, null);
        File file = new File(mapping.getFilename());
        com.qiniu.android.c.k uploadManager = QiNiuUploadAgent.getUploadManager();
        String key1 = mapping.getKey();
        String token = mapping.getToken();
        g info;
        j tokenInfo = j.a(token);
        String errorMessage = null;
        if (token == null || token.equals("")) {
            errorMessage = "no token";
        }
        if (errorMessage != null) {
            info = g.a(errorMessage, tokenInfo);
        } else if (tokenInfo == j.c || tokenInfo == null) {
            info = g.a("invalid token");
        } else if (file.length() == 0) {
            info = g.a(tokenInfo);
        } else {
            info = b.a(uploadManager.b_3, uploadManager.a, file, key1, tokenInfo, options);
        }
        AppLog.e("dbg", "uploadImage result:" + info);
        // The result of each path, including the ones that never send the file, goes through this
        // single success check.
        if (info.a()) {
            return mapping;
        } else {
            throw new ApiException(BaseApplication.getInstance().getString(com.zennora.mask.comm.R.string.upload_file_failed));
        }
    }

    /**
     * This method returns at once; progress and completion reach processHandler later through the
     * Qiniu callbacks. On completion the mapping's upload flag becomes 1 on success or -1 on
     * failure.
     */
    private FileTokenMapping updateFileWithProcess(final FileTokenMapping fileTokenMapping, final UploadProcessHandler processHandler) {
        AppLog.d("logpublish", "updateFileWithProcess oneByOne");
        i progressHandler = new i() {
            @Override
            public void progress(String key, double percent) {
                // Progress is recorded only when a handler was given, and the percent is stored on
                // the mapping before the handler sees it.
                if (processHandler != null) {
                    AppLog.d("logpublish", "updateFileWithProcess percent=" + percent);
                    fileTokenMapping.setUploadPercents(percent);
                    processHandler.onProcess(fileTokenMapping);
                }
            }
        };
        l options = QiNiuUploadAgent.createUploadOptions(fileTokenMapping.getKey(), fileTokenMapping.getUrl(), progressHandler);
        File file = new File(fileTokenMapping.getFilename());
        com.qiniu.android.c.k uploadManager = QiNiuUploadAgent.getUploadManager();
        String key = fileTokenMapping.getKey();
        String token = fileTokenMapping.getToken();
        h completionHandler = new h() {
            @Override
            public void complete(String key, g info, JSONObject job) {

                AppLog.d("logpublish", "updateFileWithProcess ok=" + info.a());
                // 1 表示上传成功，-1 表示上传失败
                fileTokenMapping.setUploadComplete(info.a() ? 1 : -1);
                processHandler.onProcess(fileTokenMapping);
            }
        };
        j tokenInfo = j.a(token);

        int i;
        String s = null;
        if (token == null || token.equals("")) {
            s = "no token";
        }

        g info;
        if (s != null) {
            info = g.a(s, tokenInfo);
        } else if (tokenInfo != j.c && tokenInfo != null) {

            if (file.length() == 0) {//文件大小为0
                info = g.a(tokenInfo);
            } else {
                info = null;
            }
        } else {
            info = g.a("invalid token");
        }
        // A result already decided here (no token, bad token or empty file) goes straight to the
        // completion handler without a transfer; i records whether that happened.
        if (info != null) {
            com.qiniu.android.d.b.a(new k$1(completionHandler, key, info));
            i = 1;
        } else {
            i = 0;
        }
        // Only a non-empty file with a usable token reaches this point. The transfer starts with
        // the wrapped completion handler and with options that carry progressHandler.
        if (i == 0) {

            k$2 wrapperCompleteHandler = new k$2(
                    uploadManager, completionHandler);


            uploadManager.a.k.a(token, new k$3(uploadManager, file, key, tokenInfo, wrapperCompleteHandler, options));
        }
        return fileTokenMapping;
    }

    /**
     * Mappings whose isUploadComplete() is true are skipped. Each remaining one is set to 0 before
     * its upload starts, and this method does not wait for any of them to finish.
     */
    private List<FileTokenMapping> updateFilesWithProcess(List<FileTokenMapping> fileTokenMappings, final UploadProcessHandler processHandler) {
        for (FileTokenMapping fileTokenMapping : fileTokenMappings) {
            if (!fileTokenMapping.isUploadComplete()) {
                // 0 表示正在上传
                fileTokenMapping.setUploadComplete(0);
                updateFileWithProcess(fileTokenMapping, processHandler);
            }
        }
        return fileTokenMappings;
    }


    /**
     * Receives the mapping whose percent or completion state just changed.
     */
    public interface UploadProcessHandler {
        void onProcess(FileTokenMapping fileTokenMapping);
    }
}
