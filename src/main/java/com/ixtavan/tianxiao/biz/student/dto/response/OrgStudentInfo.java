/*
 * Response view of one student in an organization. It extends the base user info with owner,
 * class-progress, follow-up, chat and campus-location fields. Lombok @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.biz.student.dto.response;

import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.customFieldValues.OrgUserBaseInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class OrgStudentInfo extends OrgUserBaseInfo {

	private Long consultUserId;		// 负责人员id
	
	/**
	 * Kept as one string, separate from the single consultUserId.
	 */
	private String consultUserIds;
	
	private Long studentId;			// 平台userId  数据库中id字段
	
	@JsonIgnore
	private Long userId;				// role_student 中 userID字段
	private Long studentNumber;		// 学员号
	
	private Integer gender;			// 性别
	private String remark;
	private Integer star;				// 星级  5 、4、3、2、 1
	private Integer source;			// 来源
	private Double payMoney;			// 缴费金额
	private Integer totalClassTime;	// 总课时
	private Integer finishClassTime;	// 已消课时
	private Integer sumClasses;		// 已上课次
	
	private Integer cascadeId;

    private String comments;                  //最近跟进内容
    private String tags;                      //标签
    /**
     * Holds the follow-ups as a structured list, beside the plain string in comments.
     */
    private List<CommentInfoDto> commentsResp;          //最近跟进内容
    /**
     * As a primitive int that starts at 0, chat is never null, unlike the Integer confirm.
     */
    private int chat = 0;;                      //成功聊天数：0默认，0:否 1:是
    private Long lastCommunicationTime;       //最后聊天时间
    private Integer confirm;                   //确认，0未确认，1已确认
    private String headTeacher;                // 班主任
    private String className;                  // 班级名字
    
    private Long branchId;
    
    private String province;                 // 省份
    private String city;                     // 城市
    private String county;                   // 区县
    private Long areaId;
    private Integer status;                   // 校区状态
    private Date lastFollowDate;
    
    private String cascadeIdStr;

}
