/*
 * Maps a wx_video_lesson row in the yunying catalog, linking a lesson of a course to the cloud
 * source that holds its video. Lombok @Data generates the accessors.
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
 * The video (cloud source) of a video lesson.
 */
@Data
@Entity
@Table(name = "wx_video_lesson", catalog = "yunying")
public class WxVideoLesson {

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

    /**
     * Id of the cloud source row; isDel below marks deletion on this row instead of removing it.
     */
    @Column(name = "source_id")
    private Long sourceId;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
