/*
 * Enumerates the assignment subsystem's error codes, each pairing an integer with a Chinese
 * user-facing message, and exposes them through the UniverseErrorCode interface. Every constant
 * reports the same error side (SERVER), subsystem (Assignment) and platform (PC), so only the
 * integer and the message vary between constants. fromCode maps an integer back to a constant by
 * scanning all of them, and main prints what ErrorCodeUtil builds for one constant.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

import com.ixtavan.tianxiao.assignment.common.errorcode.ErrorSide;
import com.ixtavan.tianxiao.assignment.common.errorcode.Platform;
import com.ixtavan.tianxiao.assignment.common.errorcode.Subsystem;
import com.ixtavan.tianxiao.assignment.common.errorcode.UniverseErrorCode;
import com.ixtavan.tianxiao.assignment.common.util.ErrorCodeUtil;

public enum AssignmentErrorCode implements UniverseErrorCode {

    // ===========================================模块操作错误==========================================
    UNKNOW(1, "未知类型错误"), // 未知错误

    IO_ERROR(100, "后台处理IO异常"), // IO错误
    NET_WOKR_ERROR(101, "网络异常"), // 网络错误
    HANDLER_FAILED(102, "处理失败"), // 处理失败
    ILLEGAL_REQUEST(103, "非法请求"), // 非法请求
    PERMISSION_DENY(104, "无请求该资源权限"), // 权限不足
    SYSTEM_ERROR(105, "系统处理异常"), // 其他系统异常

    // ===========================================201~1000 业务错误==========================================
    BUSINESS_ERROR(201, "业务处理异常"), // 业务异常
    FORMAT_ERROR(202, "格式错误"), // 格式错误
    PARSE_TOKEN_FAILED(203, "解析token失败"), // token解析失败
    VERIFY_CODE_ERROR(204, "验证码错误"), // 验证码错误
    PARAM_ERROR(205, "请求参数不合法"), // 请求参数不合法
    REQUIRE_PARAM(206, "缺少必要的请求参数"), // 缺少必要的请求参数
    SIGN_INVALIDATE(207, "参数检验不通过"), // 签名验证不通过
    INVALIDATE_SERVERID(208, "SERVERId不合法"), // serverId不合法
    TOKEN_ERROR(209, "TOKEN不合法"), // 用户登录状态失效
    NO_AUTH(210, "无权操作"), // 无操作权限
    REQUEST_EXCEED(211, "超出请求次数限制"), // 请求次数超过限制
    NOT_FOUND(212, "所请求资源不存在"), // 所请求资源不存在
    LOGIN_FAILED(213, "登录失败"), // 登录失败
    NO_LOGIN(214, "用户未登录"), // 用户未登录
    IS_EXIST(215, "资源已存在"),
    IS_USED(216, "资源已存在"),

    // 微信相关错误码
    WECHAT_API_RETURN_ERROR(1001, "微信接口返回错误"),
    WECHAT_ACCESS_TOKEN_INVALID(1002, "无效的微信access token"),
    WECHAT_PERMISSION_DENIED(1003, "访问微信接口失败, 原因:公众号具备的权限不足。\n" +
            "建议:\n 1.确认微信公众号是否已完成资质认证。\n"
            + " 2.确认微信公众号是否将部分功能权限授予了其它第三方平台。\n"
            + " 3.如确认无误,请尝试重新执行公众号绑定流程,再次授权。\n\n"
            + "(推荐绑定已认证的服务号，以确保具备所有权限。)"),
    WECHAT_AUTHORIZATION_DENIED(1004, "访问微信接口失败, 原因:公众号授予平台的权限不足。\n" +
            "建议:\n 1.确认微信公众号是否将部分功能权限授予了其它第三方平台\n 2.如确认无误,请尝试重新执行公众号绑定流程,再次授权。\n\n"
            + "(推荐绑定已认证的服务号，以确保具备所有权限。)"),
    WECHAT_DATA_IN_SYNC(1005, "数据同步中,请稍后刷新页面重试。"),
    WECHAT_CANNOT_SENDMSG_TO_FANS(1009, "微信限制若48小时内与用户无交互，无法主动发送消息。"),

    /**
     * Two constants are declared on this line, and they keep the distinct codes 1010 and 1011.
     */
    WECHAT_SYSTEM_ERROR(1010, "微信服务器繁忙，此时稍后再试"), WECHAT_UNBIND_TEMPLATE(1011, "公众号没有绑定该消息模板或绑定失败，无法发送消息"),

    WECHAT_WEB_AUTH_FAIL(1012,"微信网页授权失败"),
    
    WECHAT_UNBIND_ORG(1013,"访问失败,该微信公众号没有绑定跟谁学机构账号。"),
    
    WECHAT_ILLEGAL_OPENID(1014,"不合法的openId"),
    WECHAT_SEND_MESSAGE_FAIL(1015,"向粉丝发送消息失败 (粉丝已取消关注或48小时内未与公众号主动交互则无法向其发送消息)"),
    WECHAT_REFRESH_ACCESSTOKEN_FAIL(1016,"微信令牌获取失败,请稍后重试。"),
    WECHAT_WRONG_COMPONET(1017,"公众平台令牌验证错误,请确认访问环境是否正确。"),
    WECHAT_WRONG_TEMPLATE_ID(1018,"模板消息ID错误。"),
    WECHAT_NUBIND_APP(1019,"操作失败,您还没有绑定微信公众号。"), 
    
    //消息推送错误码
    MESSAGE_PUSH_TO_WECHAT_NONSUUPORT_TYPE(2001, "不支持的消息类型"),
    MESSAGE_PUSH_TO_WECHAT_FAIL(2002, "向微信推送消息失败");



    /**
     * Subsystem-local number; nothing checks that it is unique, and fromCode returns the first
     * constant in declaration order whose code matches.
     */
    private int code;

    private String message;

    private AssignmentErrorCode(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    /**
     * These three overrides return fixed values, so they are the same for every constant.
     */
    @Override
    public ErrorSide getErrorSide() {
        return ErrorSide.SERVER;
    }

    @Override
    public Subsystem getSystem() {
        return Subsystem.Assignment;
    }

    @Override
    public Platform getPlatform() {
        return Platform.PC;
    }

    @Override
    public int getSubsystemErrorCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Linear search over values(): fromCode(205) returns PARAM_ERROR, while fromCode(999) matches
     * nothing and returns UNKNOW rather than null; as an instance method it must be called on some
     * constant.
     */
    @Override
    public AssignmentErrorCode fromCode(int code) {
        for (AssignmentErrorCode errorCode : values()) {
            if (errorCode.getSubsystemErrorCode() == code) {
                return errorCode;
            }
        }
        return UNKNOW;
    }

    /**
     * Prints the result of ErrorCodeUtil.getUniverseErrorCode for PARAM_ERROR to standard output.
     */
    public static void main(String[] args) {
        System.out.println(ErrorCodeUtil.getUniverseErrorCode(PARAM_ERROR));
    }

}
