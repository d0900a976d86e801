package com.ixtavan.tianxiao.sal.upload.service;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.dto.UploadRecordDto;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface UploadService {

    int uploadFile(Long orgId, int uploadType, boolean override, MultipartFile multipartFile) throws IOException;
    
    
    /**
     * Status and error file address are both looked up by the same pair of organization and task
     * id.
     */
    TaskStatus getUploadStatus(Long orgId,Integer taskId);
    /**
     * 根据机构和导入类型查错误文件地址
     * @param orgId
     */
    String getErrorFileUrl(Long orgId,Integer taskId);
    
    /**
     * 列出操作记录
     * @param orgId
     */
    List<UploadRecordDto> listUploadTask(Long orgId,Date startTime,Date endTime,DataProcType dataProcType,Integer status);
    
}
