/*
 * Books signup refunds into the same daily statistics the signup sync writes: cash refunds raise
 * the refund total on income rows and lower the per-student counters. sync() guards with a
 * bean-wide flag, loads the progress record, processes one batch of up to 100 refunds fetched from
 * the stored id and time, and saves the record. Each refund tied to an existing signup is written
 * in its own transaction. Refunds with no purchase id or no signup write nothing but still advance
 * the id.
 */
package com.ixtavan.tianxiao.biz.fee.sync.impl;

import com.ixtavan.tianxiao.biz.fee.sync.SyncFeeService;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeStudentDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupService;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Adds cash refunds to the daily income rows and reverses student rows. Progress is tracked by the
 * highest refund id handled; a refund that fails holds it back.
 */
@Service("feeSignupRefundRecordService")
public class FeeSignupRefundRecordServiceImpl implements SyncFeeService {

    private static final Logger log = LoggerFactory.getLogger(FeeSignupRefundRecordServiceImpl.class);

    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private OrgSignupRefundDao orgSignupRefundDao;
    @Autowired
    private TxFeeIncomeDayDao txFeeIncomeDayDao;
    @Autowired
    private TxFeeStudentDayDao txFeeStudentDayDao;
    @Autowired
    private OrgCourseGroupService courseGroupService;
    @Autowired
    private TransactionTemplate transactionTemplate;
    // 任务执行中标记，防止重复执行
    private AtomicBoolean signupRefundRecordFlag = new AtomicBoolean(false);


    /**
     * The progress record is saved after every call that is not skipped because of the flag,
     * including one that failed.
     */
    @Override
    public void sync() {
        // A caller arriving during an active run returns at once, without reading or saving the
        // progress record.
        if (!signupRefundRecordFlag.compareAndSet(false, true)) {
            log.warn("has not finish,skip");
            return;
        }
        try {
            // 获取同步记录
            TxMsgSyncTimestamp syncInfo = getSyncInfo(MsgSyncType.FEE_SIGNUP_REFUND);
            // This inner catch lets the progress record be saved even after a batch failure,
            // keeping any id advance made before it.
            try {
                log.info("sync cw signuprecord refund info :{}", syncInfo);
                syncSignupRefundRecordDay(syncInfo);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("sync task error :{}", e);
            }
            log.info("save sync signuprefund info:{}", syncInfo);
            // 保存同步信息
            txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
        } finally {
            // Clearing the flag in finally also covers a failing save, so the flag cannot stay
            // set.
            signupRefundRecordFlag.set(false);
        }
    }

    /**
     * The batch query receives the stored id and sync time. Only the id is advanced here; the sync
     * time is never changed.
     */
    private void syncSignupRefundRecordDay(TxMsgSyncTimestamp syncInfo) {
        // 每次处理100条
        List<OrgSignupRefund> signupRefunds = orgSignupRefundDao.getOrgSignupRefundListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info("save feeSignupRefundRecordDay:{} success", signupRefunds.size());
        if (CollectionUtils.isNotEmpty(signupRefunds)) {
            for (OrgSignupRefund orgSignupRefund : signupRefunds) {
                try {
                    // A refund with a null or non-positive purchase id, or whose signup is not
                    // found, skips both writes but still falls through to the id update.
                    if (orgSignupRefund.getSignupPurchaseId() != null && orgSignupRefund.getSignupPurchaseId() > 0L) {
                        OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(orgSignupRefund.getSignupPurchaseId());
                        if (orgSignupInfo != null) {
                            // Both rows are written in one transaction, so a failed refund leaves none.
                            transactionTemplate.executeWithoutResult(status -> {
                                // 记录每日退款
                                saveTxFeeIncomeDay(orgSignupRefund);
                                // 每日每个学生的购课信息
                                saveTxFeeStudentDay(orgSignupRefund, orgSignupInfo);
                            });
                        }
                    }
                    // 更新同步ID
                    if (orgSignupRefund.getId() > syncInfo.getSyncId()) {
                        // Example: stored id 40, and a batch of ids 41, 42 and 43 where 43 fails,
                        // leaves the saved id at 42.
                        syncInfo.setSyncId((long) orgSignupRefund.getId());
                    }
                } catch (Exception e) {
                    // The id stays before a refund that failed, and the batch ends there, so the
                    // next call applies it again.
                    log.warn("sync finance record fail {}", e.getMessage());
                    break;
                }
            }
        }
    }

