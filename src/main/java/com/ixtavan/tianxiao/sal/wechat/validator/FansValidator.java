/*
 * Checks a fan remark name: null fails, empty passes, and up to 10 characters are accepted.
 */
package com.ixtavan.tianxiao.sal.wechat.validator;

import com.ixtavan.tianxiao.exception.ParameterException;

public class FansValidator {

    public static void _4Remark(String remark) throws ParameterException{
        if (remark == null) {
            throw new ParameterException("备注名不能为空");
        }
        if (remark.length() < 0 || remark.length() > 10) {
            throw new ParameterException("备注名最多允许输入10个字符");
        }
    }
}
