/*
 * Maps one row of tts.org_course_seat: one seat of a layout taken by one user in a course. The
 * table has a create time but no update time.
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
 * A seat of a course's seat layout taken by a student.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_seat", catalog = "tts")
public class OrgCourseSeat {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * layoutId matches the layoutId fields of OrgCourse and OrgClassLesson, which name the layout
     * the seat belongs to.
     */
    @Column(name = "layout_id")
    private Long layoutId;

    /**
     * An Integer position within the layout, not a database id like the Long fields.
     */
    @Column(name = "seat_id")
    private Integer seatId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "create_time")
    private Date createTime;

}
