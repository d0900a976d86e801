/*
 * Pages through an org's students, 3000 rows at a time. For each page it loads the custom field
 * values and tags of the page's user ids in two batch calls. Each student becomes a field map and
 * an index request queued on the shared bulk processor. Sending is asynchronous, so when the
 * method returns the documents are queued but possibly not yet searchable. Each document's id is
 * the student row id, so re-importing replaces documents instead of adding copies.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentTagDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;
import com.ixtavan.tianxiao.sal.elastic.service.StudentDataImportService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.index.IndexRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills the students index (type student) that the student list (OrgStudentQueryServiceImpl) searches: one
 * document for each row of yunying.org_students (id = the row's id), with the student's custom field values and
 * tags, through the bulk processor. Times are epoch milliseconds, -1 when not set.
 */
@Service
public class StudentDataImportServiceImpl extends AbstractEsBaseServiceImpl implements StudentDataImportService {

    private static final Logger log = LoggerFactory.getLogger(StudentDataImportServiceImpl.class);

    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private TxStudentTagDao tagDao;

    @Override
    public void dataImportByOrgId(long orgId) {
        // Pages are numbered from 1. The page size bounds both the rows held in memory and the
        // number of user ids handed to each batch lookup.
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(3000);
        List<OrgStudent> students = orgStudentDao.getStudentsByPage(orgId, page);
        int count = 0;
        // The loop stops at the first empty page. For example, 6500 students give pages of 3000,
        // 3000 and 500, then an empty page 4, and count ends at 6500.
        while (!students.isEmpty()) {
            List<Long> userIds = ListUtil.toKeyList(students, "userId", OrgStudent.class);
            // Values and tags are keyed by user id, not by student row id, so each student is
            // matched to them through getUserId below.
            Map<Long, List<CustomFieldValue>> values = customFieldValueDao.batchGetValueMap(orgId, true, userIds, null);
            Map<Long, List<TxStudentTag>> tags =
                    toMap(tagDao.getTags(userIds, orgId, StudentType.ORG_STUDENTS.getCode()), StudentType.ORG_STUDENTS);
            for (OrgStudent student : students) {
                getDefaultBulkProcessor().add(new IndexRequest().index("students").type("student")
                        .id(student.getId().toString())
                        .source(studentToMap(student, values.get(student.getUserId()), tags.get(student.getUserId()))));
            }
            // count holds the requests queued, not the documents confirmed indexed, because bulk
            // results are not seen here.
            count += students.size();
            page.setPageNum(page.getPageNum() + 1);
            // The next page is fetched only after every student of the current page has been
            // queued.
            students = orgStudentDao.getStudentsByPage(orgId, page);
        }
        log.info("[ES] imported {} students of org {}", count, orgId);
    }

    private Map<String, Object> studentToMap(OrgStudent student, List<CustomFieldValue> customFieldValues,
            List<TxStudentTag> tags) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", student.getId());
        map.put("user_id", student.getUserId());
        map.put("org_id", student.getOrgId());
        map.put("name", student.getName());
        map.put("mobile", student.getMobile());
        map.put("parent_name", student.getParentName());
        map.put("parent_mobile", student.getParentMobile());
        map.put("weixin", student.getWeixin());
        // A missing avatar is stored as 0 instead of null.
        map.put("avatar", student.getAvatar() == null ? 0L : student.getAvatar());
        map.put("gender", student.getGender());
        map.put("source", student.getSource());
        map.put("lesson_status", student.getLessonStatus());
        map.put("add_cascade_id", student.getAddCascadeId());
        map.put("del_status", student.getDelStatus());
        // names whose pinyin does not start with a latin letter sort last, as "~"
        String pinyin = HanZiPinYinUtils.getLowerCasePinYin(student.getName());
        // isNotBlank guards charAt against an empty pinyin result.
        map.put("pinyin", StringUtils.isNotBlank(pinyin) && pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z' ? pinyin : "~");
        // Without a birthday none of the four birthday fields is written, unlike the times below,
        // which become -1. The fields use the JVM's default time zone. Calendar.MONTH is
        // zero-based, hence the +1, so 15 March gives birthMonth 3.
        if (student.getBirthday() != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(student.getBirthday());
            map.put("birthday", student.getBirthday().getTime());
            map.put("birthYear", calendar.get(Calendar.YEAR));
            map.put("birthMonth", calendar.get(Calendar.MONTH) + 1);
            map.put("birthDayOfMonth", calendar.get(Calendar.DAY_OF_MONTH));
        }
        // time() keeps each time field present, storing -1 for null, which sorts below every real
        // time.
        map.put("create_time", time(student.getCreateTime()));
        map.put("next_remind_time", time(student.getNextRemindTime()));
        map.put("last_remind_time", time(student.getLastRemindTime()));
        map.put("last_follow_time", time(student.getLastFollowTime()));
        // custom_field maps each field id, as a string, to its parsed JSON object. This matches
        // the custom_field.{id}.content.keyword path that getCustomFieldKey queries.
        Map<String, Object> customFields = new HashMap<>();
        if (customFieldValues != null) {
            for (CustomFieldValue value : customFieldValues) {
                try {
                    customFields.put(value.getFieldId().toString(),
                            JacksonUtil.str2Obj(value.getValue(), new TypeReference<Map<String, Object>>() {
                            }));
                } catch (IOException e) {
                    // A value that is not a JSON object is logged and left out, and the student is
                    // still indexed with its other fields.
                    log.error("[ES] custom field value {} is no JSON object", value.getId(), e);
                }
            }
        }
        map.put("custom_field", customFields);
        // Tag contents are joined with commas, e.g. "vip,trial". With no tags the field is the
        // empty string, not absent.
        map.put("tag", tags == null ? "" : tags.stream().map(TxStudentTag::getContent).collect(Collectors.joining(",")));
        return map;
    }

    private static long time(Date date) {
        // -1 marks a time that is not set.
        return date == null ? -1L : date.getTime();
    }
}
