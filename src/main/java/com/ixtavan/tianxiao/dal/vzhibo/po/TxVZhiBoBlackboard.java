/*
 * Maps one row of yunying.tx_vzhibo_blackboard to fields through the sqlbuilder annotations, with
 * Lombok @Data generating the accessors, equals, hashCode and toString.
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
 * The blackboard (pictures, as JSON) of a micro-live lesson.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_blackboard", catalog = "yunying")
public class TxVZhiBoBlackboard {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * orgId is stored here as well as on the lesson.
     */
    @Column(name = "org_id")
    private Integer orgId;

    /**
     * An Integer, while the id of TxVZhiBoLesson is a Long.
     */
    @Column(name = "lesson_id")
    private Integer lessonId;

    @Column(name = "content")
    private String content;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
