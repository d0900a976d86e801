/*
 * Maps a wx_lesson_access_record row of the yunying catalog: an entry with only a create_time and
 * no update_time. Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A student entering a live or video lesson.
 */
@Data
@Entity
@Table(name = "wx_lesson_access_record", catalog = "yunying")
public class WxLessonAccessRecord {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "lesson_id")
    private Long lessonId;

    /**
     * A Long kind code, unlike the Integer codes in the neighbouring entities; the class defines
     * no values for it.
     */
    @Column(name = "enter_type")
    private Long enterType;

    @Column(name = "create_time")
    private Date createTime;

}
