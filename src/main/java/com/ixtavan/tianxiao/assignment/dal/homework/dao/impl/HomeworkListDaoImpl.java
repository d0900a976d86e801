/*
 * Builds the homework queries behind teacher and student list pages and background checks. Most
 * methods fill a SingleSqlBuilder with status, client, type and optional name-substring
 * conditions. They attach a PageDto and a sort order, then hand the builder to the inherited
 * queryList or uniqueResult. The two hand-written statements go through the named-parameter JDBC
 * template: a bulk status update, and a student list that runs a count query and then a paged
 * join, writing both totals back into the caller's PageDto. The no-argument list methods are not
 * scoped to a client, and two of them compare a time column with the current server clock.
 */
package com.ixtavan.tianxiao.assignment.dal.homework.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.CorrectStatus;
import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.enums.HomeworkStatus;
import com.ixtavan.tianxiao.assignment.dal.homework.dao.HomeworkListDao;
import com.ixtavan.tianxiao.assignment.dal.homework.dto.HomeworkListRespDto;
import com.ixtavan.tianxiao.assignment.dal.homework.po.Homework;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class HomeworkListDaoImpl extends JdbcTemplateDaoSupport<Homework> implements HomeworkListDao {

    private static final Logger log = LoggerFactory.getLogger(HomeworkListDaoImpl.class);

    /**
     * Returns one page of a client's published homework that is still uncorrected, newest
     * assignmentTime first. A null or empty name skips the name filter, while the type condition
     * is added in every call.
     */
    @Override
    public List<Homework> queryUnCorrected(long clientId, String name, Integer type, PageDto pageDto) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("status", HomeworkStatus.PUBLISHED.getStatus());
        builder.eq("clientId", clientId);
        if (StringUtils.isNotEmpty(name)) {
            builder.like("name", name, MatchMode.ANYWHERE);
        }
        builder.setPage(pageDto);
        builder.eq("corrected", CorrectStatus.UNCONRRECT.getStatus());
        builder.eq("type", type);
        builder.desc("assignmentTime");
        return queryList(builder);
    }

    @Override
    public List<Homework> queryAllHomework(long clientId, String name, Integer type, PageDto pageDto) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        // Both exclusions apply, so the result holds every status except deleted and draft,
        // unpublished homework included.
        builder.ne("status", HomeworkStatus.DELETED.getStatus());
        builder.ne("status", HomeworkStatus.ROUGHDRAFT.getStatus());
        builder.eq("clientId", clientId);
        if (StringUtils.isNotEmpty(name)) {
            builder.like("name", name, MatchMode.ANYWHERE);
        }
        builder.setPage(pageDto);
        builder.eq("type", type);
        builder.desc("assignmentTime");
        return queryList(builder);
    }

    /**
     * Treats a homework as missing when its status is the deleted one; the three-argument overload
     * below checks the isDel flag instead.
     */
    @Override
    public Homework getHomeworkById(long homeworkId) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("id", homeworkId);
        builder.ne("status", HomeworkStatus.DELETED.getStatus());
        return uniqueResult(builder);
    }

    @Override
    public List<Homework> getPublicHomeworkByIds(Set<Long> ids) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        // Ids whose homework is not published simply drop out of the result, which is ordered by
        // publicTime, newest first.
        builder.in("id", ids);
        builder.eq("status", HomeworkStatus.PUBLISHED.getStatus());
        builder.desc("publicTime");
        return queryList(builder);
    }

    @Override
    public List<Homework> queryRoughDraft(long clientId, String key, Integer type, PageDto pageDto) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        if (StringUtils.isNotEmpty(key)) {
            builder.like("name", key, MatchMode.ANYWHERE);
        }
        // Drafts must match both the draft status and the normal isDel value, and they are sorted
        // by createTime, newest first.
        builder.eq("status", HomeworkStatus.ROUGHDRAFT.getStatus());
        builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        builder.eq("type", type);
        builder.setPage(pageDto);
        builder.desc("createTime");
        return queryList(builder);
    }

    /**
     * Unlike queryUnCorrected, no corrected condition is added, so published homework in both
     * correction states is returned, most recently updated first.
     */
    @Override
    public List<Homework> queryHistoricalHomework(long clientId, String key, Integer type, PageDto pageDto) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("status", HomeworkStatus.PUBLISHED.getStatus());
        builder.eq("clientId", clientId);
        if (StringUtils.isNotEmpty(key)) {
            builder.like("name", key, MatchMode.ANYWHERE);
        }
        builder.desc("updateTime");
        builder.eq("type", type);
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Scopes the id to the client, so an id belonging to another client yields no homework. A true
     * flag also requires isDel to be the normal value, while false returns rows flagged deleted as
     * well.
     */
    @Override
    public Homework getHomeworkById(Long clientId, Long id, boolean flag) {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("clientId", clientId);
        builder.eq("id", id);
        if (flag)
            builder.eq("isDel", DeleteStatus.NORMAL.getValue());
        return uniqueResult(builder);
    }

    /**
     * Finds unpublished homework whose publicTime is at or before now, that is, whose scheduled
     * publication moment has passed; the comparison uses this server's clock.
     */
    @Override
    public List<Homework> listUnPubHomework() {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("status", HomeworkStatus.UNPUBLISH.getStatus());
        builder.le("publicTime", new Date());
        return queryList(builder);
    }

    /**
     * Lists all published, uncorrected homework across every client without paging, so the result
     * is not bounded by a page size.
     */
    @Override
    public List<Homework> listUnCorrectHomework() {
        SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("status", HomeworkStatus.PUBLISHED.getStatus());
        builder.eq("corrected", CorrectStatus.UNCONRRECT.getStatus());
        return queryList(builder);
    }

    @Override
    public void updatHomeworkStatus(List<Long> ids, Integer status) {
        // Sets the same status on every listed id and stamps update_time from the database clock.
        // The named template expands :ids into one placeholder per list element.
        String sql = "update common_component.assignment_homework " + "set status = :status," + "update_time = now() " + "where id in (:ids)";
        Map parmas = Maps.newHashMap();
        parmas.put("status", status);
        parmas.put("ids", ids);
        getNamedJdbcTemplate().update(sql, parmas);
    }

    @Override
    public List<HomeworkListRespDto> getHomeworkListRespDto(Long studentId, Integer status, Integer type, PageDto pageDto) {
        // The comma join with h.id in(s.homework_id) pairs each student record with its own
        // homework, giving one row per homework assigned to that student. Status and type filter
        // the homework row, while the selected s.status is the student record's.
        String sql = "select s.id as sid,s.homework_id,s.classinfo_id,s.status,s.score,h.count,h.name,"
                + "h.latest_time,h.exam_score,h.publish_time "
                + "from common_component.assignment_homework_student s,common_component.assignment_homework h "
                + "where s.user_id = :studentId " + "and h.id in(s.homework_id) " + "and h.status = :status "
                + "and h.type = :type " + "order by h.assignment_time desc " + "limit :firstIndex,:pageSize";
        Map parmas = Maps.newHashMap();
        parmas.put("studentId", studentId);
        parmas.put("status", status);
        parmas.put("type", type);
        // Turns the page into a limit offset: page 3 with size 10 gives firstIndex 20 and returns
        // rows 21 to 30. Page 1 gives offset 0, so pageNum is expected to start at 1.
        parmas.put("firstIndex", (pageDto.getPageNum() - 1) * pageDto.getPageSize());
        parmas.put("pageSize", pageDto.getPageSize());
        final List<HomeworkListRespDto> result = Lists.newArrayList();
        // Repeats the main query's conditions without ordering or paging, so the total covers all
        // pages; the firstIndex and pageSize entries in the shared map are not referenced here.
        String countSql = "select count(1) as count from common_component.assignment_homework_student s,common_component.assignment_homework h "
                + "where s.user_id = :studentId " + "and h.id in(s.homework_id) " + "and h.status = :status "
                + "and h.type = :type ";
        Integer total = getNamedJdbcTemplate().queryForObject(countSql, parmas, Integer.class);
        int count = total == null ? 0 : total;
        // The extractor appends into the outer final list and the template's own return value is
        // ignored, so result is what the method finally returns.
        getNamedJdbcTemplate().query(sql, parmas, new ResultSetExtractor<List<HomeworkListRespDto>>() {
            @Override
            public List<HomeworkListRespDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    HomeworkListRespDto dto = new HomeworkListRespDto();

                    // This is the homework table's column h.count, not the total from countSql.
                    dto.setCount(rs.getInt("count"));
                    dto.setName(rs.getString("name"));
                    dto.setClassId(rs.getLong("classinfo_id"));
                    dto.setHomeworkId(rs.getLong("homework_id"));
                    Date latestTime = rs.getTimestamp("latest_time");
                    dto.setLatestTime(latestTime != null ? latestTime.getTime() : 0);
                    // correctScore comes from the student record's score, while score below is the
                    // homework's exam_score.
                    dto.setCorrectScore(rs.getInt("score"));
                    dto.setStatus(rs.getInt("status"));
                    // sid is s.id, the student homework record id, aliased in the select list.
                    dto.setHomeworkStudentId(rs.getInt("sid"));
                    dto.setScore(rs.getFloat("exam_score"));

                    Date publicTime = rs.getTimestamp("publish_time");
                    // A positive difference means publish_time is still ahead, giving startStatus
                    // -1, otherwise 1. For example, publishing at 10:00 seen at 09:59 gives -1,
                    // and seen exactly at 10:00 the difference is 0, so 1.
                    long l = publicTime.getTime() - new Date().getTime();
                    dto.setStartStatus(l > 0 ? -1 : 1);
                    result.add(dto);
                }
                return result;
            }
        });
        // The caller's PageDto is updated in place: 23 matches read on page 3 of size 10 give
        // curPageCount 3 and count 23.
        pageDto.setCurPageCount(CollectionUtils.isNotEmpty(result) ? result.size() : 0);
        pageDto.setCount(count);
        return result;
    }

	/**
	 * Finds published homework whose latestTime is at or before the current server time, across
	 * all clients.
	 */
	@Override
	public List<Homework> listOvertimeHomework() {
		SingleSqlBuilder<Homework> builder = createSqlBuilder();
        builder.eq("status", HomeworkStatus.PUBLISHED.getStatus());
        builder.le("latestTime", new Date());
        return queryList(builder);
	}

}
