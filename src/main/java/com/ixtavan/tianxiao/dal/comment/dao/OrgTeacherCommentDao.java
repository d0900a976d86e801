/*
 * Data access contract for teacher comments, adding a count query.
 */
package com.ixtavan.tianxiao.dal.comment.dao;

import com.ixtavan.tianxiao.dal.comment.po.OrgTeacherComment;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

public interface OrgTeacherCommentDao extends CommonDao<OrgTeacherComment>{
	/**
	 * A null faceType counts across all face types.
	 */
	Integer getCommentCount(Long tid,Integer faceType);
}
