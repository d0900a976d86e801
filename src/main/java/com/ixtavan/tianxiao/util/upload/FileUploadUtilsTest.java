/*
 * Manual runner that uploads a local image through uploadToRemote with the shown id and flag, then
 * prints the returned UploadFile.
 */
package com.ixtavan.tianxiao.util.upload;

import com.ixtavan.tianxiao.dto.upload.UploadResult;

import java.io.File;

public class FileUploadUtilsTest {

    public static void main(String[] args) {
        File mp3File = new File("/Users/devuser/Downloads/logo.png");
        UploadResult.UploadFile uploadFile = FileUploadUtils.uploadToRemote(8888L, mp3File, false);
        System.out.println(uploadFile);
    }

}
