/*
 * A display entry for one lesson in a timetable. Lombok generates the plain getters and setters.
 * The hand-written setters for start time, end time, sign status and students also fill derived
 * display fields: day text, begin and end clock text, weekday, status code and note, and student
 * count. signCount is raised by increaseSignStudent rather than being computed from the student
 * list.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.biz.erp.constant.CourseSignStatus;
import com.ixtavan.tianxiao.enums.PermissionType;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class LessonTimeTableResponseDto {
    /** 课程id */
    private Long lessonId;
    /** 课程名称 */
    private String lessonName;
    /** 序号 */
    private int index;
    /** 开始时间 */
    private Date startTime;
    /** 结束时间 */
    private Date endTime;
    /** 老师id */
    private Long teacherId;
    /** 老师名称 */
    private String teacherName;
    /** 教室id */
    private Long roomId;
    /** 教室名称 */
    private String roomName;
    /** 课程包id */
    private Long courseId;
    /** 课程类型 */
    private Integer courseType;
    /** 课程包名称 */
    private String courseName;
    /** 课程创建时间 */
    private Date createTime;
    /** 课程更新时间 */
    private Date updateTime;
    /** 标题中的日期 */
    private String dayStr;
    /** 上面哪一周 1-周日  2-周一 */
    private int week;
    /** 开始时间时刻 */
    private String beginTimeStr;
    /** 结束时间时刻 */
    private String endTimeStr;
    /** 课程背景颜色 */
    private String courseColor;
    /** 课程的学生总数 */
    private int studentCount;
    /** 签到人数 */
    private int signCount;
    /** 学生列表 */
    private List<OrgStudentsChooseListDto> students;
    /** 签到状态 */
    private int signStatus;
    /** 签到状态文字描述 */
    private String signStatusStr;
    /** 签到备注 */
    private String signRemark;
    /** 是否结算 */
    private Integer courseFinish;
    /** 修改课程权限  默认没有权限 */
    private Integer editable = PermissionType.FORBIDDEN.getType();
    /** 签到权限  默认没有权限 */
    private Integer signable = PermissionType.FORBIDDEN.getType();
    /** 评价权限  默认没有权限 */
    private Integer commentable = PermissionType.FORBIDDEN.getType();

    /**
     * Formats the start as "MM月dd日 HH:mm" and splits it at the space. For example, 14:30 on March
     * 5 gives dayStr "03月05日" and beginTimeStr "14:30". week comes from Calendar.DAY_OF_WEEK, so
     * Sunday is 1 and Monday is 2.
     */
    public void setStartTime(Date startTime) {
       this.startTime = startTime;

        String format = DateUtil.getStrByDateFormate(startTime, "MM月dd日 HH:mm");
        String[] formats = format.split(" ");
        // Uses the default time zone, so the weekday follows the server's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        week = cal.get(Calendar.DAY_OF_WEEK);

        beginTimeStr = formats[1];
        dayStr = formats[0];
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
        endTimeStr = DateUtil.getStrByDateFormate(endTime, "HH:mm");
    }


    /**
     * A null enum leaves the previous signStatus and signStatusStr unchanged rather than clearing
     * them.
     */
    public void setSignStatusEnum (CourseSignStatus signStatusEnum) {
        if(signStatusEnum != null) {
            signStatus = signStatusEnum.getCode();
            this.signStatusStr = signStatusEnum.getNote();
        }
    }

    /**
     * A null list keeps the earlier studentCount instead of resetting it to 0.
     */
    public void setStudents(List<OrgStudentsChooseListDto> students) {
        this.students = students;
        if(students != null) {
            studentCount = students.size();
        }
    }

    /**
     * Starts at 0 and adds one per call, independent of the student list.
     */
    public void increaseSignStudent() {
        signCount++;
    }
}
