package com.ixtavan.tianxiao.sal.course.dto.response;

import com.ixtavan.tianxiao.util.NumberUtil;

import lombok.Data;

import java.util.Date;

@Data
public class CourseListReponseDto {

    //课程表信息
    private Long orgCourseId;//课程id
    private Long orgCourseNumber;//编号
    private String courseUrl;//课程分享链接
    private String courseName;//课程名称
    private String color;//颜色编号
    private Integer maxStudent;//额定人数--为空既不限制
    private Integer studentCount;//学员数量
    private Integer teacherCount;//教师数量
    private Integer roomCount;//教室数量
    private String roomNames;//课程教室 以$$分割
    private Date startTime;//课程开始时间  一般为第一个小课的  开始时间
    private Date endTime;//课程结束时间   一般为最后一个小课结束时间
    private Integer freq;// 周 循环频次  1 一周 2 两周 3 三周 4 四周
    private Integer lessonCount;//课程小课 数量
    private Integer lessonFinish;//已完成小课数量   course_time小于当前时间的小课数量
    private Integer arrageStatus;//是否排课  0  未 1 部分  2  全部(总课时等于缴费课时)
    private Integer smsStudent;//短信通知学员  1 要 2 不要
    private Integer smsTeacher;//短信通知老师  1 要 2 不要
    private Integer viewStudent;//学员是否可查看
    private Integer viewTeacher;//老师是否可查看
    private String coverUrl;//课程封面
    private String address;//课程地址  和老校区无关  人工录入 地址
    private String introduction;//课程介绍
    private Integer courseType;//课程类型  1 正式 2 试听 3自测
    private Double price;//课程价格
    private Integer isCourse;//是否个性化课程   -0否  1是
    private Integer isClass;//是否班课    0 否 1 是
    private Integer isFinish;//是否开课完毕   1按照课程自动决定是否完毕  2人工操作
    //缴费类型--cw_charge_type
    private Integer chargeType;//缴费类型 1 按学时  2 按周期   课程进度用
    private Integer chargeUnit;//  chargType=1 0 小时 1分钟    chargType=2  cw_charge_unit
    //课程消课时间
    private Date kexiaoTime;
    private Integer kexiaoCascadeId;
    private String kexiaoCascadeName;

    //课程进度
    // 已上课时
    private Integer finishedMinutes;
    // 已排课时
    private Integer arrangedMinutes;
    // 总缴费时间（购买时间的总和）
    private Integer paidMinutes;
    // 剩余课时
    private Integer remainClassHour;

    private Integer remainClassTime;   //剩余课时

    //报名人信息
    private Long studentId;
    private String studentName;
    private String studentMobile;
    private Long signUpCourseId;//约课表id
    private String signUpCourseName;//报名课程名称

    private Integer status;//状态 cw_course_student 表中    3 2可退费  6已退费
    private Integer  lessonToday;//今日小课
    private Double attendanceRate;//出勤率

    //班主任及授课老师
    private String teacherNames;//授课老师名字(xx xx xx)
    private String studentNames;//学生对应的招生老师名字(xx xx xx)
    //关联搜索字段
    private Date createTime;//约课创建日期  类似于学生的报名时间
    private Integer cascadeId;//校区 id

   //系统计算字段   非数据库
    private Integer fullStatus;// 1  按班  2 按个人
    private Integer finishStatus;  // 1 未开课 2  已开课  3    已完课

    /**
     * The rate is printed through NumberUtil.DOUBLE_FMT and then parsed back, so only the digits
     * that format prints are stored. Double.valueOf throws NumberFormatException if the printed
     * text is not a plain decimal, so the format must not add digit grouping or a locale decimal
     * comma.
     */
    public void setAttendanceRate(Double attendanceRate) {
        this.attendanceRate=Double.valueOf(NumberUtil.DOUBLE_FMT.format(attendanceRate)+"");
    }
}