    /**
     * Only the two cash refund types touch income rows; other types return without writing. The
     * day comes from the refund's creation time. Each group of the refund's course gets the full
     * refund price, and group 0 (未分类) is used when the course has no group.
     */
    private void saveTxFeeIncomeDay(OrgSignupRefund orgSignupRefund) {
        if (orgSignupRefund.getRefundType().intValue() == SignupRefundType.BY_ORG_CASH.getCode().intValue()
            || orgSignupRefund.getRefundType().intValue() == SignupRefundType.BY_OLD_PURCHASE_CASH.getCode().intValue()) {
            String mdate = DateUtil.getStrByDate(orgSignupRefund.getCreateTime());
            List<OrgCourseGroupDto> courseGroupDtos = courseGroupService.getByCourseId(orgSignupRefund.getOrgId(), orgSignupRefund.getCourseId());
            if (CollectionUtils.isEmpty(courseGroupDtos)) {
                TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupRefund.getOrgId(), mdate, 0);
                if (txFeeIncomeDay == null) {
                    txFeeIncomeDay = new TxFeeIncomeDay();
                    txFeeIncomeDay.setOrgId(orgSignupRefund.getOrgId());
                    txFeeIncomeDay.setCourseGroupId(0);
                    txFeeIncomeDay.setCourseGroupName("未分类");
                    txFeeIncomeDay.setPayDay(mdate);
                    txFeeIncomeDay.setSignupRefund(orgSignupRefund.getRefundPrice());
                } else {
                    // Example: a row refund of 300 plus a refund of 200 gives 500. Income, fee and
                    // amount are not changed here.
                    txFeeIncomeDay.setSignupRefund(txFeeIncomeDay.getSignupRefund() + orgSignupRefund.getRefundPrice());
                }
                log.debug("saveFeeIncomeDay={}", txFeeIncomeDay);
                txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
            } else {
                for (OrgCourseGroupDto courseGroupDto : courseGroupDtos) {
                    TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupRefund.getOrgId(), mdate, courseGroupDto.getGroupId());
                    if (txFeeIncomeDay == null) {
                        txFeeIncomeDay = new TxFeeIncomeDay();
                        txFeeIncomeDay.setOrgId(orgSignupRefund.getOrgId());
                        txFeeIncomeDay.setCourseGroupId(courseGroupDto.getGroupId());
                        txFeeIncomeDay.setCourseGroupName(courseGroupDto.getGroupName());
                        txFeeIncomeDay.setPayDay(mdate);
                        txFeeIncomeDay.setSignupRefund(orgSignupRefund.getRefundPrice());
                    } else {
                        txFeeIncomeDay.setSignupRefund(txFeeIncomeDay.getSignupRefund() + orgSignupRefund.getRefundPrice());
                    }
                    log.debug("saveFeeIncomeDay={}", txFeeIncomeDay);
                    txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
                }
            }
        }
    }

    /**
     * The day comes from the signup's update time, the same source the signup sync uses, not from
     * the refund's creation time. So this targets the day row the signup sync keys on that time.
     */
    private void saveTxFeeStudentDay(OrgSignupRefund orgSignupRefund, OrgSignupInfo orgSignupInfo) {
        if (orgSignupRefund.getRefundType().intValue() == SignupRefundType.BY_ORG_CASH.getCode().intValue()
            || orgSignupRefund.getRefundType().intValue() == SignupRefundType.BY_OLD_PURCHASE_CASH.getCode().intValue()) {
            String mdate = DateUtil.getStrByDate(orgSignupInfo.getUpdateTime());
            TxFeeStudentDay txFeeStudentDay = txFeeStudentDayDao.getStudentByDay(orgSignupRefund.getOrgId(), orgSignupRefund.getUserId(), mdate);
            if (txFeeStudentDay == null) {
                txFeeStudentDay = new TxFeeStudentDay();
                txFeeStudentDay.setOrgId(orgSignupRefund.getOrgId());
                txFeeStudentDay.setUserId(orgSignupRefund.getUserId());
                // If no row exists for that day, the refund opens it at -1 for both counters; a
                // later signup on that day brings it to 0.
                txFeeStudentDay.setStudentCounts(-1);
                txFeeStudentDay.setStudentimes(-1);
                txFeeStudentDay.setCreateDay(mdate);
            } else {
                txFeeStudentDay.setStudentimes(txFeeStudentDay.getStudentimes().intValue() - 1);
                // studentCounts is set to the sign of the new studentimes. Example: times 2
                // becomes 1 with counts 1; times 1 becomes 0 with counts 0; times 0 becomes -1
                // with counts -1.
                txFeeStudentDay.setStudentCounts(txFeeStudentDay.getStudentimes().intValue() > 0 ? 1 : (txFeeStudentDay.getStudentimes().intValue() < 0 ? -1 : 0));
            }
            log.debug("txFeeStudentDayDao={}", txFeeStudentDay);
            txFeeStudentDayDao.saveOrUpdate(txFeeStudentDay);
        }
    }

    /**
     * As in the signup sync, a missing record exists only in memory, with id 0 and the current
     * time, until sync() saves it.
     */
    private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType) {
        // 获取同步记录
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
        // 第一次同步
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncId(0L);
            syncInfo.setSyncTime(new Date());
            syncInfo.setSyncType(syncType.getSyncType());
        }
        return syncInfo;
    }
}
