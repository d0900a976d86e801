/*
 * Reads CRM student data from Solr by building query strings against the "crm_students" and
 * "student_core" collections. The document kind is picked by id prefix: s_ for students,
 * stu_lesson_ for per-course class hours, t_ for tags and e_ for enrolments. queryStudent layers
 * status, time, search and sort filters on the base student query. It may first fetch enrolment
 * and tag user ids, then pages either in Solr or, when more than MAX_QUERY_LIMIT ids must be
 * matched, in memory across batched queries. setClassInfo runs the enrolment-status query on the
 * shared thread pool while it fetches class hours, then picks one course per student to copy onto
 * each StudentDto. getValueMap turns an upper-cased column map into Solr field values.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.solr.dto.StudentDto;
import com.ixtavan.tianxiao.dal.solr.dto.StudentQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.solr.enums.OpType;
import com.ixtavan.tianxiao.dal.solr.enums.PCStudentOrderEnum;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.solr.exceptions.SolrException;
import com.ixtavan.tianxiao.dal.solr.po.StudentClass;
import com.ixtavan.tianxiao.dal.solr.po.StudentClassHour;
import com.ixtavan.tianxiao.dal.solr.po.StudentStatusStatistics;
import com.ixtavan.tianxiao.dal.solr.query.CrmStudentQuery;
import com.ixtavan.tianxiao.dal.solr.utils.SolrUtil;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * getSolr(), getDocumentList, createTimeRangeSql and mapKeyToUpper are called here without being
 * declared in this class, so they come from SolrAbstractServiceImpl.
 */
@Repository
public class CrmStudentQueryImpl extends SolrAbstractServiceImpl implements CrmStudentQuery {

