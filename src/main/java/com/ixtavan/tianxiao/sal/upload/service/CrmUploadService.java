package com.ixtavan.tianxiao.sal.upload.service;

import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;

import java.io.OutputStream;

import org.springframework.web.multipart.MultipartFile;

public interface CrmUploadService {
	void downloadConsultImportTemplate(int type, OutputStream out);
	String validateFile(Long orgId, int uploadType, boolean override, MultipartFile file);
	
	/**
	 * 下载验证结果
	 * @param out 输出流
	 * @param orgId 机构Id
	 * @param taskId 任务Id
	 */
	void downloadVaildateResult(OutputStream out,Long orgId,String taskId);
	/**
	 * Import, its result download and getTaskStatus are all keyed by organization plus
	 * taskId, so callers must pass the same id.
	 */
	void doImport(Long orgId,String taskId);
	/**
	 * 下载导入结果
	 */
	void downloadImportResult(OutputStream out,Long orgId,String taskId);
	
	 /**
     * 查询任务状态
     * 
     * @param orgId 机构Id
     */
	TaskStatus getTaskStatus(Long orgId,String taskId);
}
