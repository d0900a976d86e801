/*
 * Turns paid, successfully split signups into per-day fee statistics: income, discount, poundage
 * and net amount per organisation and course group, plus per-student purchase counts. sync() takes
 * a bean-wide AtomicBoolean so only one run proceeds at a time, waits 20 seconds, processes one
 * batch of up to 100 signups, and then writes the progress record back. For each qualifying
 * signup, the course rows are loaded onto it, and then its income rows, student rows and syncFee
 * flag are written in one transaction. The progress record's sync time follows the latest update
 * time seen. A normal order whose course rows are not yet present rolls that time back and ends
 * the batch.
 */
package com.ixtavan.tianxiao.biz.fee.sync.impl;

import com.ixtavan.tianxiao.biz.fee.sync.SyncFeeService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeStudentDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeStudentDay;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupService;
import com.ixtavan.tianxiao.util.NumberUtil;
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

@Service("feeSignupRecordService")
public class FeeSignupRecordServiceImpl implements SyncFeeService {

    private static final Logger log = LoggerFactory.getLogger(FeeSignupRecordServiceImpl.class);

    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;
    @Resource
    private CoursePurchaseDao coursePurchaseDao;
    @Autowired
    private TxFeeIncomeDayDao txFeeIncomeDayDao;
    @Autowired
    private TxFeeStudentDayDao txFeeStudentDayDao;
    @Autowired
    private TransactionTemplate transactionTemplate;
    @Autowired
    private OrgCourseGroupService courseGroupService;
    // 任务执行中标记，防止重复执行
    private AtomicBoolean signupRecordFlag = new AtomicBoolean(false);


    /**
     * The progress record is loaded before the flag check and saved after it. A call that finds
     * another run in progress therefore still writes back the record it read, unchanged.
     */
    @Override
    public void sync() {
        // 获取同步记录
        TxMsgSyncTimestamp syncInfo = getSyncInfo(MsgSyncType.FEE_SIGNUP_COURSE);

        // compareAndSet lets only one caller flip the flag from false to true. Any caller arriving
        // during a run sees true and takes the skip branch.
        if (signupRecordFlag.compareAndSet(false, true)) {
            try {
                log.info("sync fee signuprecord iosinfo :{}", syncInfo);
                // Waits 20 seconds before reading the batch. The flag is held for the whole wait,
                // so overlapping calls are skipped during it.
                Thread.sleep(20000L);
                syncSignupRecordDay(syncInfo);
            } catch (Exception e) {
                // Restores the interrupt status that the sleep consumed, so code further up the
                // stack can still see it.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                e.printStackTrace();
                log.error("sync task error :{}", e);
            } finally {
                // Cleared in finally so that an exception in the batch never leaves the flag at
                // true, which would make every later call skip.
                signupRecordFlag.set(false);
            }
        } else {
            log.warn("has not finish,skip");
        }
        log.info("save sync info:{}", syncInfo);
        // 保存同步信息
        txMsgSyncTimestampDao.saveOrUpdate(syncInfo);

    }

    /**
     * Reads up to 100 signups and walks them in order, advancing syncInfo's sync time in memory;
     * sync() persists it afterwards. A failure on one signup is logged and the loop moves on, but
     * the early return below ends the whole batch.
     */
    private void syncSignupRecordDay(TxMsgSyncTimestamp syncInfo) {
        // 每次处理100条
        List<OrgSignupInfo> signupInfos = orgSignupInfoDao.listFeeSignupBySmsSend(100);
        log.info("feeSignupRecordDay: result=={} success", signupInfos);
        if (CollectionUtils.isNotEmpty(signupInfos)) {
            for (OrgSignupInfo orgSignupInfo : signupInfos) {
                log.info("feeSignupRecordDay: before=={} success", orgSignupInfo);
                try {
                    // 更新同步时间
                    Date tempSyncTime = syncInfo.getSyncTime();
                    // The sync time moves forward before any skip check, so skipped signups still
                    // advance it. Example: stored 10:00 and a signup updated at 10:05 gives 10:05;
                    // a signup updated at 09:50 leaves it at 10:00.
                    if (orgSignupInfo.getUpdateTime().after(syncInfo.getSyncTime())) {
                        syncInfo.setSyncTime(orgSignupInfo.getUpdateTime());
                    }

                    // Any one condition is enough to skip: already counted (syncFee 1), no pay
                    // time, or a purchase or course split that did not succeed.
                    if (orgSignupInfo.getSyncFee().intValue() == 1
                        || orgSignupInfo.getPayTime() == null
                        || orgSignupInfo.getPurchaseStatus().intValue() != PayResult.SUCCESS.getCode()
                        || orgSignupInfo.getSplitResult().intValue() != SplitCourseResult.SUCCESS.getCode()) {
                        continue;
                    }

                    List<OrgSignupCourse> orgSignupCourses = orgSignupCourseDao.loadByPurchaseId(orgSignupInfo.getSignupPurchaseId());
                    if ((orgSignupInfo.getOrderType().intValue() == TransferClassOrder.NORMAL_ORDER.getCode())
                        && CollectionUtils.isEmpty(orgSignupCourses)) {
                        //处理报名数据中课程更新延迟的情况，防止重复统计该记录
                        syncInfo.setSyncTime(tempSyncTime);
                        // Returning instead of continuing also leaves the rest of this batch for a
                        // later call.
                        return;
                    }
                    orgSignupInfo.setOrgSignupCourses(orgSignupCourses);
                    // The saves and the flag share one transaction. If a save throws, syncFee
                    // stays 0 and no amount of that call is kept, so the next batch adds it once.
                    transactionTemplate.executeWithoutResult(status -> {
                        // 记录每日报名收入
                        saveTxFeeIncomeDay(orgSignupInfo);
                        // 每日每个学生的购课信息
                        saveTxFeeStudentDay(orgSignupInfo);
                        // Only the syncFee column is written back. Later batches then skip this
                        // signup through the first check above.
                        orgSignupInfo.setSyncFee(1);
                        orgSignupInfoDao.update(orgSignupInfo, "syncFee");
                    });
                    log.info("syncSignupRecordDay:after=={} success", orgSignupInfo);
                } catch (Exception e) {
                    // A failed transaction lands here too. It is logged, and the loop continues
                    // with the sync time already moved past this signup.
                    log.warn("sync finance record fail {}", e);
                }
            }
        }
    }

