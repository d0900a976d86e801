/*
 * Maintains weekly per-course comment statistics in Elasticsearch. syncCourseStatistic takes one
 * organisation's non-deleted lesson comment documents whose lessons start in a week window, groups
 * them by course, and sums four counters per course. It adds each course's deletion flag from the
 * database and queues one statistic document per course. delDocByOrgIdCourseIds soft-deletes
 * statistic documents by rewriting their isDel field. delExpiredCourseCommentStatisticBySyncDate
 * removes statistic documents stamped by an earlier sync. Index writes are queued on a bulk
 * processor, so they may reach the index after a method returns.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.sal.elastic.dto.CourseCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsImporter;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.aggregations.metrics.sum.Sum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps weekly per-course comment statistics in "comments" / "coursecomment". They are computed by
 * aggregating the "lessoncomment" documents of the same index.
 */
@Service
public class CourseCommentStatisticEsImporterImpl extends AbstractEsBaseServiceImpl implements CourseCommentStatisticEsImporter {
    private static final Logger log = LoggerFactory.getLogger(CourseCommentStatisticEsImporterImpl.class);

    @Autowired
    private OrgCourseDao orgCourseDao;

    /**
     * Mapping type of the statistic documents, which share the "comments" index with the
     * "lessoncomment" documents they are built from.
     */
    public final static String TYPE = "coursecomment";

    @Override
    public void delDocByOrgIdCourseIds(Long orgId, Collection<Long> courseIds) {
        // Documents are matched on orgId and any of the given course ids; both conditions must
        // hold.
        SearchRequestBuilder search = getClient().prepareSearch("comments").setTypes(TYPE);
        BoolQueryBuilder bqb
                = new BoolQueryBuilder()
                .must(new TermQueryBuilder("orgId", orgId))
                .must(new TermsQueryBuilder("courseId", courseIds));
        // A single search with size 10000, so at most that many matching documents are handled per
        // call, and there is no paging beyond them.
        SearchResponse response = search.setQuery(bqb).setSize(10000).execute().actionGet();
        if (response.getHits().getTotalHits() > 0) {
            for (SearchHit hit : response.getHits().getHits()) {
                Map<String, Object> map = hit.getSource();
                // The document is not removed. Its stored source gets isDel set to the deleted
                // value and is indexed again under the same id, which replaces the old document.
                map.put("isDel", DeleteStatus.DELETED.getValue());
                getDefaultBulkProcessor().add(new IndexRequest("comments", TYPE, hit.getId()).source(map));
            }
        }
    }

    @Override
    public int delExpiredCourseCommentStatisticBySyncDate(Date syncDate) {
        // The range is strict, so documents carrying exactly syncDate are kept. A run that writes
        // all its statistics with one syncDate and then calls this with that date drops only the
        // documents it did not refresh.
        return batchDeleteByQuery("comments", TYPE,
                new BoolQueryBuilder().must(
                        new RangeQueryBuilder("syncDate").lt(syncDate.getTime())));
    }

