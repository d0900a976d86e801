/*
 * A persisted clue of an org, mapped to yunying.tx_consult_user with Lombok accessors. Besides the
 * column mapping, it can turn itself into a flat map keyed by column name, for a search index.
 * That map is built by reflection over the @Column annotations, so a field added with @Column
 * later shows up in the map without further code. A field left without the annotation stays out of
 * the map.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * A clue (consulting parent or student) of an org.
 */
@Data
@Entity
@Table(name = "tx_consult_user", catalog = "yunying")
public class TxConsultUser {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_number")
    private Long userNumber;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "name")
    private String name;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "pinyin")
    private String pinyin;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "weixin")
    private String weixin;

    @Column(name = "weixin_open_id")
    private String weixinOpenId;

    @Column(name = "weixin_app_id")
    private String weixinAppId;

    @Column(name = "weixin_nick_name")
    private String weixinNickName;

    @Column(name = "portrait")
    private String portrait;

    @Column(name = "school")
    private String school;

    @Column(name = "degree_class")
    private String degreeClass;

    @Column(name = "sex")
    private Integer sex;

    @Column(name = "birthday")
    private Date birthday;

    @Column(name = "relatives")
    private Integer relatives;

    @Column(name = "parent_name")
    private String parentName;

    @Column(name = "parent_mobile")
    private String parentMobile;

    @Column(name = "father_occupation")
    private String fatherOccupation;

    @Column(name = "mather_occupation")
    private String matherOccupation;

    @Column(name = "qq")
    private String qq;

    @Column(name = "mail")
    private String mail;

    @Column(name = "address")
    private String address;

    @Column(name = "address_detail")
    private String addressDetail;

    @Column(name = "area_id")
    private Long areaId;

    @Column(name = "longitude")
    private String longitude;

    @Column(name = "latitude")
    private String latitude;

    @Column(name = "consult_source")
    private Integer consultSource;

    @Column(name = "consult_status")
    private Integer consultStatus;

    @Column(name = "intension_level")
    private Integer intensionLevel;

    @Column(name = "is_consulter")
    private Integer isConsulter;

    @Column(name = "is_invalid")
    private Integer isInvalid;

    @Column(name = "reason_for_invalid")
    private String reasonForInvalid;

    @Column(name = "cascade_id")
    private Long cascadeId;

    @Column(name = "campus_org_id")
    private Integer campusOrgId;

    @Column(name = "kefu_id")
    private Long kefuId;

    @Column(name = "manually")
    private Integer manually;

    @Column(name = "custom_search_value")
    private String customSearchValue;

    @Column(name = "next_remind_time")
    private Date nextRemindTime;

    @Column(name = "last_remind_time")
    private Date lastRemindTime;

    @Column(name = "finally_hold_time")
    private Date finallyHoldTime;

    @Column(name = "last_pull_time")
    private Date lastPullTime;

    @Column(name = "last_push_time")
    private Date lastPushTime;

    @Column(name = "last_invalid_time")
    private Date lastInvalidTime;

    @Column(name = "last_browse_time")
    private Date lastBrowseTime;

    @Column(name = "last_follow_time")
    private Date lastFollowTime;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * The clue as a search-index document: each persisted field under its column name.
     */
    public Map<String, Object> toSolrMap() {
        Map<String, Object> map = new HashMap<>();
        // getDeclaredFields returns only the fields this class declares, in no promised order, and
        // the order does not matter for a HashMap. Fields inherited from a superclass would not be
        // included.
        for (Field field : TxConsultUser.class.getDeclaredFields()) {
            // A field without @Column is skipped, so a helper field left unannotated never reaches
            // the index document.
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                try {
                    // Keys are column names, not property names: orgId 12 becomes "org_id" → 12.
                    // Unset fields go in as null values, which HashMap accepts, and Dates stay
                    // Date objects, not formatted text. Private fields can be read without
                    // setAccessible because the calling code is in the declaring class itself.
                    map.put(column.name(), field.get(this));
                } catch (IllegalAccessException e) {
                    // The checked exception is wrapped as unchecked, so the method declares no
                    // throws clause and a failure aborts the whole map.
                    throw new IllegalStateException(e);
                }
            }
        }
        // A fresh map on each call. Changing it later does not change this object.
        return map;
    }
}
