/*
 * Copies paid, fully split signup orders into daily statistics tables in batches, tracked by a
 * stored sync cursor of type CW_SIGNUP_RECORD. sync() loads or creates that cursor and lets only
 * one run at a time into syncSignupRecordDay. It then saves the cursor whatever happened. Each
 * qualifying order adds to the day's income row of signup totals, and a transfer order with a
 * refund also adds to an expense row. Cash-paid normal and times-card orders also get ledger
 * detail rows and a daily cash total. Each handled order is marked financeSync=1, which the skip
 * check tests on later batches.
 */
package com.ixtavan.tianxiao.biz.sync.impl;

import com.ixtavan.tianxiao.biz.sync.SyncPayService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.finance.dao.TxFinanceInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.statistic.dao.TxFinanceRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.dao.TxSignupRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.po.TxFinanceRecordDay;
import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpTo;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpType;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgFinanceAccountService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 报名信息同步
 */
@Service("syncSignupRecordService")
public class SyncSignupRecordServiceImpl implements SyncPayService {
    private static final Logger log = LoggerFactory.getLogger(SyncSignupRecordServiceImpl.class);
    @Resource
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao; //同步信息
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    
    @Resource
    private TxSignupRecordDayDao txSignupRecordDayDao;  //缴费记录表
    @Resource
    private TxFinanceRecordDayDao txFinanceRecordDayDao;//入账记录表
    @Resource
    private TxFinanceInfoDao txFinanceInfoDao; //入账明细表
    
    @Resource
    private OrgSignupCourseDao orgSignupCourseDao;
    @Resource
    private CoursePurchaseDao coursePurchaseDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgFinanceAccountService orgFinanceAccountService;
    
    /**
     * Guards against overlapping runs on this bean instance. Only the caller whose compareAndSet
     * flips it from false to true does the work; other callers log and return until it is cleared.
     */
    private AtomicBoolean signupRecordFlag = new AtomicBoolean(false);
    
    @Override
    public void sync() {
         TxMsgSyncTimestamp syncInfo = getSyncInfo(MsgSyncType.CW_SIGNUP_RECORD);
         // The flag is cleared both after the batch and in finally, so an exception from the sleep
         // or the batch cannot leave it stuck at true.
         boolean acquired = signupRecordFlag.compareAndSet(false, true);
         try{
             if(acquired){
                 log.info("sync cw signuprecord iosinfo :{}", syncInfo);
                 // The batch starts only after a 20 second pause while the flag is held, so calls
                 // arriving during the pause are skipped.
                 Thread.sleep(20000L);
                 syncSignupRecordDay(syncInfo);
                 signupRecordFlag.set(false);
             }else{
                 log.warn("has not finish,skip");
             }
         }
         catch(Exception e){
             e.printStackTrace();
             log.error("sync task error :{}", e);
         }finally{
             if(acquired){
                 signupRecordFlag.set(false);
             }
         }
         // The cursor is saved even when this call skipped or failed. In that case it holds the
         // values read from the table, or a fresh record starting at id 0 and the current time.
         log.info("save sync info:{}", syncInfo);
         txMsgSyncTimestampDao.saveOrUpdate(syncInfo);
    }

