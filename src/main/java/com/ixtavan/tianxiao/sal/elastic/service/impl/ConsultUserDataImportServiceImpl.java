/*
 * Builds Elasticsearch documents for consult users from the database and writes them to the
 * "consult_users" index under type "consult_user". Bulk import reads users 3000 per page. For each
 * page it loads custom field values and tags, turns every user into a document with
 * consultUserToMap and hands an index request to the default bulk processor. The single-user save
 * waits for the row to exist, deletes the old document, then indexes a fresh one synchronously.
 * importDataLastDay re-saves recently updated users one at a time, and importLastFollowTime writes
 * last-follow times back into the consult-user table, not the index.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.UserLastFollowTime;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.sal.elastic.service.ConsultUserDataImportService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.transport.TransportClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * getClient and getDefaultBulkProcessor come from the Elasticsearch base class, and Spring injects
 * the DAOs below.
 */
@Service
public class ConsultUserDataImportServiceImpl extends AbstractEsBaseServiceImpl implements ConsultUserDataImportService {
	private static final Logger log = LoggerFactory.getLogger(ConsultUserDataImportServiceImpl.class);

    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private TxStudentTagDao tagDao;
    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private TxStudentCommentDao studentCommentDao;

    /**
     * One day in milliseconds: 24*60*60 = 86,400 as an int, then times 1000L gives 86,400,000 as a
     * long.
     */
    final long daytime = 24 * 60 * 60 * 1000L;

    /**
     * A null orgId reads every organisation's users, otherwise only that organisation's. Requests
     * go to the bulk processor, which batches and sends them; this method neither waits for nor
     * checks their responses.
     */
    @Override
    public void importByOrgId(Long orgId) {
        long time = System.currentTimeMillis();

        BulkProcessor bulkProcessor = getDefaultBulkProcessor();

        PageDto page = new PageDto();
        // Paging starts at 1 and advances after each batch is queued.
        page.setPageNum(1);
        page.setPageSize(3000);

        List<TxConsultUser> consultUsers = null;
        if(orgId == null) {
            consultUsers = consultUserDao.getByPage(page);
        } else {
            consultUsers = consultUserDao.getConsultUserByOrgIdAndPage(orgId, page);
        }
        // The loop stops only when the DAO returns an empty page; a null result would throw here.
        while (consultUsers.size() > 0) {
            List<Long> consultUserIds = ListUtil.toKeyList(consultUsers, "id", TxConsultUser.class);

            // One query per page fetches custom field values for all ids on the page. A user with
            // no values gets null from the map, which consultUserToMap treats as no custom fields.
            Map<Long, List<CustomFieldValue>> valueMap = customFieldValueDao.batchGetValueMap(null, false, consultUserIds, null);
            List<TxStudentTag> tags = tagDao.getTags(consultUserIds, null, StudentType.CONSULT_USER.getCode(), null);

            // Tags are grouped by user id so the loop below can look them up per user.
            Map<Long, List<TxStudentTag>> studentTags = toMap(tags, StudentType.CONSULT_USER);

            for (TxConsultUser consultUser : consultUsers) {
                Map<String, Object> map = consultUserToMap(consultUser, valueMap.get(consultUser.getId()), studentTags.get(consultUser.getId()));
                // The document id is the consult user id, so importing the same user again
                // replaces its document instead of adding a duplicate.
                bulkProcessor.add(new IndexRequest().index("consult_users").type("consult_user").source(map).id(consultUser.getId().toString()));
            }
            page.setPageNum(page.getPageNum() + 1);
            if(orgId == null) {
                consultUsers = consultUserDao.getByPage(page);
            } else {
                consultUsers = consultUserDao.getConsultUserByOrgIdAndPage(orgId, page);
            }
        }

        log.info("import {} data costs:{}", page.getCount(), (System.currentTimeMillis() - time));
    }

