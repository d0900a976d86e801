/*
 * Reads and writes consult message rows in yunying.tx_message_record through Spring's
 * named-parameter JDBC template and the inherited single-table SQL builder. Most hand-written
 * queries build a parameter map and add optional filters to the SQL string only when their inputs
 * pass a check. Rows become ConsultMessage objects through extractMessage, ConsultMessageDto
 * objects through getConsultMessageDto, or per-org count maps through MsgExtractor. Builder-based
 * methods refer to the same table by ConsultMessage property names. Sender and receiver role
 * filters come from MsgUserRole sets, so which rows match depends on those sets.
 */
package com.ixtavan.tianxiao.dal.push.dao.impl;

import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.dto.ConsultMessageDto;
import com.ixtavan.tianxiao.dal.push.dto.MsgRecordDto;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.po.UserIdentify;
import com.ixtavan.tianxiao.dal.push.utils.DbParamBuilder;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * The constructor passes ConsultMessage.class to the superclass, and the inherited save, update,
 * createSqlBuilder and queryList work with that mapped type.
 */
@Repository
public class MessageDaoImpl extends JdbcTemplateDaoSupport<ConsultMessage> implements MessageDao {
	private static final Logger log = LoggerFactory.getLogger(MessageDaoImpl.class);
	private static final Logger logger = LoggerFactory.getLogger(MessageDaoImpl.class);

	public MessageDaoImpl() {
		super(ConsultMessage.class);
	}

	@Override
	public void batchInsertMessage(List<ConsultMessage> messages) {
	}

