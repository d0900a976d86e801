/*
 * A summary of comment statistics in which every MultiStatusValue starts non-null, so callers can
 * fill fields without null checks.
 */
package com.ixtavan.tianxiao.sal.comment.dto.response;

import com.ixtavan.tianxiao.dto.MultiStatusValue;

import lombok.Data;

@Data

public class CommentStatisticData {
	private MultiStatusValue score=new MultiStatusValue();//所有作业平均分
	private MultiStatusValue studentCommentCount=new MultiStatusValue();//评论数
	private MultiStatusValue studentCommentRatio=new MultiStatusValue();//学生评论率
	private MultiStatusValue teacherCommentCount=new MultiStatusValue();//所有作业老师评论数
	private MultiStatusValue teacherCommentRatio=new MultiStatusValue();//老师评论率
	
	/**
	 * Defaults to 1, so the comparison is shown unless it is set to 0.
	 */
	private Integer isShowComparison=1;//是否显示环比,1:是，0：否
	private MultiStatusValue comparison=new MultiStatusValue();//环比

}
