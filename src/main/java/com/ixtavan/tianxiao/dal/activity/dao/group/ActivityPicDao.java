/*
 * Declares one operation that stores an activity picture record and returns a Long.
 */
package com.ixtavan.tianxiao.dal.activity.dao.group;

import com.ixtavan.tianxiao.dal.activity.po.groupclass.ActivityPicInfo;

public interface ActivityPicDao {

	Long insertActivityPic(ActivityPicInfo activityPicInfo);
}
