/*
 * Maps one row of yunying.org_group_msg, which stores a message's text and its target lists. Each
 * receiver gets its own OrgGroupMsgReceiver row, linked back through msgId.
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
 * A group (WeChat template) message an org sent to fans and students.
 */
@Data
@Entity
@Table(name = "org_group_msg", catalog = "yunying")
public class OrgGroupMsg {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "subject")
    private String subject;

    @Column(name = "content")
    private String content;

    @Column(name = "msg_type")
    private Integer msgType;

    /**
     * The student, fan and course targets are each stored as one string holding several ids. Their
     * format is set by the code that writes them, not by this class.
     */
    @Column(name = "student_ids")
    private String studentIds;

    @Column(name = "fan_ids")
    private String fanIds;

    @Column(name = "course_ids")
    private String courseIds;

    /**
     * receiverSize is stored, not worked out from the id strings, so any code that changes those
     * strings must update it too.
     */
    @Column(name = "receiver_size")
    private Integer receiverSize;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