	@Override
	public List<ConsultMessage> selectNewOrgRecordList(final long orgNumber, final Integer cascadeId, final long msgId, final int limit) {
		// Rows the account received and rows it sent are joined with UNION ALL, and the trailing
		// order and limit apply to the joined set. The result is the newest messages above msgId
		// on either side, capped at limit.
		StringBuilder sql = new StringBuilder();
		sql.append("select * from yunying.tx_message_record where receiver_id = :cascadeId ");
		sql.append("AND id > :msgId and receiver_role in (:roles)");
		sql.append("union ALL ");
		sql.append("select * from yunying.tx_message_record where sender_id = :cascadeId AND id > :msgId and sender_role in (:roles)");
		sql.append("order by id desc limit :limit");
		Map<String, Object> param = DbParamBuilder.getInstance().add("msgId", msgId).add("limit", limit).build();

		// A positive cascadeId selects the cascade account with cascade roles. Null, zero or a
		// negative value falls back to orgNumber with org-head roles, so cascadeId 0 and orgNumber
		// 88 binds cascadeId=88.
		if (cascadeId != null && cascadeId > 0) {
			param.put("cascadeId", cascadeId);
			param.put("roles", MsgUserRole.getRoles(MsgUserRole.getCascadeUsers()));
		} else {
			param.put("cascadeId", orgNumber);
			param.put("roles", MsgUserRole.getRoles(MsgUserRole.getOrgHeadUsers()));
		}
		
		logger.info("[Param] Get consult user param=" + param);
		// The extractor fills this outer list, and the method returns it rather than the query's
		// return value. Both are the same list.
		final List<ConsultMessage> result = new ArrayList<>();
		getNamedJdbcTemplate().query(sql.toString(), param, new ResultSetExtractor<List<ConsultMessage>>() {
			@Override
			public List<ConsultMessage> extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					ConsultMessage message = extractMessage(rs);
					if (message != null) {
						result.add(message);
					}
				}
				return result;
			}
		});
		return result;
	}

	@Override
	public List<ConsultMessage> selectDialogMsgByUserId(UserIdentify user1, UserIdentify user2, long msgId, int limit) {
		return null;
	}

	/**
	 * Copies the columns of one row into a new ConsultMessage. The object is created before any
	 * column is read. If a read throws SQLException, the error is logged and the partly filled
	 * message is returned, with later columns left at their defaults. The int and long getters
	 * turn SQL NULL into 0.
	 */
	private ConsultMessage extractMessage(ResultSet rs) {
		ConsultMessage message = null;
		try {
			message = new ConsultMessage();
			message.setId(rs.getLong("id"));
			message.setMsgType(rs.getInt("msg_type"));
			message.setConsultType(rs.getInt("consult_type"));
			message.setContent(rs.getString("content"));
			message.setUrl(rs.getString("url"));
			
			message.setHeight(rs.getInt("height"));
			message.setWidth(rs.getInt("width"));
			message.setLength(rs.getInt("length"));

			message.setSenderId(rs.getLong("sender_id"));
			message.setSenderNumber(rs.getLong("sender_number"));
			message.setSenderRole(rs.getInt("sender_role"));
			message.setReceiverId(rs.getLong("receiver_id"));
			message.setReceiverRole(rs.getInt("receiver_role"));
			message.setCreateTime(rs.getTimestamp("create_time"));
			message.setCallId(rs.getLong("call_id"));
		} catch (SQLException e) {
			logger.error("[ConsultMessage] Query Exception", e);
		}
		return message;
	}

	@Override
	public void insertMessage(ConsultMessage message) {
		// Sets createTime to now before saving, which replaces any value the caller set.
		message.setCreateTime(new Date());
		save(message, false);
	}

	@Override
	public List<ConsultMessage> getConsultMessageListByMinId(Long minId, Date lastDate, int maxSize,
			String... queryProps) {
		// A zero or negative maxSize throws IllegalArgumentException before any SQL is built.
		Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");
		SingleSqlBuilder<ConsultMessage> builder = createSqlBuilder(queryProps);
		// Grouping by sender, receiver and consult type with max(id) aliased as id gives one row
		// per pair and type. For example, messages 10, 12 and 15 from one student to one org with
		// the same type collapse into a single row with id 15.
		builder.select("consultType", "orgId", "createTime", "senderRole", "receiverRole", "id");
		builder.max("id", "id");
		builder.groupByNames("senderId", "receiverId", "consultType");
		// A non-null, non-zero minId is used as the bound. Otherwise lastDate is required, and
		// when both are missing the method throws IllegalArgumentException.
		if (minId == null || minId == 0L) {
			if (lastDate == null) {
				throw new IllegalArgumentException("must have minId or lastDate");
			} else {
				builder.gt("createTime", lastDate);
			}
		} else {
			builder.gt("id", minId);
		}
		Set<MsgUserRole> stuSet = MsgUserRole.getStuUsers();
		List<Integer> stuRoles = MsgUserRole.getRoles(stuSet);

		Set<MsgUserRole> orgSet = MsgUserRole.getOrgUsers();
		List<Integer> orgRoles = MsgUserRole.getRoles(orgSet);

		// Only student-side senders writing to org-side receivers are kept.
		builder.in("senderRole", stuRoles);
		builder.in("receiverRole", orgRoles);

		// Rows are sorted by createTime ascending and then capped at maxSize.
		builder.asc("createTime");
		builder.setMaxSize(maxSize);
		return queryList(builder);
	}

	/**
	 * Returns every message received by userId, whatever its role or consult type, with no
	 * ordering or limit.
	 */
	public List<ConsultMessage> selectMessageListByUserId(long userId) {
		String sql = "select * from yunying.tx_message_record where receiver_id = :userId";
		Map<String, Object> param = DbParamBuilder.getInstance().add("userId", userId).build();
		final List<ConsultMessage> result = new ArrayList<>();
		getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<ConsultMessage>>() {
			@Override
			public List<ConsultMessage> extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					ConsultMessage message = extractMessage(rs);
					if (message != null) {
						result.add(message);
					}
				}
				return result;
			}
		});
		return result;
	}

	@Override
	public Map<String, Long> getOrgLeaveBill(Long orgNumber, Date startTime, Date endTime) {
		// Counts rows per calendar day with receiver_role 6, consult_type 3 and this receiver,
		// inside an inclusive time range. The key is the date text as the database renders it.
		// Days with no rows are absent.
		String sql = "SELECT date(create_time) as t1,count(1) as t2 FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=3 "
				+ " and create_time>=:startTime and create_time<=:endTime group by date(create_time)";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);
		// LinkedHashMap keeps the days in the order the database returns them.
		final Map<String, Long> result = new LinkedHashMap<String, Long>();
		getNamedJdbcTemplate().query(sql, paramMap, new ResultSetExtractor<Map<String, Long>>() {
			@Override
			public Map<String, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					result.put(rs.getString("t1"), rs.getLong("t2"));
				}
				return result;
			}
		});
		return result;
	}

	@Override
	public int getOrgLeaveBillCount(Long orgNumber) {
		// Uses the same filter as getOrgLeaveBill without a time range, returned as one total.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=3";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
	}

	@Override
	public Map<String, Long> getOrgCall(Long orgNumber, Date startTime, Date endTime) {
		// Builds the same per-day count as getOrgLeaveBill, but for consult_type 1.
		String sql = "SELECT date(create_time) as t1,count(1) as t2 FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=1 "
				+ " and create_time>=:startTime and create_time<=:endTime group by date(create_time)";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);
		final Map<String, Long> result = new LinkedHashMap<String, Long>();
		getNamedJdbcTemplate().query(sql, paramMap, new ResultSetExtractor<Map<String, Long>>() {
			@Override
			public Map<String, Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					result.put(rs.getString("t1"), rs.getLong("t2"));
				}
				return result;
			}

		});
		return result;
	}

	@Override
	public int getOrgCallCount(Long orgNumber) {
		// Uses the same filter as getOrgCall without a time range.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=1";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
	}

	@Override
	public int getPeroidOrgLeaveBill(Long orgNumber, Date startTime, Date endTime) {
		// Applies the same filter and range as getOrgLeaveBill, so the result equals the sum of
		// that method's per-day values for the same arguments.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=3 and create_time>=:startTime and create_time<=:endTime ";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);
		return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
	}

	@Override
	public int getPeroidOrgCall(Long orgNumber, Date startTime, Date endTime) {
		// Equals the sum of getOrgCall's per-day values for the same arguments.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=1 and create_time>=:startTime and create_time<=:endTime ";
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.put("receiver_id", orgNumber);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);
		return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
	}

	@Override
	public void refreshConsultMessage(Long orgNumber, Long id) {
		// Sets receiver_id to -1 on messages newer than id where orgNumber is the receiver. A
		// message with id equal to or below id is left unchanged.
		StringBuilder sb = new StringBuilder("update yunying.tx_message_record set receiver_id = -1 where id > :id and "
				+ " receiver_id = :orgNumber");
		Map param = Maps.newHashMap();
		param.put("orgNumber", orgNumber);
		param.put("id", id);
		getNamedJdbcTemplate().update(sb.toString(), param);

		// The second update sets sender_id to -1 where orgNumber is the sender. Neither statement
		// filters on the column the other one changes, so running them in either order matches the
		// same rows.
		StringBuilder sb1 = new StringBuilder("update yunying.tx_message_record set sender_id = -1 where id > :id and "
				+ " sender_id = :orgNumber");
		Map param1 = Maps.newHashMap();
		param1.put("orgNumber", orgNumber);
		param1.put("id", id);
		getNamedJdbcTemplate().update(sb1.toString(), param1);
	}

	@Override
	public Integer getOrgClueTotal(Long orgNumber) {
		// Counts every row for this receiver with receiver_role 6, across all consult types.
		String sql = "select count(*) from yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id";
		Map<String, Long> param = new HashMap<>();
		param.put("receiver_id", orgNumber);
		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

	@Override
	public Integer getPeriodOrgClue(Long orgNumber, String startTime, String endTime) {
		// startTime and endTime are bound as strings, and the database compares them with
		// create_time. Both ends are inclusive.
		String sql = "select count(*) from yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id and create_time>=:startTime and create_time<=:endTime";
		Map<String, Object> param = new HashMap<>();
		param.put("receiver_id", orgNumber);
		param.put("startTime", startTime);
		param.put("endTime", endTime);
		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

	@Override
	public Integer getOrgWechatClue(Long orgNumber) {
		// Same receiver filter as getOrgClueTotal, limited to consult_type 2.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id  and consult_type=2";
		Map<String, Long> param = new HashMap<>();
		param.put("receiver_id", orgNumber);
		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

	@Override
	public Integer getPeriodOrgWechatClue(Long orgNumber, String startTime, String endTime) {
		// Adds an inclusive string time range to the getOrgWechatClue filter.
		String sql = "SELECT count(1) FROM yunying.tx_message_record where receiver_role=6 and receiver_id=:receiver_id"
				+ "  and consult_type=2 and create_time>=:startTime and create_time<=:endTime ";
		Map<String, Object> param = new HashMap<>();
		param.put("receiver_id", orgNumber);
		param.put("startTime", startTime);
		param.put("endTime", endTime);
		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

	@Override
	public List<Long> getExistOrgNumbers() {
		// GROUP BY returns each receiver id once. getLong would read a NULL receiver_id as 0.
		String sql = "select receiver_id from yunying.tx_message_record where receiver_role=6 group by receiver_id";
		return getNamedJdbcTemplate().query(sql, new ResultSetExtractor<List<Long>>(){
			@Override
			public List<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<Long> orgNumbers = new ArrayList<>();
				while(rs.next()){
					Long orgNumber = rs.getLong("receiver_id");
					orgNumbers.add(orgNumber);
				}
				return orgNumbers;
			}
		});
	}

	@Override
	public Map<Long, Integer> getConsultCountByType(Date startDate, Date endDate, int consultType, List<Integer> TianxiaoOrgNumbers) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgNumbers", TianxiaoOrgNumbers);
		// Counts messages per receiver for one consult type, with no role filter. receiver_id is
		// aliased org_id and the count column is named count so MsgExtractor can read them.
		// Receivers with no rows are absent from the map.
		String sql = "SELECT receiver_id as org_id, count(id) count FROM yunying.tx_message_record where receiver_id in (:orgNumbers) and consult_type= :consultType ";
		param.put("consultType", consultType);
		// The range is added only when both dates are non-null. If either is missing, all time is
		// counted.
		if(startDate != null && endDate != null){
			sql += " and create_time>=:startTime and create_time<=:endTime";
			param.put("startTime", startDate);
			param.put("endTime", endDate);
		}
		sql += " group by receiver_id";
		return getNamedJdbcTemplate().query(sql, param, new MsgExtractor());
	}

	@Override
	public Map<Long, Integer> getConsultTotal(Date startDate, Date endDate, List<Integer> TianxiaoOrgNumbers) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgNumbers", TianxiaoOrgNumbers);
		// Unlike getConsultCountByType, counts every consult type but only rows with receiver_role
		// 6.
		String sql = "SELECT receiver_id as org_id, count(id) count FROM yunying.tx_message_record where receiver_role=6 and receiver_id in (:orgNumbers) ";
		if(startDate != null && endDate != null){
			sql += " and create_time>=:startTime and create_time<=:endTime ";
			param.put("startTime", startDate);
			param.put("endTime", endDate);
		}
		sql += "group by receiver_id";
		return getNamedJdbcTemplate().query(sql, param, new MsgExtractor());
	}

	@Override
	public Map<String, Integer> getConsultTotalMapByDate(Date startDate, Date endDate, List<Long> orgIds) {
		Map<String, Object> param = new HashMap<>();
		// Filters on org_id rather than receiver_id, keeping student-side senders writing to
		// org-side receivers. The time range is always part of the SQL.
		List<Integer> orgRoles = MsgUserRole.getRoles(MsgUserRole.getOrgUsers());
		param.put("orgRoles", orgRoles);
		List<Integer> stuRoles = MsgUserRole.getRoles(MsgUserRole.getStuUsers());
		param.put("stuRoles", stuRoles);
		param.put("orgIds", orgIds);
		 String sql = 
		        "SELECT count(id) count, DATE_FORMAT(create_time,'%y-%m-%d') 'createTime' FROM yunying.tx_message_record where receiver_role in (:orgRoles) and sender_role in (:stuRoles) and org_id in (:orgIds) ";
		sql += " and create_time>=:startTime and create_time<=:endTime ";
		param.put("startTime", startDate);
		param.put("endTime", endDate);
		// Grouping is by year, month and day, one bucket a day. The key is formatted as two-digit
		// year-month-day, such as "yy-mm-dd".
		sql += "group by YEAR(create_time),MONTH(create_time),DAY(create_time)";
		
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {
			@Override
			public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
				// A HashMap holds the result, so the keys are not in date order.
				Map<String, Integer> map=new HashMap<>();
				while(rs.next()){
					String date = rs.getString("createTime");
					Integer count = rs.getInt("count");
					log.info("createTime==========="+rs.getString("createTime")+"count=========="+count);
					map.put(date, count);
				}
				
				return map;
			}
		});
	}

	@Override
	public List<ConsultMessageDto> getMsgDtoByOrgNumberOrCacadeId(Integer number, List<Integer> orgOrCascadeRoles, List<Integer> consultRoles) {
		Map<String, Object> param = new HashMap<>();
		param.put("numberOrCascadeId", number);
		param.put("orgRoles", orgOrCascadeRoles);
		param.put("consultRoles", consultRoles);
		// Each half of the union turns a message into the same shape: consult_id is always the
		// other party and number_or_cascade_id is the given number. Grouping B by consult_id
		// leaves one row per other party. The outer order sorts those rows by create_time
		// descending, and at most four are returned.
		String sql = "select * from ("
				+ "select * from ((select sender_id as consult_id, sender_role as consult_role, consult_type, content, msg_type,  receiver_id as number_or_cascade_id, create_time from yunying.tx_message_record where receiver_id = :numberOrCascadeId and receiver_role in (:orgRoles) and sender_role in (:consultRoles))"
				+ " union ALL"
				+ " (select receiver_id as consult_id, receiver_role as consult_role, consult_type, content, msg_type, sender_id as number_or_cascade_id, create_time from yunying.tx_message_record where sender_id = :numberOrCascadeId and sender_role in (:orgRoles) and receiver_role in (:consultRoles)))"
				+ " as A order by create_time desc) as B group by B.consult_id order by B.create_time desc limit 4";

		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<ConsultMessageDto>>(){
			@Override
			public List<ConsultMessageDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<ConsultMessageDto> list = new ArrayList<>();
				while(rs.next()){
					ConsultMessageDto consultMessageDto = getConsultMessageDto(rs);
					list.add(consultMessageDto);
				}
				return list;
			}
			
		});
	}

	@Override
	public ConsultMessage getConsultMessageBySenderId(Long senderId, Long orgId) {
		// Loads every matching message newest first and returns the first one. That is the latest
		// message this student-side sender sent within orgId, or null when none match.
		SingleSqlBuilder<ConsultMessage> builder = createSqlBuilder();
		builder.eq("senderId", senderId);
		List<Integer> consultRoles = MsgUserRole.getRoles(MsgUserRole.getStuUsers());
		builder.in("senderRole", consultRoles);
		builder.eq("orgId", orgId);
		builder.desc("createTime");
		List<ConsultMessage> consultMessageList = queryList(builder);
		if(consultMessageList != null && consultMessageList.size() > 0){
			return consultMessageList.get(0);
		}
		return null;
	}

	/**
	 * Reads the aliased union columns. Unlike extractMessage, a column read failure propagates as
	 * SQLException. number_or_cascade_id is read as an int.
	 */
	private ConsultMessageDto getConsultMessageDto(ResultSet rs) throws SQLException {
		ConsultMessageDto consultMessageDto = new ConsultMessageDto();
		consultMessageDto.setConsultId(rs.getLong("consult_id"));
		consultMessageDto.setConsultRole(rs.getInt("consult_role"));
		consultMessageDto.setConsultType(rs.getInt("consult_type"));
		consultMessageDto.setText(rs.getString("content"));
		consultMessageDto.setNumberOrCascadeId(rs.getInt("number_or_cascade_id"));
		consultMessageDto.setCreate_time(rs.getTimestamp("create_time"));
		consultMessageDto.setMsgType(rs.getInt("msg_type"));
		return consultMessageDto;
	}

	@Override
	public Integer getMsgTotal(Integer numberOrCascadeId, List<Integer> orgOrCascadeRoles, List<Integer> consultRoles, Integer typeSource,
			Date startTime, Date endTime) {
		Map<String, Object> param = new HashMap<>();
		param.put("numberOrCascadeId", numberOrCascadeId);
		param.put("orgRoles", orgOrCascadeRoles);
		param.put("consultRoles", consultRoles);
		// Counts distinct other parties in both directions, using the same union as
		// getMsgDtoByOrgNumberOrCacadeId. The clause where 1=1 lets each optional condition start
		// with and.
		String sql = "select count(distinct consult_id) from (" 
				+ "(select sender_id as consult_id, sender_role as consult_role, consult_type, content, msg_type, receiver_id as number_or_cascade_id, create_time from yunying.tx_message_record where receiver_id = :numberOrCascadeId and receiver_role in (:orgRoles) and sender_role in (:consultRoles))"
				+ " union ALL" 
				+ " (select receiver_id as consult_id, receiver_role as consult_role, consult_type, content, msg_type, sender_id as number_or_cascade_id, create_time from yunying.tx_message_record where sender_id = :numberOrCascadeId and sender_role in (:orgRoles) and receiver_role in (:consultRoles))) as A where 1=1 ";
		// The type filter is added only when GenericsUtils.notNullAndEmpty accepts typeSource.
		if(GenericsUtils.notNullAndEmpty(typeSource)){
			sql += "and A.consult_type = :typeSource ";
			param.put("typeSource", typeSource);
		}
		// The range is added when startTime passes the check, and endTime is bound as given.
		// BETWEEN includes both ends.
		if(GenericsUtils.notNullAndEmpty(startTime)){
			sql += " and A.create_time between :startTime and :endTime ";
			param.put("startTime", startTime);
			param.put("endTime", endTime);
		}

		return getNamedJdbcTemplate().queryForObject(sql, param, Integer.class);
	}

	@Override
	public List<ConsultMessageDto> getMsgListByFilter(Integer numberOrCascadeId, List<Integer> orgOrCascadeRoles, List<Integer> consultRoles,
			Integer typeSource, Date startTime, Date endTime, Integer start, Integer limit) {
		Map<String, Object> param = new HashMap<>();
		param.put("numberOrCascadeId", numberOrCascadeId);
		param.put("orgRoles", orgOrCascadeRoles);
		param.put("consultRoles", consultRoles);
		// Uses the same union and optional filters as getMsgTotal, with one row per consult_id
		// sorted by create_time descending. This lets the two methods be used together for a
		// counted, paged list.
		String sql = "select * from ("
				+ "select * from ((select sender_id as consult_id, sender_role as consult_role, consult_type, content, msg_type,  receiver_id as number_or_cascade_id, create_time from yunying.tx_message_record where receiver_id = :numberOrCascadeId and receiver_role in (:orgRoles) and sender_role in (:consultRoles))"
				+ " union ALL"
				+ " (select receiver_id as consult_id, receiver_role as consult_role, consult_type, content, msg_type, sender_id as number_or_cascade_id, create_time from yunying.tx_message_record where sender_id = :numberOrCascadeId and sender_role in (:orgRoles) and receiver_role in (:consultRoles)))" 
				+ "  as A order by create_time desc) as B where 1=1 ";
		if(GenericsUtils.notNullAndEmpty(typeSource)){
			sql += "and B.consult_type = :typeSource ";
			param.put("typeSource", typeSource);
		}
		if(GenericsUtils.notNullAndEmpty(startTime)){
			sql += " and B.create_time between :startTime and :endTime ";
			param.put("startTime", startTime);
			param.put("endTime", endTime);
		}

		sql += " group by B.consult_id order by B.create_time desc";
		
		// Paging is added only when start passes the check, and limit is then bound as given. For
		// example, start 20 and limit 10 return the 21st to 30th other party.
		if(GenericsUtils.notNullAndEmpty(start)){
			sql += " limit :start, :limit";
			param.put("start", start);
			param.put("limit", limit);
		}
		
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<ConsultMessageDto>>(){
			@Override
			public List<ConsultMessageDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<ConsultMessageDto> list = new ArrayList<>();
				while(rs.next()){
					ConsultMessageDto consultMessageDto = getConsultMessageDto(rs);
					list.add(consultMessageDto);
				}
				return list;
			}
			
		});
	}

	@Override
	public List<ConsultMessage> selectDialogMsg(UserIdentify user1, UserIdentify user2, Long lastMsgId, Integer limit, boolean gtLastMsgId) {
		Map<String, Object> param = new HashMap<>();
		param.put("user1Id", user1.getUserId());
		param.put("user1Type", user1.getAllRoleIds());
		param.put("user2Id", user2.getUserId());
		param.put("user2Type", user2.getAllRoleIds());
		param.put("lastMsgId", lastMsgId);
		param.put("limit", limit);
		// Matches messages in either direction between the two users. Each side's role must be one
		// of that user's role ids.
		String sql = "select * from yunying.tx_message_record where ((receiver_id = :user1Id and receiver_role in (:user1Type) and sender_id = :user2Id and sender_role in (:user2Type)) or (receiver_id = :user2Id and receiver_role in (:user2Type) and sender_id = :user1Id and sender_role in (:user1Type)))";
		// lastMsgId bounds the id only when it is non-null. gtLastMsgId chooses the side of that
		// bound and also the ordering below.
		if(lastMsgId != null){
			if(gtLastMsgId){
				sql += " and id > :lastMsgId ";
			}else{
				sql += " and id < :lastMsgId ";
			}
		}
		// True reads newer messages oldest first, and false reads older ones newest first. For
		// example, lastMsgId 100, limit 20 and false return up to 20 messages with ids 99
		// downward.
		if(gtLastMsgId){
			sql += " order by id asc ";
		}else{
			sql += " order by id desc ";
		}
		// A null limit leaves the result unbounded. The null parameter stays in the map but no SQL
		// refers to it.
		if(limit != null){
			sql += " limit :limit";
		}
		return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<ConsultMessage>>(){

			@Override
			public List<ConsultMessage> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<ConsultMessage> list = new ArrayList<>();
				while(rs.next()){
					ConsultMessage consultMessage = extractMessage(rs);
					list.add(consultMessage);
				}
				return list;
			}
		});
	}

	@Override
	public List<ConsultMessage> selectMsgByPageDto(PageDto dto, int maxId, int minId) {
		// Pages through rows with ids strictly between minId and maxId. No ORDER BY is given, so
		// which rows land on a page is left to the database.
		String sql="select * from yunying.tx_message_record where id<:maxId and id > :minId limit :start,:limit";
		Map<String,Object> map=new HashMap<>();
		map.put("maxId", maxId);
		map.put("minId", minId);
		// start is (pageNum - 1) * pageSize, so pageNum 3 with pageSize 20 skips 40 rows and
		// returns up to 20.
		map.put("start", (dto.getPageNum()-1)*dto.getPageSize());
		map.put("limit", dto.getPageSize());
		return getNamedJdbcTemplate().query(sql, map,new RowMapper<ConsultMessage>() {
			@Override
			public ConsultMessage mapRow(ResultSet rs, int rowNum) throws SQLException {
				return extractMessage(rs);
			}
		});
	}

	@Override
	public void update(ConsultMessage message) {
		// Logs the content, then delegates to the inherited two-argument update.
		log.info("[Message] ####="+message.getContent());
		update(message, false);
	}
	
	@Override
	public List<MsgRecordDto> getMsgRecordDtoListByOrgIds(List<Integer> TianxiaoOrgNumbers) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgNumbers", TianxiaoOrgNumbers);
		// The same two-direction union as getMsgTotal, but over a list of org numbers with roles
		// fixed at 6 and 2, and with no grouping, ordering or limit.
		String sql = "select * from (" 
				+ "(select sender_id as consult_id, sender_role as consult_role, consult_type, msg_type, content, receiver_id as orgNumber, create_time from yunying.tx_message_record where receiver_id in (:orgNumbers) and receiver_role = 6 and sender_role =2 )"
				+ " union ALL"
				+ " (select receiver_id as consult_id, receiver_role as consult_role, consult_type, msg_type , content, sender_id as orgNumber, create_time from yunying.tx_message_record where sender_id in (:orgNumbers) and sender_role = 6 and receiver_role =2)) as A";
		
		return  getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<MsgRecordDto>>(){

			@Override
			public List<MsgRecordDto> extractData(ResultSet rs) throws SQLException, DataAccessException {
				List<MsgRecordDto> list = new ArrayList<>();
				while(rs.next()){
					Long consultId = rs.getLong("consult_id");
					Integer consultRole = rs.getInt("consult_role");
					Integer consultType = rs.getInt("consult_type");
					Integer msgType = rs.getInt("msg_type");
					String content = rs.getString("content");
					// orgNumber is read as an int, although the column comes from sender_id or
					// receiver_id.
					Integer orgNumber = rs.getInt("orgNumber");
					Date createTime = rs.getTimestamp("create_time");
					MsgRecordDto msgRecordDto = new MsgRecordDto();
					msgRecordDto.setConsultId(consultId);
					msgRecordDto.setConsultRole(consultRole);
					msgRecordDto.setConsultType(consultType);
					msgRecordDto.setMsgType(msgType);
					msgRecordDto.setContent(content);
					msgRecordDto.setOrgNumber(orgNumber);
					msgRecordDto.setCreateTime(createTime);
					list.add(msgRecordDto);
				}
				return list;
			}
			
		});
		
		
	}

	

	@Override
	public Map<Long, Integer> getConsultTotalByOrgIds(Date startTime, Date endTime, List<Long> orgIds) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgIds", orgIds);
		param.put("wechatType", MessageSource.WECHAT.getValue());
		List<Integer> orgRoles = MsgUserRole.getRoles(MsgUserRole.getOrgUsers());
		param.put("orgRoles", orgRoles);
		List<Integer> stuRoles = MsgUserRole.getRoles(MsgUserRole.getStuUsers());
		param.put("stuRoles", stuRoles);
		// Counts messages per org_id from student-side senders to org-side receivers, leaving out
		// the WECHAT consult type.
		String sql = "SELECT org_id, count(id) count FROM yunying.tx_message_record where receiver_role in (:orgRoles) and org_id in (:orgIds) and consult_type != :wechatType  and sender_role in (:stuRoles) ";
		// The range is added when startTime is non-null, and endTime is bound as given.
		if(startTime != null){
			sql += " and create_time>=:startTime and create_time<=:endTime ";
			param.put("startTime", startTime);
			param.put("endTime", endTime);
		}
		sql += "group by org_id";
		
		return getNamedJdbcTemplate().query(sql, param, new MsgExtractor());
	}
	
	/** Maps the org_id column of each row to its count column. */
	private class MsgExtractor implements ResultSetExtractor<Map<Long, Integer>>{
		
		/**
		 * A later row with the same org_id would replace the earlier one. Every caller groups by
		 * that column, so each id appears once.
		 */
		@Override
		public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
			Map<Long, Integer> map = new HashMap<>();
			while(rs.next()){
				Long orgId = rs.getLong("org_id");
				Integer count = rs.getInt("count");
				map.put(orgId, count);
			}
			return map;
		}
	}

	@Override
	public Map<Long, Integer> getConsultCountByTypeAndOrgIds(Date startTime, Date endTime, int consultType, List<Long> orgIds) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgIds", orgIds);
		param.put("consultType", consultType);
		List<Integer> orgRoles = MsgUserRole.getRoles(MsgUserRole.getOrgUsers());
		param.put("orgRoles", orgRoles);
		List<Integer> stuRoles = MsgUserRole.getRoles(MsgUserRole.getStuUsers());
		param.put("stuRoles", stuRoles);
		String sql = "SELECT org_id, ";
		// For WECHAT the count is of distinct senders, so one student who writes three times
		// counts once. Other types count each message, which gives 3 for the same case.
		if(consultType == MessageSource.WECHAT.getValue()){
			sql += " count(distinct sender_id) ";
		}else{
			sql += "count(id) ";
		}
		// The alias count follows either expression, so MsgExtractor finds the column under the
		// same name.
		sql += " count FROM yunying.tx_message_record where org_id in (:orgIds) and consult_type= :consultType and sender_role in (:stuRoles) and receiver_role in (:orgRoles) ";
		if(startTime != null){
			sql += " and create_time>=:startTime and create_time<=:endTime ";
			param.put("startTime", startTime);
			param.put("endTime", endTime);
		}
		sql += " group by org_id";
		return getNamedJdbcTemplate().query(sql, param, new MsgExtractor());
	}
	

	/**
	 * Messages sent by student-side roles to org-side roles, id > minId when minId is set (non-zero),
	 * else createTime > lastDate; oldest first, at most maxSize.
	 */
	@Override
	public List<ConsultMessage> getOrgStudentMessageListByMinId(Long minId, Date lastDate, int maxSize) {
		Preconditions.checkArgument(maxSize > 0, "maxSize is illegal");
		SingleSqlBuilder<ConsultMessage> builder = createSqlBuilder();
		// A minId of 0 counts as unset, just as null does.
		if (minId == null || minId == 0L) {
			if (lastDate == null) {
				throw new IllegalArgumentException("must have minId or lastDate");
			}
			builder.gt("createTime", lastDate);
		} else {
			builder.gt("id", minId);
		}
		builder.in("senderRole", MsgUserRole.getRoles(MsgUserRole.getStuUsers()));
		builder.in("receiverRole", MsgUserRole.getRoles(MsgUserRole.getOrgUsers()));
		// Because the rows are in ascending id order, the last element's id can be passed as the
		// next minId to continue after this batch.
		builder.asc("id");
		builder.setMaxSize(maxSize);
		return queryList(builder);
	}
}
