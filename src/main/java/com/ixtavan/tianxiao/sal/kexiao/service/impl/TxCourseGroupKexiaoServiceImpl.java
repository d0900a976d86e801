/*
 * Reads kexiao records in id-ordered pages and turns each page into stored totals per org, group
 * name and day. syncHistoryData is syncDataByTime with both time bounds null. syncDataByTime keeps
 * calling listAfterId and passes each non-empty page to addUp. addUp sums the page in memory, then
 * saves or updates one row per sum.
 */
package com.ixtavan.tianxiao.sal.kexiao.service.impl;

import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.dao.TxCourseGroupKexiaoDao;
import com.ixtavan.tianxiao.dal.course.po.TxCourseGroupKexiao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.sal.kexiao.service.TxCourseGroupKexiaoService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fills yunying.tx_course_group_kexiao from the kexiao records (yunying.tx_org_student_kexiao): the
 * kexiao money of a record counts for every course group (by name) its course belongs to, on the day
 * the lesson started. The records after beginId are read in id order, in batches, and their sums are
 * added to the existing row of the same org, group and day (a new row otherwise). Records of courses
 * in no group are left out.
 */
@Service
public class TxCourseGroupKexiaoServiceImpl implements TxCourseGroupKexiaoService {

    private static final Logger log = LoggerFactory.getLogger(TxCourseGroupKexiaoServiceImpl.class);

    /**
     * The loop ends on the first page shorter than this. A last page of exactly 500 costs one more
     * query, which comes back empty.
     */
    static final int BATCH_SIZE = 500;

    @Autowired
    private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;
    @Autowired
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;
    @Autowired
    private TxCourseGroupKexiaoDao txCourseGroupKexiaoDao;

    @Override
    public void syncHistoryData(Long beginId) {
        syncDataByTime(beginId, null, null);
    }

    /** As syncHistoryData, only the records of lessons started in [startTime, endTime]. */
    @Override
    public void syncDataByTime(Long beginId, Date startTime, Date endTime) {
        Long lastId = beginId;
        List<OrgStudentKexiaoRecord> records;
        do {
            // Only the five named columns are loaded, and only records with id after lastId are
            // returned.
            records = orgStudentKexiaoRecordDao.listAfterId(lastId, startTime, endTime, BATCH_SIZE,
                    "id", "orgId", "courseId", "amount", "startTime");
            if (!records.isEmpty()) {
                addUp(records);
                // Moving lastId to the page's last id relies on id order, so the next query starts
                // after this page and no record is summed twice in one run.
                lastId = records.get(records.size() - 1).getId();
                log.info("course group kexiao synced up to record id {}", lastId);
            }
        } while (records.size() == BATCH_SIZE);
    }

    private void addUp(List<OrgStudentKexiaoRecord> records) {
        Set<Long> orgIds = new HashSet<>();
        for (OrgStudentKexiaoRecord record : records) {
            orgIds.add(record.getOrgId());
        }
        // The map is built from the org ids but looked up by course id below. A course with no
        // entry has no group and is skipped.
        Map<Long, List<String>> courseGroupNames = orgCourseGroupRelateDao.getCourseGroupName(orgIds);
        Map<String, TxCourseGroupKexiao> sums = new LinkedHashMap<>();
        for (OrgStudentKexiaoRecord record : records) {
            List<String> names = courseGroupNames.get(record.getCourseId());
            // Without a start time there is no day to file the amount under.
            if (names == null || record.getStartTime() == null) {
                continue;
            }
            Date day = DateUtil.getStartOfDay(record.getStartTime());
            // The HashSet drops repeated names, so a course listed twice under the same group name
            // counts once.
            for (String name : new HashSet<>(names)) {
                // Org 7 and group "Math" give "7_Math_" plus the day's epoch millis. Every record
                // of that org, group and day shares one sum.
                String key = record.getOrgId() + "_" + name + "_" + day.getTime();
                TxCourseGroupKexiao sum = sums.get(key);
                if (sum == null) {
                    sum = new TxCourseGroupKexiao();
                    sum.setOrgId(record.getOrgId());
                    sum.setCourseTypeName(name);
                    sum.setStartTime(day);
                    sum.setKexiao(0L);
                    sums.put(key, sum);
                }
                // A null amount adds 0.
                sum.setKexiao(sum.getKexiao() + (record.getAmount() == null ? 0L : record.getAmount()));
            }
        }
        // Each sum costs one lookup and one write.
        for (TxCourseGroupKexiao sum : sums.values()) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("orgId", sum.getOrgId());
            condition.put("courseTypeName", sum.getCourseTypeName());
            condition.put("startTime", sum.getStartTime());
            List<TxCourseGroupKexiao> existing = txCourseGroupKexiaoDao.queryByCondition(condition, null);
            if (existing.isEmpty()) {
                txCourseGroupKexiaoDao.save(sum);
            } else {
                TxCourseGroupKexiao row = existing.get(0);
                // The page's sum is added to the stored value, not written over it.
                row.setKexiao((row.getKexiao() == null ? 0L : row.getKexiao()) + sum.getKexiao());
                // Only the kexiao column is written; the other fields of the row are left as read.
                txCourseGroupKexiaoDao.update(row, "kexiao");
            }
        }
    }
}
