/*
 * Counts rows in comment.teacher_comment for one teacher through a named-parameter JDBC template,
 * choosing between two SQL statements depending on whether a face type filter is given.
 */
package com.ixtavan.tianxiao.dal.comment.dao.impl;

import com.ixtavan.tianxiao.dal.comment.dao.OrgTeacherCommentDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgTeacherComment;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Maps;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class OrgTeacherCommentDaoImpl extends JdbcTemplateDaoSupport<OrgTeacherComment> implements
		OrgTeacherCommentDao {

	@Override
	public Integer getCommentCount(Long tid, Integer faceType) {
		String sql="";
		Map map = Maps.newHashMap();
		// With no face type, the faceType parameter is left out of the map, since that query has
		// no :faceType placeholder.
		if(faceType==null){
			sql="select count(id) from comment.teacher_comment where teacher_user_id= :tid";
		}else{
			map.put("faceType", faceType);
			sql="select count(id) from comment.teacher_comment where face_type= :faceType and teacher_user_id= :tid";
		}
		map.put("tid", tid);
		Integer count = (Integer) getNamedJdbcTemplate().queryForObject(sql, map, Integer.class);
		// Turns a null query result into 0, so callers get a number rather than null.
		return count==null?0:count;
	}

}