    //在此只处理 报名才写入数据
    private void syncSignupRecordDay(TxMsgSyncTimestamp syncInfo) { 
        // Fetches at most 50 signups per run, keyed on the cursor's id and time. Only the time is
        // advanced below; the id stays as loaded.
        List<OrgSignupInfo> signupInfos = orgSignupInfoDao.getOrgSignupListByMinId(syncInfo.getSyncId(), syncInfo.getSyncTime(), 50);
        log.info("syncSignupRecordDay: result=={} success", signupInfos);
        if(CollectionUtils.isNotEmpty(signupInfos)) {            
            for(OrgSignupInfo orgSignupInfo:signupInfos) {
                log.info("syncSignupRecordDay: before=={} success", orgSignupInfo);
                try {
                    // The cursor time moves forward to each record's update time before the skip
                    // checks. Records that are skipped, or whose processing throws, still advance
                    // it.
                    Date tempSyncTime = syncInfo.getSyncTime();
                    if(orgSignupInfo.getUpdateTime().after(syncInfo.getSyncTime())) {
                        syncInfo.setSyncTime(orgSignupInfo.getUpdateTime());
                    }
                    
                    //如果是财务已同步或者支付失败的不需要同步
                    if(orgSignupInfo.getFinanceSync() == 1 || 
                        orgSignupInfo.getPayTime() == null ||
                        orgSignupInfo.getPurchaseStatus() != PayResult.SUCCESS.getCode()  || //未支付完成
                        orgSignupInfo.getSplitResult() != SplitCourseResult.SUCCESS.getCode() || //未拆分成功的订单
                        (orgSignupInfo.getOrderType() == TransferClassOrder.NORMAL_ORDER.getCode() && (orgSignupInfo.getStudentPayPrice() + orgSignupInfo.getTotalPrices()) == 0) ||
                        (orgSignupInfo.getOrderType() == TransferClassOrder.TRANSFER_ORDER.getCode() && (orgSignupInfo.getStudentPayPrice() + orgSignupInfo.getTotalPrices()) == 0 
                                    && orgSignupInfo.getTransferRefundMoney() == 0)
                    ) {   
                        // Skipped orders are those already synced, with no pay time, with a failed
                        // payment or a failed split, or normal orders whose student payment plus
                        // total price is zero. Transfer orders are skipped only when that sum is
                        // zero and there is also no refund. E.g. a transfer order with 0 + 0 and a
                        // refund of 3000 is kept. It adds an income row built from its
                        // transfer-class money and an expense row of 30.0.
                        continue;
                    }
                    List<OrgSignupCourse> orgSignupCourses = orgSignupCourseDao.loadByPurchaseId(orgSignupInfo.getSignupPurchaseId());
                    if(orgSignupInfo.getOrderType() == TransferClassOrder.NORMAL_ORDER.getCode() && CollectionUtils.isEmpty(orgSignupCourses)) {
                        // A normal order without course lines ends the whole batch early and
                        // leaves this record unmarked. The cursor time is rolled back to its value
                        // before this record.
                        syncInfo.setSyncTime(tempSyncTime);
                        return;
                    }
                    orgSignupInfo.setOrgSignupCourses(orgSignupCourses);
                    //保存每日报名统计
                    saveSignupRecordDay(orgSignupInfo, FinanceOpTo.INCOME.getCode());
                    // A transfer order with a positive refund also adds the refund to the day's
                    // expense row. Both the income and expense rows receive the course-line count
                    // and poundage.
                    if(orgSignupInfo.getOrderType() == TransferClassOrder.TRANSFER_ORDER.getCode() && orgSignupInfo.getTransferRefundMoney() > 0) {
                        saveSignupRecordDay(orgSignupInfo, FinanceOpTo.EXPEND.getCode());
                    }
    
                    //保存流水日统计
                    if(orgSignupInfo.getPayType() == PayType.CASH.getCode() && ((orgSignupInfo.getStudentPayPrice()+orgSignupInfo.getTotalPrices())>0)
                            && (orgSignupInfo.getOrderType() == TransferClassOrder.NORMAL_ORDER.getCode() || orgSignupInfo.getOrderType() == TransferClassOrder.TIMESCARD_ORDER.getCode())) {
                        // Only cash payments with a positive amount on normal or times-card orders
                        // get ledger rows. The detail rows are written before the daily cash total
                        // is updated.
                        saveFinanceInfo(orgSignupInfo);//保存流水详情
                        saveFinanceRecordDay(orgSignupInfo);//保存流水汇总
                    }
                    // Only the financeSync column is named in the update. Setting it to 1 makes
                    // the skip check pass over this order if it is fetched again.
                    orgSignupInfo.setFinanceSync(1);
                    orgSignupInfoDao.update(orgSignupInfo, new String[] {"financeSync"});
                    log.info("syncSignupRecordDay:after=={} success", orgSignupInfo);
                }catch(Exception e) {
                    // A failure on one record is logged and the loop moves on to the next. That
                    // record keeps financeSync at 0, so it passes the skip check if fetched again.
                    log.warn("sync finance record fail {}", e);
                }
            }
        }
    }
    
