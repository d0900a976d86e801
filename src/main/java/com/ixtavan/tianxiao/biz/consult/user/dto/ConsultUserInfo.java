/*
 * Holds one consulting user's record as a Lombok data object on top of OrgUserBaseInfo. Most
 * fields are plain values that callers fill through the generated setters. A few fields are
 * created with defaults: intention level, chat count and its label. Several values are kept twice,
 * as a raw value and as a display form (a Date or a label), and nothing here keeps the two in
 * step. A hand-written toString prints every field of this class and then the parent's text.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto;

import com.ixtavan.tianxiao.biz.consult.user.dto.response.CampusDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OwnerDto;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals and hashCode from these fields, but skips toString
 * because the class defines its own.
 */
@Data
public class ConsultUserInfo extends OrgUserBaseInfo {

    private Long                  consulterId;
    private String                studentName;
    private Long                  subAccountId;
    private String                nickName;
    /**
     * A new object starts with the int value of IntentionLevel.LEVEL_2 rather than 0, so an unset
     * level still reads as that level.
     */
    private int                   intensionLevel    = IntentionLevel.LEVEL_2.getValue();
    private String                weixinNickName;
    private String                weixinOpenId;

    /**
     * An explicit 0, the same as Java's default for an int.
     */
    private int                   chat              = 0;

    private boolean               canEditMobile;              //是否可修改手机号
    private String                portrait;                   //微信头像

    private Long                  orgId;                      //org编号
    private Integer               campusOrgNumber;            //分校编号
    private Integer               campusOrgId;                //分校id

    /**
     * Boxed Integer flags like this one can be null, meaning "not set", which is distinct from 0;
     * the primitive int fields below cannot tell the two apart.
     */
    private Integer               isConsulter;
    private Integer               isInvalid;
    private String                reasonForInvalid;
    private Integer               consulterType;
    private Long                  lastRemindTime;
    private Long                  finallyHoldTime;

    private Integer               relatives;                  // 亲属
    /**
     * A primitive int, so a record that was never given a status reads as 0.
     */
    private int                   consultStatus;
    private int                   consultSource;
    private String                consultSourceStr;          // 枚举类型中文名称

    private Long                  createTime;
    /**
     * Despite its suffix this holds a Date, not text; nothing in this class derives it from
     * createTime, so the two can disagree.
     */
    private Date                  createTimeStr;
    /**
     * Starts with a fixed label string rather than null, and it is not recomputed when
     * intensionLevel changes through its setter.
     */
    private String                intensionLevelStr = "\u4e2d";
    /**
     * A primitive long that defaults to 0; cascadeIdStr is a separate field and stays null unless
     * set.
     */
    private long                  cascadeId;
    private String                cascadeIdStr;
    private Date                  nextRemindTimeStr;
    /**
     * A Date despite the name, while birthdayString holds the text form; each is set on its own.
     */
    private Date                  birthdayStr;
    private String                birthdayString;            // 生日字符串
    private String                relativesStr;              // 亲属中文
    private String                province;
    private String                city;
    private String                county;
    private String                sexStr;
    private OwnerDto              owner;
    private CampusDto             campus;
    private String                tags;
    private List<CommentInfoDto>  comments;                 // 评论列表
    private Integer               saveStudent;               //留存学生

    private Integer               confirm;                   //是否已经确认报名
    private Integer               remainingDayNum;

    private Long                  areaId;                    // 区域ID

    private Integer               allowToPull;               // 是否可拉取
    private Integer               allowToSms;                // 是否可发送短信

    // Appends the parent's toString after this class's own fields
    @Override
    public String toString() {
        // Built with StringBuilder, so null fields print as the word null. String fields are
        // wrapped in single quotes; numbers, Dates and nested objects are not. For example:
        // consulterId=5, studentName='Li'.
        StringBuilder sb = new StringBuilder("ConsultUserInfo{");
        sb.append("consulterId=").append(consulterId);
        sb.append(", studentName='").append(studentName).append('\'');
        sb.append(", subAccountId=").append(subAccountId);
        sb.append(", nickName='").append(nickName).append('\'');
        sb.append(", intensionLevel=").append(intensionLevel);
        sb.append(", weixinNickName='").append(weixinNickName).append('\'');
        sb.append(", weixinOpenId='").append(weixinOpenId).append('\'');
        sb.append(", chat=").append(chat);
        sb.append(", canEditMobile=").append(canEditMobile);
        sb.append(", portrait='").append(portrait).append('\'');
        sb.append(", orgId=").append(orgId);
        sb.append(", campusOrgNumber=").append(campusOrgNumber);
        sb.append(", campusOrgId=").append(campusOrgId);
        sb.append(", isConsulter=").append(isConsulter);
        sb.append(", isInvalid=").append(isInvalid);
        sb.append(", reasonForInvalid='").append(reasonForInvalid).append('\'');
        sb.append(", consulterType=").append(consulterType);
        sb.append(", lastRemindTime=").append(lastRemindTime);
        sb.append(", finallyHoldTime=").append(finallyHoldTime);
        sb.append(", relatives=").append(relatives);
        sb.append(", consultStatus=").append(consultStatus);
        sb.append(", consultSource=").append(consultSource);
        sb.append(", consultSourceStr='").append(consultSourceStr).append('\'');
        sb.append(", createTime=").append(createTime);
        sb.append(", createTimeStr=").append(createTimeStr);
        sb.append(", intensionLevelStr='").append(intensionLevelStr).append('\'');
        sb.append(", cascadeId=").append(cascadeId);
        sb.append(", cascadeIdStr='").append(cascadeIdStr).append('\'');
        sb.append(", nextRemindTimeStr=").append(nextRemindTimeStr);
        sb.append(", birthdayStr=").append(birthdayStr);
        sb.append(", birthdayString='").append(birthdayString).append('\'');
        sb.append(", relativesStr='").append(relativesStr).append('\'');
        sb.append(", province='").append(province).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", county='").append(county).append('\'');
        sb.append(", sexStr='").append(sexStr).append('\'');
        sb.append(", owner=").append(owner);
        sb.append(", campus=").append(campus);
        sb.append(", tags='").append(tags).append('\'');
        // Relies on the list's own toString, so each CommentInfoDto prints through its toString.
        sb.append(", comments=").append(comments);
        sb.append(", saveStudent=").append(saveStudent);
        sb.append(", confirm=").append(confirm);
        sb.append(", remainingDayNum=").append(remainingDayNum);
        sb.append(", areaId=").append(areaId);
        sb.append(", allowToPull=").append(allowToPull);
        sb.append(", allowToSms=").append(allowToSms);
        sb.append('}');
        // The parent's text follows a "----" separator after the closing brace, for example
        // ConsultUserInfo{...}----<parent text>, so the two parts can be told apart in logs.
        sb.append("----").append(super.toString());
        return sb.toString();
    }

}
