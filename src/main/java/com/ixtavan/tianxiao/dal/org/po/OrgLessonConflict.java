package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * Time slot of a lesson held by a teacher or a room, for conflict checks.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_lesson_conflict", catalog = "tts")
public class OrgLessonConflict {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "teacher_id")
    private Long teacherId;

    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "del_status")
    private Integer delStatus;

    /** The lesson's course; read by the conflict flush query, not a column of this table. */
    private Long courseId;

}
