/*
 * Queries SubjectType rows by subject, client, name or id, and each method builds one single-table
 * query with the inherited builder. Five methods always apply the normal delete status. The two
 * that take a filter flag apply it only when the flag is true, so callers can include deleted
 * rows. The lists returned by query and getAllSubjectTypes are sorted newest first.
 */
package com.ixtavan.tianxiao.assignment.dal.system.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.system.dao.SubjectTypeDao;
import com.ixtavan.tianxiao.assignment.dal.system.po.SubjectType;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class SubjectTypeDaoImpl extends JdbcTemplateDaoSupport<SubjectType> implements SubjectTypeDao {

    /**
     * Counts ids among the subject's rows and turns a null result into 0. For example, a subject
     * with three rows, one of them deleted, gives 2 when filter is true and 3 when it is false.
     */
    @Override
    public int getCountBySubjectId(long subjectId, boolean filter) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("subjectId", subjectId);
        if (filter) {
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        return count == null ? 0 : count.intValue();
    }

    /**
     * Returns the client's undeleted rows, newest createTime first.
     */
    @Override
    public List<SubjectType> query(Long clientId) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return queryList(builder);
    }

    @Override
    public SubjectType getByName(Long clientId, String name) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("name", name);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /**
     * Uses the same ordering as query but scopes by subject instead of by client.
     */
    @Override
    public List<SubjectType> getAllSubjectTypes(Long subjectId) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("subjectId", subjectId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.desc("createTime");
        return queryList(builder);
    }

    /**
     * Unlike query, this applies no ordering, and with filter false it also returns deleted rows.
     */
    @Override
    public List<SubjectType> getAllSubjectType(Long clientId, boolean filter) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        if(filter){
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        }
        return queryList(builder);
    }

    @Override
    public SubjectType getSubjectTypeById(long id) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("id", id);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /**
     * The name must match within both the client and the subject, so the same name under another
     * subject is not found.
     */
    @Override
    public SubjectType getByNameAndSubjectId(Long clientId, String name, Long subjectId) {
        SingleSqlBuilder<SubjectType> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("name", name);
        builder.eq("subjectId", subjectId);
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

}
