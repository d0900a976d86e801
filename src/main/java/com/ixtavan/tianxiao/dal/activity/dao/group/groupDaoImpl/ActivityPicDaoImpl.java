/*
 * Saves activity picture records through the save inherited from JdbcTemplateDaoSupport and
 * returns an id taken from the saved object.
 */
package com.ixtavan.tianxiao.dal.activity.dao.group.groupDaoImpl;

import com.ixtavan.tianxiao.dal.activity.dao.group.ActivityPicDao;
import com.ixtavan.tianxiao.dal.activity.po.groupclass.ActivityPicInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class ActivityPicDaoImpl extends JdbcTemplateDaoSupport<ActivityPicInfo> implements ActivityPicDao {

	@Override
	public Long insertActivityPic(ActivityPicInfo activityPicInfo) {
		save(activityPicInfo);
		// The value returned is the activity id held on the record after save returns, so it names
		// the record's activity.
		return activityPicInfo.getActivityId();
	}
}
