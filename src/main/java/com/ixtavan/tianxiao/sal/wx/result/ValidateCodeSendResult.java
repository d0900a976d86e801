/*
 * Holds a check code on top of BaseResult's fields, plus an enum of error reasons, each with a
 * Chinese description, that can be found by constant name.
 */
package com.ixtavan.tianxiao.sal.wx.result;

import org.apache.commons.lang3.StringUtils;

public class ValidateCodeSendResult extends BaseResult {

    private static final long serialVersionUID = 8839694978505324570L;

    private String checkCode;

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    /**
     * Constant names act as lookup keys, so renaming one changes which strings getValueByName
     * accepts.
     */
    public enum ResultCodeEnum {
        Parameters_error("参数错误"),
        System_exception("系统异常"),
        ExpiredOrNoExist("验证码过期或者不存在"),
        Code_match_error("验证码不匹配"),
        ;
        private String desc;
        ResultCodeEnum(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return this.desc;
        }

        /**
         * Matches by exact, case-sensitive name and returns null for blank or unknown input
         * instead of throwing as valueOf does. For example, "Code_match_error" matches, but
         * "code_match_error" gives null.
         */
        public static ResultCodeEnum getValueByName(String name) {
            if(StringUtils.isBlank(name)) return null;
            for(ResultCodeEnum codeEnum : ResultCodeEnum.values()) {
                if(StringUtils.equals(name, codeEnum.name())) return codeEnum;
            }
            return null;
        }
    }


}
