/*
 * Saves group class records through the save inherited from JdbcTemplateDaoSupport and returns an
 * id taken from the saved object.
 */
package com.ixtavan.tianxiao.dal.activity.dao.group.groupDaoImpl;

import com.ixtavan.tianxiao.dal.activity.dao.group.GroupClassDao;
import com.ixtavan.tianxiao.dal.activity.po.groupclass.GroupClassInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class GroupClassDaoImpl extends JdbcTemplateDaoSupport<GroupClassInfo> implements GroupClassDao {

	@Override
	public Long insertGroupClass(GroupClassInfo groupClassInfo) {
		save(groupClassInfo);
		// The value returned is the activity id held on the record after save returns.
		return groupClassInfo.getActivityId();
	}
}
