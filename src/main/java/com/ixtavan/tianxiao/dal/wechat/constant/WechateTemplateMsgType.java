/*
 * Catalogs the WeChat template messages the system sends; each constant holds a numeric code, a
 * Chinese title and the template id it is sent with. getByVaule turns a stored code back into its
 * constant. getDemo returns a sample body in WeChat's template syntax, with {{name.DATA}} slots
 * for first, numbered keywords and remark, so a caller can show what a message will look like.
 * Codes run from 0 to 16 plus 100, and no two are equal, which getDemo depends on.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

public enum WechateTemplateMsgType {
    /**
     * Neither template ids nor titles are unique. COURSE_START_TO_STU and COURSE_START_TO_TEACHER
     * share one id, and COURSE_EVALUATION_TO_STU, COURSE_EVALUATION_TO_TEACHER and
     * STU_EVALUATION_TO_TEACHER share another. So an id or title cannot be mapped back to a single
     * constant.
     */
    BATCH(0, "群发消息", "OPENTM206931779"),
    COURSE_PLAN_TO_STU(1, "课表提醒", "OPENTM206164897"),
    COURSE_START_TO_STU(2, "上课提醒","OPENTM207867433"),
    COURSE_SIGNIN_TO_STU(3, "签到提醒", "OPENTM205219027"),
    COURSE_EVALUATION_TO_STU(4, "评价提醒", "OPENTM203979202"),
    TEACHER_EVALUATION_TO_STU(5, "收到老师评语","OPENTM206165018"),
    COURSE_UPDATE_TO_STU(6, "上课调整通知", "OPENTM203313282"),
    COURSE_PLAN_TO_TEACHER(7, "课表提醒", "OPENTM206051644"),
    COURSE_START_TO_TEACHER(8, "上课提醒","OPENTM207867433"),
    COURSE_EVALUATION_TO_TEACHER(9, "评价提醒", "OPENTM203979202"),
    STU_EVALUATION_TO_TEACHER(10, "收到学员评语","OPENTM203979202"),
    HOMEWORK_PUBLISH_TO_STU(11, "布置作业提醒","OPENTM406772653"),
    HOMEWORK_FINISH_TO_TEACHER(12, "作业完成提醒","OPENTM406017459"),
    HOMEWORK_CORRECT_TO_STU(13, "作业批改完成提醒","OPENTM400905764"),
    EXAM_PUBLISH_TO_STU(14, "布置考试提醒","OPENTM406210378"),
    EXAM_CORRECT_TO_STU(15, "考试批改完成提醒","OPENTM406049197"),
    GRADE_OPEN_TO_STU(16, "成绩查询开启提醒", "OPENTM409257668"),
    /**
     * Code 100 lies outside the 0–16 run; getByVaule matches by equality, so the gap needs no
     * special handling.
     */
    HOURS_48(100,"您有新消息","OPENTM207379528"),
     ;

    private int value;
    private String title;
    private String templateId;

    /**
     * Compares codes one constant at a time and returns null for an unknown code such as 17, so
     * callers must check the result before using it.
     */
    public static WechateTemplateMsgType getByVaule(int v) {
        for(WechateTemplateMsgType type : WechateTemplateMsgType.values()) {
            if(type.getValue() == v) {
                return type;
            }
        }
        return null;
    }
    
    WechateTemplateMsgType(int v, String title, String templateId) {
        this.value = v;
        this.title = title;
        this.templateId = templateId;
    }
 
    public int getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
   
    public String getTemplateId() {
        return templateId;
    }

    /**
     * Looks itself up by its own code, which returns this constant because codes are unique, and
     * then switches on the result. Only codes 0 to 10 have a sample body.
     */
    public String getDemo() {
        WechateTemplateMsgType type = getByVaule(value);
        switch (type) {
            case BATCH:
                // Each sample has one line per slot, ending in a space and a newline. The labels
                // before each keywordN name the field that slot carries, e.g. BATCH fills keyword1
                // to keyword3.
                return "{{first.DATA}} \n" +
                        "通知名称：{{keyword1.DATA}} \n" +
                        "通知编号：{{keyword2.DATA}} \n" +
                        "通知摘要：{{keyword3.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_PLAN_TO_STU:
                return "{{first.DATA}} \n"+
                        "学员：{{keyword1.DATA}} \n" +
                        "时间：{{keyword2.DATA}} \n" +
                        "课程：{{keyword3.DATA}} \n" +
                        "教师：{{keyword4.DATA}} \n" +
                        "备注：{{keyword5.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_START_TO_STU:
                return "{{first.DATA}} \n"+
                        "上课时间：{{keyword1.DATA}} \n" +
                        "老师名字：{{keyword2.DATA}} \n" +
                        "课程名称：{{keyword3.DATA}} \n" +
                        "上课教室：{{keyword4.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_SIGNIN_TO_STU:
                return "{{first.DATA}} \n"+
                        "学生姓名：{{keyword1.DATA}} \n" +
                        "签到时间：{{keyword2.DATA}} \n" +
                        "签到课程：{{keyword3.DATA}} \n" +
                        "上课老师：{{keyword4.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_EVALUATION_TO_STU:
                return "{{first.DATA}} \n"+
                        "学员姓名：{{keyword1.DATA}} \n" +
                        "课程名称：{{keyword2.DATA}} \n" +
                        "主讲老师：{{keyword3.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case TEACHER_EVALUATION_TO_STU:
                return "{{first.DATA}} \n"+
                        "学生姓名：{{keyword1.DATA}} \n" +
                        "课程名称：{{keyword2.DATA}} \n" +
                        "上课老师：{{keyword3.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_UPDATE_TO_STU:
                return "{{first.DATA}} \n"+
                        "班级名：{{keyword1.DATA}} \n" +
                        "原上课时间：{{keyword2.DATA}} \n" +
                        "现上课时间：{{keyword3.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_PLAN_TO_TEACHER:
                return "{{first.DATA}} \n"+
                        "已排课程：{{keyword1.DATA}} \n" +
                        "上课时间：{{keyword2.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_START_TO_TEACHER:
                return "{{first.DATA}} \n"+
                        "课程名称：{{keyword1.DATA}} \n" +
                        "上课时间：{{keyword2.DATA}} \n" +
                        "上课地点：{{keyword3.DATA}} \n" +
                        "联系电话：{{keyword4.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case COURSE_EVALUATION_TO_TEACHER:
                return "{{first.DATA}} \n"+
                        "课程名称：{{keyword1.DATA}} \n" +
                        "上课时间：{{keyword2.DATA}} \n" +
                        "上课人数：{{keyword3.DATA}} \n" +
                        "未点评人数：{{keyword4.DATA}} \n" +
                        "{{remark.DATA}} \n";

            case STU_EVALUATION_TO_TEACHER:
                return "{{first.DATA}} \n"+
                        "课程：{{keyword1.DATA}} \n" +
                        "时间：{{keyword2.DATA}} \n" +
                        "{{remark.DATA}} \n";

            // The homework, exam, grade-open and HOURS_48 constants land here and get null, so
            // callers must handle a missing sample.
            default:
                return null;
        }
    }
}
