/*
 * Fetches a remote file over HTTP into the system temp directory, uploads it through
 * FileUploadUtils and returns the image server host joined with the first uploaded file's URL. The
 * temp file name comes from the URL, so the same URL always maps to the same path. Failures yield
 * null or an empty string rather than an exception.
 */
package com.ixtavan.tianxiao.sal.marketing.article.utils;

import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.upload.FileUploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadUtils {
	
	private static final Logger log = LoggerFactory.getLogger(FileDownloadUtils.class);
	
	/**
	 * Returns null for a URL that isNullOrEmpty rejects, for a non-200 status or for any
	 * exception; otherwise returns the saved file.
	 */
	public static File download(String url) {
		if(GenericsUtils.isNullOrEmpty(url)) {
			return null;
		}
		try {
			HttpClient client = new HttpClient();
			GetMethod httpGet = new GetMethod(url);
			int status = client.executeMethod(httpGet);
			if (status != HttpStatus.SC_OK) {
				log.error("download image failed, status : {} , url : {}", status, url);
				return null;
			}
			// URL-safe encoding keeps '/' out of the file name
			File storeFile = new File(FileUtils.getTempDirectory(), Base64.encodeBase64URLSafeString(url.getBytes()) + ".png");
			FileOutputStream output = new FileOutputStream(storeFile);
			// getResponseBody holds the whole body in memory before it is written.
			output.write(httpGet.getResponseBody());
			output.close();
			return storeFile;
		} catch (Exception e) {
			log.error("error while download and upload image file : {} ,and will remember the  url :{}  in mongodb ", e);
			return null;
		}
	}
	
	public static String downloadAndUpload(String url) {
		File localFile = null;
		try {
			localFile = download(url);
			UploadResult upload = FileUploadUtils.upload(null, localFile, false);
			List<UploadResult.UploadFile> files = upload.getFiles();
			// Only the first uploaded entry is used; if the file list is rejected, the result is
			// an empty string.
			if(!GenericsUtils.notNullAndEmpty(files)) {
				return "";
			}
			return Config.IMAGE_SERVER_HOST + files.get(0).getUrl();
		} catch (Exception e) {
			log.error("can not down or upload {}", e);
			return "";
		} finally {
			// Runs on every path, including the empty-string returns; deleteQuietly ignores a null
			// file.
			FileUtils.deleteQuietly(localFile);
		}
	}
	
	public static void main(String[] args) {
		String url = "http://mmbiz.qpic.cn/mmbiz/aSgMPQswpgKaRJPBoUXvW8WZXE8XNVxOibLSh7eFIiadsL90xUNkDBZkozsKDLeRq3PhSf5S9XuISpibtrQMvdyEA/0";
		System.out.println(downloadAndUpload(url));
	}
}
