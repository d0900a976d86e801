/*
 * Holds one student's lesson counts for a course export and turns them into a row of cells: name,
 * mobile, then the total, finished and remaining counts.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse;

import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.sal.common.utils.KexiaoUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CourseStudent {

	private Long studentId;
	private String studentName;
	private String mobile;
	private int totalLessons;	//总学时
	private int finishLessons;	//已完成
	private int leftLessons;	//剩余

	/**
	 * When ChargeUnit.isByTime accepts the charge unit, the three counts pass through
	 * KexiaoUtil.classHourFormat; otherwise the raw ints go in. Either way the row has five cells
	 * in this order.
	 */
	public List<Object> getStudentValueList(int chargeUnit) {
		List<Object> list = new ArrayList<Object>();
		list.add(studentName);
		list.add(mobile);
		if(ChargeUnit.isByTime(chargeUnit)){
			list.add(KexiaoUtil.classHourFormat(totalLessons));
			list.add(KexiaoUtil.classHourFormat(finishLessons));
			list.add(KexiaoUtil.classHourFormat(leftLessons));
		}else{
			list.add(totalLessons);
			list.add(finishLessons);
			list.add(leftLessons);
		}
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public static List<Object> getDefaultValueList() {
		// Five blank cells, the same width as a row from getStudentValueList.
		List<Object> list = Lists.newArrayList("", "", "", "", "");
		return list;
	}
}