    /**
     * Adds one signup to daily income rows keyed by organisation, a day string from the signup's
     * update time, and course group id. Each course row goes to every group its course belongs to,
     * or to group 0 when it has none; with no course rows, the signup's total price goes to group
     * 0.
     */
    private void saveTxFeeIncomeDay(OrgSignupInfo orgSignupInfo) {
        String mdate = DateUtil.getStrByDate(orgSignupInfo.getUpdateTime());
        if (CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
            for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                // Poundage is looked up per purchase and course. With no matching purchase record,
                // the row's fee is left as it was.
                CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse (
                    orgSignupCourse.getSignupPurchaseId(),
                    orgSignupCourse.getOrgCourseId());
                List<OrgCourseGroupDto> courseGroupDtos = courseGroupService.getByCourseId(orgSignupCourse.getOrgId(), orgSignupCourse.getOrgCourseId());
                if (CollectionUtils.isEmpty(courseGroupDtos)) {
                    TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, 0);
                    if (txFeeIncomeDay == null) {
                        txFeeIncomeDay = new TxFeeIncomeDay();
                        txFeeIncomeDay.setOrgId(orgSignupInfo.getOrgId());
                        txFeeIncomeDay.setCourseGroupId(0);
                        txFeeIncomeDay.setCourseGroupName("未分类");
                        txFeeIncomeDay.setSignupPreferential(orgSignupCourse.getPreferential().longValue());
                        txFeeIncomeDay.setPayDay(mdate);
                        txFeeIncomeDay.setSignupIncome(orgSignupCourse.getPayPrice());
                    } else {
                        // Example: an existing row with income 1000 and fee 20, plus a course
                        // paying 500 with poundage converted to 5, gives income 1500, fee 25 and,
                        // after the subtraction below, amount 1475.
                        txFeeIncomeDay.setSignupIncome(txFeeIncomeDay.getSignupIncome() + orgSignupCourse.getPayPrice());
                        txFeeIncomeDay.setSignupPreferential(txFeeIncomeDay.getSignupPreferential() + orgSignupCourse.getPreferential().longValue());
                    }
                    if (coursePurchase != null) {
                        txFeeIncomeDay.setSignupFee(txFeeIncomeDay.getSignupFee() + NumberUtil
                            .doubleToLong(coursePurchase.getPoundage()));
                    }
                    // The net amount is recomputed from the running totals on each save rather
                    // than incremented, so after this save it equals income minus fee.
                    txFeeIncomeDay.setSignupAmount(txFeeIncomeDay.getSignupIncome() - txFeeIncomeDay.getSignupFee());
                    log.debug("saveFeeIncomeDay={}", txFeeIncomeDay);
                    txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
                } else {
                    // Each group receives the course's full pay price, discount and poundage. A
                    // course in two groups adds its amount to both group rows.
                    for (OrgCourseGroupDto courseGroupDto : courseGroupDtos) {
                        TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, courseGroupDto.getGroupId());
                        if (txFeeIncomeDay == null) {
                            txFeeIncomeDay = new TxFeeIncomeDay();
                            txFeeIncomeDay.setOrgId(orgSignupInfo.getOrgId());
                            txFeeIncomeDay.setCourseGroupId(courseGroupDto.getGroupId());
                            txFeeIncomeDay.setCourseGroupName(courseGroupDto.getGroupName());
                            txFeeIncomeDay.setPayDay(mdate);
                            txFeeIncomeDay.setSignupPreferential(orgSignupCourse.getPreferential().longValue());
                            txFeeIncomeDay.setSignupIncome(orgSignupCourse.getPayPrice());
                        } else {
                            txFeeIncomeDay.setSignupIncome(txFeeIncomeDay.getSignupIncome() + orgSignupCourse.getPayPrice());
                            txFeeIncomeDay.setSignupPreferential(txFeeIncomeDay.getSignupPreferential() + orgSignupCourse.getPreferential().longValue());
                        }
                        if (coursePurchase != null) {
                            txFeeIncomeDay.setSignupFee(txFeeIncomeDay.getSignupFee() + NumberUtil
                                .doubleToLong(coursePurchase.getPoundage()));
                        }
                        txFeeIncomeDay.setSignupAmount(txFeeIncomeDay.getSignupIncome() - txFeeIncomeDay.getSignupFee());
                        log.debug("saveFeeIncomeDay={}", txFeeIncomeDay);
                        txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
                    }
                }

            }
        } else {
            // With no course rows, the whole signup is booked under group 0, and poundage is
            // looked up with course id 0.
            TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, 0);
            CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse(orgSignupInfo.getSignupPurchaseId(), 0L);
            if (txFeeIncomeDay == null) {
                txFeeIncomeDay = new TxFeeIncomeDay();
                txFeeIncomeDay.setOrgId(orgSignupInfo.getOrgId());
                txFeeIncomeDay.setCourseGroupId(0);
                txFeeIncomeDay.setCourseGroupName("未分类");
                txFeeIncomeDay.setPayDay(mdate);
                txFeeIncomeDay.setSignupPreferential(0L);
                //不存在报名课程记录，直接将报名总金额计入未分类的报名收入
                txFeeIncomeDay.setSignupIncome(orgSignupInfo.getTotalPrices());
            } else {
                txFeeIncomeDay.setSignupIncome(txFeeIncomeDay.getSignupIncome()
                    + orgSignupInfo.getTotalPrices());
                // Keeps the row's preferential total unchanged; a new row starts it at 0.
                txFeeIncomeDay.setSignupPreferential(txFeeIncomeDay.getSignupPreferential());
            }
            if (coursePurchase != null) {
                txFeeIncomeDay.setSignupFee(txFeeIncomeDay.getSignupFee() + NumberUtil
                    .doubleToLong(coursePurchase.getPoundage()));
            }
            txFeeIncomeDay.setSignupAmount(txFeeIncomeDay.getSignupIncome() - txFeeIncomeDay.getSignupFee());
            log.debug("saveFeeIncomeDay={}", txFeeIncomeDay);
            txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
        }
    }

    /**
     * Counts purchases per organisation, user and day, only for normal orders that have course
     * rows. Each course row adds one purchase time for its user, so a signup with two courses for
     * one user adds two.
     */
    private void saveTxFeeStudentDay(OrgSignupInfo orgSignupInfo) {
        String mdate = DateUtil.getStrByDate(orgSignupInfo.getUpdateTime());
        if ((orgSignupInfo.getOrderType().intValue() == TransferClassOrder.NORMAL_ORDER.getCode())
            && CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
            for (OrgSignupCourse orgSignupCourse : orgSignupInfo.getOrgSignupCourses()) {
                TxFeeStudentDay txFeeStudentDay = txFeeStudentDayDao.getStudentByDay(
                    orgSignupInfo.getOrgId(),
                    orgSignupCourse.getUserId(),
                    mdate);
                if (txFeeStudentDay == null) {
                    txFeeStudentDay = new TxFeeStudentDay();
                    txFeeStudentDay.setOrgId(orgSignupInfo.getOrgId());
                    txFeeStudentDay.setUserId(orgSignupCourse.getUserId());
                    txFeeStudentDay.setCreateDay(mdate);
                    txFeeStudentDay.setStudentCounts(1);
                    txFeeStudentDay.setStudentimes(1);
                } else {
                    txFeeStudentDay.setStudentimes(txFeeStudentDay.getStudentimes().intValue() + 1);
                    // studentCounts becomes 0 when the row was at -1, which the refund sync sets
                    // when it opens a day row, and 1 otherwise. Example: a row at -1/-1 plus this
                    // signup gives times 0 and counts 0.
                    txFeeStudentDay.setStudentCounts(txFeeStudentDay.getStudentCounts().intValue()==-1?0:1);
                }
                log.debug("txFeeIncomeDayDao={}", txFeeStudentDay);
                txFeeStudentDayDao.saveOrUpdate(txFeeStudentDay);
            }
        }
    }

    /**
     * A missing record is created in memory only, with id 0 and the current time. It is stored by
     * the final save in sync().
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
