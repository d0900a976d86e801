/*
 * Runs a paged Elasticsearch search over the consulting users of one organisation and turns each
 * hit into a ConsulterListDto. searchConsultFromEs adds must clauses to a bool query for each
 * filter the parameter object carries, then picks a sort, queries the consult_users index and
 * writes the total hit count back into the PageDto it was given. Request property names pass
 * through toEsField to become index field names. An empty result from toEsField is read as a
 * custom field, whose definition comes from CustomFieldDao. The date filters share one slot on the
 * parameter object (key, start, end), which several branches overwrite in turn before a single
 * range clause is built, and mapToConsult copies stored fields into the DTO and derives the days
 * left before the hold time.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.solr.constant.ConsultConstant;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.solr.enums.TimeType;
import com.ixtavan.tianxiao.sal.elastic.service.TxConsultUserQueryService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose search client comes from getClient() in the base class; it keeps no
 * per-request state, since every filter travels in the parameter object.
 */
@Service
public class TxConsultUserQuerySeviceImpl extends AbstractEsBaseServiceImpl implements TxConsultUserQueryService {

    private static final Logger log = LoggerFactory.getLogger(TxConsultUserQuerySeviceImpl.class);

    @Autowired
    private CustomFieldDao customFieldDao;

    /**
     * Milliseconds in 24 hours (86,400,000), used to turn the gap between two midnights into a
     * whole day count.
     */
    private final static Long ONE_DAY_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Index field names that are matched through their .keyword subfield in advanced wildcard
     * search; filled once in the static block and only read afterwards.
     */
    private final static Set<String> KEYWORD_FIELD = new HashSet<String>();

    static {
        KEYWORD_FIELD.add("parent_name");//_parent_name
        KEYWORD_FIELD.add("tag");
        KEYWORD_FIELD.add("_parent_name");
        KEYWORD_FIELD.add("school");
        KEYWORD_FIELD.add("name");
    }

    /**
     * Consulted in advanced search so that a mapped field in this set is searched as, for example,
     * name.keyword rather than name.
     */
    @Override protected boolean isKeywordField(String key) {
        return KEYWORD_FIELD.contains(key);
    }

    /**
     * Builds the query in this order: fixed filters, keyword search, equality filters, one date
     * range, birth parts, custom select field, then sort and paging. The parameter object is
     * changed as a side effect, because the date branches set its date key, start and end.
     */
    @Override public List<ConsulterListDto> searchConsultFromEs(ConsulterListQueryParam param, PageDto pageDto) {
        log.info("[ES] consult query param={}", param);
        // Bool Query
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // Every result must belong to the requested organisation and have del_status 0, student_id
        // 0 and is_consulter 1; later clauses only narrow this set.
        queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("org_id", param.getOrgId()))
                .must(QueryBuilders.matchPhraseQuery("del_status", 0)).must(QueryBuilders.matchPhraseQuery("student_id", 0))
                .must(QueryBuilders.matchPhraseQuery("is_consulter", 1));

