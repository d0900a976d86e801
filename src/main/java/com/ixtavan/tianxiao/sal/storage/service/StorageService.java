/*
 * Declares storing one file or a map of files for a school id, returning upload result records;
 * boolean parameters toggle storageOss, isDirectlyStorage and MIME-type checking, and the last
 * batch method takes no MIME-type flag.
 */
package com.ixtavan.tianxiao.sal.storage.service;

import com.ixtavan.tianxiao.sal.storage.dto.UploadResultDto;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface StorageService {

	/**
	 * 存储文件
	 */
	UploadResultDto storage(File file, Long schoolId, boolean storageOss, boolean checkMIMEType);

	/**
	 * 存储文件
	 */
	UploadResultDto storage(File file, Long schoolId, boolean checkMIMEType);

	
	/**
	 * 根据提供的方式存储文件
	 */
	List<UploadResultDto> storage(Map<String, File> files, Long schoolId, boolean isDirectlyStorage, boolean checkMIMEType);
	
	/**
	 * 根据提供的方式存储文件
	 */
	List<UploadResultDto> storageNoCheckMIMEType(Map<String, File> files, Long schoolId);
}