    /**
     * Writes ledger detail rows for one cash order: one row per course line for normal orders, or
     * a single row for a times-card order. Other order types write nothing.
     */
    private void saveFinanceInfo(OrgSignupInfo orgSignupInfo) {
        int opTo =1;
        // The account balance snapshot is looked up by org and the order's creation time. When
        // none exists, balance, frozen money and expected earning are all recorded as 0.0.
        OrgFinanceAccountRecord orgFinanceAccountRecord = orgFinanceAccountService.getAccountRecordInfo(orgSignupInfo.getOrgId(),orgSignupInfo.getCreateTime());
        if(orgSignupInfo.getOrderType() == TransferClassOrder.NORMAL_ORDER.getCode() && CollectionUtils.isNotEmpty(orgSignupInfo.getOrgSignupCourses())) {
            for(OrgSignupCourse orgSignupCourse:orgSignupInfo.getOrgSignupCourses()) {
                OrgCourse orgCourse = orgCourseDao.getByCourseId(orgSignupCourse.getOrgCourseId());
                TxxFinanceInfo txFinanceInfo = new TxxFinanceInfo();
                txFinanceInfo.setOrgId(orgSignupInfo.getOrgId());
                txFinanceInfo.setCreateTime(orgSignupInfo.getPayTime());
                txFinanceInfo.setCurrBalance(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrBalance().doubleValue());
                txFinanceInfo.setCurrFreezeMoney(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrFreezeMoney().doubleValue());
                txFinanceInfo.setExpectedEarning(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrExpectedEarning().doubleValue());
                // Amounts are stored in hundredths and divided by 100, e.g. a line payPrice of
                // 12345 is recorded as 123.45.
                txFinanceInfo.setOpMoney(orgSignupCourse.getPayPrice()/100d);
                txFinanceInfo.setOpType(FinanceOpType.BAOMING.getCode());
                txFinanceInfo.setPayType(PayType.CASH.getCode());
                txFinanceInfo.setPurchaseId(orgSignupInfo.getSignupPurchaseId() + "");
                // A course id that resolves to no course is recorded as course id 0, with an empty
                // name in the description.
                txFinanceInfo.setCourseId(orgCourse!=null?orgCourse.getId():0L);
                StringBuffer opinfo = new StringBuffer();
                opinfo.append(orgCourse!=null?orgCourse.getName():"").append(" ");
                opinfo.append("学生:").append(orgSignupInfo.getStudentName()).append(" ");
                txFinanceInfo.setOpInfo(opinfo.toString());
                txFinanceInfo.setOpTo(opTo);
                log.debug("saveFinanceInfo={}",txFinanceInfo);
                txFinanceInfoDao.save(txFinanceInfo);
            }
        }else if(orgSignupInfo.getOrderType() == TransferClassOrder.TIMESCARD_ORDER.getCode()) {
            TxxFinanceInfo txFinanceInfo = new TxxFinanceInfo();
            txFinanceInfo.setOrgId(orgSignupInfo.getOrgId());
            txFinanceInfo.setCreateTime(orgSignupInfo.getPayTime());
            txFinanceInfo.setCurrBalance(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrBalance().doubleValue());
            txFinanceInfo.setCurrFreezeMoney(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrFreezeMoney().doubleValue());
            txFinanceInfo.setExpectedEarning(orgFinanceAccountRecord==null?0.0:orgFinanceAccountRecord.getCurrExpectedEarning().doubleValue());
            // A times-card order becomes one settlement row for the order's total price. It has
            // course id 0 and a masked mobile number in the description.
            txFinanceInfo.setOpMoney(orgSignupInfo.getTotalPrices()/100d);
            txFinanceInfo.setOpType(FinanceOpType.SETTLEMENT.getCode());
            txFinanceInfo.setPayType(PayType.CASH.getCode());
            txFinanceInfo.setPurchaseId(orgSignupInfo.getSignupPurchaseId() + "");
            txFinanceInfo.setCourseId(0L);
            StringBuffer opinfo = new StringBuffer();
            opinfo.append(orgSignupInfo.getStudentName()).append("(").append(MaskUtil.maskMobile(orgSignupInfo.getMobile())).append(")").append("购买合同次卡");
            txFinanceInfo.setOpInfo(opinfo.toString());
            txFinanceInfo.setOpTo(opTo);
            log.debug("saveFinanceInfo={}",txFinanceInfo);
            txFinanceInfoDao.save(txFinanceInfo);
        }
    }

