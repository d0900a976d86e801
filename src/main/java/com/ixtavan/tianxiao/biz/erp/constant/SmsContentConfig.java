package com.ixtavan.tianxiao.biz.erp.constant;

public class SmsContentConfig {

    /**
     * 学生课评 0. %s：学生姓名；1. %s：机构名称；2. %s：课程名称
     */
    public static final String LESSON_COMMENT_STUDENT_SMS = "%s你好，你已在%s%s完成一次课。是否对本次课满意呢？快去给老师打分吧。";

    /**
     * 教师教授课程课评：0. %s：老师姓名；1. %s：课程名称；2. %s：该老师教授该课程的总次数；3. %s：未评课学员人数
     */
    public static final String LESSON_COMMENT_TEACHER_SMS = "%s您好，您已完成%s第%s次课。还有%s名学员等待您的评价，快去写评语吧。";

    /**
     * Takes one %s. The SMS templates above have no placeholder for it.
     */
    public static final String URL = "地址:%s";

}
