package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.upload.FileTokenMapping;
import com.zennora.mask.comm.upload.FileTokenMappings;

import io.reactivex.k;

import java.util.List;

/**
 * 描述：图片上传
 */
public interface IUploadModel extends IProvider {


    k<FileTokenMapping> startUploadFile(String localLink);

    /**
     * startUploadFiles starts from local paths, while upLoadFiles starts from an existing mapping
     * set.
     */
    k<FileTokenMappings> startUploadFiles(List<String> localLinks);

    k<FileTokenMappings> upLoadFiles(FileTokenMappings fileTokenMappings);

}
