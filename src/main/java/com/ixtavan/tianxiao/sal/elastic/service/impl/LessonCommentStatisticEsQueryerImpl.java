/*
 * Answers aggregate questions over the per-lesson statistics documents written by the importer for
 * one organization's non-deleted lessons that start within a time range. One method gives the
 * total number of student comments, the other the average student score per comment. Both build
 * the same filter and request only sum aggregations, with size 0 so no documents come back.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.sal.elastic.service.LessonCommentStatisticEsQueryer;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.metrics.sum.Sum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LessonCommentStatisticEsQueryerImpl extends AbstractEsBaseServiceImpl implements
		LessonCommentStatisticEsQueryer {
	private static final Logger log = LoggerFactory.getLogger(LessonCommentStatisticEsQueryerImpl.class);

	@Override
	public Long commentCountTimeRange(Long orgId, Collection<Long> lessonIds, TimeRange timeRange) {
		SearchRequestBuilder search = this.getClient().prepareSearch(LessonCommentStatisticEsImporterImpl.INDEX)
				.setTypes(LessonCommentStatisticEsImporterImpl.TYPE);
		BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
		boolQueryBuilder.must(new TermQueryBuilder("orgId", orgId))
			.must(new TermQueryBuilder("delStatus", 0));
		// The range excludes the start and includes the end: lessonStartTime must be greater than
		// startTime and at most endTime, both in epoch millis.
		boolQueryBuilder.must(new RangeQueryBuilder("lessonStartTime")
                .gt(timeRange.getStartTime().getTime()).lte(timeRange.getEndTime().getTime()));
		// An empty or null lessonIds adds no lesson filter, so every lesson of the organization in
		// the range counts.
		if(CollectionUtils.isNotEmpty(lessonIds)){
			boolQueryBuilder.must(new TermsQueryBuilder("lessonId", lessonIds));
		}
		search.setQuery(boolQueryBuilder);
		search.setSize(0);
		search.addAggregation(AggregationBuilders.sum("studentCommentCountSum").field("studentCommentCount"));

		SearchResponse response = search.execute().actionGet();
		log.debug("response:{} ", response);
		Sum studentCommentCountSum = response.getAggregations().get("studentCommentCountSum");
		// Sum yields a double, which is rounded to the nearest long; with no matching documents
		// the sum is 0.
		return Math.round(studentCommentCountSum.getValue());
	}


	@Override
	public Long avgScoreTimeRange(Long orgId, Collection<Long> lessonIds, TimeRange timeRange) {
		SearchRequestBuilder search = this.getClient().prepareSearch(LessonCommentStatisticEsImporterImpl.INDEX)
				.setTypes(LessonCommentStatisticEsImporterImpl.TYPE);
		BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
		boolQueryBuilder.must(new TermQueryBuilder("orgId", orgId))
		.must(new TermQueryBuilder("delStatus", 0));
		boolQueryBuilder.must(new RangeQueryBuilder("lessonStartTime")
                .gt(timeRange.getStartTime().getTime()).lte(timeRange.getEndTime().getTime()));
		if(CollectionUtils.isNotEmpty(lessonIds)){
			boolQueryBuilder.must(new TermsQueryBuilder("lessonId", lessonIds));
		}
		search.setQuery(boolQueryBuilder);
		search.setSize(0);
		search.addAggregation(AggregationBuilders.sum("studentCommentCountSum").field("studentCommentCount"));
		search.addAggregation(AggregationBuilders.sum("studentTotalScoreSum").field("studentTotalScore"));

		SearchResponse response = search.execute().actionGet();
		log.debug("response:{} ", response);
		Sum studentCommentCountSum = response.getAggregations().get("studentCommentCountSum");
		Sum studentTotalScoreSum = response.getAggregations().get("studentTotalScoreSum");
		// The average is weighted by comments, not by lesson: lessons with 3 comments totalling 14
		// and 2 comments totalling 9 give 23 / 5 = 4.6, rounded to 5. With no comments it returns
		// 0 instead of dividing by zero.
		return studentCommentCountSum.getValue() > 0 ? Math.round(studentTotalScoreSum.getValue() / studentCommentCountSum.getValue()) : 0L;
	}

	
}
