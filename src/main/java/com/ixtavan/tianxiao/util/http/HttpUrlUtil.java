/*
 * Rewrites image links from the https image host to the http one.
 */
package com.ixtavan.tianxiao.util.http;

public class HttpUrlUtil {

    private static final String HTTP_IMG_URL = "http://img.cdn-service.example";
    private static final String HTTPS_IMG_URL = "https://imgs.media-host.example";

    /**
     * replaceAll reads the prefix as a regular expression, so its dots match any character.
     */
    public static String replaceImgHttpsToHttp(String text) {
        return text.replaceAll(HTTPS_IMG_URL, HTTP_IMG_URL);
    }

    public static void main(String[] args) {
        System.out.println(replaceImgHttpsToHttp("https://imgs.media-host.example/25462232_l2t9e0k9.jpg"));
    }
}
