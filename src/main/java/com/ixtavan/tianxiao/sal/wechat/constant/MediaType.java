package com.ixtavan.tianxiao.sal.wechat.constant;

import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.OrgWechatDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;

/**
 * What a menu button or an automatic reply gives the fan: a text, a material (image, voice, news) or a link.
 * The org-page kinds carry their link (getUrl); the web-auth kinds need an account with web authorisation.
 */
public enum MediaType {

    CONTENT(1, "文字", null, false),
    IMAGE(2, "图片", "image", false),
    VOICE(3, "语音", "voice", false),
    NEWS(4, "图文", "news", false),
    ZIDINGYILIANJIE(5, "自定义链接", null, false),
    WANGXIAOZHUYE(6, "网校主页", null, false),
    YUYUESHITING(7, "预约试听", null, false),
    XUESHENGZHONGXIN(8, "学生中心", null, true),
    LAOSHIZHONGXIN(9, "老师中心", null, true);

    private final int value;
    private final String label;
    /** The media type of WeChat's material APIs ("image", "voice"), null for the others. */
    private final String wechatType;
    private final boolean webauth;

    MediaType(int value, String label, String wechatType, boolean webauth) {
        this.value = value;
        this.label = label;
        this.wechatType = wechatType;
        this.webauth = webauth;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getWechatType() {
        return wechatType;
    }

    public boolean isWebauth() {
        return webauth;
    }

    /** A link kind: the fan is sent to a page (the stored url, or the org's page of getUrl). */
    public boolean isLink() {
        return value >= ZIDINGYILIANJIE.value;
    }

    /** The org's page of an org-page kind; null for the other kinds. */
    public String getUrl(OrgWechatDto org) {
        switch (this) {
        case WANGXIAOZHUYE:
            return WechatProperties.getMOrgUrlHomePage().replace("#ORG_NUM#", String.valueOf(org.getOrgNumber()));
        case YUYUESHITING:
            return WechatProperties.getMOrgUrlAppointment().replace("#ORG_NUM#", String.valueOf(org.getOrgNumber()));
        case XUESHENGZHONGXIN:
            return WechatWebAuthLinkBuilder.studentCenter(WebAuthScope.BASE, org.getAppId());
        case LAOSHIZHONGXIN:
            return WechatWebAuthLinkBuilder.teacherCenter(WebAuthScope.BASE, org.getAppId());
        default:
            return null;
        }
    }

    /** Null for null or an unknown value. */
    public static MediaType getByVaule(Integer value) {
        if (value != null) {
            for (MediaType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
        }
        return null;
    }
}
