/*
 * Turns transfer-class refund records into per-day refund totals on fee income rows. sync, from
 * SyncFeeService, loads the stored position for the transfer-refund sync type and reads one batch
 * of at most 100 records from it. It adds each cash refund's money to the day row of every course
 * group of the refunded class, then marks the record as synced. An atomic flag keeps two runs on
 * the same bean from overlapping, and the position, with its advanced time, is written back after
 * the batch.
 */
package com.ixtavan.tianxiao.biz.fee.sync.impl;

import com.ixtavan.tianxiao.biz.fee.sync.SyncFeeService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.fee.dao.TxFeeIncomeDayDao;
import com.ixtavan.tianxiao.dal.fee.po.TxFeeIncomeDay;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseGroupService;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseService;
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

@Service("feeTransferRefundService")
public class FeeTransferRefundServiceImpl implements SyncFeeService{

    private static final Logger log = LoggerFactory.getLogger(FeeTransferRefundServiceImpl.class);
    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;
    @Resource
    private TxTransferClassRecordDao txTransferClassRecordDao;
    @Resource
    private TxTransferClassInfoDao txTransferClassInfoDao;
    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;
    @Autowired
    private OrgCourseGroupService courseGroupService;
    @Autowired
    private TxFeeIncomeDayDao txFeeIncomeDayDao;
    @Autowired
    private OrgCourseService orgCourseService;

    /**
     * Set while a run is in progress. compareAndSet in sync lets only one caller in at a time, and
     * the finally block clears the flag so a later run can proceed even after a failure.
     */
    private AtomicBoolean transferRefundFlag = new AtomicBoolean(false);

    @Override
    public void sync() {
        // The position row is saved at the end even when this run throws, so a failed batch
        // keeps any syncTime already advanced before the exception; a skipped run saves nothing.
        TxMsgSyncTimestamp syncInfo = getSyncInfo(MsgSyncType.FEE_TRANSFER_REFUND);
        // The position is read before this check, but a run that loses the race returns here
        // without saving it.
        if (!transferRefundFlag.compareAndSet(false, true)) {
            log.warn("has not finish,skip");
            return;
        }
        try {
            log.info("sync transferRefundFlag :{}", syncInfo);
            syncTransferRefundDay(syncInfo);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("sync task error :{}", e);
        } finally {
            transferRefundFlag.set(false);
        }
        log.info("save sync transferRefundFlag info:{}", syncInfo);
        txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
    }


    /**
     * 同步退转新统计付费
     * @param syncInfo
     */
    private void syncTransferRefundDay(TxMsgSyncTimestamp syncInfo) {
        // The DAO gets the stored id and time with a limit of 100, so one call handles at most 100
        // records. This class never changes the id; only the time moves forward.
        List<TxTransferClassRecord> transferClassRecords = txTransferClassRecordDao.getOrgTransferRefundListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 100);
        log.info("save FeeTransferClassRecords:{} success", transferClassRecords.size());

