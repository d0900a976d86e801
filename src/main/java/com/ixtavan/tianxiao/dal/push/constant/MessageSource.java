package com.ixtavan.tianxiao.dal.push.constant;

import com.ixtavan.tianxiao.dal.commons.ConfigEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a clue or a message comes from (consult_source of a clue, consult_type of a message). The
 * first eight values match ConsultType.
 */
public enum MessageSource implements ConfigEnum {
    INPUT(0, "来访咨询", true, true),
    TELEPHONE(1, "来电咨询", true, true),
    WECHAT(2, "微信咨询", true, true),
    APPOINTMENT(3, "预约留单", true, false),
    ONLINE_IM(4, "在线消息", true, false),
    MARKING(5, "推广消息", true, false),
    SIGNUP(6, "活动报名", true, false),
    CHOUJIANG(7, "抽奖活动", true, false),
    VZHIBO(8, "微直播", true, false),
    NOTICE(9, "系统通知", false, false),
    STAFF_INFO(10, "员工消息", false, false);

    private int value;
    private String desc;
    /** a clue source (as opposed to a kind of message only) */
    private boolean consultSource;
    /** offered when a person enters a clue by hand */
    private boolean selection;

    MessageSource(int value, String desc, boolean consultSource, boolean selection) {
        this.value = value;
        this.desc = desc;
        this.consultSource = consultSource;
        this.selection = selection;
    }

    @Override
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String getLabel() {
        return desc;
    }

    public boolean isConsultSource() {
        return consultSource;
    }

    /**
     * Value and message joined by "$", as ConsultType.buildConsultTypeMsg.
     */
    public String buildConsultTypeMsg(String msg) {
        return String.format("%s$%s", getValue(), msg);
    }

    /**
     * The source of the value, or null for null or an unknown value.
     */
    public static MessageSource getByType(Integer value) {
        if (value != null) {
            for (MessageSource source : values()) {
                if (source.value == value) {
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * Description of the value, or null for an unknown value.
     */
    public static String getDesc(Integer value) {
        MessageSource source = getByType(value);
        return source == null ? null : source.desc;
    }

    /** All clue sources. */
    public static List<ConfigEnum> listConsultSource() {
        List<ConfigEnum> list = new ArrayList<>();
        for (MessageSource source : values()) {
            if (source.consultSource) {
                list.add(source);
            }
        }
        return list;
    }

    /** The clue sources a person may choose when entering a clue. */
    public static List<ConfigEnum> listConsultSelection() {
        List<ConfigEnum> list = new ArrayList<>();
        for (MessageSource source : values()) {
            if (source.selection) {
                list.add(source);
            }
        }
        return list;
    }
}
