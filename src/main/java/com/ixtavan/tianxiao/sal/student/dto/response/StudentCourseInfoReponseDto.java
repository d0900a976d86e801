/*
 * Response record for one course in a student's course list, filled from an OrgCourse by
 * getInstance and extending KexiaoStatisticsSuper. Lombok generates the accessors, except for the
 * hand-written setters, and setCourseNumber also derives the course link. The static
 * countClassHour turns a stored lesson count into hours according to the charge unit.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.common.dto.KexiaoStatisticsSuper;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
public class StudentCourseInfoReponseDto extends KexiaoStatisticsSuper implements Serializable{

    private static final long serialVersionUID = 7214823104479601699L;
    private Long   courseId;                 //课程ID
    private Long   courseNumber;             //课程number
    private String courseName;               //课程名字
    private String url;                      //课程链接
    private Date   firstSignupTime;          //首次报名时间
    private String teacher;                  //课程老师
    private Integer courseType;              //老版本接口的课程类型
    private Integer txCourseType;            //学生端的类型，类型3在这里也展示成2
    @Deprecated
    private Integer totalClassTimes = 0;     //总课时
    @Deprecated
    private Integer finishClassTimes = 0;    //已完成课时
    @Deprecated
    private Integer leftClassTimes = 0;      //剩余课时

    private int     isDel;
    private int     status;
    private int     finishStatus;
    private long    parentId;
    private int     isClass;
    private Integer chargeType;
    private Integer chargeUnit;
    
    private String headTeacher; //主讲老师
    private String tipInfo = ""; //上课提示信息，如完课提醒
    private String tipInfoUrl = ""; // 上课提示信息url，如完课提醒url
    
    private Integer finishPercent = 0; // 完课百分比
    
    /**
     * 同时根据课程number生成课程链接
     *
     * @param courseNumber the courseNumber to set
     */
    public void setCourseNumber(Long courseNumber) {
        this.courseNumber = courseNumber;
        // The link is rebuilt on every call by reading org_class_course.url from rest.properties
        // and appending the number, so url always follows the latest courseNumber.
        this.url = PropertiesReader.getProperties("rest.properties").getProperty("org_class_course.url") + courseNumber;
    }
    
    /**
     * @param courseType the courseType to set
     */
    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

	/**
	 * @param txCourseType the txCourseType to set
	 */
	public void setTxCourseType(Integer txCourseType) {
		this.txCourseType = txCourseType;
	}

    public int getStatus() {
        return status;
    }

    /**
     * Copies the course fields onto a new DTO; the teacher, time, tip and percent fields keep
     * their defaults.
     */
    public static StudentCourseInfoReponseDto getInstance(OrgCourse course) {
        StudentCourseInfoReponseDto dto = new StudentCourseInfoReponseDto();
        dto.setCourseName(course.getName());
        dto.setCourseId(course.getId());
        // This goes through the custom setter, so url is filled here as well.
        dto.setCourseNumber(course.getNumber());
        dto.setIsDel(course.getIsDel());

        Integer courseType = course.getCourseType();
        // Type 3 is shown as 2 in both courseType and txCourseType, so callers never see 3; a null
        // type stays null.
        if (courseType != null && courseType == 3) {
            courseType = 2;
        }

        dto.setCourseType(courseType);
        // 扩展字段
        dto.setTxCourseType(courseType);
        dto.setIsClass(course.getIsClass());
        dto.setParentId(course.getParentId());
        dto.setChargeType(course.getChargeType());
        dto.setChargeUnit(course.getChargeUnit());
        
        return dto;
    }

    /**
     * Half-hour units give count × 5 / 10, and minute units give count / 60, each rounded half-up
     * to one decimal: 3 half-hours gives 1.5 and 100 minutes gives 1.7. Any other unit returns
     * count unchanged.
     */
    public static float countClassHour(int count, int chargeUnit) {

        if (chargeUnit == ChargeUnit.BY_HALF_HOUR.getCode()) {
            BigDecimal b1 = new BigDecimal(Float.toString(count * 5));
            BigDecimal b2 = new BigDecimal(Float.toString(10.0f));
            return b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP).floatValue();

        }
        if (chargeUnit == ChargeUnit.BY_MINUTE.getCode()) {
            BigDecimal b1 = new BigDecimal(Float.toString(count * 1.0f));
            BigDecimal b2 = new BigDecimal(Float.toString(60));
            return b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        return count;
    }
}
