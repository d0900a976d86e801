/*
 * Homepage list item for one backlog; Lombok supplies the accessors except getStatus.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.dal.todo.constant.BacklogStatus;
import com.ixtavan.tianxiao.util.date.DateUtil;

import lombok.Data;

@Data
public class BackLogHomePageListDto  {
	private Long backlogId;
	private Integer backlogType;
	private String content;
	private Long endTime;
	private Integer status;
	private Integer finish;
	private RelatedStudent relatedStudent;
	
	/**
	 * Ignores the stored status field and derives the status from endTime. A null endTime gives
	 * UNKNOWN, a value at or after DateUtil.getCurrentDate().getTime() gives UNEXPIRED, and an
	 * earlier value gives EXPIRED.
	 */
	public Integer getStatus(){
		if(endTime == null) {
			return BacklogStatus.UNKNOWN.getValue();
		}else if(endTime>= DateUtil.getCurrentDate().getTime()){
			return BacklogStatus.UNEXPIRED.getValue();
		} else{
			return BacklogStatus.EXPIRED.getValue();
		}
	}

}
