package com.ixtavan.tianxiao.sal.marketing.article.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WeChat article images (mmbiz.qpic.cn) refuse other sites' pages, so article content shows them
 * through the resource proxy of Config.
 */
public final class QrCodeUtil {

    private static final Pattern WECHAT_IMG = Pattern.compile("(data-src|src)=\"(https?://mmbiz\\.qpic\\.cn[^\"]*)\"");

    private QrCodeUtil() {
    }

    /** The content with each WeChat image (src or data-src) as a src through the resource proxy. */
    public static String replaceWechatImgUrl(String content) {
        if (content == null) {
            return null;
        }
        Matcher matcher = WECHAT_IMG.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement("src=\"" + Config.getResourceProxyUrl(matcher.group(2)) + "\""));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
