/*
 * Holds import constants: type codes 0 to 4 for lesson, student, one-to-one lesson, one-to-one
 * student and per-time-charged lesson imports, each with an Excel template file name, plus caps of
 * 999 usable one-to-one lessons and a course price of 1000000.
 */
package com.ixtavan.tianxiao.biz.erp.constant;

public class ErpBizConf {

    // 课导入类型
    public static final int COURSE_TYPE = 0;
    // 学生导入类型
    public static final int STUDENT_TYPE = 1;
    // 一对一课导入类型
    public static final int _1V1_COURSE_TYPE = 2;
    // 一对一学生导入类型
    public static final int _1V1_STUDENT_TYPE = 3;
    // 按次收费课导入类型
    public static final int COURSE_BY_TIMES_TYPE = 4;
    // 课excel模板
    public static final String TEMPLATE_COURSE = "import_course.xlsx";
    // 学生excel模板
    public static final String TEMPLATE_STUDENT = "import_student.xlsx";
    // 一对一课导入模版
    public static final String TEMPLATE_1V1_COURSE = "import_1V1_course.xlsx";
    // 一对一学生导入模版
    public static final String TEMPLATE_1V1_STUDENT = "import_1V1_student.xlsx";
    // 按次收费课导入模版
    public static final String TEMPLATE_COURSE_BY_TIMES = "import_course_by_time.xlsx";

    // 一对一课最大可用课时数
    public static final Integer MAX_1V1_LESSONCOUNT = 999;

    // 课程最高价格
    public static final Double MAX_COURSE_PRICE = 1000000d;
}
