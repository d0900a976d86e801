/*
 * Searches the weekly course comment statistics documents in the comments index for one
 * organization and week, filtered by course ids, and returns one page of them sorted by average
 * score. The filters form one bool query, and the page bounds come from the PageDto. The total hit
 * count is written back into that same PageDto, so the caller reads the total from it after the
 * call.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sal.elastic.dto.CourseCommentStatistic;
import com.ixtavan.tianxiao.sal.elastic.service.CourseCommentStatisticEsQueryer;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CourseCommentStatisticEsQueryerImpl extends AbstractEsBaseServiceImpl implements
		CourseCommentStatisticEsQueryer {
	private static final Logger log = LoggerFactory.getLogger(CourseCommentStatisticEsQueryerImpl.class);

	@Override
	public List<CourseCommentStatistic> getCourseCommentStatistic(Long orgId, Collection<Long> courseIds, Collection<Long> notInCourseIds,
			String weekEndStr, Integer order, PageDto pageDto) {
		try {
			SearchRequestBuilder search = this.getClient().prepareSearch("comments")
					.setTypes("coursecomment");
			BoolQueryBuilder builder = new BoolQueryBuilder();
			builder.must(new TermQueryBuilder("orgId", orgId));
			builder.must(new TermQueryBuilder("isDel", DeleteStatus.NORMAL.getValue()));
			// Inclusion wins over exclusion: when courseIds is given, the excluded ids are
			// subtracted from it in memory, e.g. {1,2,3} minus {2} leaves a terms filter on {1,3}.
			// Only when courseIds is empty is a must_not on notInCourseIds added.
			if(CollectionUtils.isNotEmpty(courseIds)){
			    if(CollectionUtils.isNotEmpty(notInCourseIds)){
	                courseIds = CollectionUtils.removeAll(courseIds, notInCourseIds);
			    }
			    // If every requested course was excluded, no search is sent and an empty list is
			    // returned, leaving the count in pageDto untouched.
			    if(!CollectionUtils.isNotEmpty(courseIds)){
			        return Lists.newArrayList();
			    }
				builder.must(new TermsQueryBuilder("courseId", courseIds));
			}else if(CollectionUtils.isNotEmpty(notInCourseIds)){
			    builder.mustNot(new TermsQueryBuilder("courseId", notInCourseIds));
			}
			builder.must(new TermQueryBuilder("weekEndStr", weekEndStr));
			search.setQuery(builder);
			// order 0 means descending and any other value means ascending. courseId is the second
			// sort key, so courses with equal avgScore keep a fixed order across pages.
			search.addSort("avgScore", order == 0 ? SortOrder.DESC : SortOrder.ASC);
            search.addSort("courseId", order == 0 ? SortOrder.DESC : SortOrder.ASC);
			search.setSize(pageDto.getPageSize());
			search.setFrom(pageDto.firstNum());
			SearchResponse response = search.execute().actionGet();
			log.info("SearchResponse:{} ", response);
			SearchHits hits = response.getHits();
			// The total counts every matching document, not just this page, and is narrowed to int
			// for the PageDto.
			pageDto.setCount((int) hits.getTotalHits());
			List<CourseCommentStatistic> result = Lists.newArrayList();
            for (SearchHit searchHit : hits.getHits()) {
            	// Each hit's source map is turned into JSON and then parsed into the DTO, so field
            	// names in the index must match the DTO's properties.
            	CourseCommentStatistic statistic = JacksonUtil.str2Obj(JacksonUtil.obj2Str(searchHit.getSource()), CourseCommentStatistic.class);
            	result.add(statistic);
            }
            return result;
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

}
