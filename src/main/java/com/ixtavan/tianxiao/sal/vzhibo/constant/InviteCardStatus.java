/*
 * Lists the invite card states, each pairing an int code (0, 1, 2) with a Chinese description,
 * exposed through getCode and getDesc.
 */
package com.ixtavan.tianxiao.sal.vzhibo.constant;

public enum InviteCardStatus {

    VALIDATE(0,"生效"),

    WECHAT_NO_AUTH(1,"未绑定公众号,或公众号权限不够"),

    CARD_GENERATING(2,"邀请卡生成中");

    private int code;

    private String desc;

    private InviteCardStatus(int code, String desc){
        this.code=code;
        this.desc=desc;
    }

    public int getCode(){
        return code;
    }

    public String getDesc(){
        return desc;
    }
}
