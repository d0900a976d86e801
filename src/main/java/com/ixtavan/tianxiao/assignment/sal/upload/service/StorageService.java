package com.ixtavan.tianxiao.assignment.sal.upload.service;

import com.ixtavan.tianxiao.assignment.sal.upload.dto.UploadResultDto;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 上传文件存储服务.
 */
public interface StorageService {

    /**
     * 上传一个文件.
     */
    UploadResultDto storage(File imgFile, Long userId, boolean isSpecInfo);

    /**
     * 上传多个文件.
     */
    List<UploadResultDto> storage(Map<String, File> imgFile, Long userId, boolean isSpecInfo);
}
