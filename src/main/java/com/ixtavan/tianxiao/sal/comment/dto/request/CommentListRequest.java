/*
 * Holds the filters and paging size for a comment list query, and maps a timeType code to a begin
 * and end date. A value of -1 marks a filter as unset. The two static methods are meant to be used
 * together, with the end being the first instant after the period.
 */
package com.ixtavan.tianxiao.sal.comment.dto.request;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import lombok.Data;

import java.util.Date;

@Data

public class CommentListRequest  extends BaseDto {

	private Integer cascadeId;
	private Long currentCascadeTeacherUserId=-1L;//当前用户id
	private String searchKey;//学生或老师名称
	private Integer sourceType=-1;//评价来源，-1：搜未，0：班级内，1：老师课程
	private Long teacherId=-1L;//老师id
	private Integer timeType=-1;//作业时间 0:最近七天； 1：最近30天，2：当月，3：上月; -1:无此参数
	private Integer scoreType=-1;//作业分数，-1：搜未，0：无，>0有
	private Long lastId=-1L;
	private Integer PageSize=20;

	/**
	   * 获取起始时间
	   * timeType,时间类型 0:最近七天； 1：最近30天， 2：当月，3：上月
	   */
	  public static Date getBeginTimeByType(int timeType) {
	    Date beginTime = null;
	    switch (timeType) {
	      case -1:
	        beginTime = null;
	        break;
	      case 0://最近七天
	        // Six days back at 00:00 up to tomorrow 00:00 covers seven days including today; on
	        // the 10th this gives the 4th 00:00 to the 11th 00:00.
	        beginTime = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(new Date(), -6));
	        break;
	      case 1://最近30天
	        // This is the same pattern over 30 days, so on the 30th the range begins on the 1st at
	        // 00:00.
	        beginTime = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(new Date(), -29));
	        break;
	      case 2://当月
	        beginTime = DateUtil.getStartOfMonth();
	        break;
	      case 3://上月
	        beginTime = DateUtil.getLastMonthFirstDate(new Date());
	        break;
	      // An unknown code also returns null, so no lower bound is applied.
	      default:
	        break;
	    }
	    return beginTime;
	  }

	  /**
	   * Returns the end matching getBeginTimeByType for the same code, and null for -1 or unknown
	   * codes.
	   */
	  public static Date getEndTimeByType(int timeType) {
	    Date endTime = null;
	    switch (timeType) {
	      case -1:
	        endTime = null;
	        break;
	      case 0:
	        endTime = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(new Date(), 1));
	        break;
	      case 1:
	        endTime = DateUtil.getStartOfDay(DateUtil.getDiffDateTime(new Date(), 1));
	        break;
	      case 2:
	        endTime = DateUtil.getNextMonthFirstDate(new Date());
	        break;
	      case 3:
	        // Last month ends where the current month starts.
	        endTime = DateUtil.getStartOfMonth();
	        break;
	      default:
	        break;
	    }
	    return endTime;
	  }
}
