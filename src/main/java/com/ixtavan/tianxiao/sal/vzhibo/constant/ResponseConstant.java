/*
 * Holds shared response codes, 0 for success and -1 for error, with Chinese message texts for the
 * failure cases.
 */
package com.ixtavan.tianxiao.sal.vzhibo.constant;

public class ResponseConstant {
    // 返回码，正确
    public static final int CODE_OK = 0;
    // 返回码，错误
    public static final int CODE_ERROR = -1;

    public static final String MSG_ERROR_PARAMS = "参数错误或者长度超出限制";

    public static final String MSG_ERROR_SERVER = "系统错误";

    public static final String MSG_FAILD = "操作失败";

    public static final String MSG_FAILD_FREQUENT = "发送消息太频繁";
}
