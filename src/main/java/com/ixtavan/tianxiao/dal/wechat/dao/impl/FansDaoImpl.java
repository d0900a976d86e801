/*
 * Reads and updates follower rows in yunying.org_wechat_fans for the Fans entity. Single-row
 * lookups and counts go through the SingleSqlBuilder of JdbcTemplateDaoSupport, built for
 * Fans.class in the constructor. Searches, per-app aggregates and the bulk unsubscribe update
 * write SQL by hand and run it on the NamedParameterJdbcTemplate with a map of named parameters.
 * Several hand-written queries use a RowMapper only for its side effect, filling a list or map
 * from the enclosing method and discarding the template's own result list. Each method is a
 * self-contained query, and nothing is kept between calls.
 */
package com.ixtavan.tianxiao.dal.wechat.dao.impl;

import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class FansDaoImpl extends JdbcTemplateDaoSupport<Fans> implements FansDao {

	/**
	 * Passes Fans.class to JdbcTemplateDaoSupport so the generic builder support works on the Fans
	 * entity.
	 */
	public FansDaoImpl() {
		super(Fans.class);
	}

	@Override
	public Fans getByOpenId(String openId) {
		// Filters on the openId property only, across every authorizer app, and returns whatever
		// uniqueResult yields for that filter.
		SingleSqlBuilder<Fans> builder = createSqlBuilder();
		builder.eq("openId", openId);
		return uniqueResult(builder);
	}

	@Override
	public List<Fans> search(String authorizerAppId, String searchText, PageDto pageDto) {
		// Filled by the row mapper below; the list the template itself returns holds only dummy
		// values and is ignored.
		final List<Fans> list = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM yunying.org_wechat_fans WHERE authorizer_app_id=:authorizerAppId ");
		if (StringUtils.isNotBlank(searchText)) {
			// Matches against remark when it is a non-empty string and falls back to nick
			// otherwise. Under MySQL IF semantics, a NULL remark makes the test NULL, so nick is
			// used there too. For example, remark 'Amy Lee' with searchText 'Lee' matches through
			// remark even if nick is 'amy'.
			builder.append(" AND IF(remark!='',remark,nick) LIKE :searchText");
		}
		// Fans contacted most recently come first; subscribe_time orders fans that share the same
		// last_communication_time.
		builder.append(" ORDER BY last_communication_time DESC, subscribe_time DESC");
		if (pageDto != null) {
			// Paging is optional; with a null pageDto every matching fan of the app is returned.
			builder.append(" LIMIT :start,:size");
		}
		NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
		Map<String, Object> params = new HashMap<>();
		params.put("authorizerAppId", authorizerAppId);
		// Bound even when searchText is blank; the extra parameter does no harm because the SQL
		// only references :searchText when the filter was appended.
		params.put("searchText", "%" + searchText + "%");
		if (pageDto != null) {
			// In MySQL's LIMIT offset,count form, firstNum is bound as the offset and getPageSize
			// as the row count.
			params.put("start", pageDto.firstNum());
			params.put("size", pageDto.getPageSize());
		}

		// Each row builds a new Fans and appends it to list, so the list keeps the query's
		// ordering; the returned 1 is a dummy.
		template.query(builder.toString(), params, new RowMapper<Integer>() {
			Fans fans;

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				fans = new Fans();
				fans.setAuthorizerAppId(rs.getString("authorizer_app_id"));
				fans.setCity(rs.getString("city"));
				fans.setCountry(rs.getString("country"));
				fans.setCreateTime(rs.getTimestamp("create_time"));
				// Reads the column named groug_id exactly as spelled; the name here has to match
				// the table column.
				fans.setGroupId(rs.getInt("groug_id"));
				fans.setHeadImgUrl(rs.getString("head_img_url"));
				fans.setId(rs.getInt("id"));
				fans.setIsDel(rs.getInt("is_del"));
				fans.setLanguage(rs.getString("language"));
				fans.setLastCommunicationTime(rs.getTimestamp("last_communication_time"));
				fans.setNick(rs.getString("nick"));
				fans.setOpenId(rs.getString("open_id"));
				fans.setProvince(rs.getString("province"));
				fans.setRemark(rs.getString("remark"));
				fans.setSex(rs.getInt("sex"));
				fans.setSubscribe(rs.getInt("subscribe"));
				fans.setSubscribeTime(rs.getTimestamp("subscribe_time"));
				fans.setUpdateTime(rs.getTimestamp("update_time"));
				fans.setHeadImgUrlGsx(rs.getString("head_img_url_gsx"));
				list.add(fans);
				return 1;
			}
		});
		return list;
	}

	@Override
	public Integer count(String authorizerAppId) {
		// Counts every fan row of the app, subscribed or not; countSubscribe adds the subscribe=1
		// condition.
		SingleSqlBuilder<Fans> builder = createSqlBuilder();
		builder.eq("authorizerAppId", authorizerAppId);
		builder.count("id");
		return queryForObject(builder, Integer.class);
	}

	@Override
	public Map<String, Integer> checkOpenIdExist(List<String> openIds) {
		final Map<String, Integer> map = new HashMap<>();
		StringBuilder builder = new StringBuilder();
		// Only open ids present in the table get a key, mapped to their row id; open ids with no
		// row are simply absent. If one open id appears on several rows, the last row read
		// overwrites the earlier ones.
		builder.append("SELECT id,open_id FROM yunying.org_wechat_fans WHERE open_id IN(:openIds)");
		NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
		Map<String, Object> params = new HashMap<>();
		params.put("openIds", openIds);
		template.query(builder.toString(), params, new RowMapper<Integer>() {

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				map.put(rs.getString("open_id"), rs.getInt("id"));
				return 1;
			}
		});
		return map;
	}

	@Override
	public Integer countSubscribe(String authorizerAppId) {
		SingleSqlBuilder<Fans> builder = createSqlBuilder();
		builder.eq("authorizerAppId", authorizerAppId);
		// The subscribe=1 flag counted here is the same one batchUpdateFansToUnSubscribe sets to
		// 0.
		builder.eq("subscribe", 1);
		builder.count("id");
		return queryForObject(builder, Integer.class);
	}

	@Override
	public Map<String, Fans> mapKeyOpenIdValueFans(List<String> openIds) {
		final Map<String, Fans> map = new HashMap<>();
		StringBuilder builder = new StringBuilder();
		// Full rows are mapped with the same column list as search and keyed by open id. A later
		// row with the same open id replaces an earlier one in the map.
		builder.append("SELECT * FROM yunying.org_wechat_fans WHERE open_id IN(:openIds)");
		NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
		Map<String, Object> params = new HashMap<>();
		params.put("openIds", openIds);
		template.query(builder.toString(), params, new RowMapper<Integer>() {
			Fans fans;

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				fans = new Fans();
				fans.setAuthorizerAppId(rs.getString("authorizer_app_id"));
				fans.setCity(rs.getString("city"));
				fans.setCountry(rs.getString("country"));
				fans.setCreateTime(rs.getTimestamp("create_time"));
				fans.setGroupId(rs.getInt("groug_id"));
				fans.setHeadImgUrl(rs.getString("head_img_url"));
				fans.setId(rs.getInt("id"));
				fans.setIsDel(rs.getInt("is_del"));
				fans.setLanguage(rs.getString("language"));
				fans.setLastCommunicationTime(rs.getTimestamp("last_communication_time"));
				fans.setNick(rs.getString("nick"));
				fans.setOpenId(rs.getString("open_id"));
				fans.setProvince(rs.getString("province"));
				fans.setRemark(rs.getString("remark"));
				fans.setSex(rs.getInt("sex"));
				fans.setSubscribe(rs.getInt("subscribe"));
				fans.setSubscribeTime(rs.getTimestamp("subscribe_time"));
				fans.setUpdateTime(rs.getTimestamp("update_time"));
				fans.setHeadImgUrlGsx(rs.getString("head_img_url_gsx"));
				map.put(fans.getOpenId(), fans);
				return 1;
			}
		});
		return map;
	}

	@Override
	public Map<String, Integer> fansTotaByAppIds(List<String> appIds, Date startDate, Date endDate) {
		Map<String, Object> param = new HashMap<>();
		param.put("appIds", appIds);
		// Grouped count per app; an app id with no matching fans is missing from the result map
		// rather than mapped to 0.
		String sql = "select authorizer_app_id, count(id) count from yunying.org_wechat_fans where authorizer_app_id in (:appIds)";
		// The create_time range is added only when both dates pass notNullAndEmpty; with just one
		// date given, no date filter applies. BETWEEN includes both endpoints.
		if (GenericsUtils.notNullAndEmpty(startDate) && GenericsUtils.notNullAndEmpty(endDate)) {
			sql += " and create_time between :startDate and :endDate";
			param.put("startDate", startDate);
			param.put("endDate", endDate);
		}
		sql += " group by authorizer_app_id";
		// The ResultSetExtractor walks the whole result set once and builds the map itself, so the
		// map is the query's return value.
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {

			@Override
			public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<String, Integer> map = new HashMap<>();
				while (rs.next()) {
					String appId = rs.getString("authorizer_app_id");
					Integer count = rs.getInt("count");
					map.put(appId, count);
				}
				return map;
			}
		});
	}

	@Override
	public Map<String, Integer> getOrgWechatAuthorizerOfStudentTotal(List<String> appIds,Integer subscribe,Date startDate,Date endDate) {
		Map<String, Object> param = new HashMap<>();
		param.put("appIds", appIds);
		param.put("subscribe", subscribe);
		// Same per-app count as fansTotaByAppIds, but limited to one subscribe value. When both
		// dates are given, it filters on subscribe_time instead of create_time.
		String sql = "select authorizer_app_id, count(id) count from yunying.org_wechat_fans where authorizer_app_id in (:appIds) and subscribe = :subscribe ";
		if (GenericsUtils.notNullAndEmpty(startDate) && GenericsUtils.notNullAndEmpty(endDate)) {
			sql += " and subscribe_time between :startDate and :endDate";
			param.put("startDate", startDate);
			param.put("endDate", endDate);
		}
		sql += " group by authorizer_app_id";
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {

			@Override
			public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<String, Integer> map = new HashMap<>();
				while (rs.next()) {
					String appId = rs.getString("authorizer_app_id");
					Integer count = rs.getInt("count");
					map.put(appId, count);
				}
				return map;
			}
		});
	}

	@Override
	public List<Fans> listFansWhichGxsImgIsNull(String appId, PageDto page) {
		final List<Fans> list = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		// Equality with '' selects only empty strings; rows whose head_img_url_gsx is SQL NULL do
		// not satisfy this condition.
		builder.append("SELECT * FROM yunying.org_wechat_fans WHERE head_img_url_gsx='' ");
		NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
		Map<String, Object> params = new HashMap<>();
		// A blank appId drops the app filter, so fans of every app are scanned.
		if (StringUtils.isNotBlank(appId)) {
			builder.append(" AND authorizer_app_id=:authorizerAppId");
			params.put("authorizerAppId", appId);
		}
		if (page != null) {
			builder.append(" limit :start,:size");
			// The offset comes from a 1-based page number: pageNum 1 gives offset 0, and pageNum 3
			// with pageSize 20 gives offset 40 and size 20.
			params.put("start", (page.getPageNum() - 1) * page.getPageSize());
			params.put("size", page.getPageSize());
		}

		template.query(builder.toString(), params, new RowMapper<Integer>() {
			Fans fans;

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				fans = new Fans();
				// Only id, app id and the two image URLs are mapped; every other Fans field keeps
				// its default value.
				fans.setId(rs.getInt("id"));
				fans.setAuthorizerAppId(rs.getString("authorizer_app_id"));
				fans.setHeadImgUrl(rs.getString("head_img_url"));
				fans.setHeadImgUrlGsx(rs.getString("head_img_url_gsx"));
				list.add(fans);
				return 1;
			}
		});
		return list;
	}	
	
	@Override
	public List<Fans> listFansWhichGxsImgIsNull(String appId, PageDto page, Long minId, Long maxId) {
		final List<Fans> list = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM yunying.org_wechat_fans WHERE head_img_url_gsx='' ");
		NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
		Map<String, Object> params = new HashMap<>();
		if (StringUtils.isNotBlank(appId)) {
			builder.append(" AND authorizer_app_id=:authorizerAppId");
			params.put("authorizerAppId", appId);
		}
		// Both id bounds are exclusive: minId 100 and maxId 200 select ids 101 through 199. Either
		// bound may be null to leave that side open.
		if (minId != null) {
			builder.append(" AND id>:minId");
			params.put("minId", minId);
		}
		if (maxId != null) {
			builder.append(" AND id<:maxId");
			params.put("maxId", maxId);
		}
		if (page != null) {
			builder.append(" limit :start,:size");
			// Paging applies within the id window, with the same 1-based offset arithmetic as the
			// other overload.
			params.put("start", (page.getPageNum() - 1) * page.getPageSize());
			params.put("size", page.getPageSize());
		}

		template.query(builder.toString(), params, new RowMapper<Integer>() {
			Fans fans;

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				fans = new Fans();
				fans.setId(rs.getInt("id"));
				fans.setAuthorizerAppId(rs.getString("authorizer_app_id"));
				fans.setHeadImgUrl(rs.getString("head_img_url"));
				fans.setHeadImgUrlGsx(rs.getString("head_img_url_gsx"));
				list.add(fans);
				return 1;
			}
		});
		return list;
	}	
	
	@Override
	public Integer batchUpdateFansToUnSubscribe(String authorizerAppId, Collection<String> subscribeList,
			Date listGetTime) {
		// A null or empty list returns 0 and no SQL runs, so the NOT IN clause is never built from
		// an empty collection.
		if(CollectionUtils.isEmpty(subscribeList)){
			return 0;
		}
		// Sets subscribe to 0 for this app's fans created strictly before listGetTime whose open
		// id is missing from subscribeList. Fans created at or after listGetTime are left alone
		// even if absent. For example, with list [a, b] and older fans a, b and c, only c changes.
		String sql="UPDATE yunying.org_wechat_fans SET subscribe=0 WHERE authorizer_app_id=:authorizerAppId AND create_time<:listGetTime AND open_id NOT IN (:subscribeList)";
		Map<String,Object> params=new HashMap<>();
		params.put("authorizerAppId", authorizerAppId);
		params.put("listGetTime", listGetTime);
		params.put("subscribeList", subscribeList);
		NamedParameterJdbcTemplate template=getNamedJdbcTemplate();
		// Returns the update's affected row count, boxed to Integer.
		return template.update(sql, params);
	}

	@Override
	public List<String> listOpenIds(String authorizerAppId) {
		NamedParameterJdbcTemplate template=getNamedJdbcTemplate();
		// Returns every open id stored for the app, with no paging and no is_del condition.
		String sql="SELECT open_id FROM yunying.org_wechat_fans WHERE authorizer_app_id=:authorizerAppId";
		Map<String,Object> params=new HashMap<>();
		params.put("authorizerAppId", authorizerAppId);
		return template.query(sql,params,new RowMapper<String>() {

			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString("open_id");
			}
		});
	}
	
}
