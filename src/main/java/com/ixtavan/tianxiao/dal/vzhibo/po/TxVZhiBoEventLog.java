/*
 * Maps one row of yunying.tx_vzhibo_event_log through the sqlbuilder annotations with Lombok @Data
 * accessors; unlike the other lesson tables it has a create_time but no update_time.
 */
package com.ixtavan.tianxiao.dal.vzhibo.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * An event (enter, exit ...) of a user in a micro-live lesson.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_event_log", catalog = "yunying")
public class TxVZhiBoEventLog {

    /**
     * A Long, as on lessons and messages, not the Integer of rooms and blackboards.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * lessonId is an Integer while the lesson's own id is a Long.
     */
    @Column(name = "lesson_id")
    private Integer lessonId;

    @Column(name = "user_id")
    private Integer userId;

    @Column(name = "user_type")
    private Integer userType;

    @Column(name = "event_type")
    private Integer eventType;

    @Column(name = "flag")
    private String flag;

    @Column(name = "create_time")
    private Date createTime;

}
