/*
 * Implements the Grade queries on a JDBC-backed DAO support class. Three methods build conditions
 * with a SingleSqlBuilder, always excluding rows marked deleted and dropping some conditions when
 * their argument is null or blank, then run it through queryList. listStudentGrade runs
 * hand-written SQL through the named-parameter template instead. It first runs an unpaged copy to
 * count matches, then the paged query, and writes the page size and the total back into the
 * caller's PageDto.
 */
package com.ixtavan.tianxiao.assignment.dal.grade.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.common.util.MD5Utils;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.StudentGradeListDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.Grade;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Repository;

@Repository
public class GradeDaoImpl extends JdbcTemplateDaoSupport<Grade> implements GradeDao {

  private static final Logger log = LoggerFactory.getLogger(GradeDaoImpl.class);

  @Override
  public List<Grade> findByNameAndCreateTime(Long clientId,String name, Date dl, Date dr, PageDto pageDto) {
    // Name matches as a substring anywhere. dl and dr are inclusive createTime bounds, and either
    // may be null to leave that side open. clientId is always applied, and rows come back paged by
    // pageDto, newest first.
    SingleSqlBuilder<Grade> builder = createSqlBuilder();
    if (StringUtils.isNotBlank(name)) {
      builder.like("name", name, MatchMode.ANYWHERE);
    }
    if (dl != null) {
      builder.ge("createTime", dl);
    }
    if (dr != null) {
      builder.le("createTime", dr);
    }
    builder.eq("clientId",clientId);
    builder.eq("isDel", DeleteStatus.NORMAL.getValue());
    builder.setPage(pageDto);
    builder.desc("createTime");

    log.debug("－－－－－－－－－sql={},param={}", builder.toSql(), builder.collectConditionValue());
    return queryList(builder);
  }

  @Override
  public List<Grade> findBeforeNowByStatus(Integer status) {
    SingleSqlBuilder<Grade> builder = createSqlBuilder();
    builder.eq("isDel", DeleteStatus.NORMAL.getValue());
    if(status != null){
      builder.eq("status",status);
    }
    // Keeps only grades whose startTime is at or before the moment of this call; a null status
    // matches every status.
    builder.le("startTime",new Date());
    return queryList(builder);
  }

	@Override
	public List<StudentGradeListDto> listStudentGrade(Long userId,int status,PageDto pageDto) {
        // gs.grade_id in(g.id) acts as the join on the grade id. Links that are deleted or have
        // status 0 are skipped, and rows are ordered by start time, newest first, with
        // :firstIndex,:pageSize as the limit offset and count.
        String sql = "select g.name,g.start_time,g.end_time,g.type,g.need_notice,gs.score,gs.id from common_component.assignment_grade g,common_component.assignment_grade_student gs where gs.user_id = :studentId and gs.grade_id in(g.id) and g.status = :status and gs.is_del=0 and gs.status <> 0 order by g.start_time desc limit :firstIndex,:pageSize";

        Map parmas = Maps.newHashMap();
		parmas.put("studentId",userId);
		parmas.put("status",status);
		// pageNum is 1-based: pageNum 3 with pageSize 10 gives offset 20, so rows 21 to 30 are
		// returned. pageDto must be non-null.
		parmas.put("firstIndex",(pageDto.getPageNum()-1)*pageDto.getPageSize());
		parmas.put("pageSize", pageDto.getPageSize());
		final List<StudentGradeListDto> result = Lists.newArrayList();
		// Uses the same filters without order or limit; the total is the number of rows this
		// returns.
		final String countSql = "select g.name,g.start_time,gs.score,gs.id from common_component.assignment_grade g,common_component.assignment_grade_student gs where gs.user_id = :studentId and gs.grade_id in(g.id) and g.status = :status and gs.is_del=0 and gs.status <> 0 ";
		List list = getNamedJdbcTemplate().queryForList(countSql,parmas);
		final int count = list.size();
		// The extractor appends into the outer result list, so the return value of query is not
		// used.
		getNamedJdbcTemplate().query(sql,parmas, new ResultSetExtractor<List<StudentGradeListDto>>(){

			@Override
			public List<StudentGradeListDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
				while(rs.next()){
					StudentGradeListDto dto = new StudentGradeListDto();
					dto.setName(rs.getString("name"));
					dto.setScore(rs.getString("score"));
					dto.setStartTime(rs.getTimestamp("start_time"));
					// The numeric link-row id is turned into a string and passed through
					// MD5Utils.KL before it reaches the DTO.
					dto.setId(MD5Utils.KL(String.valueOf(rs.getLong("id"))));
					dto.setEndTime(rs.getTimestamp("end_time"));
					dto.setType(rs.getInt("type"));
					dto.setNeedNotice(rs.getInt("need_notice"));
					result.add(dto);
				}
				return result;
			}});
		pageDto.setCurPageCount(CollectionUtils.isNotEmpty(result) ? result.size() : 0);
		pageDto.setCount(count);
		return result;
	}

  @Override
  public List<Grade> findByIdsAndNeedNotice(Collection<Long> gradeIds, Integer needNotice) {
    SingleSqlBuilder<Grade> builder = createSqlBuilder();
    builder.eq("isDel", DeleteStatus.NORMAL.getValue());
    if (needNotice != null) {
      builder.eq("needNotice",needNotice);
    }
    // needNotice narrows the match only when it is non-null.
    builder.in("id", gradeIds);
    return queryList(builder);
  }

}
