/*
 * Maps a wx_student_ext row of the yunying catalog, linking a student and a user id within an org
 * to extra data. Lombok @Data generates the accessors.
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
 * Extra WeChat data of a student (the IPs it used).
 */
@Data
@Entity
@Table(name = "wx_student_ext", catalog = "yunying")
public class WxStudentExt {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * All the addresses sit in one String; the class does not parse or split it.
     */
    @Column(name = "ips")
    private String ips;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
