/*
 * Maps one lesson comment row in the tts catalog, linking org, course and lesson with the
 * commenting user (fromId) and the user commented on (toId), with userRole as an integer code.
 * Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A comment on a lesson by a student about the teacher, or by a teacher about a student.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_lesson_comment", catalog = "tts")
public class OrgLessonComment {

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

    @Column(name = "from_id")
    private Long fromId;

    @Column(name = "to_id")
    private Long toId;

    @Column(name = "user_role")
    private Integer userRole;

    /**
     * Two separate integer scores are kept, score and starScore; nothing in this class derives one
     * from the other.
     */
    @Column(name = "score")
    private Integer score;

    @Column(name = "star_score")
    private Integer starScore;

    @Column(name = "content")
    private String content;

    @Column(name = "custom_fast_comment")
    private String customFastComment;

    @Column(name = "storage_ids")
    private String storageIds;

    @Column(name = "sound_id")
    private Long soundId;

    @Column(name = "sound_length")
    private Integer soundLength;

    /**
     * A Boolean wrapper, so besides true and false it can read back as null.
     */
    @Column(name = "is_system")
    private Boolean isSystem;

    /**
     * Creation and update times are separate columns; nothing here sets either, so the saving code
     * must fill them.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
