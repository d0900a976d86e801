/*
 * Holds shared constants for marketing code: two resource keys for trial and internal organization
 * number lists, paired 7-day and 30-day thresholds for organization activity metrics, and
 * MAIL_TITLE for a report email. MAIL_TITLE holds a head with colour classes, then a bordered
 * full-width table header of 24 columns colour-grouped by class: four gray identity columns, one
 * orange login column, three yellow, six green, two blue and eight purple. It stops right after
 * opening tbody, so a caller must append the data rows and close tbody, table and body itself.
 * Each colour class is a background colour defined inside the style block.
 */
package com.ixtavan.tianxiao.biz.marketing.utils;

/**
 * Only static final fields, so the class is used without creating instances.
 */
public class BIzConf {
    /**
     * Resource key strings as given; the trailing comments mark trial and internal organizations.
     */
    public static final String HAG_RESOURSE_TIANXIAO_TRIAL_ACCOUNT = "jigou_tianxiao_orgNumber";  //天校试用机构
    public static final String HAG_RECOURSE_TIANXIAO_INTERNAL = "jigou_tianxiao_orgNumber_neibu";  //内部机构
    /******************************************************营销任务相关及上限********************************************************/
    public static final Integer LOGIN_VALID_7 = 7; // 登陆次数上限7天
    /**
     * The 30-day login threshold is 20, not a scaled-up 7; several other 30-day values follow the
     * same pattern.
     */
    public static final Integer LOGIN_VALID_30 = 20; // 登陆次数上限30天
    public static final Integer ORG_OPEN_7 = 7; // 开校时间上限7
    public static final Integer ORG_OPEN_30 = 30; // 开校时间上限30
    public static final Integer WECHAT_CLUE_VALID_7 = 7; // 微信线索新增数7
    public static final Integer WECHAT_CLUE_VALID_30 = 20; // 微信线索新增数30
    public static final Integer CLUERESERVE_VALID_7 = 7; // 线索数7
    public static final Integer CLUERESERVE_VALID_30 = 20; // 线索数30
    /**
     * The comment thresholds are 1 for seven days and 4 for thirty.
     */
    public static final Integer COMMENT_VALID_7 = 1; // 点评次数7
    public static final Integer COMMENT_VALID_30 = 4; // 点评次数30
    public static final Integer STUDENT_TOTAL_VALID_7 = 15; // 学生总数7
    public static final Integer STUDENT_TOTAL_VALID_30 = 50; // 学生总数30
    public static final Integer COURSE_TOTAL_VALID_7 = 2; // 微课总数7
    public static final Integer COURSE_TOTAL_VALID_30 = 10; // 微课总数30
    public static final Integer ARRANGE_CLASS_TOTAL_VALID_7 = 2; // 排课次数7
    public static final Integer ARRANGE_CLASS_TOTAL_VALID_30 = 10; // 排课次数30
    public static final Integer COURSESMS_TOTAL_VALID_7 = 2; // 课表短信发送7
    public static final Integer COURSESMS_TOTAL_VALID_30 = 10; // 课表短信发送30
    /**
     * Tuition income uses the same value, 100, for both windows.
     */
    public static final Integer INCOMESUM_VALID_7 = 100; // 学费完成金额7
    public static final Integer INCOMESUM_VALID_30 = 100; // 学费完成金额30
    public static final Integer SIGN_LESSON_VALID_7 = 5; // 学员签到次数7
    public static final Integer SIGN_LESSON_VALID_30 = 10; // 学员签到次数30
    public static final Integer TEACHER_COMMENT_VALID_7 = 1; // 老师点评7
    public static final Integer TEACHER_COMMENT_VALID_30 = 10; // 老师点评30
    public static final Integer STUDENT_COMMENT_VALID_7 = 1; // 家长点评7
    public static final Integer STUDENT_COMMENT_VALID_30 = 10; // 家长点评30
    public static final Integer ACTIVITY_TOTAL_VALID_7 = 1; // 营销活动总数7
    public static final Integer ACTIVITY_TOTAL_VALID_30 = 2; // 营销活动总数30
    /**
     * The draw, vote and referral activity thresholds are 1 in both windows, so the longer window
     * asks for no more.
     */
    public static final Integer DRAW_AVTIVITY_TOTAL_VALID_7 = 1; // 抽奖活动7
    public static final Integer DRAW_AVTIVITY_TOTAL_VALID_30 = 1; // 抽奖活动30
    public static final Integer VOTE_AVTIVITY_TOTAL_VALID_7 = 1; // 学员投票7
    public static final Integer VOTE_AVTIVITY_TOTAL_VALID_30 = 1; // 学员投票30
    public static final Integer REFERRAL_ACTIVITY_VALID_7 = 1;  // 转介绍活动7
    public static final Integer REFERRAL_ACTIVITY_VALID_30 = 1; //转介绍活动30
    /**
     * The public-account group message thresholds are 1 and 3.
     */
    public static final Integer GROUP_MESSAGE_TOTAL_VALID_7 = 1; // 微信公众号群发7
    public static final Integer GROUP_MESSAGE_TOTAL_VALID_30 = 3; // 微信公众号群发30
    /**
     * The visit thresholds mirror the login ones, 7 and 20.
     */
    public static final Integer UV_TOTAL_VALID_7 = 7; // 访问总数7
    public static final Integer UV_TOTAL_VALID_30 = 20; // 访问总数30
    /********************************************** 报警相关 ***********************************************/
    /*发动邮件需要用到的inlineHtml*/
    public static final String MAIL_TITLE = "<head style=\"font-size:14px\"> \n" +
            "<style>" +
            ".c-gray{ background-color: #D8D9DB;}\n" +
            " .c-orange{background-color: #FDC20E;}\n" +
            " .c-yellow{background-color: #FEFF0D;}\n" +
            " .c-green{background-color: #94D351;}\n" +
            " .c-blue { background-color: #1AAFF1;}\n" +
            " .c-purple {background-color: #D9E0F2;}\n" +
            " </style>\n" +
            "</head>\n" +
            "<body>\n" +
            " <table class=\"table table-bordered\" cellpadding=\"8\" cellspacing=\"0\" style=\"width:100%;text-align:center; border: 1px solid #ddd;font-size:13px\">\n" +
            "<thead>\n" +
            "<tr>\n" +
            "<th width=\"100\" class=\"c-gray\">机构名称</th>\n" +
            " <th width=\"100\"class=\"c-gray\">机构ID</th>\n" +
            " <th width=\"100\"class=\"c-gray\"> 总分校区类型</th>\n" +
            " <th width=\"100\"class=\"c-gray\"> 机构类型</th>\n" +
            "<th width=\"100\" class=\"c-orange\">今日机构登陆次数(包含子账号)</th>\n" +
            "<th width=\"100\" class=\"c-yellow\">线索新增总数</th>\n" +
            "<th width=\"100\" class=\"c-yellow\">新增学员数</th>\n" +
            "<th width=\"100\" class=\"c-yellow\">微信粉丝新增数（净增长）</th>\n" +
            "<th width=\"100\" class=\"c-green\">新增微课数</th>\n" +
            "<th width=\"100\" class=\"c-green\">新排课班级数</th>\n" +
            "<th width=\"100\" class=\"c-green\">新发送课表数量</th>\n" +
            "<th width=\"100\" class=\"c-green\">今日签到课节数</th>\n" +
            "<th width=\"100\" class=\"c-green\">今日签到人次</th>\n" +
            "<th width=\"100\" class=\"c-green\">今日老师主动点评数</th>\n" +
            "<th width=\"100\" class=\"c-blue\">今日新增活动总数</th>\n" +
            "<th width=\"100\"class=\"c-blue\">今日新增访问总数</th>\n" +
            "<th width=\"100\" class=\"c-purple\">今日新增UV</th>\n" +
            "<th width=\"100\" class=\"c-purple\">今日新增PV</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新增绑定微信公众号学生数</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新发短信数</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新增400电话总数</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新增400电话总时长</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新增双呼总呼出数</th>\n" +
            "<th width=\"100\" class=\"c-purple\">新增双呼总时长</th>\n" +
            "</tr>\n" +
            "</thead>\n" +
            "<tbody>\n";
}
