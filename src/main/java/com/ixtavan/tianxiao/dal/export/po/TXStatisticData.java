/*
 * Maps one row of the tx_statistic_data table in the yunying catalog to a plain Java object,
 * through the custom sqlbuilder annotations. Each field holds one statistic or attribute of an
 * organization: counts of backlog items, new clues, students, courses, marketing activities,
 * messages, logins and calls. Lombok's @Data generates the getters, setters, equals, hashCode and
 * toString from every field listed here. Those generated members include id, so two instances
 * compare equal only when all values match.
 */
package com.ixtavan.tianxiao.dal.export.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "tx_statistic_data", catalog = "yunying")
@Data
public class TXStatisticData {
    /**
     * The id is generated on insert and is a primitive long, so an object that has not been saved
     * reads 0 rather than null.
     */
    @Id
    @GeneratedValue
    @Column
    private long              id;
    /* 待办 */
    @Column(name = "shortname")
    private String orgShortName;
    /**
     * orgNumber is a boxed Integer, so it can stay null. The int counters below read 0 when they
     * are never set, so an unset count cannot be told apart from a real zero.
     */
    @Column
    private Integer orgNumber;
    @Column
    private int               backlogTotal;     // 待办事项总数
    @Column
    private int               backlogFinish;    // 待办事项完成总数
    @Column
    private int               backlogExpire;    // 待办事项过期总数
    @Column
    private int               clueTotal;        // 新增客户
    @Column
    private int               clueWechat;       // 新增客户中来自微信的客户总数
    @Column
    private int               clueReserve;      // 新增客户中来自预约的客户总数
    @Column
    private int               clueCall;         // 新增客户中来自接听电话客户总数
    @Column
    private int               consultUserTotal; // 新增咨询人数
    @Column
    private int               incrementStudentTotal; // 新增学生数
    /* 学生 */
    @Column
    private int               isWechatAuthorizer; // 是否开启了微信授权
    @Column
    private int               isWechatMenu;     // 是否有过微信公众号消息行为
    @Column
    private int               wechatFansTotal;  // 微信关注人数数
    @Column
    private int               courseTotal;      // 课程总数
    @Column
    private int               arrangedClassTotal;     // 排课数量
    @Column
    private int               lessonTotal;      // 上课数量
    @Column
    private int               courseSmsTotal;   // 课程短信消耗数量
    /**
     * incomeSum is a double amount of money, while incomeTotal next to it counts orders. The two
     * are filled separately and are never derived from each other here.
     */
    @Column
    private double            incomeSum;        // 总收入
    @Column
    private int               incomeTotal;      // 总收入订单数
    @Column
    private int               signLessonTotal;  // 签到人数
    @Column
    private int               signStudentTotal; // 签到记录总数
    @Column
    private double            cashPurchaseSum;  // 购课金额
    @Column
    private int               commentByStudent; // 学员评论次数
    @Column
    private int               commentByTeacher; // 老师评论次数
    @Column
    private int               teacherTotal;     // 老师总数
    @Column
    private int               roomTotal;        // 教室总数

    /* 营销*/
    @Column
    private int               activityTotal;    // 活动总数
    @Column
    private int               activityAccessTotal; // 活动访问次数
    @Column
    private int               activityEnrollTotal; // 活动报名总数
    @Column
    private int               drawActivityTotal; // 抽奖活动总数
    @Column
    private int               drawUserTotal;    // 抽奖总人次
    @Column
    private int               drawWinnerTotal;  // 抽奖获奖总人次
    @Column
    private int               voteActivityTotal; // 投票活动总数
    @Column
    private int               voteAccessTotal;  // 投票活动访问次数
    @Column
    private int               voteTotal;        // 投票活动投票总数
    @Column
    private int               referralActivityTotal; // 推荐活动总数
    @Column
    private int               referralAccessTotal; // 推荐活动访问次数
    @Column
    private int               brokerTotal;      // 推广人总数
    @Column
    private int               referralTotal;    // 通过推广人注册学员总数
    @Column
    private int               groupMsgTotal;    // 群发消息总数
    @Column
    private int               msgReceiverTotal; // 接收消息人总数
    @Column(name = "is_use_homepage")
    private int               isUseHomePage;       // 是否开启定制首页
    @Column(name = "uv_total")
    private int               uvTotal;             // 用户访问人数
    @Column(name = "pv_total")
    private int               pvTotal;             // 页面访问次数
    @Column
    private int               loginTotal;       // 登录次数
    @Column(name = "wechat_authorizer_of_student_total")
    private int               wechatAuthorizerOfStudentTotal; // 学员公众号关注总数
    @Column
    private int               smsTotal;         // 短信发送数量
    @Column
    private int               orgCallRecordCount; // 机构通话次数
    @Column
    private int               orgCallRecordTime; // 机构通话时长
    /**
     * This column has no description in the code, so check its meaning before changing it.
     */
    @Column
    private int               way;
    @Column
    private int               commentSystemTotal; // 系统评论总数
    @Column
    private int               commentNotSystemTotal; // 非系统评论总数
    
    /**
     * Column names such as compus_type_desc and sub_orgNumber must stay spelled exactly as
     * written, including the mixed case, because the mapping uses these strings as given.
     */
    @Column(name = "compus_type_desc")
    private String compusTypeDesc; //分校类型描述
    
    @Column(name = "sub_orgNumber")
    private  int subOrgNumber;  // 分校数量
    
    @Column(name = "account_type_desc") 
    private String accountTypeDesc;//账号类型
    
    @Column(name = "service_type_desc")
    private String serviceTypeDesc;//服务类型描述
    
    @Column(name = "student_total")
    private int studentTotal; // 学生总数
    
    @Column(name = "study_student_total")
    private int studyStudentTotal; // 在读学生数
    
    @Column(name = "call_service_count")
    private int callServiceCount; // 通话总次数
    
    @Column(name = "call_service_duration")
    private int callServiceDuration; // 通话总时长
    
    @Column(name = "comment_student_system_total")
    private int commentStudentSystemTotal; // 学员评论系统总数
    
    @Column(name = "comment_student_not_system_total")
    private int commentStudentNotSystemTotal; // 学员非评论系统总数
    
    @Column(name = "comment_consult_system_total")
    private int commentConsultSystemTotal; // 用户评论系统总数
    
    @Column(name = "comment_consult_not_system_total")
    private int commentConsultNotSystemTotal; // 用户非系统评论总数
    
    /**
     * The annotation names login_account_total, which counts distinct admin accounts that logged
     * in. loginTotal above counts logins.
     */
    @Column(name = "login_account_total") // 登录管理员人数
    private int loginAccountTotal; 
    
    @Column(name = "login_device_total") // 登录设备数量
    private int loginDeviceTotal; 
    
    @Column(name = "org_vip_level_str") // 机构vip等级
    private String orgVipLevelStr;
    
    @Column(name="org_open_total") // 机构开通总数
    private int orgOpenTotal;
    
    /**
     * updateTime is a Date. startDate and curDate below are plain Strings, so their format is set
     * by whatever code fills them, and nothing here parses or checks it.
     */
    @Column
    private Date              updateTime;
    @Column
    private String            startDate;
    @Column
    private String            curDate;
}
