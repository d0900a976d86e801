/*
 * One tag text of a student or a clue, mapped to yunying.tx_student_tag with Lombok accessors.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A tag of a student (by userId) or of a clue (by consultUserId).
 */
@Data
@Entity
@Table(name = "tx_student_tag", catalog = "yunying")
public class TxStudentTag {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * userId and consultUserId are both nullable Longs, and nothing here requires exactly one of
     * them.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
