/*
 * Reads Subject rows for a client, by name or by id, through the inherited SQL builder. Each query
 * restricts to the normal delete status, so soft-deleted subjects are not returned.
 */
package com.ixtavan.tianxiao.assignment.dal.system.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.Subject;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SubjectDaoImpl extends JdbcTemplateDaoSupport<Subject> implements SubjectDao{

    /**
     * Ordered by createTime descending, so the newest subjects come first.
     */
    @Override
    public List<Subject> getAllSubjects(long clientId) {
        SingleSqlBuilder<Subject> builder = createSqlBuilder();
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("clientId", clientId);
        builder.desc("createTime");
        return queryList(builder);
    }

    /**
     * The name must match exactly within one client, and uniqueResult returns a single Subject
     * rather than a list.
     */
    @Override
    public Subject getByName(long clientId, String name) {
        SingleSqlBuilder<Subject> builder = createSqlBuilder();
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("clientId", clientId);
        builder.eq("name", name);
        return uniqueResult(builder);
    }

    /**
     * No client condition is added, so any client's subject with this id can match.
     */
    @Override
  public Subject getSubjectById(long id) {
        SingleSqlBuilder<Subject> builder = createSqlBuilder();
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("id", id);
        return uniqueResult(builder);
    }

}
