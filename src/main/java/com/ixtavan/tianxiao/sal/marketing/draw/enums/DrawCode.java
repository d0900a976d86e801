/*
 * Outcomes of a draw attempt, each pairing a numeric code from 1 to 11 with a Chinese message for
 * the user, from success through errors such as closed, ended or limit reached.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.enums;

public enum DrawCode {

    SUCCESS(1,"恭喜您中奖啦！"),
    NOT_START(2, "活动即将开始，别太急哦！"),
    IS_END(3, "来晚了，活动已结束！"),
    LIMIT_COUNT(4, "今天次数已用完，请明天再来！"),
    UN_WIN(5,"差一点，就中了！"),
    UN_BIND(6, "未关注公众号！"),
    CLOSED(7, "活动已关闭"),
    ERROR( 8, "抽奖失败！"),
    INFO_LOSE( 9, "用户表单信息填写不完整"),
    DELETE(10,"哎呀，页面已删除了！"),
    ACTIVITY_MOBILE_IS_ERROR(11,"电话号码不正确");
    


    public int code;
    public String desc;

    DrawCode(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
