/*
 * Maps one row of yunying.tx_vzhibo_lesson_student through the sqlbuilder annotations with Lombok
 * @Data accessors.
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
 * An audience member (by WeChat open id) of a micro-live lesson.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_lesson_student", catalog = "yunying")
public class TxVZhiBoLessonStudent {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "room_id")
    private Integer roomId;

    /**
     * An Integer, while TxVZhiBoLesson.id is a Long.
     */
    @Column(name = "lesson_id")
    private Integer lessonId;

    /**
     * queryStudentOpenIdCountByLessonId counts distinct values of this, and getByOpenId reads at
     * most one row for it.
     */
    @Column(name = "open_id")
    private String openId;

    /**
     * mapOpenIdStatus returns this per open id.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "no_need_pwd")
    private Integer noNeedPwd;

    @Column(name = "invite_pic_ready")
    private Integer invitePicReady;

    @Column(name = "invite_pic_url")
    private String invitePicUrl;

    /**
     * getLessonStudentTotal counts audience rows by this time, not by the lesson's.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