        // The cascade filter applies only outside the INVALID consulter type, and only when the id
        // set has entries; a null or empty set adds no restriction.
        if (param.getConsulterType() != ConsultConstant.INVALID) {
            if (param.getCascadeIdSet() != null && param.getCascadeIdSet().size() > 0) {
                queryBuilder.must(QueryBuilders.termsQuery("cascade_id", param.getCascadeIdSet()));
            }
        } else {
            if (param.getInvalidDayNum() != null) {
                //如果查询无效，需要根据无效计算条件
            }
        }
        if (param.getIsInvalid() != null) {
            // The is_invalid filter does not depend on the consulter type and is added whenever a
            // value is given.
            queryBuilder.must(getMatchQuery("is_invalid", param.getIsInvalid()));
        }
        // 高级搜索
        // 查询关键字
        if (StringUtils.isNotBlank(param.getKeyFieldName()) && StringUtils.isNotBlank(param.getKeyword())) {
            //高级搜索
            String name = toEsField(param.getKeyFieldName());
            String query = param.getKeyword();
            // Advanced search: a field name that toEsField does not know maps to the empty string
            // and is then tried as a custom field.
            if (name.equals("")) {
                //自定义字段
                if (param.getKeyFieldName().startsWith("customField")) {
                    // Custom keys look like customField12: stripping the prefix leaves 12, which
                    // is parsed as a long id; a non-numeric remainder makes Long.parseLong throw
                    // NumberFormatException.
                    String numStr = param.getKeyFieldName().replace("customField", "");
                    CustomField field = customFieldDao.getCustomFieldById(param.getOrgId(), Long.parseLong(numStr));
                    Integer type = field.getType();
                    // For id 12 and a field of type 1, the searched path becomes
                    // custom_field.12.content.keyword.
                    final String searchNamePre = "custom_field." + numStr;
                    String searchName = "";
                    //单选，多选，下拉   选择类型查询条件暂时不做
                    if (type.intValue() == 1) {
                        searchName = searchNamePre + ".content.keyword";
                    }
                    // The keyword may match anywhere inside the field: keyword abc becomes the
                    // pattern *abc*.
                    queryBuilder = queryBuilder.must(QueryBuilders.wildcardQuery(searchName, "*" + query + "*"));
                }
            } else {
                //普通字段
                if (isKeywordField(name)) {
                    // For example, key parentName maps to _parent_name, which is in KEYWORD_FIELD,
                    // so the wildcard runs on _parent_name.keyword; mobile maps to _mobile and is
                    // used as it is.
                    name = name + ".keyword";
                }
                queryBuilder = queryBuilder.must(QueryBuilders.wildcardQuery(name, "*" + query + "*"));
            }
        }
        // Plain search runs only when no field name is given. Its should clauses sit inside a
        // must, so a document passes if at least one matches: name, tag, or the mobile number when
        // the keyword is three or more digits. Keyword 138 adds the mobile clause; 13 or 13a does
        // not.
        if (StringUtils.isBlank(param.getKeyFieldName()) && StringUtils.isNotBlank(param.getKeyword())) {
            //普通搜索
            BoolQueryBuilder shouldBuilder = QueryBuilders.boolQuery();
            //名字模糊
            shouldBuilder.should().add(getWildcardQuery("name.keyword", param.getKeyword()));
            // 手机号模糊,>=3位
            if (NumberUtils.isDigits(param.getKeyword()) && param.getKeyword().length() >= 3) {
                shouldBuilder.should().add(getWildcardQuery("_mobile", param.getKeyword()));
            }
            //标签查询
            shouldBuilder.should().add(getWildcardQuery("tag.keyword", param.getKeyword()));
            queryBuilder.must(shouldBuilder);
        }
        // Sex, status, source, cascade id and intent level each add an exact-phrase clause only
        // when the parameter carries a value.
        if (GenericsUtils.notNullAndEmpty(param.getSex())) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("sex", param.getSex()));
        }
        if (param.getConsultStatus() != null) {
            int consultstatus = param.getConsultStatus();
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("consult_status", consultstatus));
        }
        // The date branches below all write the same date key, start and end. When several are
        // set, the last one wins: remaining days beats the browse and remind windows, and those
        // beat the remind-time state.
        if(GenericsUtils.notNullAndEmpty(param.getLastRemindTimeState())){
            int lastRemindTimeStatus = param.getLastRemindTimeState();
            param.setDateFieldKey("lastRemindTime");
            // TimeType supplies a ready-made start and end for the chosen remind-time code.
            TimeType timeType = TimeType.getTimeTypeByCode(lastRemindTimeStatus);
            TimeRange timeRange = timeType.timeRange();
            param.setStart(timeRange.getStartTime());
            param.setEnd(timeRange.getEndTime());
        }
        if (GenericsUtils.notNullAndEmpty(param.getRecentBrowseDayNum())) {
            param.setDateFieldKey("lastBrowseTime");
            // The window runs from midnight seven calendar days ago up to now; for example, called
            // on the 10th at 15:00 it spans the 3rd 00:00 to the 10th 15:00.
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -7);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            final Date start = calendar.getTime();
            Calendar calendarEnd = Calendar.getInstance();
            Date end = calendarEnd.getTime();
            param.setStart(start);
            param.setEnd(end);
        }
        if (GenericsUtils.notNullAndEmpty(param.getRemindDayNum())) {
            param.setDateFieldKey("lastRemindTime");
            // Same seven-day window as the browse branch, applied here to the last remind time.
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -7);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            final Date start = calendar.getTime();
            Calendar calendarEnd = Calendar.getInstance();
            Date end = calendarEnd.getTime();
            param.setStart(start);
            param.setEnd(end);
        }
        // Remaining-days filter on finally_hold_time, with both bounds counted in whole days from
        // today's midnight.
        if (GenericsUtils.notNullAndEmpty(param.getMinRemainingDay()) || GenericsUtils.notNullAndEmpty(param.getMaxRemainingDay())) {
            param.setDateFieldKey("FinallyHoldTime");
            // A minimum of 1 is lowered to 0 so the range starts at today's midnight; mapToConsult
            // reports a hold ending later today as 1 day left, so those users are included.
            if(GenericsUtils.notNullAndEmpty(param.getMinRemainingDay()) && param.getMinRemainingDay().intValue() == 1){
                param.setMinRemainingDay("0");
            }
            Date date = new Date();
            if (GenericsUtils.notNullAndEmpty(param.getMinRemainingDay())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtil.getStartOfDayAccurateToMillSeconde(date));
                // For example, with today the 10th and a minimum of 2, start is the 12th at 00:00.
                calendar.add(Calendar.DATE, param.getMinRemainingDay());
                Date start = calendar.getTime();
                param.setStart(start);
            }
            Date end = null;
            if (GenericsUtils.notNullAndEmpty(param.getMaxRemainingDay())) {
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(DateUtil.getStartOfDayAccurateToMillSeconde(date));
                // The maximum is pushed one day further so its whole last day is covered: a
                // maximum of 5 on the 10th gives an end of the 16th at 00:00.
                calendarEnd.add(Calendar.DATE, param.getMaxRemainingDay() + 1);
                end = calendarEnd.getTime();
            }
            // When only a maximum is given, the start falls back to the epoch, leaving the range
            // effectively open below.
            if (GenericsUtils.isNullOrEmpty(param.getMinRemainingDay())) {
                param.setStart(new Date(0));
            }
            // end stays null when only a minimum is given; how a null bound is treated is decided
            // by getTimestampRangeQueryBuilder.
            param.setEnd(end);
        }
        if (param.getDateFieldKey() != null) {
            // The escaped key is used only for mapping to an index field; the keys this method
            // sets (lastRemindTime, lastBrowseTime, FinallyHoldTime) contain no special characters
            // and pass through unchanged.
            final String dateFieldKey = ClientUtils.escapeQueryChars(param.getDateFieldKey());
            //自定义字段
            String keyFieldName = toEsField(dateFieldKey);
            if (!keyFieldName.equals("")) {
                queryBuilder.must(getTimestampRangeQueryBuilder(keyFieldName, param.getStart(), param.getEnd()));
            } else {
                // An unmapped date key is a custom field: customField7 becomes
                // custom_field.7.content, built from the raw key.
                String customDateKey = "custom_field." + param.getDateFieldKey().replace("customField", "") + ".content";
                queryBuilder.must(getTimestampRangeQueryBuilder(customDateKey, param.getStart(), param.getEnd()));
            }
        }
        if (param.getConsultSource() != null) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("consult_source", param.getConsultSource()));
        }
        if (GenericsUtils.notNullAndEmpty(param.getCascadeForSearch())) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("cascade_id", param.getCascadeForSearch()));
        }
        if (GenericsUtils.notNullAndEmpty(param.getIntentLevel())) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("intension_level", param.getIntentLevel()));
        }
        //出生日期 birthMonth(出生月) birthDayOfMonth(出生天) birthYear(出生年)
        if (param.getBirthMonth() != null && param.getBirthMonth() > 0) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("birthMonth", param.getBirthMonth()));
        }
        if (param.getBirthDayOfMonth() != null && param.getBirthDayOfMonth() > 0) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchPhraseQuery("birthDayOfMonth", param.getBirthDayOfMonth()));
        }
        if (param.getBirthYear() != null && param.getBirthYear() > 0) {
            queryBuilder = queryBuilder.must(QueryBuilders.matchQuery("birthYear", param.getBirthYear()));
        }
        if (StringUtils.isNotBlank(param.getSelectFieldKey()) && param.getSelectFieldValue() != null) {
            // Select-type custom field: the numeric part of the key plus the organisation id are
            // resolved to the index path by getCustomFieldKey.
            String selectKey = param.getSelectFieldKey().replace("customField", "");
            queryBuilder = queryBuilder
                    .must(getMatchQuery(getCustomFieldKey(selectKey, param.getOrgId()), param.getSelectFieldValue()));
        }
        // 排序
        SortBuilder sortBuilder = null;
        // The default order puts the most recent last_remind_time first; pinyin sort switches to
        // ascending pinyin.keyword.
        if(param.isPinyinSort()){
            sortBuilder = SortBuilders.fieldSort("pinyin.keyword").order(SortOrder.ASC);
        }else {
            sortBuilder = SortBuilders.fieldSort("last_remind_time").order(SortOrder.DESC);
        }
        if (GenericsUtils.notNullAndEmpty(param.getPropName())) {
            String orderName = toEsField(param.getPropName());
            if (orderName.equals("pinyin")) {
                orderName = orderName + ".keyword";
            }
            // An explicit sort property replaces the default only when sortType is 0 (ascending)
            // or 1 (descending); any other value keeps the sort chosen above.
            if (param.getSortType() == 0) {
                sortBuilder = SortBuilders.fieldSort(orderName).order(SortOrder.ASC);
            }
            if (param.getSortType() == 1) {
                sortBuilder = SortBuilders.fieldSort(orderName).order(SortOrder.DESC);
            }
        }

        log.info("[ES] consult user query param={}", queryBuilder.toString());
        // Pages are 1-based: page 3 with size 20 skips 40 hits and returns up to 20.
        SearchResponse searchResponse = getClient().prepareSearch("consult_users").setTypes("consult_user").setQuery(queryBuilder)
                .addSort(sortBuilder).setFrom((pageDto.getPageNum() - 1) * pageDto.getPageSize())
                .setSize(pageDto.getPageSize()).execute().actionGet();
        SearchHits hits = searchResponse.getHits();
        log.info("[ES] consult query size={}", hits.getTotalHits());
        // The total hit count, not the page length, goes back to the caller for paging; the long
        // is cast to int.
        pageDto.setCount((int) hits.getTotalHits());
        SearchHit[] searchHits = hits.hits();
        List<ConsulterListDto> list = new ArrayList<>();
        // A hit whose source fails JSON parsing is logged and dropped, so the list may be shorter
        // than the page while count still includes that hit.
        for (SearchHit hit : searchHits) {
            String consultJson = hit.getSourceAsString();
            try {
                Map consultMap = JacksonUtil.str2Obj(consultJson, new TypeReference<Map<String, Object>>() {
                });
                ConsulterListDto consulterListDto = mapToConsult(consultMap);
                list.add(consulterListDto);
            } catch (IOException e) {
                log.error("json transport fail{}", consultJson);
            }
        }
        return list;
    }

    /**
     * Maps request property names, including the Str display variants, to index field names; any
     * other name yields the empty string, which callers read as a custom field.
     */
    private String toEsField(String fieldname) {
        if (fieldname.equals("name")) {
            return "name";
        } else if (fieldname.equals("mobile")) {
            return "_mobile";
        } else if (fieldname.equals("parentName")) {
            return "_parent_name";
        } else if (fieldname.equals("parentMobile")) {
            return "_parent_mobile";
        } else if (fieldname.equals("tag")) {
            return "tag";
        } else if (fieldname.equals("nextRemindTime")) {
            return "next_remind_time";
        } else if (fieldname.equals("lastFollowTime")) {
            return "last_follow_time";
        } else if (fieldname.equals("createTime")) {
            return "create_time";
        } else if (fieldname.equals("updateTime")) {
            return "update_time";
        } else if (fieldname.equals("birthday")) {
            return "birthday";
        } else if (fieldname.equals("intensionLevelStr")) {
            return "intension_level";
        } else if (fieldname.equals("cascadeId")) {
            return "cascade_id";
        } else if (fieldname.equals("cascadeIdStr")) {
            return "cascade_id";
        } else if ("birthdayStr".equals(fieldname)) {
            return "birthday";
        } else if ("createTimeStr".equals(fieldname)) {
            return "create_time";
        } else if ("lastRemindTime".equals(fieldname) || "lastRemindTimeStr"
                .equals(fieldname)) {
            return "last_remind_time";
        } else if ("lastBrowseTime".equals(fieldname)) {
            return "last_browse_time";
        } else if ("FinallyHoldTime".equals(fieldname)) {
            return "finally_hold_time";
        } else {
            return "";
        }
    }

    /**
     * Copies document fields into the DTO, skipping keys that GenericsUtils treats as null or
     * empty. Numbers are read through toString and then parsed, so a JSON number and a numeric
     * string both work; a non-numeric value throws NumberFormatException, which the caller's
     * IOException handler does not catch. Timestamps are epoch milliseconds.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" }) private ConsulterListDto mapToConsult(Map map) {
        ConsulterListDto consulterListDto = new ConsulterListDto();
        //手机号
        if (GenericsUtils.notNullAndEmpty(map.get("_mobile"))) {
            consulterListDto.setMobile(map.get("_mobile").toString());
        }
        //级联id
        if (GenericsUtils.notNullAndEmpty(map.get("cascade_id"))) {
            consulterListDto.setCascadeId(Integer.parseInt(map.get("cascade_id").toString()));
        }
        //住址
        if (GenericsUtils.notNullAndEmpty(map.get("address"))) {
            consulterListDto.setAddress(map.get("address").toString());
        }
        //出生日期
        if (GenericsUtils.notNullAndEmpty(map.get("birthday"))) {
            String birth = map.get("birthday").toString();
            Long birthNum = Long.parseLong(birth);
            Date birthday = null;
            // A birthday of zero or less is stored as an explicit null date.
            if ((birthNum) > 0) {
                birthday = new Date(Long.parseLong(birth));
            }
            consulterListDto.setBirthday(birthday);
        }
        //来源
        if (GenericsUtils.notNullAndEmpty(map.get("consult_source"))) {
            consulterListDto.setConsultSource(Integer.parseInt(map.get("consult_source").toString()));
        }
        // 状态，跟进状态
        if (GenericsUtils.notNullAndEmpty(map.get("consult_status"))) {
            consulterListDto.setConsultStatus(Integer.parseInt(map.get("consult_status").toString()));
        }
        //创建时间
        if (GenericsUtils.notNullAndEmpty(map.get("create_time"))) {
            String createTime = map.get("create_time").toString();
            consulterListDto.setCreateTime(new Date(Long.parseLong(createTime)));
        }
        //学历
        if (GenericsUtils.notNullAndEmpty(map.get("degree_class"))) {
            consulterListDto.setDegreeClass(map.get("degree_class").toString());
        }
        //用户id
        if (GenericsUtils.notNullAndEmpty(map.get("id"))) {
            consulterListDto.setId(Long.parseLong(map.get("id").toString()));
        }
        //意向程度
        if (GenericsUtils.notNullAndEmpty(map.get("intension_level"))) {
            consulterListDto.setIntensionLevel(Integer.parseInt(map.get("intension_level").toString()));
        }
        //是否无效
        if (GenericsUtils.notNullAndEmpty(map.get("is_invalid"))) {
            consulterListDto.setIsInvalid(Integer.parseInt(map.get("is_invalid").toString()));
        }
        //邮箱
        if (GenericsUtils.notNullAndEmpty(map.get("mail"))) {
            consulterListDto.setMail(map.get("mail").toString());
        }
        //姓名
        if (GenericsUtils.notNullAndEmpty(map.get("name"))) {
            consulterListDto.setName(map.get("name").toString());
        }
        //最后提醒时间
        if (GenericsUtils.notNullAndEmpty(map.get("last_remind_time"))) {
            String lastRemindTime = map.get("last_remind_time").toString();
            // The last remind, next remind and last follow times are set only when positive;
            // otherwise the DTO field is left unset.
            if (Long.parseLong(lastRemindTime) > 0) {
                consulterListDto.setLastRemindTime(new Date(Long.parseLong(lastRemindTime)));
            }
        }
        //下次提醒时间
        if (GenericsUtils.notNullAndEmpty(map.get("next_remind_time"))) {
            String nextRemindTime = map.get("next_remind_time").toString();
            if (Long.parseLong(nextRemindTime) > 0) {
                consulterListDto.setNextRemindTime(new Date(Long.parseLong(nextRemindTime)));
            }
        }
        //最后跟进时间
        if (GenericsUtils.notNullAndEmpty(map.get("last_follow_time"))) {
            String lastFollowTime = map.get("last_follow_time").toString();
            if (Long.parseLong(lastFollowTime) > 0) {
                consulterListDto.setLastFollowTime(new Date(Long.parseLong(lastFollowTime)));
            }
        }
        // Days left until the hold time, counted between midnights rather than from the current
        // moment.
        if (GenericsUtils.notNullAndEmpty(map.get("finally_hold_time"))) {
            String finallyHoldTimeStr = map.get("finally_hold_time").toString();
            if (Long.parseLong(finallyHoldTimeStr) > 0) {
                Date finallyHoldTime = new Date(Long.parseLong(finallyHoldTimeStr));
                // lessDayNum stays 0 when the hold time is now or already past.
                Integer lessDayNum = 0;
                Date now = new Date();
                if (finallyHoldTime != null && finallyHoldTime.after(now)) {
                    // A hold ending later today counts as 1 day. Otherwise, for example, with now
                    // the 10th at 15:00 and the hold the 13th at 10:00: (13th 00:00 minus 10th
                    // 00:00) / ONE_DAY_TIME = 3.
                    if (DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime)
                            .equals(DateUtil.getStartOfDayAccurateToMillSeconde(now))) {
                        lessDayNum = 1;
                    } else {
                        lessDayNum = (int) ((DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime).getTime()
                                - DateUtil.getStartOfDayAccurateToMillSeconde(now).getTime()) / ONE_DAY_TIME);
                    }
                    // Any future hold time gets at least 1, whatever the division gives.
                    if (lessDayNum == 0) {
                        lessDayNum = 1;
                    }
                }
                log.info("lessDayNum is : {} for finallyHoldTime : {} ", lessDayNum, finallyHoldTime);
                consulterListDto.setTimeRemaining(lessDayNum);
            }
        }
        //更新时间
        if (GenericsUtils.notNullAndEmpty(map.get("update_time"))) {
            // Create and update times are converted without the positive check that the remind
            // times get.
            String updateTime = map.get("update_time").toString();
            consulterListDto.setUpdateTime(new Date(Long.parseLong(updateTime)));
        }
        //家长手机
        if (GenericsUtils.notNullAndEmpty((map.get("_parent_mobile")))) {
            consulterListDto.setParentMobile(map.get("_parent_mobile").toString());
        }
        //家长姓名
        if (GenericsUtils.notNullAndEmpty((map.get("_parent_name")))) {
            consulterListDto.setParentName(map.get("_parent_name").toString());
        }
        //qq
        if (GenericsUtils.notNullAndEmpty(map.get("qq"))) {
            consulterListDto.setQq(map.get("qq").toString());
        }
        //亲属关系
        if (GenericsUtils.notNullAndEmpty(map.get("relatives"))) {
            consulterListDto.setRelatives(Integer.parseInt(map.get("relatives").toString()));
        }
        //学校
        if (GenericsUtils.notNullAndEmpty(map.get("school"))) {
            consulterListDto.setSchool(map.get("school").toString());
        }
        //性别
        if (GenericsUtils.notNullAndEmpty(map.get("sex"))) {
            consulterListDto.setSex(Integer.parseInt(map.get("sex").toString()));
        }

        return consulterListDto;
    }
}
