/*
 * Unchecked exception for a failed file upload, always carrying one fixed message.
 */
package com.ixtavan.tianxiao.sal.storage.exception;

public class UploadException extends RuntimeException {
	private static final long serialVersionUID = -3993464333610697479L;
	
	public UploadException() {
		super("上传文件出错.");
	}
}
