package com.ixtavan.tianxiao.sal.storage.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.sal.storage.dto.UploadResultDto;
import com.ixtavan.tianxiao.sal.storage.exception.UploadException;
import com.ixtavan.tianxiao.sal.storage.service.StorageService;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.ixtavan.tianxiao.util.upload.FileUploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.springframework.stereotype.Service;

/**
 * Stores files on the file-storage server through FileUploadUtils. With checkMIMEType only the types of MIMEType
 * (by the file's extension) are taken; a file of another type, a missing file or a failed upload throws
 * UploadException, and with several files none is stored when one has a type not taken.
 */
@Service
public class StorageServiceImpl implements StorageService {

    @Override
    public UploadResultDto storage(File file, Long schoolId, boolean storageOss, boolean checkMIMEType) {
        if (checkMIMEType) {
            checkMIMEType(file);
        }
        UploadResult.UploadFile stored = FileUploadUtils.uploadToRemote(schoolId, file, storageOss);
        UploadResultDto dto = new UploadResultDto();
        dto.setName(file.getName());
        dto.setFid(stored.getFid());
        dto.setSn(stored.getSn());
        dto.setSize(stored.getSize());
        dto.setMimetype(FilenameUtils.getExtension(file.getName()).toLowerCase());
        dto.setUrl(StorageUtil.constructUrl(stored.getFid(), dto.getMimetype().isEmpty() ? null : dto.getMimetype(),
                stored.getSn()));
        return dto;
    }

    @Override
    public UploadResultDto storage(File file, Long schoolId, boolean checkMIMEType) {
        return storage(file, schoolId, false, checkMIMEType);
    }

    /** isDirectlyStorage: straight to the object storage (OSS). */
    @Override
    public List<UploadResultDto> storage(Map<String, File> files, Long schoolId, boolean isDirectlyStorage,
            boolean checkMIMEType) {
        if (checkMIMEType) {
            for (File file : files.values()) {
                checkMIMEType(file);
            }
        }
        List<UploadResultDto> result = new ArrayList<>();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            UploadResultDto dto = storage(entry.getValue(), schoolId, isDirectlyStorage, false);
            dto.setName(entry.getKey());
            result.add(dto);
        }
        return result;
    }

    @Override
    public List<UploadResultDto> storageNoCheckMIMEType(Map<String, File> files, Long schoolId) {
        return storage(files, schoolId, false, false);
    }

    private static void checkMIMEType(File file) {
        if (file == null || MIMEType.getByExtension(FilenameUtils.getExtension(file.getName())) == null) {
            throw new UploadException();
        }
    }
}
