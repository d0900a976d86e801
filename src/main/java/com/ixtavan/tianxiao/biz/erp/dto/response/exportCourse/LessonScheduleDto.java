/*
 * Builds the display text for one scheduled lesson. The label setters wrap their input in fixed
 * prefixes or suffixes, and getScheduleContent joins the five labels, one per line; any label
 * never set shows as "null" in that text. The id and start/end fields use plain accessors and
 * never appear in the text.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse;

import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

public class LessonScheduleDto {
    private Long lessonId;
    private Long courseId;
    /**
     * Setting these does not change timeRange; only setTimeRange(Long, Long) fills it.
     */
    private Long start;
    private Long end;
    //课程名字，后面带课程类型 （类型）
    private String courseName;
    //上课老师: "老师: " + name
    private String teacherName;
    //上课时间 range: " 18:00 ~ 19:00"
    private String timeRange;
    //上课教室 roomName + "教室"
    private String classRoom;
    //学生人数 "学生人数: 3人"
    private String studentCount;

    public void setCourseName(String courseName, int courseType) {
        // Only the class-type code gets the class label; every other value falls back to the
        // COURSE_TYPE_1v1 label.
        String courseTypeStr = courseType == CourseTypeEnum.COURSE_TYPE_CLASS.getCode() ? CourseTypeEnum.COURSE_TYPE_CLASS.getMsg() : CourseTypeEnum.COURSE_TYPE_1v1.getMsg();
        this.courseName = courseName + " (" + courseTypeStr + ")";
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = "老师: " + teacherName;
    }

    public void setClassRoom(String classRoom) {
        this.classRoom = classRoom + "教室";
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = "学生人数: " + studentCount + "人";
    }

    public void setTimeRange(Long start, Long end) {
        // With either bound null, timeRange keeps its earlier value.
        if (null != start && null != end) {
            // Only hours and minutes are kept, so the date is dropped.
            this.timeRange = DateUtil.getStrByDateFormate(new Date(start), "HH:mm") + " ~ " + DateUtil.getStrByDateFormate(new Date(end), "HH:mm");
        }
    }

	public String getScheduleContent() {
		return courseName + System.lineSeparator() + teacherName + System.lineSeparator() + timeRange
				+ System.lineSeparator() + classRoom + System.lineSeparator() + studentCount;
	}
    
    /**
     * Prints a sample; its two times are 155 ms apart, so both ends show the same minute.
     */
    public static void main(String[] args) {
        LessonScheduleDto dto = new LessonScheduleDto();
        dto.setCourseName("课程一",1);
        dto.setTeacherName("张老师");
        dto.setTimeRange(1480262400545L, 1480262400700L);
        dto.setClassRoom("'教室一");
        dto.setStudentCount(3);

        System.out.println(dto.getScheduleContent());
    }

	public Long getLessonId() {
		return lessonId;
	}

	public void setLessonId(Long lessonId) {
		this.lessonId = lessonId;
	}

	public Long getCourseId() {
		return courseId;
	}

	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	/**
	 * These getters return the decorated labels, not the raw setter input.
	 */
	public String getCourseName() {
		return courseName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public String getClassRoom() {
		return classRoom;
	}

	public String getStudentCount() {
		return studentCount;
	}
    
}
