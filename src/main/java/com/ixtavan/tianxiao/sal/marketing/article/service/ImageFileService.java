/*
 * Declares copying of images from source URLs to new URLs, either as a batch or one at a time.
 */
package com.ixtavan.tianxiao.sal.marketing.article.service;

import java.util.List;
import java.util.Map;

public interface ImageFileService {
    /**
     * <原url,上传后新的url>
     * @param imageList
     * @return
     */
    public Map<String, String> downloadAndUploadManys(List<String> imageList);

    public String downloadAndUploadOne(String imageUrl);
}
