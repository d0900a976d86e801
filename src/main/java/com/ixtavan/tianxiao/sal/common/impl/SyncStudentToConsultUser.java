/*
 * Links consult-user records to the organisation student with the same mobile. It looks up the
 * student by orgId and mobile, then queries consult users in that org with that mobile and
 * studentId 0. For each unlinked record it sets the studentId, and copies the student's weixin
 * when the record has no weixin open id. Its mark is a fixed prefix plus customId, so the
 * dispatcher deduplicates per customer.
 */
package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.common.api.abstracts.AbstractTaskData;
import com.ixtavan.tianxiao.task.local.initService.BeanCache;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncStudentToConsultUser extends AbstractTaskData {
    private static final Logger log = LoggerFactory.getLogger(SyncStudentToConsultUser.class);
    /**
     * Both DAOs are resolved from BeanCache each time a task object is constructed.
     */
    private TxConsultUserDao txConsultUserDao = BeanCache.getBean(TxConsultUserDao.class);
    private OrgStudentDao orgStudentDao = BeanCache.getBean(OrgStudentDao.class);

    public static final String SYNC_STUDENT_TO_CONSULT_USER = "SYNC_STUDENT_TO_CONSULT_USER";

    @Override
    public void doTask() {
        // An empty or null mobile ends the task before any lookup.
        if (GenericsUtils.isNullOrEmpty(mobile)) {
            return;
        }
        List<TxConsultUser> txConsultUsers = null;
        OrgStudent student = orgStudentDao.getStudentByMobileAndOrgId(orgId, mobile);
        if (student == null) {
            log.info("sync mobile : {} ,but can not find any student with this mobile ", mobile);
            return;
        }

        Map<String, Object> condition = new HashMap<>();
        condition.put("orgId", orgId);
        condition.put("mobile", mobile);
        condition.put("studentId", 0);
        txConsultUsers = txConsultUserDao.queryByCondition(condition, null);
        if (GenericsUtils.notNullAndEmpty(txConsultUsers)) {
            for (TxConsultUser tcu : txConsultUsers) {
                // Rechecked per row, so only records whose studentId is null or 0 are changed.
                if (tcu.getStudentId() == null || tcu.getStudentId() == 0) {
                    tcu.setStudentId(student.getId());
                    if (GenericsUtils.isNullOrEmpty(tcu.getWeixinOpenId())) {
                        tcu.setWeixin(student.getWeixin());
                    }
                    // Only the studentId and weixin columns are written.
                    txConsultUserDao.update(tcu, "studentId", "weixin");
                    log.info("sync : student:{} ----> txConsultUser:{} with same mobile : {} ", student, tcu, mobile);
                }

            }
        }
    }

    @Override
    public String getMark() {
        // For example, customId 42 gives SYNC_STUDENT_TO_CONSULT_USER42, and a null customId gives
        // SYNC_STUDENT_TO_CONSULT_USERnull.
        return SYNC_STUDENT_TO_CONSULT_USER.intern() + customId;
    }


}
