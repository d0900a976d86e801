/*
 * Maps a sign-in row of yunying.tx_card_sign with Lombok accessors; the row ties a student's card
 * use to an org and, once bound, to a class, a lesson and a student lesson.
 */
package com.ixtavan.tianxiao.dal.card.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A sign-in with a times card; classId, lessonId and studentLessonId are 0 until bound to a lesson.
 */
@Data
@Entity
@Table(name = "tx_card_sign", catalog = "yunying")
public class TxCardSign {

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
     * cardId names the times card used for this sign-in.
     */
    @Column(name = "card_id")
    private Long cardId;
    /** TxCardSignStatus code */
    @Column(name = "status")
    private Integer status;
    @Column(name = "remark")
    private String remark;
    /**
     * These three ids stay 0 while status is TxCardSignStatus.INIT, the code for a sign-in not yet
     * bound to a lesson.
     */
    @Column(name = "class_id")
    private Long classId;
    @Column(name = "lesson_id")
    private Long lessonId;
    @Column(name = "student_lesson_id")
    private Long studentLessonId;
    @Column(name = "isdel")
    private Integer isdel;
    @Column(name = "create_time")
    private Date createTime;
    @Column(name = "update_time")
    private Date updateTime;
}
