/*
 * Builds per-lesson comment statistics from the relational DAOs and writes them to the
 * lessoncomment type of the comments index. It also removes documents for lessons that started
 * before a cutoff. The list sync loads the lessons plus four batched maps keyed by lesson id
 * (student count, student and teacher comment count and score totals, teacher id) and merges them
 * into one document per lesson. It then indexes those documents either synchronously or through
 * the shared bulk processor, and the single-lesson sync delegates to the list sync.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.sal.elastic.dto.LessonCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsImporter;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.index.query.ConstantScoreQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LessonCommentStatisticEsImporterImpl extends AbstractEsBaseServiceImpl implements LessonCommentStatisticEsImporter{
	private static final Logger log = LoggerFactory.getLogger(LessonCommentStatisticEsImporterImpl.class);
	
	@Autowired
	private OrgClassLessonDao orgClassLessonDao;
	@Autowired
	private OrgStudentLessonDao orgStudentLessonDao;
	@Autowired
	private OrgLessonCommentDao orgLessonCommentDao;
	@Autowired
	private OrgTeacherLessonDao orgTeacherLessonDao;
	
	/**
	 * Shared with the statistics queryer, which searches the same index and type.
	 */
	public static final String INDEX = "comments";
    public static final String TYPE = "lessoncomment";

	@Override
	public int deleteExpiredStatisticByLessonStartTime(Date date){
		// Deletes every document whose lessonStartTime, stored as epoch millis, is strictly
		// earlier than date; the constant-score wrapper makes the range a pure filter.
		return batchDeleteByQuery(INDEX, TYPE, 
				new ConstantScoreQueryBuilder(
					new RangeQueryBuilder("lessonStartTime").lt(date.getTime())));
	}

	@Override
	public LessonCommentStatistic syncLessonCommentStatistic(Long orgId, Long lessonId, boolean immediate) {
		List<LessonCommentStatistic> statistics = this.syncLessonCommentStatistic(orgId, Lists.newArrayList(lessonId),
				immediate);
		// Null when the id matched no lesson.
		return CollectionUtils.isNotEmpty(statistics) ? statistics.get(0) : null;
	}

	@Override
	public List<LessonCommentStatistic> syncLessonCommentStatistic(Long orgId, Collection<Long> lessonIds, boolean immediate) {
		// Duplicates are dropped so each lesson is looked up and indexed once.
		lessonIds = Sets.newHashSet(lessonIds);
		List<OrgClassLesson> lessons = orgClassLessonDao.getByIds(lessonIds);
		
		Map<Long, Integer> studentCountMap = orgStudentLessonDao.queryLessonStudentCountMap(orgId, lessonIds);
		Map<Long, TwoTuple<Long, Long>> lessonStudentScoreMap = orgLessonCommentDao.getCommentStatisticGroupByLessonId(orgId, lessonIds, UserRole.STUDENT.getRole());
		Map<Long, TwoTuple<Long, Long>> lessonTeacherScoreMap = orgLessonCommentDao.getCommentStatisticGroupByLessonId(orgId, lessonIds, UserRole.TEACHER.getRole());
		Map<Long, Long > teacherMap = orgTeacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
		
		List<LessonCommentStatistic> result = Lists.newArrayList();
		// Iterates only the lessons actually found, so ids with no matching lesson yield no
		// document.
		for(OrgClassLesson lesson : lessons){
			LessonCommentStatistic statistic = new LessonCommentStatistic();
			Long lessonId = lesson.getId();
			statistic.setLessonId(lessonId);
			statistic.setDelStatus(lesson.getDelStatus());
			statistic.setCourseId(lesson.getCourseId());
			statistic.setOrgId(lesson.getOrgId());
			// Start and end are stored as epoch millis, the form that the expiry delete and the
			// queryer's range filters compare against.
			statistic.setLessonStartTime(lesson.getStartTime().getTime());
			statistic.setLessonEndTime(lesson.getEndTime().getTime());
			statistic.setSyncDate(System.currentTimeMillis());
			statistic.setSyncDateStr(DateUtil.getAllDayStr(new Date(statistic.getSyncDate())));
			
			// A lesson missing from a map has no rows there and gets zeros, e.g. a lesson without
			// student comments gets count 0 and total score 0.
			Integer studentCount = studentCountMap.get(lessonId);
			statistic.setStudentCount(null == studentCount ? 0L : studentCount.longValue());
			
			// In each tuple, first is the comment count and second is the total score.
			TwoTuple<Long, Long> stuTuple = lessonStudentScoreMap.getOrDefault(lessonId, new TwoTuple<Long, Long>(0L, 0L));
			statistic.setStudentCommentCount(stuTuple.first);
			statistic.setStudentTotalScore(stuTuple.second);
			
			// Unlike the counts, teacherId stays null when no teacher is mapped to the lesson.
			statistic.setTeacherId(teacherMap.get(lessonId));
			TwoTuple<Long, Long> tchTuple = lessonTeacherScoreMap.getOrDefault(lessonId, new TwoTuple<Long, Long>(0L, 0L));
			statistic.setTeacherCommentCount(tchTuple.first);
			statistic.setTeacherTotalScore(tchTuple.second);
			result.add(statistic);
		}
		// immediate: index each document and wait; otherwise hand them to the bulk processor
		if(immediate){
			// All index requests are sent before any is awaited, so they run concurrently;
			// actionGet then blocks until each one finishes and rethrows a failure. The lesson id
			// is the document id, so a re-sync overwrites the earlier document.
			List<ActionFuture<IndexResponse>> futures = Lists.newArrayList();
            for(LessonCommentStatistic  statistic : result){
                futures.add(this.getClient().index(new IndexRequest().index(INDEX)
                        .type(TYPE).source(JacksonUtil.obj2Map(statistic)).id(statistic.getLessonId().toString())));
            }
            for(ActionFuture<IndexResponse> future : futures){
            	future.actionGet();
            }
		}else{
			// The bulk processor flushes queued requests later, so this method returns before they
			// are indexed and reports no indexing failure.
			BulkProcessor processor = this.getDefaultBulkProcessor();
	        for(LessonCommentStatistic  statistic : result){
	            processor.add(new IndexRequest().index(INDEX)
	                    .type(TYPE).source(JacksonUtil.obj2Map(statistic)).id(statistic.getLessonId().toString()));
	        }
		}
		return result;
	}
}
