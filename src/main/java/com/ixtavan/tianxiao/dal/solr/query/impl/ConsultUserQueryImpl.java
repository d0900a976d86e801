package com.ixtavan.tianxiao.dal.solr.query.impl;

import com.ixtavan.tianxiao.dal.solr.constant.ConsultConstant;
import com.ixtavan.tianxiao.dal.solr.constant.SolrConstant;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.solr.enums.PCConsultOrderEnum;
import com.ixtavan.tianxiao.dal.solr.enums.TimeType;
import com.ixtavan.tianxiao.dal.solr.exceptions.SolrException;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.dal.solr.utils.SolrUtil;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * The consult (sales clue) list on the crm_consultor collection: one document "c_{id}" for each row of
 * yunying.tx_consult_user, written from the row's columns (insertNewRow/updateOldRow/deleteOldRow take the
 * database-change rows, upper-case column names to text values). The list holds the org's clues that are not
 * deleted and not yet students, of the consulter flag and invalid flag asked for, in the given cascade accounts
 * (except for the invalid list, type 5), narrowed by the param's filters.
 */
@Repository
public class ConsultUserQueryImpl extends SolrAbstractServiceImpl implements ConsultUserQuery {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserQueryImpl.class);

    private static final String COLLECTION = SolrConstant.CRM_CONSULT_USER_COLLECTION;
    private static final String ID_PREFIX = "c_";
    private static final String INTS = "SEX,RELATIVES,CONSULT_SOURCE,CONSULT_STATUS,INTENSION_LEVEL,IS_CONSULTER,IS_INVALID,"
            + "CAMPUS_ORG_ID,MANUALLY,DEL_STATUS";
    private static final String LONGS = "ORG_ID,USER_ID,USER_NUMBER,STUDENT_ID,CASCADE_ID,AREA_ID,KEFU_ID";
    private static final String DATES = "BIRTHDAY,NEXT_REMIND_TIME,LAST_REMIND_TIME,FINALLY_HOLD_TIME,LAST_PULL_TIME,"
            + "LAST_PUSH_TIME,LAST_INVALID_TIME,LAST_BROWSE_TIME,LAST_FOLLOW_TIME,CREATE_TIME,UPDATE_TIME";
    private static final String TEXTS = "NAME,NICK_NAME,PINYIN,MOBILE,WEIXIN,WEIXIN_OPEN_ID,WEIXIN_APP_ID,WEIXIN_NICK_NAME,"
            + "PORTRAIT,SCHOOL,DEGREE_CLASS,PARENT_NAME,PARENT_MOBILE,FATHER_OCCUPATION,MATHER_OCCUPATION,QQ,MAIL,ADDRESS,"
            + "ADDRESS_DETAIL,LONGITUDE,LATITUDE,REASON_FOR_INVALID,CUSTOM_SEARCH_VALUE";

    @Override
    public List<ConsulterListDto> queryConsulter(Collection<Integer> subjectIds, ConsulterListQueryParam param,
            PageDto pageDto) {
        SolrQuery query = new SolrQuery(buildQuery(subjectIds, param));
        // pageNum counts from 1, e.g. pageNum 3 with pageSize 20 starts at hit 40.
        query.setStart((pageDto.getPageNum() - 1) * pageDto.getPageSize());
        query.setRows(pageDto.getPageSize());
        TwoTuple<String, Integer> sortRule = param.getSortRule();
        // getSortRule must not return null; an explicit field wins, with second 0 meaning
        // ascending and any other value descending. Otherwise the list is sorted by pinyin when
        // asked for, and by latest last_remind_time by default.
        if (sortRule.first != null) {
            query.addSort(sortRule.first, sortRule.second == 0 ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc);
        } else if (param.isPinyinSort()) {
            query.addSort("pinyin", SolrQuery.ORDER.asc);
        } else {
            query.addSort("last_remind_time", SolrQuery.ORDER.desc);
        }
        SolrDocumentList documents = search(query);
        // numFound is the total across all pages, not the size of this page.
        pageDto.setCount((int) documents.getNumFound());
        List<ConsulterListDto> result = new ArrayList<>();
        for (SolrDocument document : documents) {
            ConsulterListDto dto = buildConsulter(document);
            // The type is copied from the request, since buildConsulter does not read it from the
            // document.
            dto.setConsulterType(param.getConsulterType());
            result.add(dto);
        }
        return result;
    }

    @Override
    public Integer countConsulter(Collection<Integer> subjectIds, ConsulterListQueryParam param) {
        SolrQuery query = new SolrQuery(buildQuery(subjectIds, param));
        // No rows are fetched; only numFound is needed.
        query.setRows(0);
        return (int) search(query).getNumFound();
    }

    @Override
    public void insertNewRow(Map<String, String> fields) throws SolrServerException, IOException {
        add(COLLECTION, toDocument(fields));
    }

    @Override
    public void updateOldRow(Map<String, String> fields) throws SolrServerException, IOException {
        update(COLLECTION, toDocument(fields));
    }

    @Override
    public void deleteOldRow(Map<String, String> fields) throws SolrServerException, IOException {
        delete(COLLECTION, "id:" + ID_PREFIX + mapKeyToUpper(fields).get("ID"));
    }

    /** The row's known columns under their lower-case names, typed; the id "c_{ID}" and c_self_id = ID. */
    private Map<String, Object> toDocument(Map<String, String> fields) {
        Map<String, String> row = mapKeyToUpper(fields);
        Map<String, Object> upper = new HashMap<>();
        // Columns absent from the row are not put in the map, so update leaves those index fields
        // as they are.
        for (String key : (INTS + "," + LONGS + "," + DATES + "," + TEXTS).split(",")) {
            if (row.containsKey(key)) {
                upper.put(key, row.get(key));
            }
        }
        // Worked values: SEX "1" becomes Integer 1, while a blank or "null" value becomes null and
        // is then skipped by add and update. A non-numeric or unparseable value is logged and ends
        // in SolrException FORMAT_ERROR before anything is written.
        try {
            solveFields(INTS, upper, Integer.class);
            solveFields(LONGS, upper, Long.class);
            solveFields(DATES, upper, Date.class);
        } catch (Exception e) {
            log.error("[Solr] can not read the consult row {}", fields, e);
            throw new SolrException(CrmErrorCode.FORMAT_ERROR);
        }
        Map<String, Object> doc = new HashMap<>();
        for (Map.Entry<String, Object> entry : upper.entrySet()) {
            doc.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        // ID must be a numeric string; e.g. ID "305" gives id "c_305" and c_self_id 305L.
        // Long.valueOf runs outside the try, so a bad ID throws NumberFormatException instead.
        doc.put("id", ID_PREFIX + row.get("ID"));
        doc.put("c_self_id", Long.valueOf(row.get("ID")));
        return doc;
    }

    private SolrDocumentList search(SolrQuery query) {
        log.info("[Solr] consult query={}", query);
        try {
            // POST keeps long query text, such as a large cascade_id OR clause, out of the request
            // URL; client errors become SolrException SOLR_EXCEPTION.
            return getSolr().query(COLLECTION, query, SolrRequest.METHOD.POST).getResults();
        } catch (SolrServerException | IOException e) {
            log.error("[Solr] consult query failed", e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }
    }

    private String buildQuery(Collection<Integer> cascadeIds, ConsulterListQueryParam param) {
        StringBuilder sb = new StringBuilder("id:").append(ID_PREFIX).append("* AND del_status:0 AND student_id:0");
        sb.append(and(SolrUtil.equal("org_id", param.getOrgId())));
        sb.append(and(SolrUtil.equal("is_consulter", param.getIsConsulter())));
        if (param.getIsInvalid() != null) {
            sb.append(and(SolrUtil.equal("is_invalid", param.getIsInvalid())));
        }
        // An empty or null cascadeIds adds no cascade filter at all, unlike SolrUtil.or, which
        // would match nothing for an empty list.
        if (!ConsultConstant.INVALID.equals(param.getConsulterType()) && GenericsUtils.notNullAndEmpty(cascadeIds)) {
            sb.append(and(SolrUtil.or("cascade_id", cascadeIds)));
        }
        if (param.getCascadeForSearch() != null) {
            // This further narrows the cascade OR above, since both clauses are ANDed.
            sb.append(and(SolrUtil.equal("cascade_id", param.getCascadeForSearch())));
        }
        if (param.getSex() != null) {
            sb.append(and(SolrUtil.equal("sex", param.getSex())));
        }
        if (param.getConsultSource() != null) {
            // The null check is on getConsultSource, but the clause ORs over listConsultSource.
            sb.append(and(SolrUtil.or("consult_source", param.listConsultSource())));
        }
        if (param.getConsultStatus() != null) {
            sb.append(and(SolrUtil.equal("consult_status", param.getConsultStatus())));
        }
        if (param.getIntentLevel() != null) {
            sb.append(and(SolrUtil.equal("intension_level", param.getIntentLevel())));
        }
        if (StringUtils.isNotBlank(param.getKeyword())) {
            // Escaping is done here because SolrUtil passes strings through untouched; wrapping
            // the term in stars gives a contains match, e.g. "138" gives mobile:*138*.
            String keyword = ClientUtils.escapeQueryChars(param.getKeyword());
            String field = keywordField(param.getKeyFieldName());
            // A blank keyFieldName searches name, pinyin and mobile together; an unknown non-blank
            // one searches name only.
            if (field != null) {
                sb.append(and(field + ":*" + keyword + "*"));
            } else {
                sb.append(and("(name:*" + keyword + "* OR pinyin:*" + keyword + "* OR mobile:*" + keyword + "*)"));
            }
        }
        // Day-count windows for reminders and remaining days start at midnight today, while the
        // "last N days" windows count back from the current moment.
        Date today = DateUtil.getStartOfDay(new Date());
        Date now = new Date();
        if (param.getNotFollowDayNum() != null) {
            // The upper bound is exclusive and the lower one open, e.g. 7 keeps clues whose last
            // follow-up was before now minus 7 days.
            sb.append(range("last_follow_time", null, DateUtil.getOffSetDate(now, -param.getNotFollowDayNum())));
        }
        if (param.getUnRemindDayNum() != null) {
            sb.append(range("last_remind_time", null, DateUtil.getOffSetDate(now, -param.getUnRemindDayNum())));
        }
        if (param.getRemindDayNum() != null) {
            // The window is [today, today+N+1), so 0 means reminders due today and 2 means through
            // the end of the day after tomorrow.
            sb.append(range("next_remind_time", today, DateUtil.getOffSetDate(today, param.getRemindDayNum() + 1)));
        }
        if (param.getRecentBrowseDayNum() != null) {
            // This keeps clues browsed within the last N days, with the end of the range open.
            sb.append(range("last_browse_time", DateUtil.getOffSetDate(now, -param.getRecentBrowseDayNum()), null));
        }
        if (param.getBackDayNum() != null) {
            sb.append(range("last_push_time", DateUtil.getOffSetDate(now, -param.getBackDayNum()), null));
        }
        if (param.getCreateDayNum() != null) {
            sb.append(range("create_time", DateUtil.getOffSetDate(now, -param.getCreateDayNum()), null));
        }
        if (param.getLastRemindTimeState() != null) {
            // An unknown code gives no TimeType and no filter; a known one bounds
            // next_remind_time.
            TimeType timeType = TimeType.getTimeTypeByCode(param.getLastRemindTimeState());
            if (timeType != null) {
                TimeRange timeRange = timeType.timeRange();
                sb.append(range("next_remind_time", timeRange.getStartTime(), timeRange.getEndTime()));
            }
        }
        if (param.getMinRemainingDay() != null || param.getMaxRemainingDay() != null) {
            // a hold ending d days from today has d days remaining (one ending later today: 1)
            Integer min = param.getMinRemainingDay();
            Integer max = param.getMaxRemainingDay();
            // A min of 1 starts at today rather than tomorrow, so holds ending later today count;
            // e.g. min 1 and max 3 give [today, today+4).
            Date start = min == null ? null : DateUtil.getOffSetDate(today, min == 1 ? 0 : min);
            Date end = max == null ? null : DateUtil.getOffSetDate(today, max + 1);
            sb.append(range("finally_hold_time", start, end));
        }
        if (StringUtils.isNotBlank(param.getDateFieldKey())) {
            // An unknown key maps to null and adds no filter; a null start or end leaves that side
            // open.
            String field = PCConsultOrderEnum.getMatchField(param.getDateFieldKey());
            if (field != null) {
                sb.append(createTimeRangeSql(field, new TimeRange(param.getStart(), param.getEnd()), true));
            }
        }
        return sb.toString();
    }

    /** The field that a keyword of the named kind is looked for in; null for a plain keyword search. */
    private static String keywordField(String keyFieldName) {
        if (StringUtils.isBlank(keyFieldName)) {
            return null;
        }
        switch (keyFieldName) {
            case "mobile":
                return "mobile";
            case "parentName":
                return "parent_name";
            case "parentMobile":
                return "parent_mobile";
            case "school":
                return "school";
            case "customSearchValue":
                return "custom_search_value";
            default:
                return "name";
        }
    }

    private String range(String field, Date start, Date end) {
        // With and set to true the result already starts with " AND ", so callers append it
        // without and().
        return createTimeRangeSql(field, new TimeRange(start, end), true);
    }

    private static String and(String clause) {
        return " AND " + clause;
    }

    private static ConsulterListDto buildConsulter(SolrDocument doc) {
        ConsulterListDto dto = new ConsulterListDto();
        dto.setId((Long) doc.get("c_self_id"));
        dto.setName((String) doc.get("name"));
        dto.setMobile((String) doc.get("mobile"));
        dto.setStudentId((Long) doc.get("student_id"));
        dto.setPortrait((String) doc.get("portrait"));
        String pinyin = (String) doc.get("pinyin");
        if (StringUtils.isNotBlank(pinyin)) {
            // The initial is the first pinyin letter upper-cased, e.g. "zhangsan" gives "Z".
            dto.setInitial(pinyin.substring(0, 1).toUpperCase());
        }
        dto.setWenxinOpenId((String) doc.get("weixin_open_id"));
        dto.setIsInvalid((Integer) doc.get("is_invalid"));
        Long cascadeId = (Long) doc.get("cascade_id");
        dto.setCascadeId(cascadeId == null ? null : cascadeId.intValue());
        dto.setSex((Integer) doc.get("sex"));
        // These two are set only when present, so a missing field keeps whatever default the DTO
        // has.
        if (doc.get("consult_status") != null) {
            dto.setConsultStatus((Integer) doc.get("consult_status"));
        }
        dto.setConsultSource((Integer) doc.get("consult_source"));
        if (doc.get("intension_level") != null) {
            dto.setIntensionLevel((Integer) doc.get("intension_level"));
        }
        dto.setRelatives((Integer) doc.get("relatives"));
        dto.setParentName((String) doc.get("parent_name"));
        dto.setParentMobile((String) doc.get("parent_mobile"));
        dto.setSchool((String) doc.get("school"));
        dto.setDegreeClass((String) doc.get("degree_class"));
        dto.setAddress((String) doc.get("address"));
        dto.setQq((String) doc.get("qq"));
        dto.setMail((String) doc.get("mail"));
        dto.setBirthday(localTime(doc.get("birthday")));
        dto.setCreateTime(localTime(doc.get("create_time")));
        dto.setUpdateTime(localTime(doc.get("update_time")));
        dto.setNextRemindTime(localTime(doc.get("next_remind_time")));
        dto.setLastRemindTime(localTime(doc.get("last_remind_time")));
        dto.setLastFollowTime(localTime(doc.get("last_follow_time")));
        Date holdTime = localTime(doc.get("finally_hold_time"));
        if (holdTime != null) {
            int days = DateUtil.getDateDiff(new Date(), holdTime);
            // A hold still in the future reports at least 1 day, even when less than a day is
            // left; a past hold reports 0.
            dto.setTimeRemaining(holdTime.after(new Date()) ? Math.max(days, 1) : 0);
        }
        return dto;
    }

    /** The time that the index holds as local wall-clock time read as UTC. */
    private static Date localTime(Object solrTime) {
        if (solrTime == null) {
            return null;
        }
        long time = ((Date) solrTime).getTime();
        // This reverses toSolrTime: in UTC+8, a stored 10:00Z becomes 02:00Z, which is 10:00 local
        // time.
        return new Date(time - TimeZone.getDefault().getOffset(time));
    }
}