    @Override
    public void saveConsultToEs(Long consultUserId) {
        log.info("[ES] update consultUserId={}", consultUserId);

        // A row written just before this call may not be readable yet, which is why a null result
        // triggers the wait loop below.
        TxConsultUser consultUser = consultUserDao.getById(consultUserId);

        // retry up to 10 times with a growing delay until the record can be read
        int i = 1;
        // Sleeps 5 s, 10 s, ... 50 s, re-reading after each sleep, so a missing row is given up to
        // 5*(1+...+10) = 275 seconds in total.
        while (consultUser == null && i <= 10) {
            try {
                Thread.sleep(5 * 1000 * i);
                consultUser = consultUserDao.getById(consultUserId);
                i++;
                log.warn("[ES] Retry count={},consultUserId={}", i, consultUserId);
            } catch (InterruptedException e) {
                log.error("[ES] InterruptedException error={}", e);
                // Restores the interrupt flag so the caller can still see the interruption, and
                // returns without touching the index.
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (consultUser == null) {
            log.error("[ES] consultUserId={} is not exist", consultUserId);
            return;
        }

        // Removes the existing document before reindexing; actionGet blocks until the delete
        // completes.
        DeleteResponse deleteresponse = getClient().prepareDelete("consult_users", "consult_user", String.valueOf(consultUserId)).execute().actionGet();

        long time = System.currentTimeMillis();

        List<TxConsultUser> consultUsers = new ArrayList<TxConsultUser>();
        consultUsers.add(consultUser);

        TransportClient client = getClient();

        // A one-element id list lets the same batch custom-field query serve a single user.
        List<Long> consultUserIds = ListUtil.toKeyList(consultUsers, "id", TxConsultUser.class);
        ListUtil.toKeyList(consultUsers, "userId", TxConsultUser.class);

        Map<Long, List<CustomFieldValue>> valueMap = customFieldValueDao.batchGetValueMap(null, false, consultUserIds, null);
        List<TxStudentTag> tags = tagDao.getTags(consultUserId, null, StudentType.CONSULT_USER.getCode(), null);
        Map<Long, List<TxStudentTag>> studentTags = toMap(tags, StudentType.CONSULT_USER);

        // A bulk request holding one index request, executed synchronously. A failure is only
        // logged, not thrown to the caller.
        BulkRequestBuilder bulkRequest = client.prepareBulk();
        bulkRequest.add(new IndexRequest().index("consult_users").type("consult_user").source(consultUserToMap(consultUser, valueMap.get(consultUser.getId()), studentTags.get(consultUser.getId()))).id(consultUser.getId().toString()));

        BulkResponse bulkResponse = bulkRequest.execute().actionGet();

        if (bulkResponse.hasFailures()) {
            log.error("import fail:{}", bulkResponse.buildFailureMessage());
        } else {
            log.info("import data costs:{}", (System.currentTimeMillis() - time));
        }
    }

    /**
     * A null orgId makes importByOrgId read every organisation's users.
     */
    @Override
    public void fullImport() {
        importByOrgId(null);
    }

    /**
     * Pages through each consult user's latest follow-up time taken from comments and stores it in
     * the lastFollowTime column. Only users still found in their organisation are updated. The
     * index is not touched here.
     */
    @Override
    public void importLastFollowTime() {
        long time = System.currentTimeMillis();
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(3000);
        List<UserLastFollowTime> data = studentCommentDao.getLastFollowComment(page, StudentType.CONSULT_USER.getCode());
        while(data.size() > 0) {
            for(UserLastFollowTime user : data) {
                TxConsultUser consultUser = consultUserDao.getOrgConsultUser(user.getOrgId(), user.getId());
                if(consultUser != null) {
                    consultUser.setLastFollowTime(user.getLastFollowTime());
                    consultUserDao.update(consultUser, "lastFollowTime");
                }
            }
            // Records rows handled so far for the final log. For example, page 2 returning 500
            // rows gives (2-1)*3000 + 500 = 3500.
            page.setCount((page.getPageNum()-1)*page.getPageSize() + data.size());
            page.setPageNum(page.getPageNum() +1);
            data = studentCommentDao.getLastFollowComment(page, StudentType.CONSULT_USER.getCode());
        }
        log.info("import {} data costs:{}", page.getCount(), (System.currentTimeMillis() - time));
    }

    /**
     * hour sets how far back to look: 24 selects users updated in the last 24 hours, and 0 means
     * from now. Each user goes through saveConsultToEs separately, so each costs a delete plus an
     * index round-trip.
     */
    @Override
    public void importDataLastDay(int hour) {
        long time = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        // Adding a negative amount moves the calendar back that many hours.
        calendar.add(Calendar.HOUR_OF_DAY, -hour);
        Date lastDay =  calendar.getTime();
        List<TxConsultUser> consultUsers = consultUserDao.getYesterdayUpdate(lastDay);

        for (TxConsultUser consultUser : consultUsers) {
            saveConsultToEs(consultUser.getId());
        }
        log.info("import data costs:{}", (System.currentTimeMillis() - time));
    }

    /**
     * Flattens one consult user into the document fields. Date fields become epoch milliseconds,
     * and several missing dates become -1 so the field is always present. createTime and
     * updateTime are dereferenced without a null check.
     */
    public Map<String, Object> consultUserToMap(TxConsultUser consultUser, List<CustomFieldValue> customFieldValues, List<TxStudentTag> tags) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", consultUser.getId());
        map.put("user_id", consultUser.getUserId());
        map.put("org_id", consultUser.getOrgId());
        map.put("name", consultUser.getName());
        map.put("school", consultUser.getSchool());

        map.put("_mobile", consultUser.getMobile());
        map.put("weixin", consultUser.getWeixin());
        map.put("consult_source", consultUser.getConsultSource());
        map.put("_parent_name", consultUser.getParentName());
        map.put("_parent_mobile", consultUser.getParentMobile());
        map.put("intension_level", consultUser.getIntensionLevel());
        map.put("consult_status", consultUser.getConsultStatus());

        map.put("student_id", consultUser.getStudentId());

        // names whose pinyin does not start with a latin letter are indexed as "~"
        String pinyin = HanZiPinYinUtils.getLowerCasePinYin(consultUser.getName());
        if (StringUtils.isNotBlank(pinyin)) {
            char init = pinyin.charAt(0);
            // 97 and 122 are ASCII 'a' and 'z'. Pinyin "li" starts with 'l' (108) and is kept,
            // while one starting with '1' (49) becomes "~".
            if (init < 97 || init > 122) {
                pinyin = "~";
            }
        } else {
            pinyin = "~";
        }
        map.put("pinyin", pinyin);

        // When birthday is null, none of the four birthday fields is written.
        if (consultUser.getBirthday() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(consultUser.getBirthday());

            // The time of day is cleared, but only day, month and year are read from this
            // calendar. The stored birthday is the unmodified epoch value.
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (GenericsUtils.notNullAndEmpty(consultUser.getBirthday())) {
                map.put("birthday", consultUser.getBirthday().getTime());
                map.put("birthDayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar months are zero-based, so March (2) is stored as 3.
                map.put("birthMonth", calendar.get(Calendar.MONTH) + 1);
                map.put("birthYear", calendar.get(Calendar.YEAR));
            } else {
                map.put("birthday", -1);
                map.put("birthDayOfMonth", -1);
                map.put("birthMonth", -1);
                map.put("birthYear", -1);
            }
        }

        // -1 stands in for a missing reminder time so range queries and sorts always find a
        // numeric value.
        if (consultUser.getLastRemindTime() != null) {
            map.put("last_remind_time", consultUser.getLastRemindTime().getTime());
        } else {
            map.put("last_remind_time", -1);
        }

        if (consultUser.getLastFollowTime() != null) {
            map.put("last_follow_time", consultUser.getLastFollowTime().getTime());
        } else {
            map.put("last_follow_time", -1);
        }

        if (consultUser.getFinallyHoldTime() != null) {
            map.put("finally_hold_time", consultUser.getFinallyHoldTime().getTime());
        } else {
            map.put("finally_hold_time", -1);
        }

        map.put("qq", consultUser.getQq());
        map.put("mail", consultUser.getMail());

        map.put("relatives", consultUser.getRelatives());
        map.put("degree_class", consultUser.getDegreeClass());
        map.put("address", consultUser.getAddress());

        map.put("create_time", consultUser.getCreateTime().getTime());
        map.put("update_time", consultUser.getUpdateTime().getTime());
        map.put("del_status", consultUser.getDelStatus());

        map.put("sex", consultUser.getSex());
        map.put("cascade_id", consultUser.getCascadeId());
        map.put("is_invalid", consultUser.getIsInvalid());

        if (consultUser.getLastBrowseTime() != null) {
            map.put("last_browse_time", consultUser.getLastBrowseTime().getTime());
        } else {
            map.put("last_browse_time", -1);
        }

        if (consultUser.getNextRemindTime() != null) {
            map.put("next_remind_time", consultUser.getNextRemindTime().getTime());
        } else {
            map.put("next_remind_time", -1);
        }

        map.put("is_consulter", consultUser.getIsConsulter());

        // Each custom value is a JSON string parsed into a map and stored under its field id as a
        // string key. A value that fails to parse is logged and skipped, and the remaining fields
        // are still added.
        Map<String, Object> customFieldMap = new HashMap<String, Object>();
        if (customFieldValues != null) {
            for (CustomFieldValue value : customFieldValues) {
                try {
                    Map<String, Object> valueMap = JacksonUtil.str2Obj(value.getValue(), new TypeReference<Map<String, Object>>() {
                    });
                    customFieldMap.put(value.getFieldId().toString(), valueMap);
                } catch (IOException e) {
                    log.error("IOException = {}", e);
                }
            }
        }
        map.put("custom_field", customFieldMap);

        String tagStr = "";
        // Tag contents are joined with commas. Building ",A,B" and dropping the first character
        // with substring(1) gives "A,B". With no tags the field is an empty string.
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (TxStudentTag tag : tags) {
                sb.append(",").append(tag.getContent());
            }
            tagStr = sb.substring(1);
        }

        map.put("tag", tagStr);

        return map;
    }
}
