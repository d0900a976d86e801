/*
 * Implements the class-link lookups with the shared SQL builder: each method adds an equality or
 * IN condition and returns every matching row whose isDel is the normal value.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkClassinfoDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkClassinfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public class HomeworkClassinfoDaoImpl extends JdbcTemplateDaoSupport<HomeworkClassinfo> implements HomeworkClassinfoDao{

    @Override
    public List<HomeworkClassinfo> getClassInfoByHomeworkId(long homeworkId) {
        SingleSqlBuilder<HomeworkClassinfo> builder=createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        // Without this condition, links marked deleted would be returned alongside live ones.
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }
    @Override
    public List<HomeworkClassinfo> getClassInfoByclassinfoIds(Set<Long> classinfoIds) {
        SingleSqlBuilder<HomeworkClassinfo> builder=createSqlBuilder();
        // Returns the links of every class in the set, so the result can span many homework.
        builder.in("classinfoId", classinfoIds);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }
    
    
}
