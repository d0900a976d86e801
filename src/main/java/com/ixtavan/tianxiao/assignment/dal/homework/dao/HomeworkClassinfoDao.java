/*
 * Declares lookups of the rows linking homework to classes, either by one homework id or by a set
 * of class ids, on top of the common DAO operations.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao;

import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkClassinfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;
import java.util.Set;

public interface HomeworkClassinfoDao extends CommonDao<HomeworkClassinfo>{

    List<HomeworkClassinfo> getClassInfoByHomeworkId(long homeworkId);

    List<HomeworkClassinfo> getClassInfoByclassinfoIds(Set<Long> classinfoIds);
}
