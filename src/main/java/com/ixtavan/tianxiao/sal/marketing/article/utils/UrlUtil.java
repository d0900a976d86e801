/*
 * Builds an article's H5 link; id 42 gives DOMAIN + "/article.html?articleId=42#!/".
 */
package com.ixtavan.tianxiao.sal.marketing.article.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;

public class UrlUtil {

    public static String getH5Url(String articleId) {
        return Config.DOMAIN + "/article.html?articleId=" + articleId + "#!/";
    }

}
