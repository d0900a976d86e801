/*
 * Holds one lesson's display data: teacher, room, course, times, sign counts, and the sign and
 * comment statuses. The status setters take an enum and copy its code and text into paired int and
 * String fields, ignoring null. The constructor defaults the comment status to not-begun.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.biz.erp.constant.CourseSignStatus;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;

import lombok.Data;

import java.util.Date;

@Data
public class LessonResponseDto {

    private Long lessonId;
    private String lessonName;
    private Long teacherId;
    private String teacherName;
    private Long roomId;
    private String roomName;
    private Long courseId;
    private String courseName;
    private Integer courseType;
    private int index;
    private Date lessonStartTime;
    private Date lessonEndTime;
    private int signCount;
    private int totalSignCount;
    private int studentCount;
    private int isOver;

    private int signStatus;
    private Date signTime;
    private String signStatusStr;
    private int commentStatus;
    private String commentStr;
    
    /**
     * Defaults the comment fields so that a lesson never given a comment status still reports
     * not-begun.
     */
    public LessonResponseDto() {
        commentStatus = CommentStatus.NOT_BEGIN.getCode();
        commentStr = CommentStatus.NOT_BEGIN.getMessage();
    }

    public void setCourseSignStatusEnum(CourseSignStatus signStatusEnum) {
        if (signStatusEnum != null) {
            this.signStatus = signStatusEnum.getCode();
            this.signStatusStr = signStatusEnum.getNote();
            // For a signed course, the status text is replaced with the label 到课人数 (attendance
            // count) instead of the enum note.
            if (this.signStatus == CourseSignStatus.SIGNED.getCode()) {
                this.signStatusStr = "到课人数";
            }
        }
    }

    /**
     * Writes the same signStatus and signStatusStr fields as setCourseSignStatusEnum, so whichever
     * of the two is called last wins.
     */
    public void setSignStatusEnum(SignStatus signStatusEnum) {
        if (signStatusEnum != null) {
            this.signStatus = signStatusEnum.getCode();
            this.signStatusStr = signStatusEnum.getMessage();
        }
    }

    public void setCommentEnum(CommentStatus commentStatusEnum) {
        if (commentStatusEnum != null) {
            this.commentStatus = commentStatusEnum.getCode();
            this.commentStr = commentStatusEnum.getMessage();
        }
    }
}