    private static final Logger log = LoggerFactory.getLogger(CrmStudentQueryImpl.class);
    /**
     * Largest number of ids put into one user_id OR clause. queryStudent uses it to truncate tag
     * matches and to split large id sets into batched queries.
     */
    private static final int MAX_QUERY_LIMIT = 1000;
    /**
     * Z is a quoted literal, so SimpleDateFormat writes the time in its own time zone (the JVM
     * default unless set) and appends a plain Z; it does not convert to UTC.
     */
    private static final String SOLR_DATE_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * One cached pool for the whole bean. Threads are created on demand and reused, and
     * setClassInfo submits its enrolment-status query to it.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public List<StudentStatusStatistics> queryCountByStatus(long orgId, boolean needDataAuthority,
            Collection<Long> studentIds, Integer cascadeId) {
        // Start time for the two cost log lines. The first one logs only the Solr round trip; the
        // last one also covers the roll-up loop.
        long begin = System.currentTimeMillis();

        List<StudentStatusStatistics> result = StudentStatusStatistics.getDefaut();// 默认返回所有状态

        StringBuilder sb = new StringBuilder();
        sb.append("id:s_* AND del_status:0 AND org_id:").append(orgId);// 基础查询条件

        // With data authority, a student is visible if its user_id is in studentIds or it was
        // added under cascadeId. For example, ids {5,7} and cascade 3 append " AND (<user_id OR
        // clause> OR  add_cascade_id:3)". Null or empty studentIds leaves only the cascade test.
        if (needDataAuthority) { // 不具备全部操作权限才需要添加查询条件
            sb.append(" AND (");
            if (studentIds != null && studentIds.size() > 0) {
                sb.append(SolrUtil.or("user_id", studentIds));
                sb.append(" OR ");
            }
            sb.append(" add_cascade_id:").append(cascadeId);
            sb.append(")");
        }

        SolrQuery query = new SolrQuery();
        // 设置facet参数，这样就能查询每个status下有多少条记录
        query.setFacet(true);
        // Zero rows because only the lesson_status facet counts are read, not the documents.
        query.setRows(0);
        query.addFacetField("lesson_status");
        log.info("[Solr] query param:" + sb.toString());
        query.setQuery(sb.toString());

        Map<Integer, Integer> statusCount = Maps.newHashMap();
        try {
            QueryResponse response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);

            List<FacetField> facets = response.getFacetFields();
            for (FacetField facet : facets) {
                if (facet.getName().equals("lesson_status")) {
                    List<FacetField.Count> counts = facet.getValues();
                    for (FacetField.Count count : counts) {
                        // Facet value names come back as strings and are parsed to int. A
                        // non-numeric value throws NumberFormatException, which neither catch
                        // below handles.
                        statusCount.put(Integer.parseInt(count.getName()), (int) count.getCount());
                    }
                }
            }

            log.info("[Solr] Query status cost={},orgId={}", (System.currentTimeMillis() - begin), orgId);
        } catch (SolrServerException e) {
            log.error("[Solr] SolrServerException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        } catch (IOException e) {
            log.error("[Solr] IOException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }

        log.info("countMap :{} ", statusCount);

        // Each default entry is filled in place from the facet map, using the sub-status codes
        // StudentLessonStatus.findSubStatus gives for its status.
        for (StudentStatusStatistics sss : result) {
            List<Integer> status = StudentLessonStatus.findSubStatus(sss.getStatus());
            sss.setNumberFromMap(statusCount, status);
            log.info("sss:{} and status:{} ", sss, status);
        }

        log.info("[Solr] Query status cost={},orgId={}", (System.currentTimeMillis() - begin), orgId);
        return result;
    }

    @Override
    public List<StudentClassHour> queryStudentClassCount(Long orgId, Collection<Long> userIds, PageDto pageDto) {
        List<StudentClassHour> ret = new ArrayList<StudentClassHour>();
        StringBuilder sb = new StringBuilder();
        sb.append("id:stu_lesson_* AND org_id:" + orgId);
        // Null or empty userIds adds no student filter, so the page covers every stu_lesson_
        // document of the org.
        if (userIds != null && userIds.size() > 0) {
            sb.append(" AND ").append(SolrUtil.or("student_id", userIds));
        }

        SolrQuery query = new SolrQuery();
        log.info("[Solr] query param:" + sb.toString());
        // Page offset from a 1-based page number: page 3 with size 20 gives start 40 and rows 20.
        int start = ((pageDto.getPageNum() - 1) * pageDto.getPageSize());
        int limit = pageDto.getPageSize();

        // Sorting by student_id keeps pages stable between requests, and one student's course rows
        // stay next to each other.
        query.addSort("student_id", SolrQuery.ORDER.desc);
        query.setStart(start);
        query.setRows(limit);
        query.setQuery(sb.toString());

        QueryResponse response = null;
        try {
            response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);

            SolrDocumentList list = response.getResults();
            Iterator<SolrDocument> iterator = list.iterator();
            while (iterator.hasNext()) {
                SolrDocument document = iterator.next();
                StudentClassHour classHour = buildStudentClassHour(document);
                ret.add(classHour);
            }
            return ret;
        } catch (SolrServerException e) {
            log.error("[Solr] SolrServerException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        } catch (IOException e) {
            log.error("[Solr] IOException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }
    }

    @Override
    public Set<Long> queryUserIdsByTag(String tag, Long orgId) {
        Set<Long> userIds = new HashSet<Long>();
        // A null tag returns an empty set without querying. The tag is put into the wildcard
        // unescaped, so queryStudent escapes its values before passing them here.
        if (tag == null) {
            return userIds;
        }
        StringBuilder sb = new StringBuilder();

        sb.append("id:t_* AND ").append(" org_id:" + orgId).append(" AND content:*" + tag + "*");

        SolrQuery query = new SolrQuery();
        log.info("[Solr] query tag param:" + sb.toString());
        query.setQuery(sb.toString());
        // Integer.MAX_VALUE rows asks Solr for every matching tag document in one response.
        query.setRows(Integer.MAX_VALUE);

        QueryResponse response = null;
        try {
            log.info("solr =={}", getSolr());
            response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);

            SolrDocumentList list = response.getResults();
            log.info("[Solr] query tag result:" + list.getNumFound());

            Iterator<SolrDocument> iterator = list.iterator();

            while (iterator.hasNext()) {
                SolrDocument doc = iterator.next();
                // Several tags of the same user collapse into one id because the result is a set.
                Long userId = (Long) doc.get("user_id");
                userIds.add(userId);
            }
            return userIds;
        } catch (SolrServerException e) {
            log.error("[Solr] SolrServerException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        } catch (IOException e) {
            log.error("[Solr] IOException ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }

    }

    /**
     * Returns the user ids of non-deleted enrolments in the org, optionally limited to an
     * enroll_time window. If either bound is null, the window is dropped and every enrolment of
     * the org counts.
     */
    private Set<Long> queryUserIdsByEnrollTime(Date startTime, Date endTime, long orgId) {

        StringBuilder sb = new StringBuilder();

        sb.append("id:e_* AND del_status:0 AND ").append(" org_id:" + orgId);
        if (startTime != null && endTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(SOLR_DATE_FORMATTER);
            // "[" includes the start and "}" excludes the end, so an end of tomorrow's 00:00 keeps
            // all of today.
            sb.append(" AND enroll_time:[" + sdf.format(startTime) + " TO " + sdf.format(endTime) + "}");
        }

        Set<Long> userIds = new HashSet<Long>();

        SolrDocumentList list = getDocumentList("student_course", sb.toString());

        log.info("[Solr] query enroll result:" + list.getNumFound());
        Iterator<SolrDocument> iterator = list.iterator();

        while (iterator.hasNext()) {
            SolrDocument doc = iterator.next();
            Long userId = (Long) doc.get("user_id");
            userIds.add(userId);
        }

        return userIds;

    }

    @Override
    public List<StudentDto> queryStudent(StudentQueryParam param, PageDto pageDto) {

        long begin = System.currentTimeMillis();

        log.info("QueryParam=" + param.toString());
        List<StudentDto> retList = new ArrayList<StudentDto>();

        // An empty querySet means no restriction by id. A non-empty one is later ANDed in as a
        // user_id OR clause, possibly split into batches.
        Set<Long> querySet = param.getStudentIds();
        StringBuilder sb = new StringBuilder();
        sb.append("id:s_* AND del_status:0 AND org_id:" + param.getOrgId());

        SolrQuery query = new SolrQuery();

        try {
            List<Integer> lessonStatus = Lists.newArrayList();
            // One requested status expands to all its sub-status codes, matched as an OR over
            // lesson_status. ALL or null adds nothing.
            if (param.getStatus() != null && param.getStatus() != StudentLessonStatus.ALL) { // 学员状态过滤
                lessonStatus.addAll(StudentLessonStatus.findSubStatus(param.getStatus().getStatus()));
                sb.append(" AND ").append(SolrUtil.or("lesson_status", lessonStatus));
            }

            TimeRange range = null;
            Set<Long> enrollUserIds = null;
            if (param.getEnrollTime() != null) {
                range = param.getEnrollTime().timeRange();
                // Converts the enroll-time choice to a concrete range and collects the users who
                // enrolled in it.
                enrollUserIds = queryUserIdsByEnrollTime(range.getStartTime(), range.getEndTime(), param.getOrgId());
            }

            // OpType.ENROLL replaces any explicit enroll-time result with the last seven calendar
            // days, today included. On the 10th, for example, the window is [4th 00:00 TO 11th
            // 00:00}.
            if (param.getOpType() != null && param.getOpType() == OpType.ENROLL) {
                enrollUserIds = queryUserIdsByEnrollTime(
                        DateUtil.getStartOfDay(DateUtil.getOffSetDate(new Date(), -6)),
                        DateUtil.getStartOfDay(DateUtil.getOffSetDate(new Date(), 1)), param.getOrgId());
            }

            // Enrolment results narrow the id set. For example, {1,2,3} retained against enrolled
            // {2,4} leaves {2}, and with no caller ids the enrolled ids become the set. An empty
            // outcome returns at once without a student query and without setting pageDto's count.
            if (enrollUserIds != null) {
                if (!querySet.isEmpty()) {
                    querySet.retainAll(enrollUserIds);
                } else {
                    querySet = new LinkedHashSet<Long>();
                    querySet.addAll(enrollUserIds);
                }

                if (querySet.isEmpty()) {
                    return Collections.emptyList();
                }
            }

            log.info("[Solr] querySet=" + querySet + ";StudentIds=" + param.getStudentIds());

            if (param.getLessonStatus() != null) {
                // The join keeps students whose user_id equals the student_id of some stu_lesson_
                // document, meaning they have a lesson record. Any other value negates the join.
                if (param.getLessonStatus() == 1) {    // 有上课记录的
                    query.setFilterQueries("{!join from=student_id to=user_id}id:stu_lesson_*");
                } else {    // 没有上课记录的
                    query.setFilterQueries("-{!join from=student_id to=user_id}id:stu_lesson_*");
                }
            }

            // setFilterQueries replaces any filter query set just above, so when a class-hour
            // bound is given only this join applies. Only lessonStatus 2 returns early, because
            // the join needs a lesson record to match.
            if (param.getLeftMinClassHour() != null || param.getLeftMaxClassHour() != null) {
                // 有剩余课时的  但是只选了未上过课的
                if (param.getLessonStatus() != null && param.getLessonStatus() == 2) {
                    return Collections.emptyList();
                }
                // Unset bounds become "*". For example, min 5 and no max give left_count:[5 TO *]
                // on the joined stu_lesson_ documents.
                String fqStrFormat = "{!join from=student_id to=user_id v='left_count:[%s TO %s]'}id:stu_lesson_*";
                Object leftMinClassTimes = null;
                Object maxClassTimes = null;
                if (param.getLeftMinClassHour() != null) {
                    leftMinClassTimes = param.getLeftMinClassHour();
                } else {
                    leftMinClassTimes = "*";
                }

                if (param.getLeftMaxClassHour() != null) {
                    maxClassTimes = param.getLeftMaxClassHour();
                } else {
                    maxClassTimes = "*";
                }
                String fqStr = String.format(fqStrFormat, leftMinClassTimes, maxClassTimes);
                log.info("[Solr] fq = {}", fqStr);
                query.setFilterQueries(fqStr);
            }

            // A new formatter per call, because SimpleDateFormat keeps mutable state and must not
            // be shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat(SOLR_DATE_FORMATTER);

            if (param.getOpType() != null) {

                Date start = null;
                Date end = null;

                switch (param.getOpType()) {
                    case FOLLOW:
                        // FOLLOW covers reminders from today 00:00 to the end of the sixth day
                        // after, inclusive at both ends, so seven days.
                        start = DateUtil.getStartOfDay(new Date());
                        end = DateUtil.getEndOfDay(DateUtil.getOffSetDate(start, 6));
                        sb.append(" AND ");
                        // 1. 筛选出下次预约
                        sb.append("next_remind_time:");
                        sb.append("[" + sdf.format(start) + " TO " + sdf.format(end) + "]");
                        break;
                    case CREATE: // 查询近7天新增
                        // CREATE covers the last seven days ending at the end of today. ENROLL
                        // also lands in the default branch here, since it was already handled
                        // through enrolment ids.
                        end = DateUtil.getEndOfDay(new Date());
                        start = DateUtil.getStartOfDay(DateUtil.getOffSetDate(new Date(), -6));
                        sb.append(" AND ");
                        sb.append("create_time:");
                        sb.append("[" + sdf.format(start) + " TO " + sdf.format(end) + "]");
                        break;
                    default:
                        log.info("[Solr] OPType=" + param.getOpType());
                        break;
                }
            }

            // Explicit create and follow ranges are ANDed in addition to any OpType range. Their
            // end is exclusive ("}").
            if (param.getCreateTime() != null) {
                range = param.getCreateTime().timeRange();
                sb.append(" AND ");
                sb.append("create_time:["
                        + sdf.format(range.getStartTime()) + " TO " + sdf.format(range.getEndTime()) + "}");
            }

            if (param.getFollowTime() != null) {
                range = param.getFollowTime().timeRange();
                sb.append(" AND ");
                sb.append("next_remind_time:["
                        + sdf.format(range.getStartTime()) + " TO " + sdf.format(range.getEndTime()) + "}");
            }

            if (param.getGender() != null) {
                sb.append(" AND ").append("gender:").append(param.getGender());
            }

            if (GenericsUtils.notNullAndEmpty(param.getAddCascadeIds())) {
                sb.append(" AND ").append(SolrUtil.or("add_cascade_id", param.getAddCascadeIds()));
            }

            if (StringUtils.isNotBlank(param.getSearchKey())) {

                // The escaped key is written back into param, so after this call the caller's
                // param holds the escaped text. The same escaped text goes to the tag lookup.
                param.setSearchKey(ClientUtils.escapeQueryChars(param.getSearchKey()));

                // Opens a parenthesised OR group: name or pinyin substring, then optionally mobile
                // and tag owners. The group is closed after the tag clause.
                sb.append(" AND (name:*").append(param.getSearchKey()).append("*");
                // pinyin
                sb.append(" OR pinyin:*").append(param.getSearchKey()).append("*");
                // mobile
                if (param.getSearchKey().length() > 3) {
                    // Mobile matching applies only to keys longer than 3 characters that parse as
                    // a number. "1380" adds a mobile clause; "138" and "abcd" do not.
                    try {
                        new BigDecimal(param.getSearchKey());
                        sb.append(" OR mobile:*").append(param.getSearchKey()).append("*");

                    } catch (Exception e) {
                        // 非数字则不按手机号匹配
                    }
                }

                // tag
                Set<Long> userIdWithTags = queryUserIdsByTag(param.getSearchKey(), param.getOrgId());
                if (userIdWithTags != null && userIdWithTags.size() > 0 && GenericsUtils.notNullAndEmpty(userIdWithTags)) {
                    // More than MAX_QUERY_LIMIT tag owners are cut to the first 1000 in HashSet
                    // iteration order, which is unspecified. Exactly 1000 is copied unchanged.
                    if (userIdWithTags.size() >= MAX_QUERY_LIMIT) {
                        Set<Long> subSets = new HashSet<Long>(MAX_QUERY_LIMIT);
                        Iterator<Long> iterator = userIdWithTags.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            subSets.add(iterator.next());
                            if (++index >= MAX_QUERY_LIMIT) {
                                break;
                            }
                        }
                        userIdWithTags = subSets;
                    }
                    sb.append(" OR ").append(SolrUtil.or("user_id", userIdWithTags));
                }
                sb.append(" )");
            }

            if (StringUtils.isNotBlank(param.getQueryStr())) {
                // queryValue is escaped before any field test. A null value makes escapeQueryChars
                // throw, and the outer catch turns that into a SolrException.
                param.setQueryValue(ClientUtils.escapeQueryChars(param.getQueryValue()));

                // Each field name is tested on its own. "tag" with no owners returns an empty
                // list, and any name beginning with "customSearchValue" matches
                // custom_search_value exactly, without wildcards.
                if (param.getQueryStr().equals("tag")) {
                    Set<Long> ids = queryUserIdsByTag(param.getQueryValue(), param.getOrgId());
                    if (!GenericsUtils.notNullAndEmpty(ids)) {
                        return GenericsUtils.emptyList();
                    }
                    sb.append(" AND ").append(SolrUtil.or("user_id", ids));
                }
                if (param.getQueryStr().equals("mobile")) {
                    sb.append(" AND mobile:*").append(param.getQueryValue()).append("*");
                }

                if (param.getQueryStr().equals("name")) {
                    sb.append(" AND name:*").append(param.getQueryValue()).append("*");
                }

                if (param.getQueryStr().equals("parentName")) {
                    sb.append(" AND parent_name:*").append(param.getQueryValue()).append("*");
                }

                if (param.getQueryStr().equals("parentMobile")) {
                    sb.append(" AND parent_mobile:*").append(param.getQueryValue()).append("*");
                }

                if (param.getQueryStr().startsWith("customSearchValue")) {
                    sb.append(" AND custom_search_value:").append(param.getQueryValue());
                }
            }
            // 按指定日期字段的范围查询
            if (param.getDateFieldKey() != null) {
                String dateFieldKey = ClientUtils.escapeQueryChars(param.getDateFieldKey());
                // The escaped key is mapped to a Solr field through PCStudentOrderEnum. An unknown
                // key maps to null and adds no range.
                String keyFieldName = PCStudentOrderEnum.find(dateFieldKey);
                if (keyFieldName != null) {
                    sb.append(createTimeRangeSql(keyFieldName,
                            new TimeRange(param.getStart(), param.getEnd()), true));
                }
            }

            // Same 1-based paging as queryStudentClassCount. In the batched branch below it is
            // applied in memory instead.
            int start = ((pageDto.getPageNum() - 1) * pageDto.getPageSize());
            int limit = pageDto.getPageSize();
            log.info("[Solr] QueryParam=" + query.toString() + "Start=" + start + ";limit=" + limit);

            query.setStart(start);
            query.setRows(limit);

            // order
            SolrQuery.ORDER order = (param.getOrderType() == 0) ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc;
            log.info("order is :{} , orderField:{} ", param.getOrderType(), PCStudentOrderEnum.find(param.getOrderName()));
            if (GenericsUtils.notNullAndEmpty(param.getOrderName())) {
                query.addSort(PCStudentOrderEnum.find(param.getOrderName()), order);
            } else {
                query.addSort("pinyin", SolrQuery.ORDER.asc);
            }

            String queryStr = sb.toString();
            log.info("[Solr] queryStr=" + queryStr);
            long total = 0l;
            QueryResponse response = null;
            SolrDocumentList documentList = null;
            log.info("[Solr] querySet=" + querySet);
            // Above MAX_QUERY_LIMIT ids the set is split into slices of 1000. For example, 2500
            // ids run three queries for [0,1000), [1000,2000) and [2000,2500). Each asks for rows
            // from 0, and the pages are cut from the merged list.
            if (querySet != null && querySet.size() > 0 && querySet.size() > MAX_QUERY_LIMIT) {
                //截取querySet
                ArrayList<Long> list = new ArrayList<Long>(querySet.size());
                list.addAll(querySet);
                List<SolrDocument> docs = new ArrayList<SolrDocument>();
                for (int i = 0; i * MAX_QUERY_LIMIT < querySet.size(); i++) {
                    int from = i * MAX_QUERY_LIMIT;
                    int to = Math.min((i + 1) * MAX_QUERY_LIMIT, querySet.size());
                    // Resets the page offset set earlier, since each batch must return all of its
                    // matches from the first row.
                    query.setStart(0);
                    query.setRows(MAX_QUERY_LIMIT);
                    List<Long> subList = list.subList(from, to);

                    String str = SolrUtil.or("user_id", subList);
                    String executeQueryStr = queryStr + " AND " + str;
                    query.setQuery(executeQueryStr);
                    log.info("[Solr] student query param= " + executeQueryStr);

                    response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);
                    documentList = response.getResults();
                    docs.addAll(documentList);
                }
                // The batches are merged in the order the query asks for; a document without the
                // field comes last.
                final SolrQuery.SortClause sort = query.getSorts().get(0);
                Comparator<Comparable> values = sort.getOrder() == SolrQuery.ORDER.asc ? Comparator.naturalOrder() : Comparator.reverseOrder();
                Collections.sort(docs, Comparator.comparing(doc -> (Comparable) doc.getFieldValue(sort.getItem()), Comparator.nullsLast(values)));
                Iterator<SolrDocument> iterator = docs.iterator();
                while (iterator.hasNext()) {
                    StudentDto sd = buildStudent(iterator.next());
                    retList.add(sd);
                }

                // A start past the end returns empty without setting pageDto's count. A start
                // equal to the size yields an empty subList instead.
                if (start > retList.size()) {
                    return Collections.emptyList();
                }

                // Here the total is the number of documents merged from all batches, not Solr's
                // numFound.
                total = retList.size();
                // subList gives a view of the merged list, trimmed to at most limit entries.
                retList = retList.subList(start, Math.min(retList.size(), start + limit));
                pageDto.setCount((int) total);
                log.info("[Solr] Query count=" + total);
                log.info("[Solr] Query List cost={},orgId={}",
                        (System.currentTimeMillis() - begin), param.getOrgId());

                return retList;
            } else {
                // At or below the limit a single query runs with Solr's own paging, and any id set
                // is added as one OR clause.
                if (querySet != null && querySet.size() > 0) {
                    log.debug("[Solr] Query querySet={}", querySet);
                    String str = SolrUtil.or("user_id", querySet);
                    queryStr += " AND " + str;
                }
                log.info("[Solr] student query param= {},collection={}", queryStr, "crm_students");
                query.setQuery(queryStr);
                log.info("[Solr] Query List cost={},orgId={}",
                        (System.currentTimeMillis() - begin), param.getOrgId());

                response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);
                log.info("[Solr] Query List cost={},orgId={}",
                        (System.currentTimeMillis() - begin), param.getOrgId());
                documentList = response.getResults();
                Iterator<SolrDocument> iterator = documentList.iterator();
                while (iterator.hasNext()) {
                    retList.add(buildStudent(iterator.next()));
                }

                // numFound counts every match, not only the rows on this page, so pageDto gets the
                // full total.
                total = documentList.getNumFound();
                pageDto.setCount((int) total);
                log.info("[Solr] Query count=" + total);
            }
        } catch (Exception e) {
            log.error("[Solr] Exception ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }
        log.info("[Solr] Query List cost={},orgId={}", (System.currentTimeMillis() - begin), param.getOrgId());
        return retList;
    }

    /**
     * Returns the user ids enrolled with status 0 and not deleted in any of the given courses.
     * Null or empty courseIds returns an empty set without querying.
     */
    @Override
    public Set<Long> queryCourseStudentUserIds(Collection<Long> courseIds, Long orgId) {
        Set<Long> studentIds = new HashSet<Long>();
        if (GenericsUtils.isNullOrEmpty(courseIds)) {
            return studentIds;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("id:e_* AND del_status:0 AND status:0 AND org_id:").append(orgId);

        sb.append(" AND ").append(SolrUtil.or("course_id", courseIds));

        SolrDocumentList documentList = getDocumentList("student_course", sb.toString());

        Iterator<SolrDocument> iterator = documentList.iterator();
        while (iterator.hasNext()) {
            SolrDocument doc = iterator.next();
            Long sId = (Long) doc.get("user_id");
            studentIds.add(sId);
        }

        return studentIds;
    }

    /**
     * Returns null, not an empty tuple, when userIds is null or empty. Otherwise it returns the
     * status map built from e_ enrolment documents and a map of stu_lesson_ class hours, both
     * keyed "userId_courseId".
     */
    @Override
    public TwoTuple<Map<String, StudentClass>, Map<String, StudentClassHour>> findStudentClassAndStudentClassHour(Collection<Long> userIds,
            Long orgId) {
        log.info("[findStudentClassAndStudentClassHour] userIds:{} orgId:{} ", userIds, orgId);
        StringBuilder sb = new StringBuilder();
        // 返回的map studentClassHourMap的key是user_id_course_id
        // value是StudentClassHour
        Map<String, StudentClassHour> studentClassHourMap = Maps.newHashMap();
        Map<String, StudentClass> statusMap = null;
        try {
            if (GenericsUtils.isNullOrEmpty(userIds)) {
                return null;
            }
            sb.append("id:stu_lesson_* AND org_id:" + orgId).append(" AND ").append(SolrUtil.or("student_id", userIds));
            log.info("query for student_course infos : {} ", sb.toString());
            SolrQuery query = new SolrQuery();
            query.setQuery(sb.toString());
            query.setRows(Integer.MAX_VALUE);

            QueryResponse response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);

            SolrDocumentList list = response.getResults();
            log.info("[Solr] query class param:" + sb.toString());
            log.info("[Solr] query class result:" + list.size());

            SolrQuery _query = new SolrQuery();
            StringBuilder _sb = new StringBuilder();

            // The enrolment query has no del_status or status filter, so every e_ document of
            // these users reaches the status map.
            _sb.append("id:e_* AND org_id:").append(orgId).append(" AND ").append(SolrUtil.or("user_id", userIds));
            log.info("_query is :{}", _sb.toString());
            _query.setQuery(_sb.toString());
            _query.setRows(Integer.MAX_VALUE);

            QueryResponse _response = getSolr().query("student_course", _query, SolrRequest.METHOD.POST);

            statusMap = createStatusMap(_response.getResults());

            Iterator<SolrDocument> iterator = list.iterator();
            while (iterator.hasNext()) {
                SolrDocument document = iterator.next();

                StudentClassHour classHour = buildStudentClassHour(document);
                Long userId = classHour.getUserId();
                Long courseId = classHour.getCourseId();
                // A second class-hour document with the same user and course key overwrites the
                // first one in the map.
                String key = userId + "_" + courseId;
                studentClassHourMap.put(key, classHour);

            }
        } catch (Exception e) {
            log.error("[Solr] Exception ", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }
        log.info("statusMap is :{} ", statusMap);
        log.info("studentClassHourMap is :{} ", studentClassHourMap);
        return TupleUtil.tuple(statusMap, studentClassHourMap);
    }

    /**
     * Fills left and finished hours, course id and hasLesson on each dto from one chosen course.
     * Only checked exceptions are caught, and they are just logged; dtos are changed only at the
     * end, so a failure leaves them untouched.
     */
    @Override
    public void setClassInfo(List<StudentDto> studentDtos, final Long orgId, Set<Long> ownCourseIds) {

        long begin = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        Map<String, StudentClassHour> map = new HashMap<String, StudentClassHour>();

        try {
            // Null or empty input returns before any query or thread use.
            if (studentDtos == null || studentDtos.size() < 1) {
                return;
            }

            // Student ids are keyed by userId. The key set feeds both the async enrolment query
            // and the class-hour query.
            final Map<Long, StudentDto> studentIdMap = CollectionUtils.extractMap(studentDtos,
                    new CollectionUtils.Extracter<Long, StudentDto>() {

                        @Override
                        public Long extract(StudentDto studentDto) {
                            return studentDto.getUserId();
                        }
                    });

            // 提前查学员上课状态库
            Future<QueryResponse> future = executorService.submit(new Callable<QueryResponse>() {

                @Override
                public QueryResponse call() throws Exception {
                    SolrQuery _query = new SolrQuery();
                    StringBuilder _sb = new StringBuilder();

                    _sb.append("id:e_* AND org_id:").append(orgId).append(" AND ")
                            .append(SolrUtil.or("user_id", studentIdMap.keySet()));
                    log.info("_query is :{}", _sb.toString());
                    _query.setQuery(_sb.toString());
                    _query.setRows(Integer.MAX_VALUE);

                    QueryResponse _response = getSolr().query("student_course", _query, SolrRequest.METHOD.POST);
                    return _response;
                }
            });

            // 主线程去查剩余课时
            sb.append("id:stu_lesson_* AND org_id:" + orgId).append(" AND ").append(SolrUtil.or("student_id", studentIdMap.keySet()));
            // Null ownCourseIds means every course. Otherwise only class hours of the listed
            // courses are read.
            if (ownCourseIds != null) {
                sb.append(" AND ").append(SolrUtil.or("course_id", ownCourseIds));
            }
            log.info("query for student_course infos : {} ", sb.toString());
            SolrQuery query = new SolrQuery();

            query.setQuery(sb.toString());
            query.setRows(Integer.MAX_VALUE);

            QueryResponse response = getSolr().query("crm_students", query, SolrRequest.METHOD.POST);
            SolrDocumentList list = response.getResults();
            log.info("[Solr] query class param:" + sb.toString());
            log.info("[Solr] query class result:" + list.size());

            log.info("[Solr] Query course info cost={},orgId={}",
                    (System.currentTimeMillis() - begin), orgId);

            // future.get() blocks until the enrolment query submitted above finishes. Its failure
            // arrives here as ExecutionException.
            Map<String, StudentClass> statusMap = createStatusMap(future.get().getResults());
            Map<Long, List<StudentClassHour>> sscCache = new HashMap<Long, List<StudentClassHour>>();
            Iterator<SolrDocument> iterator = list.iterator();

            while (iterator.hasNext()) {
                SolrDocument document = iterator.next();

                StudentClassHour classHour = buildStudentClassHour(document);
                Long userId = classHour.getUserId();
                Long courseId = classHour.getCourseId();
                String key = userId + "_" + courseId;

                // 如果上课异常则以上过课数为总课时  否则以购课为总课时
                // 是否已开始上课(有上课记录)还在状态库中体现
                StudentClass studentClass = statusMap.get(key);
                // Enrolment status 0 uses the larger of contract count and lesson total as the
                // total, so contract 20 against lesson total 15 gives 20. Any other status caps
                // the total at the finished count, so finished 8 gives total 8.
                if (studentClass != null) {
                    if (studentClass.getStatus() != 0) {
                        classHour.setTotalCount(classHour.getFinishCount());
                    } else {
                        classHour.setTotalCount(Math.max(studentClass.getContractCount(), classHour.getTotalCount()));
                    }
                }

                // The first document per user-course key is kept. Later duplicates reuse that kept
                // object.
                if (map.get(key) == null) {
                    map.put(key, classHour);
                } else {
                    classHour = map.get(key);
                }

                List<StudentClassHour> courseList = sscCache.get(userId);
                if (courseList == null) {
                    courseList = new ArrayList<StudentClassHour>();
                    sscCache.put(userId, courseList);
                }
                courseList.add(classHour);
            }

            Map<Long, StudentClassHour> retMap = new HashMap<Long, StudentClassHour>();
            // Picks one course per student regardless of HashMap order. A course with leftCount
            // above 0 beats one without. Among those, the smallest leftCount wins and a tie goes
            // to the larger courseId; among finished courses the larger courseId wins. For
            // example, left 3 id 10, left 5 id 12 and left 0 id 20 give id 10.
            for (String stuCourseId : map.keySet()) {
                StudentClassHour tempClassHour = map.get(stuCourseId);
                StudentClassHour retClassHour = retMap.get(tempClassHour.getUserId());
                if (retClassHour == null) {
                    retMap.put(tempClassHour.getUserId(), tempClassHour);
                } else {
                    if (tempClassHour.getLeftCount() > 0) {
                        // 临时值有进行中课程
                        if (retClassHour.getLeftCount() <= 0) {
                            // 返回值没有进行中 替换
                            retMap.put(tempClassHour.getUserId(), tempClassHour);
                        } else {
                            // 都有进行中进行对比
                            if (retClassHour.getLeftCount() > tempClassHour.getLeftCount()) {
                                // 返回值剩余课时比临时值剩余课时多 替换
                                retMap.put(tempClassHour.getUserId(), tempClassHour);
                            } else if (retClassHour.getLeftCount() == tempClassHour.getLeftCount()) {
                                // 课时相同进行id比较
                                if (retClassHour.getCourseId() < tempClassHour.getCourseId()) {
                                    // 返回值id小 替换
                                    retMap.put(tempClassHour.getUserId(), tempClassHour);
                                }
                            }
                            //返回值剩余课时比临时值剩余课时少 拉倒
                        }
                    } else {
                        // 临时值是已结束课程 需要比对id
                        // 两者都是已结束课程进行比较
                        if (retClassHour.getLeftCount() <= 0) {
                            // 保留id大的
                            if (retClassHour.getCourseId() < tempClassHour.getCourseId()) {
                                // id大替换原值
                                retMap.put(tempClassHour.getUserId(), tempClassHour);
                            }
                        }
                        //返回值是进行中忽略本条
                    }
                }
            }
            log.info("retMap : {} ", retMap);
            // Students with no chosen class-hour entry keep their fields unchanged and hasLesson
            // is not set.
            for (StudentDto dto : studentDtos) {
                StudentClassHour studentClassHour = retMap.get(dto.getUserId());
                if (studentClassHour != null) {
                    dto.setLeftClassHour(studentClassHour.getLeftCount());
                    dto.setFinishClassHour(studentClassHour.getFinishCount());
                    dto.setCourseId(studentClassHour.getCourseId());
                    dto.setHasLesson(true);
                }
            }

        } catch (IOException e) {
            log.error("[Solr] IOException ", e);
        } catch (SolrServerException e) {
            log.error("[Solr] SolrServerException ", e);
        } catch (InterruptedException e) {
            log.error("[Solr] InterruptedException ", e);
        } catch (ExecutionException e) {
            log.error("[Solr] ExecutionException ", e);
        }

        log.info("[Solr] Query course info cost={},orgId={}", (System.currentTimeMillis() - begin), orgId);
    }

    /**
     * Builds user_course keyed StudentClass entries from enrolment documents. A missing
     * lesson_count becomes 0, status is copied as is (possibly null), and a repeated key keeps the
     * last document.
     */
    private Map<String, StudentClass> createStatusMap(SolrDocumentList solrDocumentList) {

        Map<String, StudentClass> statusMap = Maps.newHashMap();
        Iterator<SolrDocument> iterator = solrDocumentList.iterator();

        while (iterator.hasNext()) {
            SolrDocument next = iterator.next();
            Long userId = (Long) next.get("user_id");
            Long courseId = (Long) next.get("course_id");
            Integer lessonCount = (Integer) next.get("lesson_count");
            StudentClass studentClass = new StudentClass();
            String key = userId + "_" + courseId;
            Integer status = (Integer) next.get("status");
            studentClass.setStatus(status);
            studentClass.setContractCount(lessonCount == null ? 0 : lessonCount);
            studentClass.setUserId(userId);
            studentClass.setCourseId(courseId);

            statusMap.put(key, studentClass);
        }
        log.info("statusMap is :{}", statusMap);
        return statusMap;
    }

    /**
     * Fields are cast directly. A stored value of another type throws ClassCastException, and a
     * missing field gives null.
     */
    private StudentDto buildStudent(SolrDocument doc) {
        StudentDto stu = new StudentDto();
        stu.setName((String) doc.get("name"));
        stu.setMobile((String) doc.get("mobile"));
        stu.setWeixin((String) doc.get("weixin"));
        stu.setStuLessonStatus((Integer) doc.get("lesson_status"));
        stu.setStudentId((Long) doc.get("s_self_id"));
        stu.setUserId((Long) doc.get("user_id"));
        stu.setPinyin((String) doc.get("pinyin"));
        stu.setAvatar((Long) doc.get("avatar"));
        return stu;
    }

    /**
     * Missing counts and times default to 0. The Long total and finished counts are narrowed to
     * int with intValue.
     */
    private StudentClassHour buildStudentClassHour(SolrDocument doc) {
        log.info("doc is:{} ", doc);
        Long studentId = (Long) doc.get("student_id");
        Long courseId = (Long) doc.get("course_id");
        Long totalCount = (Long) doc.get("total");
        Long finishCount = (Long) doc.get("finished");
        Long totalClassHour = (Long) doc.get("totalClassHour");
        Long totalTime = (Long) doc.get("total_time");
        Long leftTime = (Long) doc.get("left_time");
        Long finishedTime = (Long) doc.get("finished_time");

        totalCount = totalCount == null ? 0L : totalCount;
        finishCount = finishCount == null ? 0L : finishCount;
        StudentClassHour classHour = new StudentClassHour();
        classHour.setUserId(studentId);
        classHour.setCourseId(courseId);
        classHour.setFinishCount(finishCount.intValue());
        classHour.setTotalCount(totalCount.intValue());
        classHour.setTotalClassHour(totalClassHour == null ? 0L : totalClassHour);
        classHour.setTotalTime(totalTime == null ? 0L : totalTime);
        classHour.setLeftTime(leftTime == null ? 0L : leftTime);
        classHour.setFinishedTime(finishedTime == null ? 0L : finishedTime);
        return classHour;
    }

    /**
     * Returns the last matching student, or null if none, after setClassInfo has filled its class
     * info. The returned dto is the same object held in the list, so the enrichment shows on it.
     */
    @Override
    public StudentDto queryStudentById(Long userId, Long orgId) {
        StudentDto dto = null;
        StringBuilder sb = new StringBuilder();
        sb.append("id:s_* AND del_status:0 AND org_id:" + orgId);

        sb.append(" AND user_id:" + userId);

        SolrDocumentList list = getDocumentList("crm_students", sb.toString());
        List<StudentDto> dtos = new ArrayList<StudentDto>();
        Iterator<SolrDocument> iterator = list.iterator();
        while (iterator.hasNext()) {
            SolrDocument doc = iterator.next();
            dto = buildStudent(doc);
            dtos.add(dto);
        }

        setClassInfo(dtos, orgId, null);

        return dto;
    }

    /**
     * Lists every stu_lesson_ class-hour document of one student in the org, without picking a
     * course or applying enrolment status.
     */
    @Override
    public List<StudentClassHour> queryStudentClassHourList(Long userId, Long orgId) {
        StringBuilder sb = new StringBuilder();
        sb.append("id:stu_lesson_* AND org_id:" + orgId).append(" AND ").append("student_id:" + userId);

        SolrDocumentList list = getDocumentList("crm_students", sb.toString());

        List<StudentClassHour> ret = new ArrayList<StudentClassHour>();
        Iterator<SolrDocument> iterator = list.iterator();
        while (iterator.hasNext()) {
            SolrDocument document = iterator.next();

            StudentClassHour classHour = buildStudentClassHour(document);
            ret.add(classHour);
        }

        return ret;
    }

    @Override
    public void updateOldRow(Map<String, String> rs) throws SolrServerException, IOException {
        // Keys are upper-cased first because getValueMap reads only upper-case column names such
        // as ID and USER_ID.
        rs = mapKeyToUpper(rs);
        Map<String, Object> insertKeyMap = getValueMap(rs);
        log.info(new StringBuilder().append("Debug insertKeyMap").append(insertKeyMap).append("collection:").append("crm_consultor").toString());
    }

    @Override
    public void deleteOldRow(Map<String, String> rs) throws SolrServerException, IOException {
        rs = mapKeyToUpper(rs);
        String key = rs.get("ID");
        String query = "id:c_" + key;
    }

    @Override
    public void insertNewRow(Map<String, String> rs) throws SolrServerException, IOException {
        rs = mapKeyToUpper(rs);
        getValueMap(rs);
    }

    /**
     * Converts one upper-case column row into student field values. For example, ID "42" gives id
     * "s_42" and s_self_id 42. ID, USER_ID and ORG_ID must be numeric: a missing or bad value
     * throws NumberFormatException, which is not caught here. lesson_status stays a string.
     */
    private Map<String, Object> getValueMap(Map<String, String> rs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", "s_" + rs.get("ID"));
        map.put("s_self_id", Long.parseLong(rs.get("ID")));
        map.put("user_id", Long.parseLong(rs.get("USER_ID")));
        map.put("org_id", Long.parseLong(rs.get("ORG_ID")));
        map.put("name", rs.get("STUDENT_NAME"));
        map.put("mobile", rs.get("MOBILE"));
        map.put("weixin", rs.get("WEIXIN"));
        map.put("lesson_status", rs.get("LESSON_STATUS"));
        String pinyin = HanZiPinYinUtils.getLowerCasePinYin(rs.get("STUDENT_NAME"));
        if (StringUtils.isNotBlank(pinyin)) {
            // Pinyin that is blank or does not start with a-z becomes "~". Since "~" comes after
            // every lowercase letter in character order, such names sort last under the default
            // pinyin ascending order.
            char init = pinyin.charAt(0);
            if (init < 'a' || init > 'z') {
                pinyin = "~";
            }
        } else {
            pinyin = "~";
        }
        map.put("pinyin", pinyin);
        if (StringUtils.isNotBlank(rs.get("GENDER"))) {
            map.put("gender", Integer.parseInt(rs.get("GENDER")));
        }
        if (StringUtils.isNotBlank(rs.get("DEL_STATUS"))) {
            map.put("del_status", Integer.parseInt(rs.get("DEL_STATUS")));
        }
        if (StringUtils.isNotBlank(rs.get("AVATAR"))) {
            map.put("avatar", Long.parseLong(rs.get("AVATAR")));
        }
        // All three date parses share one try, so a bad CREATE_TIME is logged and also skips
        // UPDATE_TIME and NEXT_REMIND_TIME. The map is still returned.
        try {
            if (StringUtils.isNotBlank(rs.get("CREATE_TIME"))) {
                map.put("create_time", com.ixtavan.tianxiao.dal.solr.utils.DateUtil.getSolrDate(sdf.parse(rs.get("CREATE_TIME"))));
            }
            if (StringUtils.isNotBlank(rs.get("UPDATE_TIME"))) {
                map.put("update_time", com.ixtavan.tianxiao.dal.solr.utils.DateUtil.getSolrDate(sdf.parse(rs.get("UPDATE_TIME"))));
            }
            if (StringUtils.isNotBlank(rs.get("NEXT_REMIND_TIME"))) {
                map.put("next_remind_time", com.ixtavan.tianxiao.dal.solr.utils.DateUtil.getSolrDate(sdf.parse(rs.get("NEXT_REMIND_TIME"))));
            }
        } catch (Exception e) {
            CrmStudentQueryImpl.log.error("", e);
        }
        return map;
    }

}
