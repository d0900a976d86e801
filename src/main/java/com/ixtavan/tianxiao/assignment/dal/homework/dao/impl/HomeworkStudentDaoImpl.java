/*
 * Reads and updates per-student homework records through a SQL builder supplied by the support
 * base class. Each query method creates a fresh builder, adds equality, IN or range filters on
 * entity property names, and can add paging and ordering. It then runs the builder with queryList
 * for many rows or uniqueResult for one. Only startHomeWorkById skips the builder: it runs a
 * hand-written named-parameter UPDATE on the table directly.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao.impl;

import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkStudentDao;
import com.ixtavan.tianxiao.assignment.dal.homework.po.HomeworkStudent;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
@Slf4j
public class HomeworkStudentDaoImpl extends JdbcTemplateDaoSupport<HomeworkStudent> implements HomeworkStudentDao {

    @Override
    public List<HomeworkStudent> getByHomeworkIds(Collection<Long> homeworkIds, Integer status) {
        // An empty or null id collection returns at once without querying. The returned raw
        // EMPTY_LIST is immutable, so callers cannot add to it.
        if (CollectionUtils.isEmpty(homeworkIds)) {
            return Collections.EMPTY_LIST;
        }

        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        // A null status leaves status unfiltered, so rows of every status for the given homework
        // ids come back.
        if (status != null) {
            builder.eq("status", status);
        }
        builder.in("homeworkId", homeworkIds);

        return queryList(builder);
    }

    @Override
    public List<HomeworkStudent> getCompleteInfoById(long homeworkId, int completedStatus, Collection<Long> studentIds, String studentName,
                                                     PageDto pageDto) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        // 0 means all statuses
        if (completedStatus != 0) {
            builder.eq("status", completedStatus);
        }

        // The name only acts as a switch. The query filters on the given studentIds and never on
        // the name itself, so when the name is blank the studentIds are ignored entirely.
        if (StringUtils.isNotBlank(studentName)) {
            builder.in("userId", studentIds);
        }

        // Paging is applied after the filters, so a page counts only matching rows.
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public List<HomeworkStudent> getStudentByHomeworkId(long homeworkId) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        return queryList(builder);
    }

    @Override
    public HomeworkStudent getByHomeworkIdAndStudentIdAndClassinfoId(long homeworkId, long studentId,long classinfoId) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        builder.eq("classinfoId", classinfoId);
        builder.eq("userId", studentId);

        return uniqueResult(builder);
    }

    @Override
    public List<HomeworkStudent> getByStudentId(long userId, PageDto pageDto) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("userId", userId);
        builder.setPage(pageDto);
        // Orders newest first by createTime, so page one holds the most recently created records.
        builder.desc("createTime");

        return queryList(builder);
    }

    @Override
    public HomeworkStudent getStudentHomework(long studentId, long homeworkId, long classId) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("userId", studentId);
        builder.eq("homeworkId", homeworkId);
        builder.eq("classinfoId", classId);
        return uniqueResult(builder);
    }

    @Override
    public List<HomeworkStudent> getFinishedStudentByHomeworkId(long homeworkId, Integer status, PageDto pageDto) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("homeworkId", homeworkId);
        // Same null-means-any rule for status as in getByHomeworkIds.
        if (status != null) {
            builder.eq("status", status);
        }
        builder.setPage(pageDto);
        return queryList(builder);
    }

    @Override
    public void startHomeWorkById(long id) {
        // Both timestamps come from the database clock via now(), not the JVM clock. The row count
        // returned by update is not checked.
        String sql = "update common_component.assignment_homework_student set start_time = now(),update_time=now() where id = :id";
        Map<String, Object> parms = Maps.newHashMap();
        parms.put("id", id);
        this.getNamedJdbcTemplate().update(sql, parms);
    }

    @Override
    public List<HomeworkStudent> getListBeforeNowByStatus(Integer status) {
        SingleSqlBuilder<HomeworkStudent> builder =createSqlBuilder();
        builder.eq("status", status);
        // Compares submitTime against the JVM's current time, so rows whose submit time is at or
        // before this moment match.
        builder.le("submitTime", new Date());
        List<HomeworkStudent> list = queryList(builder);
        return list;
    }
}
