/*
 * Maps one row of yunying.org_recommend_teacher, which pairs an org id with a teacher id, onto a
 * plain bean. Lombok's @Data supplies the getters, setters, equals, hashCode and toString, and the
 * key is marked @GeneratedValue.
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
 * A teacher recommended on an org's homepage.
 */
@Data
@Entity
@Table(name = "org_recommend_teacher", catalog = "yunying")
public class OrgREcommendTeacher {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * teacherId is a Long while the row key id is an Integer, so keep the types apart when copying
     * values between them.
     */
    @Column(name = "teacher_id")
    private Long teacherId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
