/*
 * Carries one follow-up comment with its creator and student details between layers; Lombok
 * supplies accessors, and three setters are written by hand to derive or default fields.
 */
package com.ixtavan.tianxiao.sal.student.dto;

import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.constant.CommentType;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

@Data
public class CommentInfoDto implements Serializable {

    private static final long serialVersionUID = 7044214649851292546L;

    private Long userId;
    private Long consultUserId;
    private Map<String, Object> studentInfo; // 学生信息

    private Long commentId;
    private Integer seconds = 0;
    private Long soundId = 0L;
    private String soundUrl;
    private String urls;
    private String storageIds = "";
    private String content = "";
    private Date createTime;
    private Integer downLoadStatus; // 跟进纪律下载状态
    private Integer isMobile; // 是否手机产生
    private Integer callStatus; // 是否电话产生0没有电话，1已接电话，2未接电话
    private Integer isSystem; // 是否系统自动生成，有定制跟进的情况
    private Integer commentType; // 跟进类型0-5：电话跟进,QQ跟进,邀请电话,家访,面访,其他
    private String commentTypeStr;
    private Integer notifyParents; // 是否可以通知家长
    private String notifyColleague; // 通知同事UserId，多个id“，”分割
    private Integer growthComments; // 是否加入学生收获
    private String sharePosterUrl = "";
    private Integer creatorCascadeId;
    private Long creatorTeacherId;
    private CreatorDto creator; // 账号信息
    private Long templateId;
    private TxCustomRecordDto customRecord;
    private String origin = "";

    /**
     * Takes an int code instead of a String, and since a setOrigin method already exists Lombok
     * adds no other, so origin is the MessageSource description or an empty string when none is
     * found.
     */
    public void setOrigin(int originSignType) {
        String msg = MessageSource.getDesc(originSignType);
        this.origin = null != msg ? msg : "";
    }

    /**
     * Each call also overwrites commentTypeStr with the CommentType label, so a label set directly
     * must come after this call or it is lost.
     */
    public void setCommentType(Integer commentType) {
        this.commentType = commentType;
        this.commentTypeStr = CommentType.getLabel(commentType);
    }

    /**
     * Stores the argument as given, so null replaces the empty default.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
