/*
 * Maps one tts_sms row, in the tts catalog rather than the yunying catalog used by the tables
 * beside it. Lombok @Data generates the accessors and value equality.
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
 * A record of an SMS sent (content, result, the key of what it was sent for).
 */
@Data
@Entity
@Table(name = "tts_sms", catalog = "tts")
public class TtsSms {
    /**
     * This id, operatorId and sendSmsKey are Long, so values beyond the Integer range fit.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "operator_id")
    private Long operatorId;

    @Column(name = "user_role")
    private Integer userRole;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "content")
    private String content;

    @Column(name = "message_type")
    private Integer messageType;

    @Column(name = "send_sms_key")
    private Long sendSmsKey;

    /**
     * An Integer code for the outcome; the class does not define its values.
     */
    @Column(name = "send_result")
    private Integer sendResult;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
