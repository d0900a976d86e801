/*
 * Builds per-teacher monthly statistics documents for an organization and keeps them in the
 * MongoDB collection orgTeacherDocuments. createOrgTeacherDocuments loads teacher profiles,
 * average comment scores and per-lesson class times for the date range. It sums class times and
 * lesson ids per teacher, then gets student counts from findTeacherStudentCountInfoMap. When
 * asked, it passes the documents to addNewDocument, which inserts the ones whose ids are not yet
 * stored and updates the rest one by one. updateDocument first assigns missing ids from the
 * teacher user id and data month, and delByOrgId removes an organization's documents.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.beanCopy.BeanInvokeUtils;
import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoDBOperator;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherForSolrService;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ThreeTuple;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.BasicBSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgTeacherForSolrServiceImpl implements OrgTeacherForSolrService {
	private static final Logger log = LoggerFactory.getLogger(OrgTeacherForSolrServiceImpl.class);
	public static final String mongoDbBackupCollection = "orgTeacherDocuments";
	/**
	 * This one key is read back from search results, passed to insertDocuments as the unique
	 * field, and used as the update query.
	 */
	public static final String UNIQUE_KEY = "id";

	@Autowired
	private OrgLessonCommentDao orgLessonCommentDao;
	@Autowired
	private TeacherDao teacherDao;
	@Autowired
	private OrgTeacherLessonDao orgTeacherLessonDao;
	@Autowired
	private OrgStudentLessonDao orgStudentLessonDao;
	@Autowired
	private OrgTeacherDao orgTeacherDao;
	@Autowired
	private MongoDBOperator mongoDbOperator;

	/**
	 * Returns an empty map on empty input, and also when the teacher lookup finds nothing or
	 * throws. The result is keyed by teacher user id.
	 */
	@Override
	public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, Collection<OrgTeacher> orgTeachers,
			Date beginDate, Date endDate,boolean isSaveOrUpdate) {
		if (GenericsUtils.isNullOrEmpty(orgTeachers)) {
			log.info(" empty OrgTeacher  :{} ", orgTeachers);
			return GenericsUtils.emptyMap();
		}
		// 教师userId为key
		Map<Long, OrgTeacher> orgTeacherMap = CollectorUtil.collectMap(orgTeachers, new Function<OrgTeacher, Long>() {
			@Override
			public Long apply(OrgTeacher teacher) {
				return teacher.getUserId();
			}
		});

		Set<Long> teacherUserIds = orgTeacherMap.keySet();
		// 先查到所有的teacher信息
		List<Teacher> teachers = null;
		// A lookup exception is only logged; teachers stays null, so the check below returns an
		// empty map.
		try {
			teachers = teacherDao.getByUserIds(teacherUserIds);
		} catch (Exception e) {
			log.error("error :{} ", e);
		}

		if (GenericsUtils.isNullOrEmpty(teachers)) {
			log.info(" can not find any teacher with teacherUserIds :{} ", teacherUserIds);
			return GenericsUtils.emptyMap();
		}
		
		// The month tag comes from beginDate alone, so a range that spans months is labelled with
		// its starting month.
		String dataMonth =DateUtil.getCurrentYM(beginDate.getTime());
		Map<Long, OrgTeacherDocument> orgTeacherDocumentMap = Maps.newHashMap();
		// 获得老师的分数值
		Map<Long, Long> scoreMap = orgLessonCommentDao.getAveCommentByTeacherIds(teacherUserIds);
		// 获得老师上课情况
		Map<Long, List<ThreeTuple<Long, Integer, Integer>>> teacherLessonIds = orgTeacherLessonDao
				.divideTeacherLessonIds(Lists.newArrayList(teacherUserIds), beginDate, endDate);
		
		
		// Maps teacher id to (finished class time sum, arranged class time sum). For lessons (L1,
		// 2, 4) and (L2, 0, 3) the result is (2, 7). A new tuple replaces the old one on each
		// lesson.
		Map<Long, TwoTuple<Integer, Integer>> classTimeInfos = Maps.newHashMap();
		// 教师id对应的课程id列表
		Map<Long,TwoTuple<List<Long>,List<Long>>> lessonIdMap = Maps.newHashMap();
		for (Map.Entry<Long, List<ThreeTuple<Long, Integer, Integer>>> entry : teacherLessonIds.entrySet()) {
			Long teacherId = entry.getKey();
			List<ThreeTuple<Long, Integer, Integer>> values = entry.getValue();
			if(GenericsUtils.notNullAndEmpty(values)){
				// Each tuple is (lesson id, finished class time, arranged class time). Every
				// lesson goes into the arranged list, but only lessons with finished time above
				// zero go into the finished list. For example, L1 (2, 4) and L2 (0, 3) give
				// arranged [L1, L2] and finished [L1].
				for (ThreeTuple<Long, Integer, Integer> value:values) {
					Long lessonId = value.first;
					Integer finishClassTime = value.second;
					Integer arrangeClassTime = value.three;
					// class count
					if (!classTimeInfos.containsKey(teacherId)) {
						TwoTuple<Integer, Integer> classTimeTuple = TupleUtil.tuple(finishClassTime, arrangeClassTime);
						classTimeInfos.put(teacherId, classTimeTuple);
					}else{
						TwoTuple<Integer, Integer> twoTuple = classTimeInfos.get(teacherId);
						Integer finishClassTimeSum = twoTuple.first;
						Integer arrangeClassTimeSum = twoTuple.second;
						twoTuple = TupleUtil.tuple(finishClassTime+finishClassTimeSum, arrangeClassTime+arrangeClassTimeSum);
						classTimeInfos.put(teacherId, twoTuple);
					}
					
					// 获得课程id列表
					List<Long> finishLessonIds = null;
					List<Long> arrangeLessonIds = null;
					// The two lists are created once per teacher and stored in the map, so later
					// lessons add to the same stored lists.
					if (!lessonIdMap.containsKey(teacherId)) {
						finishLessonIds = Lists.newArrayList();
						arrangeLessonIds = Lists.newArrayList();
						TwoTuple<List<Long>, List<Long>> tuple = TupleUtil.tuple(finishLessonIds, arrangeLessonIds);
						lessonIdMap.put(teacherId, tuple);
					}else{
						TwoTuple<List<Long>,List<Long>> twoTuple =lessonIdMap.get(teacherId);
						finishLessonIds = twoTuple.first;
						arrangeLessonIds = twoTuple.second;
					}
					// 安排的课程
					arrangeLessonIds.add(lessonId);
					// 已有完成课时的课程
					if (finishClassTime > 0){
						finishLessonIds.add(lessonId);
					}
				}
			}
		}
		// 计算学生数
		Map<Long, TwoTuple<Integer, Integer>> teacherStudentCountMap = findTeacherStudentCountInfoMap(lessonIdMap);
		// The loop runs over the loaded Teacher records, so an org teacher without a Teacher
		// record gets no document.
		for (Teacher teacher : teachers) {
			Long userId = teacher.getUserId();
			OrgTeacher orgTeacher = orgTeacherMap.get(userId);
			// The document id is derived from the user id and dataMonth.
			OrgTeacherDocument otd = OrgTeacherDocument.newInstance(userId,dataMonth);
			otd.setOrgId(orgTeacher.getOrgId());
			otd.setAvatarStorageId(teacher.getAvatar());
			otd.setCreateTime(teacher.getCreatedAt().getTime());
			otd.setDataMonth(dataMonth);
			otd.setMobile(teacher.getMobile());
			otd.setName(teacher.getRealName());
			
			Long  score = scoreMap.get(userId);
			
			// Teachers with no comment score get 0.
			otd.setScoreNum(score==null?0:score);
			otd.setOrgTeacherId(orgTeacher.getId());
			otd.setUseStatus(orgTeacher.getUseStatus());
			
			// 老师解除绑定关系后，设置useStatus是 2
			if(orgTeacher.getStatus() == OrgTeacherStatus.TERMINATED.getCode()) {
				otd.setUseStatus(2);
			}
			
			// Pause time is null while the teacher is in use. Otherwise it is the last update
			// time, or the current time when no update time is stored.
			if (orgTeacher.isInUse()) {
				otd.setPauseTime(null);
			} else {
				otd.setPauseTime(orgTeacher.getUpdateTime() == null ? System.currentTimeMillis()
						: orgTeacher.getUpdateTime().getTime());
			}
			
			TwoTuple<Integer, Integer> classTimeInfo = classTimeInfos.get(userId);
			// Teachers with no lessons in the range keep the document's default class-time fields,
			// and the same applies to student counts below.
			if (classTimeInfo != null) {
				Integer finishedClassTime = classTimeInfo.first;
				Integer arrangeClassTime = classTimeInfo.second;
				otd.setFinishedClassTime(finishedClassTime);
				otd.setArrangeClassTime(arrangeClassTime);
			}

			TwoTuple<Integer, Integer> studentCountInfo = teacherStudentCountMap.get(userId);
			if (studentCountInfo != null) {
				Integer hasSignupStudentCount = studentCountInfo.first;
				Integer arrangeStudentCount = studentCountInfo.second;
				otd.setArrangeStudentCount(arrangeStudentCount);
				otd.setHasSignupStudentCount(hasSignupStudentCount);
			}
			
			orgTeacherDocumentMap.put(userId, otd);
		}
		// Persists only when the flag is set; the map is returned either way. A new list is
		// passed, so removals made during backup don't touch the returned map.
		if(isSaveOrUpdate){
			addNewDocument(Lists.newArrayList(orgTeacherDocumentMap.values()));
		}
		
		return orgTeacherDocumentMap;
	}

	@Override
	public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, List<Long> teacherUserIds,
			Date beginDate, Date endDate,boolean isSaveOrUpdate) {
		// Loads the OrgTeacher rows for this org and these user ids, with both remaining filters
		// left null.
		List<OrgTeacher> teacherByUserIdsAndOrgId = orgTeacherDao.getTeacherByUserIdsAndOrgId(orgId, teacherUserIds,
				null, null);
		return this.createOrgTeacherDocuments(orgId, teacherByUserIdsAndOrgId, beginDate, endDate,isSaveOrUpdate);
	}

	/**
	 * Sums per-lesson student counts into per-teacher totals. It builds a lesson-to-teachers index
	 * from the arranged lists and asks the DAO for (signed-up, arranged) counts per lesson. A
	 * lesson shared by two teachers counts toward both. For example, lessons with counts (3, 5)
	 * and (0, 2) give a teacher who teaches both (3, 7).
	 */
	private Map<Long,TwoTuple<Integer, Integer>> findTeacherStudentCountInfoMap(Map<Long,TwoTuple<List<Long>,List<Long>>> lessonIdMaps) {
		
		List<Long> finishLessonIds = Lists.newArrayList();
		List<Long> arrangeLessonIds = Lists.newArrayList();
		// 课程-老师 1对多对应关系
		Map<Long, List<Long>> inversionIdMap = Maps.newHashMap();
		for (Map.Entry<Long, TwoTuple<List<Long>, List<Long>>> entry : lessonIdMaps.entrySet()) {
			Long teacherId = entry.getKey();
			TwoTuple<List<Long>, List<Long>> value = entry.getValue();
			// The flattened lists can hold the same lesson id more than once when teachers share a
			// lesson.
			finishLessonIds.addAll(value.first);
			arrangeLessonIds.addAll(value.second);
			// 课程-老师 1对多对应关系
			for (Long lessonId : value.second) {
				GenericsUtils.addListIfNotExists(inversionIdMap, lessonId, teacherId);
			}
		}
		// 课程学生计数
		Map<Long, TwoTuple<Integer, Integer>> studentCountMap = orgStudentLessonDao
				.countStudentNumsWithLessonIds(finishLessonIds, arrangeLessonIds);
		Map<Long, TwoTuple<Integer, Integer>> retMap = Maps.newHashMap();
		for (Map.Entry<Long, TwoTuple<Integer, Integer>> entry : studentCountMap.entrySet()) {
			Long lessonId = entry.getKey();
			TwoTuple<Integer, Integer> tupleValue = entry.getValue();
			// 获得该课程对应老师id列表
			List<Long> teacherIds = inversionIdMap.get(lessonId);
			if (GenericsUtils.notNullAndEmpty(teacherIds)) {
				for (Long teacherId : teacherIds) {
					// 首次出现直接放入，否则两个值分别累加
					if (!retMap.containsKey(teacherId)) {
						Integer finishStudentCount = tupleValue.first;
						Integer totalStudentCount = tupleValue.second;
						TwoTuple<Integer, Integer> countTuple = TupleUtil.tuple(finishStudentCount, totalStudentCount);
						retMap.put(teacherId, countTuple);
						continue;
					} else {
						Integer finishStudentCount = retMap.get(teacherId).first;
						Integer totalStudentCount = retMap.get(teacherId).second;
						retMap.put(teacherId,
								TupleUtil.tuple(finishStudentCount + tupleValue.first, totalStudentCount + tupleValue.second));
					}
				}
			}
		}

		return retMap;
	}

	private Map<Long, TwoTuple<Integer, Integer>> findTeacherClassTimeInfoMap(List<Long> teacherUserIds, Date beginDate,
			Date endDate) {
		// Delegates to the DAO's month-based class-time query for these teachers and dates.
		return orgTeacherLessonDao.getTeacherLessonClassTimeInfoByMonth(teacherUserIds, beginDate, endDate);
	}

	@Override
	public void addNewDocument(Collection<OrgTeacherDocument> otds) {
		if(GenericsUtils.isNullOrEmpty(otds)){
			return ;
		}
		backupByMongoDb(otds);
	}

	/**
	 * Splits documents into inserts and updates. It fetches the stored documents whose id is among
	 * the incoming ids and removes those from the passed collection. It inserts what remains, then
	 * updates the removed ones. For documents A, B and C with only A stored, B and C are inserted
	 * and A is updated. Any exception is logged and not rethrown.
	 */
	private void backupByMongoDb(Collection<OrgTeacherDocument> otds) {
		try {
			List<String> ids = Lists.newArrayList();
			for (OrgTeacherDocument otd : otds) {
				ids.add(otd.getId());
			}
			BasicBSONObject searcher = new BasicBSONObject();
			searcher.put("$in", ids);
			// 如果无法查到其中一个id则需要考虑新增，如果能够查到，则需要考虑更新
			
			List<Map> searchObjs = mongoDbOperator.searchObjs(mongoDbBackupCollection,
					new BasicBSONObject("id", searcher), Map.class);
			// The id list is reused: it now holds only the ids found in the collection.
			ids.clear();
			for (Map mapValue : searchObjs) {
				// Stored ids are compared as strings with toString.
				ids.add(mapValue.get(UNIQUE_KEY).toString());
			}
			
			Collection<OrgTeacherDocument> updateOtds = Lists.newArrayList();
			Iterator<OrgTeacherDocument> iter = otds.iterator();
			while (iter.hasNext()){
				OrgTeacherDocument next = iter.next();
				if(ids.contains(next.getId())){
					updateOtds.add(next);
					// This removes from the caller's collection, so it must be modifiable, and
					// afterwards it holds only the documents that are not yet stored.
					iter.remove();
				}
			}
			
			mongoDbOperator.insertDocuments(mongoDbBackupCollection, otds,UNIQUE_KEY);
			log.info("updateOtds are:{} ",updateOtds); 
			backUpdateByMongoDB(updateOtds);
		} catch (Exception e) {
			GenericsUtils.logErrorAndInfo(log, e, "can not insert many documents {}", otds);
		}
	}

	private Map<String, Object> createValueByField(OrgTeacherDocument otd) {
		// Copies the document's properties into a field map through BeanInvokeUtils and logs both
		// forms.
		Map<String, Object> copyToMap = BeanInvokeUtils.copyToMap(otd, null);
		log.info("[OrgTeacherDocument] BeanInvoke copy from otd:{} to map:{} ", otd,copyToMap); 
		return copyToMap;
	}

	@Override
	public void updateDocument(Collection<OrgTeacherDocument> otds) {
		if(GenericsUtils.isNullOrEmpty(otds)){
			return ;
		}
		
		// 对于一些数据的处理问题，这里添加对一些id == null 的document的处理
		List<OrgTeacherDocument> docs = Lists.newArrayList();
		Iterator<OrgTeacherDocument> iter = otds.iterator();
		while (iter.hasNext()){
			OrgTeacherDocument next = iter.next();
			if(next.getId()==null) {
				docs.add(next);
			}
		}
		// 将部分没有id的document id生成;
		if(GenericsUtils.notNullAndEmpty(docs)){
			log.info("find some docuemnt has not id ,so will attempt to create id for those document :{} ",docs); 
			for (OrgTeacherDocument otd_:docs) {
				// Documents with no teacher user id keep a null id.
				if(otd_.getTeacherUserId()!=null){
					String dataMonth = otd_.getDataMonth();
					if(GenericsUtils.isNullOrEmpty(dataMonth)){
						dataMonth = DateUtil.getCurrentYM();
					}
					String createId = OrgTeacherDocument.createId(otd_.getTeacherUserId(),dataMonth);
					otd_.setId(createId);
				}
			}
		}
		addNewDocument(otds);
		// When the backup step succeeds, otds has had its already-stored documents removed, so
		// this pass updates the documents that were just inserted.
		backUpdateByMongoDB(otds);
		
	}

	/**
	 * Issues one update per document, keyed by id. A failure is logged at info level and the loop
	 * moves on. The query map is cleared after each document so it can be reused.
	 */
	private void backUpdateByMongoDB(Collection<OrgTeacherDocument> otds) {
		Map<String,Object> updateQuery = Maps.newHashMap();
		for (OrgTeacherDocument otd:otds) {
			updateQuery.put(UNIQUE_KEY, otd.getId());
			try {
				mongoDbOperator.updateDocument(otd, mongoDbBackupCollection, updateQuery);
			} catch (Exception e) {
				log.info("can not update otd :{} cause by :{} ",otd,e); 	
			}
			updateQuery.clear();
		}
		log.info("update all orgTeacherDocument over ! ----- "); 
	}

	@Override
	public void delByOrgId(Long orgId) {
		Map<String,Object> params = Maps.newHashMap();
		params.put("orgId", orgId);
		mongoDbOperator.delDocument(mongoDbBackupCollection, params);
	}

	/**
	 * Adds one month to now, then prints both dates with a pattern whose day and time are literal
	 * text. A time in March prints as the year followed by -04-01 00:00:00, and then by -03-01
	 * 00:00:00.
	 */
	public static void main(String[] args) {
		Date  currentTime = new Date();
		//获取一个日历对象
		Calendar c= Calendar.getInstance();
		c.setTime(currentTime);
		c .add(Calendar.MONTH,1);
		
		Date time1 =c.getTime();
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01 00:00:00");
		System.out.println(format.format(time1));
		System.out.println(format.format(currentTime));
		
	}
}
