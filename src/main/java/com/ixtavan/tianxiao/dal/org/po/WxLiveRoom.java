/*
 * Maps a wx_live_room row in the yunying catalog, tying a lesson of a course to a room id on the
 * cloud live platform, along with its teacher, its time window and its counts. Lombok @Data
 * generates getters, setters, equals, hashCode and toString.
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
 * The cloud live room (roomId) of a live lesson.
 */
@Data
@Entity
@Table(name = "wx_live_room", catalog = "yunying")
public class WxLiveRoom {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "title")
    private String title;

    @Column(name = "teacher_id")
    private Long teacherId;

    @Column(name = "admin_id")
    private Long adminId;

    /**
     * startTime and endTime are two separate Dates; the class does not check that startTime comes
     * before endTime.
     */
    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    /**
     * An Integer flag; its values are not defined in this class.
     */
    @Column(name = "play_back")
    private Integer playBack;

    @Column(name = "user_count")
    private Long userCount;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
