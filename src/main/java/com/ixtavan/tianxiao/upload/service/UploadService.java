/*
 * Declares file upload for a user and integer scene, plus a status lookup keyed by the same user
 * and scene pair.
 */
package com.ixtavan.tianxiao.upload.service;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

public interface UploadService {
    public int uploadFile(Long userId, int scene, MultipartFile file);

    public @Data
    class TaskStatus {
        private int totalCount;
        private int successCount;
        private int completeCount;

    }

    public UploadService.TaskStatus getUploadStatus(Long userId, int scene);
}
