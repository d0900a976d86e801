/*
 * Static checks on auto-reply input that return nothing and throw ParameterException on bad input,
 * so callers just call them before saving.
 */
package com.ixtavan.tianxiao.sal.wechat.validator;

import com.ixtavan.tianxiao.exception.ParameterException;

import org.apache.commons.lang3.StringUtils;

public class AutoReplyValidator {

    /**
     * A null keyword fails but an empty one passes; 30 characters is accepted, 31 is rejected.
     */
    public static void _4Keyword(String keyword) throws ParameterException{
        if (keyword == null) {
            throw new ParameterException("关键词不能为空");
        }
        if (keyword.length() < 0 || keyword.length() > 30) {
            throw new ParameterException("单个关键词最多允许输入30个字符");
        }
    }

    public static void _4Content(String content) throws ParameterException{
        // Unlike the keyword check, blank content (empty or whitespace only) is rejected; 300
        // characters passes, 301 fails.
        if (StringUtils.isBlank(content) || content.length() < 0 || content.length() > 300) {
            throw new ParameterException("回复内容最多允许输入300个字符");
        }
    }
}
