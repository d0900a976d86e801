/*
 * Maps one row of the org_wechat_fans table in the yunying catalog to a fan's stored WeChat
 * profile, with a few helpers. A new fan gets initBasicAttribute before its first insert: it
 * stamps both times, sets the normal delete status and turns a null remark or headImgUrlGsx into
 * an empty string. A stored fan is later brought up to date with refreshBy, from a copy freshly
 * read from WeChat. isSubscribed and getShowName only read fields.
 */
package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * A WeChat fan (follower) of an authorised official account (authorizerAppId); subscribe 1 while following.
 */
@Data
@Entity
@Table(name = "org_wechat_fans", catalog = "yunying")
public class Fans {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "open_id")
    private String openId;

    @Column(name = "nick")
    private String nick;

    @Column(name = "sex")
    private Integer sex;

    @Column(name = "city")
    private String city;

    @Column(name = "country")
    private String country;

    @Column(name = "province")
    private String province;

    @Column(name = "language")
    private String language;

    @Column(name = "head_img_url")
    private String headImgUrl;

    @Column(name = "head_img_url_gsx")
    private String headImgUrlGsx;

    @Column(name = "remark")
    private String remark;

    @Column(name = "groug_id")
    private Integer groupId;

    @Column(name = "subscribe")
    private Integer subscribe;

    @Column(name = "subscribe_time")
    private Date subscribeTime;

    @Column(name = "last_communication_time")
    private Date lastCommunicationTime;

    @Column(name = "longitude")
    private Double longitude;

    @Column(name = "latitude")
    private Double latitude;

    @Column(name = "default_org_number")
    private Integer defaultOrgNumber;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;


    /** Following the account now (subscribe 1). */
    public boolean isSubscribed() {
        // subscribe is a boxed Integer, so the null check must come first; comparing null with 1
        // would throw on unboxing. Null and 0 both read as not following.
        return subscribe != null && subscribe == 1;
    }

    /** The remark the org gave the fan, else the WeChat nick. */
    public String getShowName() {
        // A blank remark (null, empty or only spaces, such as " ") falls back to nick, so a fan
        // with no remark shows the WeChat nick.
        return StringUtils.isNotBlank(remark) ? remark : nick;
    }

    /** Defaults of a fan about to be stored the first time. */
    public void initBasicAttribute() {
        // One Date object for both stamps, so createTime and updateTime of a new fan are equal.
        Date now = new Date();
        createTime = now;
        updateTime = now;
        isDel = DeleteStatus.NORMAL.getValue();
        // Only null values are replaced, so a remark or headImgUrlGsx set before this call is
        // kept.
        if (remark == null) {
            remark = "";
        }
        if (headImgUrlGsx == null) {
            headImgUrlGsx = "";
        }
    }

    /** Takes the WeChat profile of fans (as just fetched) over this stored fan. */
    public void refreshBy(Fans fans) {
        // Every copied field is taken as it is in fans, null included. id, authorizerAppId,
        // openId, headImgUrlGsx, the location, defaultOrgNumber, isDel and createTime of this fan
        // stay as they were. fans must not be null.
        nick = fans.getNick();
        sex = fans.getSex();
        city = fans.getCity();
        country = fans.getCountry();
        province = fans.getProvince();
        language = fans.getLanguage();
        headImgUrl = fans.getHeadImgUrl();
        remark = fans.getRemark();
        groupId = fans.getGroupId();
        subscribe = fans.getSubscribe();
        subscribeTime = fans.getSubscribeTime();
        // The update time is stamped now, not taken from fans.
        updateTime = new Date();
    }
}