    /**
     * 保存入账汇总信息
     * @param orgSignupInfo
     */
    private void saveFinanceRecordDay(OrgSignupInfo orgSignupInfo) {
        // The daily cash total is keyed by org, the pay date as a string, the cash pay type and
        // direction 1. The first order of a day creates the row; later orders add to it.
        int opType = PayType.CASH.getCode();
        int opTo = 1;
        String mdate = DateUtil.getStrByDate(orgSignupInfo.getPayTime());
        TxFinanceRecordDay txFinanceRecordDay = txFinanceRecordDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, opType, opTo);
        if(txFinanceRecordDay == null) {
            txFinanceRecordDay = new TxFinanceRecordDay();
            txFinanceRecordDay.setOrgId(orgSignupInfo.getOrgId());
            txFinanceRecordDay.setMdate(orgSignupInfo.getPayTime());
            // Only the total price is summed here, not the student payment, e.g. totalPrices 20000
            // adds 200.0.
            txFinanceRecordDay.setOpPrice(orgSignupInfo.getTotalPrices()/100d);
            txFinanceRecordDay.setOpType(opType);
            txFinanceRecordDay.setOpTo(opTo);
        } else {
            txFinanceRecordDay.setOpPrice(txFinanceRecordDay.getOpPrice()+orgSignupInfo.getTotalPrices()/100d);
        }
        //将每条订单课程作为条数处理，没有课程时计为一条
        if(CollectionUtils.isEmpty(orgSignupInfo.getOrgSignupCourses())) {
            // An order with no course lines counts as one entry. Otherwise each course line counts
            // as one, so an existing count of 3 plus an order with 2 lines becomes 5.
            txFinanceRecordDay.setOpCount(txFinanceRecordDay.getOpCount() + 1);
        } else {
            txFinanceRecordDay.setOpCount(txFinanceRecordDay.getOpCount()+(orgSignupInfo.getOrgSignupCourses()==null?0:orgSignupInfo.getOrgSignupCourses().size()));
        }
        log.debug("saveFinanceRecordDay={}",txFinanceRecordDay);
        txFinanceRecordDayDao.saveOrUpdate(txFinanceRecordDay);
    }

    /**
     * 保存报名汇总信息
     * @param orgSignupInfo
     */
    private void saveSignupRecordDay(OrgSignupInfo orgSignupInfo, int opTo) {
        // The row is keyed by org, pay date, the order's source type and direction. Income and
        // expense for the same day and source therefore accumulate in separate rows.
        int opType = orgSignupInfo.getSourceType();
        String mdate = DateUtil.getStrByDate(orgSignupInfo.getPayTime());
        double opPrice = 0d;
        // Income is total price plus student payment plus transfer-class money, e.g. (10000 + 2000
        // + 5000) / 100 = 170.0. The expense direction uses only the transfer refund.
        if(opTo == FinanceOpTo.INCOME.getCode()) {
            opPrice = (orgSignupInfo.getTotalPrices().doubleValue() + orgSignupInfo.getStudentPayPrice().doubleValue() + orgSignupInfo.getTransferClassMoney().doubleValue())/100d;//转班订单包含转班金额
        }else {
            opPrice = orgSignupInfo.getTransferRefundMoney()/100d;
        }
        TxSignupRecordDay txSignupRecordDay = txSignupRecordDayDao.getByDayType(orgSignupInfo.getOrgId(), mdate, opType, opTo);
        if(txSignupRecordDay == null) {
            txSignupRecordDay = new TxSignupRecordDay();
            txSignupRecordDay.setOrgId(orgSignupInfo.getOrgId());
            txSignupRecordDay.setMdate(orgSignupInfo.getPayTime());
            txSignupRecordDay.setOpPrice(opPrice);
            txSignupRecordDay.setOpType(opType);
            txSignupRecordDay.setOpTo(opTo);
        } else {
            txSignupRecordDay.setOpPrice(txSignupRecordDay.getOpPrice()+opPrice);
        }
        
        // Poundage is summed from the course purchase matched by purchase id and course id for
        // each course line; lines without a match add nothing. The course lines come from the
        // caller, which sets them before this call.
        for(OrgSignupCourse orgSignupCourse:orgSignupInfo.getOrgSignupCourses()) {
            CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse(orgSignupCourse.getSignupPurchaseId(), orgSignupCourse.getOrgCourseId());
            if(coursePurchase != null) {
                txSignupRecordDay.setPoundage(txSignupRecordDay.getPoundage()+coursePurchase.getPoundage());
            }
        }
        // Each course line adds one to the count, e.g. an existing count of 4 plus an order with 3
        // lines becomes 7.
        txSignupRecordDay.setOpCount(txSignupRecordDay.getOpCount()+(orgSignupInfo.getOrgSignupCourses()==null?0:orgSignupInfo.getOrgSignupCourses().size()));//将每条订单课程作为条数处理
        
        log.debug("saveSignupRecordDay={}",txSignupRecordDay);
        txSignupRecordDayDao.saveOrUpdate(txSignupRecordDay);
    }
    
    /**
     * 从同步时间表中取回指定类型的同步信息，没有时新建一条
     * @param syncType
     * @return
     */
    private TxMsgSyncTimestamp getSyncInfo(MsgSyncType syncType) {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(syncType.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            // A new cursor starts at id 0 and the current time. It is first persisted by the
            // saveOrUpdate at the end of sync().
            syncInfo.setSyncId(0L);
            syncInfo.setSyncTime(new Date());
            syncInfo.setSyncType(syncType.getSyncType());
        }
        return syncInfo;
    }
}
