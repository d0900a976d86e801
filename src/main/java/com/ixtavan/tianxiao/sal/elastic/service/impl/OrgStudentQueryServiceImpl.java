/*
 * Searches the Elasticsearch "students" index for one organization's students and turns each hit
 * into a StudentDto. queryStudent calls buildQuery, which turns a StudentQueryParam into a bool
 * query of must clauses, turns an enroll-time filter into user ids through the course DAO, picks a
 * sort and a page window, and runs the search. queryStudent then stores the total hit count in the
 * PageDto and maps each hit's source through buildStudent. A null response from buildQuery means
 * no student can match. buildQuery also changes the param it is given: it escapes the query value
 * and narrows or replaces the student ids.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.solr.enums.PCStudentOrderEnum;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.sal.elastic.enums.LessonStatType;
import com.ixtavan.tianxiao.sal.elastic.service.OrgStudentQueryService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrgStudentQueryServiceImpl extends AbstractEsBaseServiceImpl implements OrgStudentQueryService{

    private static final Logger log = LoggerFactory.getLogger(OrgStudentQueryServiceImpl.class);
    
    /**
     * Used only by the enroll-time filter, which turns course rows into user ids.
     */
    @Autowired
    private OrgStudentCourseDao studentCourseDao;
    
    @Override
    public List<StudentDto> queryStudent(StudentQueryParam param, PageDto pageDto) {
        List<StudentDto> result = new ArrayList<>();
        SearchResponse response = buildQuery(param, pageDto);
        // buildQuery returns null when a filter rules out every student, so the caller gets an
        // empty list and pageDto's count is left as it was.
        if (response == null) {
            return result;
        }
        SearchHits hits = response.getHits();
        long total = hits.getTotalHits();
        // The count is the full match total, not the number of hits on this page, so callers can
        // work out how many pages there are.
        pageDto.setCount((int)total);
        log.info("[ES] query size={}", total);
        SearchHit[] searchHits = hits.hits();
        for (SearchHit s : searchHits) {
            StudentDto dto = buildStudent(s.getSource());
            result.add(dto);
        }
        return result;
    }

    /**
     * Numeric fields are read as Integer and widened to long; if id, user_id or avatar is missing
     * from the source, unboxing null throws a NullPointerException.
     */
    private StudentDto buildStudent(Map<String, Object> doc) {
        StudentDto stu = new StudentDto();
        stu.setName((String)doc.get("name"));
        stu.setMobile((String)doc.get("mobile"));
        stu.setWeixin((String)doc.get("weixin"));
        stu.setStuLessonStatus((Integer)doc.get("lesson_status"));
        stu.setStudentId(((Integer)doc.get("id")).longValue());
        stu.setUserId(((Integer)doc.get("user_id")).longValue());
        stu.setPinyin((String)doc.get("pinyin"));
        stu.setAvatar(((Integer)doc.get("avatar")).longValue());
        return stu;
    }

    private SearchResponse buildQuery(StudentQueryParam param, PageDto page) {
        log.info("[ES] origin query param={}", param);
        // Every query, whatever else is set, is limited to the organization and to documents whose
        // del_status is 0.
        BoolQueryBuilder builder = QueryBuilders.boolQuery().must(getMatchQuery("org_id", param.getOrgId()))
                 .must(getMatchQuery("del_status", 0));
        
        // queryStr picks the field and queryValue is the wildcard text. The value is first escaped
        // with Solr's escapeQueryChars, so "a+b" becomes "a\+b", and the escaped value is written
        // back into the caller's param.
        if(StringUtils.isNotBlank(param.getQueryStr())&&StringUtils.isNotBlank(param.getQueryValue())){
            param.setQueryValue(ClientUtils.escapeQueryChars(param.getQueryValue()));
            if(param.getQueryStr().equals("mobile")){
                builder.must(getWildcardQuery("mobile", param.getQueryValue()));
            }
            if(param.getQueryStr().equals("name")){
                // Name, parent name and tag are matched on their .keyword subfields, while the
                // mobile fields are matched directly.
                builder.must(getWildcardQuery("name.keyword", param.getQueryValue()));
            }
            if(param.getQueryStr().equals("parentName")){
                builder.must(getWildcardQuery("parent_name.keyword", param.getQueryValue()));
            }
            if(param.getQueryStr().equals("parentMobile")){
                builder.must(getWildcardQuery("parent_mobile", param.getQueryValue()));
            }
            if(param.getQueryStr().equals("tag")){
                builder.must(getWildcardQuery("tag.keyword", param.getQueryValue()));
            }
            // The text left after removing "customField" becomes the field id, so "customField12"
            // searches "custom_field.12.content.keyword".
            if(StringUtils.isNotBlank(param.getQueryStr())&&param.getQueryStr().startsWith("customField")){
                String idStr = param.getQueryStr().replace("customField", "");
                if(!StringUtils.isNotBlank(param.getQueryValue())){
                    return null;
                }
                String customKey = "custom_field."+idStr+".content.keyword";
                builder.must(getWildcardQuery(customKey, param.getQueryValue()));
            }
        }
        
        if (param.getSource() != null) {
            builder.must(getMatchQuery("source", param.getSource()));
        }
        // The should clauses are wrapped in one bool so that at least one of them has to match.
        // Mobile is searched only for all-digit keys of length 3 or more: "138" checks name,
        // mobile and tag, while "13" or "Li" checks only name and tag.
        if(StringUtils.isNotBlank(param.getSearchKey())){
			BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery(); 
			shouldBuilder.should().add(getWildcardQuery("name.keyword", param.getSearchKey()));
			if(NumberUtils.isDigits(param.getSearchKey())&&param.getSearchKey().length()>=3){
				shouldBuilder.should().add(getWildcardQuery("mobile", param.getSearchKey()));
			}
			shouldBuilder.should().add(getWildcardQuery("tag.keyword", param.getSearchKey()));
			builder.must(shouldBuilder);
		}
		if(param.getGender() != null)
			builder.must(getMatchQuery("gender", param.getGender()));
		// For these three status filters 0 means "no filter"; gender and the birth fields filter
		// on any non-null value.
		if(param.getScheduleStatus() != null&&param.getScheduleStatus()!=0)
			builder.must(getMatchQuery("scheduleStatus", param.getScheduleStatus()));
		if(param.getRefundClassStatus() != null && param.getRefundClassStatus()!=0)
			builder.must(getMatchQuery("refundClassStatus", param.getRefundClassStatus()));
		if(param.getStuCenterBindStatus() != null && param.getStuCenterBindStatus()!=0)
			builder.must(getMatchQuery("stuCenterBindStatus", param.getStuCenterBindStatus()));
		if(param.getBirthYear() != null)
			builder.must(getMatchQuery("birthYear", param.getBirthYear()));
		if(param.getBirthMonth() != null)
			builder.must(getMatchQuery("birthMonth", param.getBirthMonth()));
		if(param.getBirthDayOfMonth() != null)
			builder.must(getMatchQuery("birthDayOfMonth", param.getBirthDayOfMonth()));
		
		// The create-time option is resolved to concrete start and end times before the range
		// clause is built.
		if(param.getCreateTime()!=null){
			TimeRange range= param.getCreateTime().timeRange();
			builder.must(getTimestampRangeQueryBuilder("create_time",range.getStartTime(),range.getEndTime()));
		}
        
        // This step gives no clause of its own; it only sets param's student ids, which the
        // user_id terms clause below reads, so it has to run before that clause. No course rows in
        // the range means no match. Ids the caller passed are intersected in place, so {1,2,3}
        // with enrolled {2,5} becomes {2}; an empty result means no match.
        if(param.getEnrollTime()!=null){
            TimeRange range= param.getEnrollTime().timeRange();
            List<OrgStudentCourse> courseList = studentCourseDao.listByTimeRange(param.getOrgId(), null, range.getStartTime(), range.getEndTime(),new String[] {"userId","id"});
            if(courseList == null || courseList.size()<1){
                return null;
            }
            List<Long> userIds = ListUtil.toKeyList(courseList, "userId", OrgStudentCourse.class);
            if(param.getStudentIds()!=null && param.getStudentIds().size()>=1){
                param.getStudentIds().retainAll(userIds);
                if(param.getStudentIds().size()<1){
                    return null;
                }
            }else{
                param.setStudentIds(new HashSet<>(userIds));
            }
        }
        
		// A custom date field becomes "custom_field.<id>.content", with no .keyword because it is
		// compared as a range. Any other key is mapped to an index field by PCStudentOrderEnum,
		// and param's start and end bound the range.
		if(param.getDateFieldKey()!=null){
		    String dateFieldKey = ClientUtils.escapeQueryChars(param.getDateFieldKey());
            if(StringUtils.isNotBlank(dateFieldKey)&&dateFieldKey.startsWith("customField")){
                String idStr = dateFieldKey.replace("customField", "");
                String customDateKey = "custom_field."+idStr+".content";
                builder.must(getTimestampRangeQueryBuilder(customDateKey,param.getStart(),param.getEnd()));
            }else{
                String keyFieldName = PCStudentOrderEnum.find(dateFieldKey);
                builder.must(getTimestampRangeQueryBuilder(keyFieldName, param.getStart(), param.getEnd()));
            }
		}
		// ALL adds no clause. Any other status is expanded to its sub-statuses, and matching any
		// one of them is enough.
		List<Integer> lessonStatus = Lists.newArrayList();
		if(param.getStatus() != null&& !param.getStatus().equals(StudentLessonStatus.ALL)) {
			lessonStatus.addAll(StudentLessonStatus.findSubStatus(param.getStatus().getStatus()));
			BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery();
			for(Integer status:lessonStatus){
				shouldBuilder.should().add(getMatchQuery("lesson_status", status));
			}
			builder.must(shouldBuilder);
		}
		
		// The select key minus "customField" is resolved to a full field name with the
		// organization's id before the exact match.
		if(StringUtils.isNotBlank(param.getSelectFieldKey()) && StringUtils.isNotBlank(param.getSelectFieldValue())){
		    String selectKey = param.getSelectFieldKey().replace("customField", "");
			builder.must(getMatchQuery(getCustomFieldKey(selectKey, param.getOrgId()), param.getSelectFieldValue()));
		}
		// This id set can come from the caller or from the enroll-time step above.
		if(param.getStudentIds()!=null && param.getStudentIds().size()>0){
			builder.must(QueryBuilders.termsQuery("user_id", param.getStudentIds()));
		}
		if(param.getAddCascadeIds()!=null && param.getAddCascadeIds().size()>0){
            builder.must(QueryBuilders.termsQuery("add_cascade_id", param.getAddCascadeIds()));
        }
		// The type number picks the counter field to filter on; an unknown type adds nothing. Min
		// and max are both inclusive and each is optional.
		if(param.getLessonStatType() != null && param.getLessonStatType()>0){
			LessonStatType statType = LessonStatType.getByType(param.getLessonStatType());
			if(statType != null){
				RangeQueryBuilder rangeQueryBuilder = QueryBuilders.rangeQuery(statType.getSearchKey());
				if(param.getMinNum() != null){
					rangeQueryBuilder.gte(param.getMinNum());
				}
				if(param.getMaxNum() != null){
					rangeQueryBuilder.lte(param.getMaxNum());
				}
				builder.must(rangeQueryBuilder);
			}
		}
		// The default is newest remind time first. A given order name is mapped through toEsField,
		// and pinyin is sorted on its .keyword subfield. An orderType other than 0 or 1 keeps the
		// default sort.
		SortBuilder sortBuilder = SortBuilders.fieldSort("last_remind_time").order(SortOrder.DESC);
		if (GenericsUtils.notNullAndEmpty(param.getOrderName())) {
		    String orderName = toEsField(param.getOrderName());
		    if (orderName.equals("pinyin")) {
		        orderName = orderName + ".keyword";
		    }
			if(param.getOrderType() == 0){
				sortBuilder = SortBuilders.fieldSort(orderName).order(SortOrder.ASC);
			}
			if(param.getOrderType() == 1){
				sortBuilder = SortBuilders.fieldSort(orderName).order(SortOrder.DESC);
			}
		}
        log.info("[ES] query param={}", builder.toString());
		// Page numbers start at 1: page 3 with size 20 gives from 40 and size 20.
		SearchResponse response = getClient().prepareSearch("students").setTypes("student").setQuery(builder)
				.addSort(sortBuilder)
				.setFrom((page.getPageNum() - 1) * page.getPageSize()).setSize(page.getPageSize())
				.get();
        return response;
    }
    
    /**
     * Maps the display-string property names used for ordering to their index fields, for example
     * "createTimeStr" to "create_time"; any other name, such as "pinyin", is returned unchanged.
     * The caller has already checked that orderName is not empty.
     */
    private String toEsField(String orderName) {
        if (orderName.equals("addCascadeIdStr")) {
            return "add_cascade_id";
        }
        if ("birthdayStr".equals(orderName)) {
            return "birthday";
        }
        if ("createTimeStr".equals(orderName)) {
            return "create_time";
        }
        if ("lastRemindTimeStr".equals(orderName)) {
            return "last_remind_time";
        }
        if ("lastFollowTimeStr".equals(orderName)) {
            return "last_follow_time";
        }
        return orderName;
    }
    
    
}
