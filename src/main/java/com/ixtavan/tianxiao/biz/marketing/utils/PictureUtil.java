/*
 * Appends one fixed suffix to a picture URL string.
 */
package com.ixtavan.tianxiao.biz.marketing.utils;

/**
 * 处理图片url转接
 */
public class PictureUtil {
    public static String handlePictureSize(String url) {
        return url + "@1e_100w_100h_1c.jpg";
    }
}
