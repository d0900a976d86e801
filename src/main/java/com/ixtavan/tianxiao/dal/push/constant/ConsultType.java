/*
 * Defines the consult kinds, each pairing an integer code with a label. Lookup tables are built
 * once when the class loads: one maps codes to constants, one lists codes that are not editable,
 * and one gives labels for a subset of codes. Lookups by code return null for codes that are not
 * in a table.
 */
package com.ixtavan.tianxiao.dal.push.constant;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public enum ConsultType {
    // 咨询类型: 0.来访咨询 1.来电咨询 2.微信咨询 3.预约留单 4.在线消息 5.推广消息 6.活动报名 7.抽奖活动
    INPUT(0, "来访咨询"),
    TELEPHONE(1, "来电咨询"),
    WECHAT(2, "微信咨询"),
    APPOINTMENT(3, "预约留单"),
    ONLINE_IM(4, "在线消息"),
    MARKING(5, "推广消息"),
    SIGNUP(6, "活动报名"),
    CHOUJIANG(7,"抽奖活动");
    
    private int value;
    private String desc;
    private static List<Integer> noEditConsultType = null;
    private static Map<Integer, ConsultType> mapping = Maps.newHashMap();
    private static Map<Integer,String> originSignConsultMap = Maps.newHashMap();
    static {
        // Enum constants are built before this block runs, so values() already holds all eight.
        for (ConsultType ct : values()) {
            mapping.put(ct.value, ct);
        }
        // Holds codes 3 and 1; the getter hands out this same mutable list.
        noEditConsultType = Lists.newArrayList(ConsultType.APPOINTMENT.value,ConsultType.TELEPHONE.value);
        // Only codes 1, 3, 6 and 7 get labels here; any other code looks up to null.
        originSignConsultMap.put(TELEPHONE.value,TELEPHONE.desc);
        originSignConsultMap.put(APPOINTMENT.value,APPOINTMENT.desc);
        originSignConsultMap.put(SIGNUP.value,SIGNUP.desc);
        originSignConsultMap.put(CHOUJIANG.value,CHOUJIANG.desc);
    }

    ConsultType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    
    public static List<Integer> getNoEditConsultType() {
        return noEditConsultType;
    }


    public int getValue() {
        return value;
    }


    public String getDesc() {
        return desc;
    }

    /**
     * An unknown or null code returns null rather than throwing.
     */
    public static ConsultType getByType(Integer code) {
        return mapping.get(code);
    }
    
    public String buildConsultTypeMsg(String msg){
        // For example, WECHAT.buildConsultTypeMsg("hi") gives "2$hi".
        String fmt = "%s$%s";
        return String.format(fmt, getValue(),msg);
    }


    public static String getOriginSignByType(Integer code) {
        return originSignConsultMap.get(code);
    }
}
