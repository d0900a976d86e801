/*
 * Maps a row of yunying.org_teachers: a teacher's user id, mobile and WeChat id within an org,
 * with type, status and use-status codes, the managing account id, and invite, sign and fire
 * times. isInUse is its only derived check.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A teacher of an org (signed or terminated; in use or paused).
 */
@Data
@Entity
@Table(name = "org_teachers", catalog = "yunying")
public class OrgTeacher {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * orgNumber is an Integer here but a Long in OrgSinupPurchase, so widen it when matching the
     * two.
     */
    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "weixin")
    private String weixin;

    @Column(name = "type")
    private Integer type;

    @Column(name = "status")
    private Integer status;

    @Column(name = "use_status")
    private Integer useStatus;

    @Column(name = "org_manager_id")
    private Long orgManagerId;

    @Column(name = "invite_time")
    private Date inviteTime;

    @Column(name = "sign_time")
    private Date signTime;

    @Column(name = "fire_time")
    private Date fireTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** useStatus 0 = in use, 1 = paused, 2 = deleted (043's OrgTeacherUseStatus). */
    public boolean isInUse() {
        // The null check must come first because useStatus == 0 unboxes the Integer. A null status
        // reads as not in use, as do 1 and 2.
        return useStatus != null && useStatus == 0;
    }
}
