/*
 * Router-provided contract for uploading local files to get file-to-token mappings, either from
 * one local link, from a list of links, or from a FileTokenMappings passed in.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.upload.FileTokenMapping;
import com.zennora.mask.comm.upload.FileTokenMappings;

import io.reactivex.Observable;

import java.util.List;

/**
 * 描述：图片上传
 */
public interface IUploadModel extends IProvider {


    Observable<FileTokenMapping> startUploadFile(String localLink);

    Observable<FileTokenMappings> startUploadFiles(List<String> localLinks);

    Observable<FileTokenMappings> upLoadFiles(FileTokenMappings fileTokenMappings);

}
