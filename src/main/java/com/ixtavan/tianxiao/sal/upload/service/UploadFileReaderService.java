/*
 * Declares reading an uploaded file's records as Object arrays, one at a time or all together,
 * plus a count.
 */
package com.ixtavan.tianxiao.sal.upload.service;

import java.io.IOException;
import java.util.List;

public interface UploadFileReaderService {
	
	/**
	 * 	获取文件数据个数
	 */
	int getDataLength() throws IOException;
	
	//读取文件的一条数据
	Object[] readData() throws IOException;
	
	//读文件所有数据
	List<Object[]> readDatas() throws IOException;
	
	void close();
}
