/*
 * Maps a tx_common_rule row in the yunying catalog: one set of integer rule codes tied to an org
 * by orgId. Lombok @Data generates the accessors, equals, hashCode and toString.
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
 * General rules an org has set (mobile display, consume rules, full class ...).
 */
@Data
@Entity
@Table(name = "tx_common_rule", catalog = "yunying")
public class TXCommonRule {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * Each rule field from here on is a plain Integer code. Nothing in this class limits its
     * values, and any of them can be null because the type is boxed.
     */
    @Column(name = "student_mobile_rule")
    private Integer studentMobileRule;

    @Column(name = "call_mobile_rule")
    private Integer callMobileRule;

    @Column(name = "teacher_sign_rule")
    private Integer teacherSignRule;

    @Column(name = "consume_rule")
    private Integer consumeRule;

    @Column(name = "vip_consume_rule")
    private Integer vipConsumeRule;

    @Column(name = "left_kexiao_rule")
    private Integer leftKexiaoRule;

    @Column(name = "full_class_rule")
    private Integer fullClassRule;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
