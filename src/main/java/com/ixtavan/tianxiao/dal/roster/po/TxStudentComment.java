/*
 * A follow-up note on a student or a clue, mapped to yunying.tx_student_comment with Lombok
 * accessors. One row can carry text, a sound with its length, stored files and, through
 * templateId, custom record values. Many columns are Integer flags or codes with no check in this
 * class, so their meaning and range come only from the code that writes them.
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
 * A follow-up note (comment) on a student or a clue, also growth records and system notes.
 */
@Data
@Entity
@Table(name = "tx_student_comment", catalog = "yunying")
public class TxStudentComment {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "consult_user_id")
    private Long consultUserId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "follow_type")
    private Integer followType;

    @Column(name = "comment_type")
    private Integer commentType;

    @Column(name = "content")
    private String content;

    /**
     * seconds is a plain number kept beside soundId. This class does not tie the two together.
     */
    @Column(name = "seconds")
    private Integer seconds;

    @Column(name = "sound_id")
    private Long soundId;

    /**
     * Several storage ids share one String column. Its format is neither built nor parsed here.
     */
    @Column(name = "storage_ids")
    private String storageIds;

    @Column(name = "growth_comments")
    private Integer growthComments;

    @Column(name = "notify_parents")
    private Integer notifyParents;

    @Column(name = "is_system")
    private Integer isSystem;

    @Column(name = "origin")
    private Integer origin;

    @Column(name = "down_status")
    private Integer downStatus;

    @Column(name = "is_mobile")
    private Integer isMobile;

    @Column(name = "call_status")
    private Integer callStatus;

    /**
     * Links the note to a custom record template. The record values themselves point to the note
     * through commentId.
     */
    @Column(name = "template_id")
    private Long templateId;

    @Column(name = "creator_cascade_id")
    private Integer creatorCascadeId;

    @Column(name = "creator_teacher_id")
    private Long creatorTeacherId;

    /**
     * isdel is an Integer flag, and this class does not filter on it.
     */
    @Column(name = "isdel")
    private Integer isdel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
