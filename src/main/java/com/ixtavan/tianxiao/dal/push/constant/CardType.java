/*
 * Card kinds numbered 1 to 6, each carrying an integer code and a Chinese label; getTypeByValue
 * scans the constants to turn a stored code back into its card type.
 */
package com.ixtavan.tianxiao.dal.push.constant;

public enum CardType {
    APPOINTMENT(1,"留单卡片"),
    TELEPHONE(2,"400来电卡片"),
    ACTIVITY(3,"活动卡片"),
    COURSE(4,"课程卡片"),
    FOLLOW(5,"跟进记录卡片"),
    ACTIVITY_ENROLL(6,"活动报名");

    private int value;
    private String desc;

    private CardType(int value,String desc){
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static CardType getTypeByValue(int value){
        for (CardType type:CardType.values()){
            if (type.value==value){
                return type;
            }
        }
        // Any code outside 1 to 6 yields null, so callers need a null check before use.
        return null;
    }

}
