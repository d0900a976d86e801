/*
 * Declares one insert for a group class record, returning a Long.
 */
package com.ixtavan.tianxiao.dal.activity.dao.group;

import com.ixtavan.tianxiao.dal.activity.po.groupclass.GroupClassInfo;

public interface GroupClassDao {

	/**
	 * 新增拼团班
	 */
	Long insertGroupClass(GroupClassInfo groupClassInfo);


}
