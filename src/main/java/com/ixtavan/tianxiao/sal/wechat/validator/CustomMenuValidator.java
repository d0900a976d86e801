/*
 * Length checks for custom menu button names, each throwing ParameterException when a name is null
 * or too long.
 */
package com.ixtavan.tianxiao.sal.wechat.validator;

import com.ixtavan.tianxiao.exception.ParameterException;

public class CustomMenuValidator {

    /**
     * Top-level names allow up to 8 characters, one more than sub-buttons; an empty string passes.
     */
    public static void _4ButtonName(String btnName) throws ParameterException {
        if (btnName == null) {
            throw new ParameterException("一级按钮名称不能为空");
        }
        if (btnName.length() < 0 || btnName.length() > 8) {
            throw new ParameterException("一级按钮最多允许输入8个字符");
        }
    }

    /**
     * The limit is 7: a 7-character name passes, an 8-character one fails.
     */
    public static void _4SubButtonName(String subBtnName) throws ParameterException {
        if (subBtnName == null) {
            throw new ParameterException("二级按钮名称不能为空");
        }
        if (subBtnName.length() < 0 || subBtnName.length() > 7) {
            throw new ParameterException("二级按钮最多允许输入7个字符");
        }
    }
}