        if (CollectionUtils.isNotEmpty(transferClassRecords)) {
            for (TxTransferClassRecord txTransferClassRecord : transferClassRecords) {
                try {
                    // The time advances for every record reached, including ones already synced,
                    // stopped on or failing later. The next batch therefore starts from the newest
                    // update time seen.
                    if (txTransferClassRecord.getUpdateTime().after(syncInfo.getSyncTime())) {
                        syncInfo.setSyncTime(txTransferClassRecord.getUpdateTime());
                    }

                    // A record flagged 1 is not counted again, so its refund is not added twice.
                    if (txTransferClassRecord.getSyncFee() == 1) {
                        continue;
                    }
                    //退款时,聚合数据

                    TxTransferClassInfo txTransferClassInfo = txTransferClassInfoDao.getByTransferNumber(txTransferClassRecord.getTransferNumber());
                    if(txTransferClassInfo != null){
                        saveTxFeeIncomeDay(txTransferClassRecord);
                    } else {
                        // Without transfer info, the rest of the batch is not processed. This
                        // record stays unmarked, yet its update time has already advanced
                        // syncTime.
                        break;
                    }
                    // The record is marked even when saveTxFeeIncomeDay added nothing, such as for
                    // a non-cash refund or a missing signup. Only the syncFee column is written.
                    txTransferClassRecord.setSyncFee(DataStatus.DELETE.getValue());
                    txTransferClassRecordDao.update(txTransferClassRecord, "syncFee");
                } catch (Exception e) {
                    log.warn("sync finance record fail {}", e);
                }
            }
        }
    }



    /**
     * Only the two cash refund types change totals; any other type returns without writing. The
     * day key is the record's creation date as a string, and the amount is the refund money
     * converted with longValue.
     */
    private void saveTxFeeIncomeDay(TxTransferClassRecord txTransferClassRecord) {
        //现金退款
        if (txTransferClassRecord.getRefundType().intValue() == SignupRefundType.BY_ORG_CASH.getCode().intValue()
                || txTransferClassRecord.getRefundType().intValue() == SignupRefundType.BY_OLD_PURCHASE_CASH.getCode().intValue()) {
            OrgSignupInfo orgSignupInfo = orgSignupInfoDao.searchByPurchaseId(txTransferClassRecord.getOutPurchaseId());
            // Without the signup row there is no org id, so nothing is recorded for this refund.
            if(orgSignupInfo == null){
                return;
            }
            String mdate = DateUtil.getStrByDate(txTransferClassRecord.getCreateTime());
            List<OrgCourseGroupDto> courseGroupDtos = courseGroupService.getByCourseId(orgSignupInfo.getOrgId(),
                    orgCourseService.getCourseByClassId(txTransferClassRecord.getTransferOutClassId()));
            // When the class's course has no groups, the refund is booked under group id 0 with
            // the fixed uncategorised name. That day row is created on first use and added to
            // afterwards.
            if(CollectionUtils.isEmpty(courseGroupDtos)){
                TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, 0);
                if(txFeeIncomeDay == null){
                    txFeeIncomeDay = new TxFeeIncomeDay();
                    txFeeIncomeDay.setOrgId(orgSignupInfo.getOrgId());
                    txFeeIncomeDay.setCourseGroupId(0);
                    txFeeIncomeDay.setCourseGroupName("未分类");
                    txFeeIncomeDay.setPayDay(mdate);
                    txFeeIncomeDay.setSignupRefund(txTransferClassRecord.getRefundMoney().longValue());
                }else{
                    txFeeIncomeDay.setSignupRefund(txFeeIncomeDay.getSignupRefund() + txTransferClassRecord.getRefundMoney().longValue());
                }
                log.debug("saveFeeIncomeDay={}",txFeeIncomeDay);
                txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
            }else{
                // The whole refund is added to each group's row, not split. A refund of 500 on a
                // course in two groups adds 500 to both rows for that day.
                for(OrgCourseGroupDto courseGroupDto : courseGroupDtos) {
                    TxFeeIncomeDay txFeeIncomeDay = txFeeIncomeDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, courseGroupDto.getGroupId());
                    if(txFeeIncomeDay == null){
                        txFeeIncomeDay = new TxFeeIncomeDay();
                        txFeeIncomeDay.setOrgId(orgSignupInfo.getOrgId());
                        txFeeIncomeDay.setCourseGroupId(courseGroupDto.getGroupId());
                        txFeeIncomeDay.setCourseGroupName(courseGroupDto.getGroupName());
                        txFeeIncomeDay.setPayDay(mdate);
                        txFeeIncomeDay.setSignupRefund(txTransferClassRecord.getRefundMoney().longValue());
                    }else{
                        txFeeIncomeDay.setSignupRefund(txFeeIncomeDay.getSignupRefund() + txTransferClassRecord.getRefundMoney().longValue());
                    }
                    log.debug("saveFeeIncomeDay={}",txFeeIncomeDay);
                    txFeeIncomeDayDao.saveOrUpdate(txFeeIncomeDay);
                }
            }
        }
    }

    private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType) {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            // With no stored row, the id starts at 0 and the time at the current moment. The first
            // batch's time bound is therefore the moment of that first run.
            syncInfo.setSyncId(0L);
            syncInfo.setSyncTime(new Date());
            syncInfo.setSyncType(syncType.getSyncType());
        }
        return syncInfo;
    }


}