    @Override
    public void syncCourseStatistic(Long orgId, Date weekStart, Date weekEnd, Date syncDate) {
        // Guava's checkArgument throws IllegalArgumentException with this message, so nothing is
        // queried for an invalid org or time window.
        Preconditions.checkArgument((null != orgId && orgId > 0), "orgId invalide!");
        Preconditions.checkArgument((null != weekStart && null != weekEnd) && weekStart.before(weekEnd), "time invalide!");
        SearchRequestBuilder search = getClient().prepareSearch("comments").setTypes("lessoncomment");
        // The window is open at the start and closed at the end: a lesson starting exactly at
        // weekStart is excluded, and one starting exactly at weekEnd is included.
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder()
                .must(new TermQueryBuilder("orgId", orgId))
                .must(new TermQueryBuilder("delStatus", 0))
                .must(new RangeQueryBuilder("lessonStartTime").gt(weekStart.getTime()).lte(weekEnd.getTime()));
        search.setQuery(boolQueryBuilder);
        // Only the aggregation is read, so no hits are fetched.
        search.setSize(0);
        //组装聚合条件
        TermsAggregationBuilder termsBuilder = AggregationBuilders.terms("course").field("courseId").size(50000); // 聚合到一个"key"
        // Each course bucket carries four sums over its lesson documents. They are read back below
        // by these exact names, so a rename must be made in both places.
        search.addAggregation(termsBuilder.subAggregation(AggregationBuilders.sum("studentCommentCountSum").field("studentCommentCount"))
                .subAggregation(AggregationBuilders.sum("studentCountSum").field("studentCount"))
                .subAggregation(AggregationBuilders.sum("studentTotalScoreSum").field("studentTotalScore"))
                .subAggregation(AggregationBuilders.sum("teacherCommentCountSum").field("teacherCommentCount")));
        SearchResponse response = search.execute().actionGet();
        log.debug("response:{} ", response);
        List<CourseCommentStatistic> list = Lists.newArrayList();
        Terms aggregation = response.getAggregations().get("course");
        // Course ids are collected first so the database lookup below is one batch instead of one
        // query per bucket.
        List<Long> courseIds = aggregation.getBuckets().stream().map(o -> {
            return o.getKeyAsNumber().longValue();
        }).collect(Collectors.toList());
        // Loads isDel for all aggregated courses in one query, reading only the id and isDel
        // columns.
        Map<Long, OrgCourse> map = orgCourseDao.getOrgCourseMap(courseIds, new String[]{"id", "isDel"});
        for (Terms.Bucket bucket : aggregation.getBuckets()) {
            long courseId = bucket.getKeyAsNumber().longValue();
            // Number of lesson documents for this course in the week.
            long lessonCount = bucket.getDocCount();
            Aggregations innerAgg = bucket.getAggregations();
            Sum studentCommentCountSum = innerAgg.get("studentCommentCountSum");
            Sum studentCountSum = innerAgg.get("studentCountSum");
            Sum studentTotalScoreSum = innerAgg.get("studentTotalScoreSum");
            Sum teacherCommentCountSum = innerAgg.get("teacherCommentCountSum");
            CourseCommentStatistic courseCommentStatistic = new CourseCommentStatistic();
            courseCommentStatistic.setOrgId(orgId);
            courseCommentStatistic.setCourseId(courseId);
            // isDel comes from the course row in the database, not from the comment documents.
            courseCommentStatistic.setIsDel(map.get(courseId).getIsDel());
            courseCommentStatistic.setWeekStart(weekStart.getTime());
            courseCommentStatistic.setWeekStartStr(DateUtil.getStrByDate(weekStart));
            courseCommentStatistic.setWeekEnd(weekEnd.getTime());
            courseCommentStatistic.setWeekEndStr(DateUtil.getStrByDate(weekEnd));
            courseCommentStatistic.setSyncDate(syncDate.getTime());
            courseCommentStatistic.setSyncDateStr(DateUtil.getAllDayStr(syncDate));
            courseCommentStatistic.setLessonCount(lessonCount);
            // Sum values are doubles, and Math.round turns each into a long. For example, a sum of
            // 12.0 is stored as 12.
            courseCommentStatistic.setStudentCommentCountSum(Math.round(studentCommentCountSum.getValue()));
            courseCommentStatistic.setStudentCountSum(Math.round(studentCountSum.getValue()));
            courseCommentStatistic.setStudentTotalScoreSum(Math.round(studentTotalScoreSum.getValue()));
            courseCommentStatistic.setTeacherCommentCountSum(Math.round(teacherCommentCountSum.getValue()));
            // Average is total score over comment count, rounded; 47 / 10 = 4.7 gives 5. A course
            // with no student comments gets 0 instead of dividing by zero.
            courseCommentStatistic.setAvgScore(studentCommentCountSum.getValue() > 0 ? Math.round((studentTotalScoreSum.getValue() / studentCommentCountSum.getValue())) : 0);
            log.debug("courseCommentStatistic:{} ", courseCommentStatistic);
            list.add(courseCommentStatistic);
        }

        // Documents are built completely before any of them is queued, so an exception while
        // building the list means none of this call's statistics are queued.
        BulkProcessor processor = getDefaultBulkProcessor();
        for (CourseCommentStatistic statistic : list) {
            // Id is courseId + "_" + weekEndStr. Syncing the same course and week again overwrites
            // its document rather than adding a second one.
            processor.add(new IndexRequest("comments", TYPE)
                    .id(statistic.getCourseId().toString() + "_" + statistic.getWeekEndStr())
                    .source(JacksonUtil.obj2Map(statistic)));
        }
    }
}
