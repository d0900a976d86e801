/*
 * Implements GradeStudent queries on a JDBC-backed DAO support class. The simple lookups build
 * conditions with a SingleSqlBuilder, excluding rows marked deleted, and run them through
 * queryList. getByStudentInfo builds two hand-written SQL strings side by side, a paged query and
 * an unpaged copy for counting, and binds named parameters. It maps each joined row of link data
 * plus user name and mobile into a GradeStudentDto, then writes the page size and the total into
 * the caller's PageDto.
 */
package com.ixtavan.tianxiao.assignment.dal.grade.dao.impl;

import com.ixtavan.tianxiao.assignment.common.enums.DeleteStatus;
import com.ixtavan.tianxiao.assignment.dal.grade.dao.GradeStudentDao;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.GradeStudentDto;
import com.ixtavan.tianxiao.assignment.dal.grade.po.GradeStudent;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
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
public class GradeStudentDaoImpl extends JdbcTemplateDaoSupport<GradeStudent> implements GradeStudentDao {

  private static final Logger log = LoggerFactory.getLogger(GradeStudentDaoImpl.class);

  @Override
  public List<GradeStudent> findByGradeIds(Collection<Long> ids, Integer status) {
    SingleSqlBuilder<GradeStudent> builder = createSqlBuilder();
    if(status != null){
      // A null status matches every status.
      builder.eq("status",status);
    }
    builder.eq("isDel", DeleteStatus.NORMAL.getValue());
    builder.in("gradeId",ids);
    return queryList(builder);
  }

  @Override
  public List<GradeStudentDto> getByStudentInfo(Integer gradeId, String name, Long clientId, Integer studentGradeStatus,
      PageDto pageDto) {

    // Joins each link row to its user through g.user_id = d.id, limited to one grade, non-deleted
    // links and users of the given client. Both strings end in a space so later fragments can be
    // appended directly.
    final String sql = "select g.id,g.comment,g.score,g.rank,g.status,g.search_time,d.user_name,d.user_mobile from common_component.door_god_user d,common_component.assignment_grade_student g where g.user_id = d.id and g.grade_id = :gradeId and g.is_del=0 and d.client_id = :clientId ";
    final String countSql = "select g.id,g.comment,g.score,g.rank,g.status,g.search_time,d.user_name,d.user_mobile from common_component.door_god_user d,common_component.assignment_grade_student g where g.user_id = d.id and g.grade_id = :gradeId and g.is_del=0 and d.client_id = :clientId ";
    Map parmas = Maps.newHashMap();
    parmas.put("gradeId",gradeId);
    parmas.put("clientId",clientId);
    StringBuilder sbsql = new StringBuilder(sql);
    StringBuilder sbcsql = new StringBuilder(countSql);
    // A non-blank name is wrapped as %name% and matched as a substring of either the user name or
    // the mobile, with the one :name parameter bound in both places.
    if(StringUtils.isNotBlank(name)){
      sbsql.append(" and (d.user_name like :name or d.user_mobile like :name) ");
      sbcsql.append(" and (d.user_name like :name or d.user_mobile like :name) ");
      parmas.put("name","%"+name+"%");
    }
    if(studentGradeStatus != null){
      // Every filter goes into both strings so the count covers exactly what the paged query
      // returns across all pages.
      sbsql.append(" and g.status = :status ");
      sbcsql.append(" and g.status = :status ");
      parmas.put("status",studentGradeStatus);
    }
    // Order and limit go on the paged query only; the offset is (pageNum-1)*pageSize, e.g. page 2
    // of size 20 starts at offset 20.
    sbsql.append("order by g.create_time desc limit :firstIndex,:pageSize");
    parmas.put("firstIndex",(pageDto.getPageNum()-1)*pageDto.getPageSize());
    parmas.put("pageSize", pageDto.getPageSize());
    final List<GradeStudentDto> result = Lists.newArrayList();
    // The total is the size of the full unpaged result, fetched before the page query runs.
    int count = getNamedJdbcTemplate().queryForList(sbcsql.toString(),parmas).size();
      getNamedJdbcTemplate().query(sbsql.toString(),parmas, new ResultSetExtractor<List<GradeStudentDto>>(){
      @Override
      public List<GradeStudentDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
        while(rs.next()){
          GradeStudentDto dto = new GradeStudentDto();
          // rank can be SQL NULL, so it is read as an Object and left null rather than becoming
          // the 0 that getLong would give; a non-null value is cast to Long.
          Object rank = rs.getObject("rank");
          dto.setRank(rank != null ? (Long)rank : null);
          dto.setName(rs.getString("user_name"));
          dto.setComment(rs.getString("comment"));
          dto.setMobile(rs.getString("user_mobile"));
          dto.setScore(rs.getString("score"));
          dto.setSearchTime(rs.getTimestamp("search_time"));
          dto.setStudentGradeId(rs.getInt("id"));
          dto.setStudentGradeStatus(rs.getInt("status"));
          result.add(dto);
        }
        return result;
      }});
    pageDto.setCurPageCount(CollectionUtils.isNotEmpty(result) ? result.size() : 0);
    pageDto.setCount(count);
    return result;
  }

  @Override
  public List<GradeStudent> getByGradeIdAndUserIds(Long id, Set<Long> doorGodUserIds) {
    // Returns this grade's non-deleted rows for the given users, whatever their status.
    SingleSqlBuilder<GradeStudent> builder = createSqlBuilder();
    builder.eq("isDel",DeleteStatus.NORMAL.getValue());
    builder.eq("gradeId",id);
    builder.in("userId",doorGodUserIds);
    return queryList(builder);
  }
}
