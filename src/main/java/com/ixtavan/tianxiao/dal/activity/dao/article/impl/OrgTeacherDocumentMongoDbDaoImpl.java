/*
 * Builds MongoDB filter documents for the orgTeacherDocuments collection and runs them through the
 * injected MongoDBOperator. listByQuery joins an anchored id prefix, the org, the current
 * dataMonth, use status and an optional name or mobile search into one $and filter. It sorts by
 * the field and direction that getSolrRule picks. queryOrgTeachersWithIds filters by org and a set
 * of teacher ids on one of two id fields. Small public helpers produce the equality, $in, regex,
 * $and and $or pieces that both queries nest.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import com.ixtavan.tianxiao.dal.activity.dao.article.OrgTeacherDocumentMongoDbDao;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgTeacherDocumentMongoDbDaoImpl implements OrgTeacherDocumentMongoDbDao {
	private static final Logger log = LoggerFactory.getLogger(OrgTeacherDocumentMongoDbDaoImpl.class);

	/**
	 * With required set to false, the field stays null when no MongoDBOperator bean exists, and
	 * both queries need it to be present.
	 */
	@Autowired(required = false)
	private MongoDBOperator mongoDBOperator;

	@Override
	public List<Map<String, Object>> listByQuery(Integer orgId, Integer useStatus, Integer countType,
			Integer orderType, String searchKey, PageDto pageDto) {
		// A missing page falls back to the first 100 results.
		if (pageDto == null) {
			pageDto = new PageDto();
			pageDto.setPageNum(1);
			pageDto.setPageSize(100);
		}
		log.info("solr with params -- orgID:{}", orgId);
		final String currentDate = DateUtil.getCurrentYM();
		// The pattern "^t_" is anchored. It matches only ids that start with "t_".
		final BasicDBObject createRegex = createRegex("id", "^t_");
		final BasicDBObject createEqulas = createEqulas("orgId", orgId);
		// dataMonth must equal the string DateUtil returns at call time, so the same call gives
		// different results once the month changes.
		final BasicDBObject createEqulas2 = createEqulas("dataMonth", currentDate);
		BasicDBObject createEqulas3 = null;
		if (useStatus != null) {
			createEqulas3 = createEqulas("useStatus", useStatus);
		} else {
			// Without a status filter, only documents with useStatus 0 or 1 are included, and any
			// other status is left out.
			Collection<Integer> useStatuses = Arrays.asList(new Integer[] { 0, 1 });
			createEqulas3 = createIn("useStatus", useStatuses);
		}

		BasicDBObject createManyRegex = null;
		if (GenericsUtils.notNullAndEmpty(searchKey)) {
			// Pattern.quote makes the search key literal, so "." or "+" match only themselves, and
			// the surrounding ".*" makes it a case-sensitive substring match, for example "13"
			// matches the mobile "18613000000".
			createManyRegex = createManyRegex(".*" + Pattern.quote(searchKey) + ".*", "name", "mobile");
		}
		TwoTuple<String, Integer> sortRule = getSolrRule(countType, orderType);

		// getSolrRule returns 1 only for orderType 2, so orderType 2 sorts descending (-1) and any
		// other value, null included, sorts ascending; countType 2 with orderType 2 gives
		// {hasSignupStudentCount: -1}.
		final BasicDBObject orderByObject = new BasicDBObject(sortRule.first, sortRule.second == 0 ? 1 : -1);
		List<BasicDBObject> queryConditions = Lists.newArrayList();
		queryConditions.add(createRegex);
		queryConditions.add(createEqulas);
		queryConditions.add(createEqulas2);
		queryConditions.add(createEqulas3);
		if (createManyRegex != null) {
			queryConditions.add(createManyRegex);
		}
		BasicDBObject createAndDBObject = createAndDBObject(queryConditions);
		log.info("query with createAndDBObject is:{} and pageDto :{} and orderByObject :{} ",
				createAndDBObject.toMap(), pageDto, orderByObject);
		List<Map<String, Object>> retListOfMap = mongoDBOperator.searchObjs(OrgTeacherDocumentMongoDbDao.COLLECTION,
				createAndDBObject.toMap(), pageDto, orderByObject, Map.class);

		log.info("search retListOfMap is :{} ", retListOfMap);
		return retListOfMap;
	}

	private BasicDBObject createAndDBObject(List<BasicDBObject> queryConditions) {
		// Turns the list into an array so that the varargs overload builds the $and.
		return createAndDBObject(queryConditions.toArray(new BasicDBObject[queryConditions.size()]));
	}

	/**
	 * countType 0 to 4 picks one of five fields, and any other number falls back to createTime;
	 * countType is unboxed by the switch, so it must not be null.
	 */
	public TwoTuple<String, Integer> getSolrRule(Integer countType, Integer orderType) {
		String field = "createTime";
		Integer order = 0;
		switch (countType) {
		case 0:
			field = "createTime";
			break;
		case 1:
			field = "finishedClassTime";
			break;
		case 2:
			field = "hasSignupStudentCount";
			break;
		case 3:
			field = "scoreNum";
			break;
		case 4:
			field = "pauseTime";
			break;
		default:
			field = "createTime";
			break;
		}

		if (orderType != null && orderType == 2) {
			order = 1;
		}
		return TupleUtil.tuple(field, order);
	}

	/**
	 * The same pattern is applied to every field and the results are joined with $or, so a
	 * document matches when any one field matches.
	 */
	private BasicDBObject createManyRegex(String regexStr, String... fields) {
		List<BasicDBObject> retBasicDBObject = Lists.newArrayList();
		for (String field : fields) {
			final BasicDBObject createRegex = createRegex(field, regexStr);
			retBasicDBObject.add(createRegex);
		}
		return createOrDBObject(retBasicDBObject.toArray(new BasicDBObject[retBasicDBObject.size()]));
	}

	public BasicDBObject createAndDBObject(BasicDBObject... andBasicDBObject) {
		// With no conditions this returns an empty filter, which matches every document.
		if (GenericsUtils.isNullOrEmpty(andBasicDBObject)) {
			return new BasicDBObject();
		}
		List<BasicDBObject> asList = Arrays.asList(andBasicDBObject);
		return new BasicDBObject("$and", asList);
	}

	public BasicDBObject createEqulas(String key, Object value) {
		return new BasicDBObject(key, value);
	}

	/**
	 * values must not be null because it is iterated; an empty collection yields $in with an empty
	 * list, which matches no document.
	 */
	public BasicDBObject createIn(String fieldName, Collection<? extends Object> values) {
		BasicDBList valueOfList = new BasicDBList();
		for (Object value : values) {
			valueOfList.add(value);
		}

		BasicDBObject in = new BasicDBObject("$in", valueOfList);
		return new BasicDBObject(fieldName, in);
	}

	public static void main(String[] args) {

		Pattern pattern = Pattern.compile(".*哈哈.*");
		Matcher matcher = pattern.matcher("fdsf哈哈fdsf");
		System.out.println(matcher.find());
	}

	public BasicDBObject createRegex(String fieldName, String regexStr) {
		// The driver sends a java Pattern as a BSON regular expression, so the server evaluates
		// it; an invalid expression throws PatternSyntaxException here, before any query runs.
		Pattern pattern = Pattern.compile(regexStr);
		BasicDBObject query = new BasicDBObject(fieldName, pattern);
		return query;
	}

	public BasicDBObject createOrDBObject(BasicDBObject... andBasicDBObject) {
		return new BasicDBObject("$or", Arrays.asList(andBasicDBObject));
	}

	/**
	 * Each map entry becomes its own equality clause added to one $or, so a document matches when
	 * any single key has its value.
	 */
	public DBObject queryOr(Map<String, Object> queryFilter) {
		QueryBuilder query = new QueryBuilder();
		for (Map.Entry<String, Object> entry : queryFilter.entrySet()) {
			query.or(new BasicDBObject(entry.getKey(), entry.getValue()));
		}
		return query.get();
	}

	@Override
	public List<Map<String, Object>> queryOrgTeachersWithIds(Integer orgId, Collection<Long> teacherIds,
			Boolean... isIdQuery) {
		boolean isId = true;
		// Only the first flag is read: true or absent matches on orgTeacherId, and false matches
		// on teacherUserId.
		if (GenericsUtils.notNullAndEmpty(isIdQuery)) {
			isId = isIdQuery[0];
		}
		String queryField = isId ? "orgTeacherId" : "teacherUserId";
		// This uses the same anchored "^t_" id filter as listByQuery.
		final BasicDBObject createRegex = createRegex("id", "^t_");
		final BasicDBObject createEqulas = createEqulas("orgId", orgId);
		BasicDBObject createIn = createIn(queryField, teacherIds);
		BasicDBObject createAndDBObject = createAndDBObject(createRegex, createEqulas, createIn);
		log.info("query with createAndDBObject :{} ", createAndDBObject.toJson());

		// This overload receives no page or sort argument.
		List<Map<String, Object>> searchObjs = mongoDBOperator
				.searchObjs(OrgTeacherDocumentMongoDbDao.COLLECTION, createAndDBObject.toMap(), Map.class);
		log.info("searchObjs is:{} ", searchObjs);
		return searchObjs;
	}
}
