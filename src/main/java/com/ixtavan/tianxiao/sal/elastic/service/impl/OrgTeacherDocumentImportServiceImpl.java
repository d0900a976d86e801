/*
 * Builds one search document per organization teacher for the month containing beginDate and can
 * write those documents to the Elasticsearch "teachers" index. The Collection overload loads
 * teacher profiles, average comment scores and per-lesson class-time tuples. It sums class time
 * per teacher user id, then maps lessons back to teachers to sum student counts, and fills one
 * document per OrgTeacher. The List overload first loads OrgTeacher rows by organization and user
 * ids. Writes go either through single index calls that are then awaited, or through the bulk
 * processor from getDefaultBulkProcessor without waiting.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sal.elastic.service.OrgTeacherDocumentImportService;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ThreeTuple;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All Elasticsearch access goes through getClient and getDefaultBulkProcessor, which this class
 * inherits from AbstractEsBaseServiceImpl.
 */
@Service
public class OrgTeacherDocumentImportServiceImpl extends AbstractEsBaseServiceImpl implements OrgTeacherDocumentImportService {
    private static final Logger log = LoggerFactory.getLogger(OrgTeacherDocumentImportServiceImpl.class);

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

    @Override
    public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, Collection<OrgTeacher> orgTeachers, Date beginDate, Date endDate, boolean isSaveOrUpdate, boolean immediate) {
        if (GenericsUtils.isNullOrEmpty(orgTeachers)) {
            log.info(" empty OrgTeacher  :{} ", orgTeachers);
            return GenericsUtils.emptyMap();
        }
        // A set is used, so OrgTeachers that share a user id cause one lookup each in every query
        // below.
        Set<Long> teacherUserIds = orgTeachers.stream().map(OrgTeacher::getUserId).collect(Collectors.toSet());
        List<Teacher> teachers = null;
        // A failed profile lookup is logged and then handled like finding no profiles, so the
        // method returns an empty map instead of throwing.
        try {
            teachers = teacherDao.getByUserIds(teacherUserIds);
        } catch (Exception e) {
            log.error("error :{} ",e);
        }
        if (GenericsUtils.isNullOrEmpty(teachers)) {
            log.info(" can not find any teacher with teacherUserIds :{} ", teacherUserIds);
            return GenericsUtils.emptyMap();
        }
        // Profiles are keyed by user id so that each OrgTeacher can be matched to its profile in
        // the fill loop.
        Map<Long, Teacher> teacherMap = CollectorUtil.collectMap(teachers, Teacher::getUserId);
        // The month label comes from beginDate alone, so beginDate must not be null and endDate
        // does not change the label.
        final String dataMonth = DateUtil.getCurrentYM(beginDate.getTime());

        final Map<Long, OrgTeacherDocument> orgTeacherDocumentMap = Maps.newHashMap();
        // Average scores are keyed by user id; a teacher with no entry gets 0 later.
        final Map<Long, Long> scoreMap = orgLessonCommentDao.getAveCommentByTeacherIds(teacherUserIds);
        //每个老师 每个班课
        final Map<Long, List<ThreeTuple<Long, Integer, Integer>>> teacherLessonIds = orgTeacherLessonDao.divideTeacherLessonIds(Lists.newArrayList(teacherUserIds), beginDate, endDate);

        // Holds running totals of (finished class time, arranged class time) per teacher user id.
        final Map<Long, TwoTuple<Integer, Integer>> classTimeInfos = Maps.newHashMap();
        // Holds, per teacher user id, (lessons with finished time above zero, all lessons) for the
        // student-count step.
        final Map<Long, TwoTuple<List<Long>, List<Long>>> lessonIdMap = Maps.newHashMap();
        // Each tuple holds a lesson id, its finished class time and its arranged class time,
        // within the begin and end dates.
        for (Entry<Long, List<ThreeTuple<Long, Integer, Integer>>> entry : teacherLessonIds.entrySet()) {
            final Long teacherId = entry.getKey();
            final List<ThreeTuple<Long, Integer, Integer>> values = entry.getValue();
            if (GenericsUtils.notNullAndEmpty(values)) {
                for (ThreeTuple<Long, Integer, Integer> value : values) {
                    final Long lessonId = value.first;
                    final Integer finishClassTime = value.second;
                    final Integer arrangeClassTime = value.three;
                    // The first lesson seeds the totals, and each later lesson replaces them with
                    // new sums. For example, lessons (2,5) and then (0,3) give (2,8).
                    if (!classTimeInfos.containsKey(teacherId)) {
                        TwoTuple<Integer, Integer> classTimeTuple = TupleUtil.tuple(finishClassTime, arrangeClassTime);
                        classTimeInfos.put(teacherId, classTimeTuple);
                    } else {
                        TwoTuple<Integer, Integer> twoTuple = classTimeInfos.get(teacherId);
                        Integer finishClassTimeSum = twoTuple.first;
                        Integer arrangeClassTimeSum = twoTuple.second;
                        twoTuple = TupleUtil.tuple(finishClassTime + finishClassTimeSum, arrangeClassTime + arrangeClassTimeSum);
                        classTimeInfos.put(teacherId, twoTuple);
                    }

                    List<Long> finishLessonIds = null;
                    List<Long> arrangeLessonIds = null;
                    // The lists are created once and stored in the map. Later additions go through
                    // these local references, so they land in the stored tuple.
                    if (!lessonIdMap.containsKey(teacherId)) {
                        finishLessonIds = Lists.newArrayList();
                        arrangeLessonIds = Lists.newArrayList();
                        TwoTuple<List<Long>, List<Long>> tuple = TupleUtil.tuple(finishLessonIds, arrangeLessonIds);
                        lessonIdMap.put(teacherId, tuple);
                    } else {
                        TwoTuple<List<Long>, List<Long>> twoTuple = lessonIdMap.get(teacherId);
                        finishLessonIds = twoTuple.first;
                        arrangeLessonIds = twoTuple.second;
                    }
                    // Every lesson counts as arranged, but only lessons with finished time above
                    // zero count as finished. For example, A(2,5) and B(0,3) give finished [A] and
                    // arranged [A,B].
                    arrangeLessonIds.add(lessonId);
                    if (finishClassTime > 0) {
                        finishLessonIds.add(lessonId);
                    }
                }
            }
        }
        //每个老师完成班课人数和已安排班课人数
        final Map<Long, TwoTuple<Integer, Integer>> teacherStudentCountMap = findTeacherStudentCountInfoMap(lessonIdMap);

        //老师完成课耗和已安排课耗数
        final Map<Long, TwoTuple<Integer, Integer>> teacherClassTimeMap = classTimeInfos;

        // 填充数据
        for (OrgTeacher orgTeacher : orgTeachers) {
            final Long userId = orgTeacher.getUserId();
            final Teacher teacher = teacherMap.get(userId);
            // An OrgTeacher with no matching profile is skipped, so the result can hold fewer
            // entries than the input.
            if (teacher == null) {
                log.info(" can not find teacher with userId :{} ", userId);
                continue;
            }
            OrgTeacherDocument otd = OrgTeacherDocument.newInstance(orgTeacher.getId(), dataMonth);
            otd.setOrgId(orgTeacher.getOrgId());
            otd.setAvatarStorageId(teacher.getAvatar());
            // Creation time comes from the teacher profile, not from the org teacher record, and
            // must not be null.
            otd.setCreateTime(teacher.getCreatedAt().getTime());
            otd.setDataMonth(dataMonth);
            otd.setMobile(orgTeacher.getMobile());
            otd.setName(teacher.getRealName());
            final Long score = scoreMap.get(userId);
            otd.setScoreNum(score == null ? 0L : score);
            otd.setOrgTeacherId(orgTeacher.getId());
            otd.setTeacherUserId(userId);
            otd.setUseStatus(orgTeacher.getUseStatus());
            // A terminated teacher is always given use status 2, whatever getUseStatus returned.
            if (orgTeacher.getStatus() == OrgTeacherStatus.TERMINATED.getCode()) {
                otd.setUseStatus(2);
            }
            if (orgTeacher.isInUse()) {
                otd.setPauseTime(null);
            } else {
                // A teacher who is not in use gets the record's update time as pause time. If that
                // time is missing, the current time is used.
                otd.setPauseTime(orgTeacher.getUpdateTime() == null ? System.currentTimeMillis() : orgTeacher.getUpdateTime().getTime());
            }
            // A teacher with no lessons in the window has no entry here or in the student-count
            // map, so those document fields keep their defaults.
            final TwoTuple<Integer, Integer> classTimeInfo = teacherClassTimeMap.get(userId);
            if (classTimeInfo != null) {
                final Integer finishedClassTime = classTimeInfo.first;
                final Integer arrangeClassTime = classTimeInfo.second;
                otd.setFinishedClassTime(finishedClassTime);
                otd.setArrangeClassTime(arrangeClassTime);
            }
            final TwoTuple<Integer, Integer> studentCountInfo = teacherStudentCountMap.get(userId);
            if (studentCountInfo != null) {
                final Integer hasSignupStudentCount = studentCountInfo.first;
                final Integer arrangeStudentCount = studentCountInfo.second;
                otd.setArrangeStudentCount(arrangeStudentCount);
                otd.setHasSignupStudentCount(hasSignupStudentCount);
            }
            // If two OrgTeachers share an id, the later one overwrites the earlier one.
            orgTeacherDocumentMap.put(orgTeacher.getId(), otd);
        }
        // Documents are indexed only when isSaveOrUpdate is set, but the map is returned either
        // way.
        if (isSaveOrUpdate) {
            addNewDocument(orgTeacherDocumentMap.values(), immediate);
        }
        return orgTeacherDocumentMap;
    }

    @Override
    public Map<Long, OrgTeacherDocument> createOrgTeacherDocuments(Long orgId, List<Long> teacherUserIds, Date beginDate, Date endDate, boolean isSaveOrUpdate, boolean immediate) {
        // Passes null for the two extra filters, then builds documents from whatever rows come
        // back.
        final List<OrgTeacher> teacherByUserIdsAndOrgId = orgTeacherDao.getTeacherByUserIdsAndOrgId(orgId, teacherUserIds, null, null);
        return createOrgTeacherDocuments(orgId, teacherByUserIdsAndOrgId, beginDate, endDate, isSaveOrUpdate, immediate);
    }

    /**
     * Merges the lesson lists of all teachers and asks the DAO for per-lesson (finished, total)
     * student counts. It then uses a lesson-to-teachers map to add each lesson's counts to every
     * teacher who has that lesson. A lesson shared by two teachers counts in full for both.
     */
    private Map<Long, TwoTuple<Integer, Integer>> findTeacherStudentCountInfoMap(Map<Long, TwoTuple<List<Long>, List<Long>>> lessonIdMaps) {
        final List<Long> finishLessonIds = Lists.newArrayList();
        final List<Long> arrangeLessonIds = Lists.newArrayList();
        final Map<Long, List<Long>> inversionIdMap = Maps.newHashMap();
        for (Entry<Long, TwoTuple<List<Long>, List<Long>>> entry : lessonIdMaps.entrySet()) {
            final Long teacherId = entry.getKey();
            final TwoTuple<List<Long>, List<Long>> value = entry.getValue();
            // If several teachers share a lesson, its id appears in these lists more than once,
            // and the lists go to the DAO as they are.
            finishLessonIds.addAll(value.first);
            arrangeLessonIds.addAll(value.second);
            // The arranged list holds every finished lesson too, so this reverse map covers every
            // lesson sent to the DAO.
            for (Long lessonId : value.second) {
                GenericsUtils.addListIfNotExists(inversionIdMap, lessonId, teacherId);
            }
        }
        final Map<Long, TwoTuple<Integer, Integer>> studentCountMap = orgStudentLessonDao.countStudentNumsWithLessonIds(finishLessonIds, arrangeLessonIds);
        final Map<Long, TwoTuple<Integer, Integer>> retMap = Maps.newHashMap();
        for (Entry<Long, TwoTuple<Integer, Integer>> entry : studentCountMap.entrySet()) {
            final Long lessonId = entry.getKey();
            final TwoTuple<Integer, Integer> tupleValue = entry.getValue();
            final List<Long> teacherIds = inversionIdMap.get(lessonId);
            // Lessons that the DAO returns but that are not in the reverse map add nothing.
            if (GenericsUtils.notNullAndEmpty(teacherIds)) {
                for (Long teacherId : teacherIds) {
                    // Totals are seeded and then summed per teacher. For example, lesson A (3,10)
                    // and lesson B (0,4) for one teacher give (3,14).
                    if (!retMap.containsKey(teacherId)) {
                        Integer finishStudentCount = tupleValue.first;
                        Integer totalStudentCount = tupleValue.second;
                        TwoTuple<Integer, Integer> countTuple = TupleUtil.tuple(finishStudentCount, totalStudentCount);
                        retMap.put(teacherId, countTuple);
                    } else {
                        Integer finishStudentCount = retMap.get(teacherId).first;
                        Integer totalStudentCount = retMap.get(teacherId).second;
                        retMap.put(teacherId, TupleUtil.tuple(finishStudentCount + tupleValue.first, totalStudentCount + tupleValue.second));
                    }
                }
            }
        }
        return retMap;
    }

    //增量老师
    private void addNewDocument(Collection<OrgTeacherDocument> otds, boolean immediate) {
        // Returns early on an empty collection, so no client or bulk processor is used.
        if (GenericsUtils.isNullOrEmpty(otds)) {
            return;
        }
        backupByES(otds, immediate);
    }

    //es
    private void backupByES(Collection<OrgTeacherDocument> otds, boolean immediate) {
        if (CollectionUtils.isEmpty(otds)) {
            return;
        }
        // In immediate mode, all requests are sent before any is awaited, so they can run at the
        // same time. actionGet rethrows a failure, which stops the waits for any later futures.
        if (immediate) {
            List<ActionFuture<IndexResponse>> futures = Lists.newArrayList();
            for (OrgTeacherDocument document : otds) {
                // The document id is the org teacher id alone, without the month, so indexing a
                // teacher again replaces the earlier document.
                futures.add(getClient().index(new IndexRequest().index("teachers").type("teacher")
                        .source(document.convertToMap()).id(document.getOrgTeacherId().toString())));
            }
            for (ActionFuture<IndexResponse> future : futures) {
                future.actionGet();
            }
        } else {
            // Requests are only queued here. When they are sent depends on the processor's
            // settings, and this method does not wait for them.
            BulkProcessor processor = getDefaultBulkProcessor();
            for (OrgTeacherDocument document : otds) {
                processor.add(new IndexRequest().index("teachers").type("teacher")
                        .source(document.convertToMap()).id(document.getOrgTeacherId().toString()));
            }
        }
        // Logs how many documents were handed off, not how many writes were confirmed.
        log.info("backupByES size:{} ", otds.size());
    }

}
