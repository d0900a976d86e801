/*
 * Records, lists, confirms and cancels a student's transfer from one class to another purchase.
 * saveTransferInfo writes one TxTransferClassInfo header and one TxTransferClassRecord per
 * transferred lesson batch, and links them all with a single generated transfer number.
 * confirmTransferClass and the cancel methods find a transfer by its incoming purchase id or its
 * number, then update the status on both tables. listTransferInfo joins records to headers by
 * transfer number and then resolves course names and operator names in batch. Money is stored
 * multiplied by NumberUtil.HUNDRED as an int and is divided by 100 again when shown.
 */
package com.ixtavan.tianxiao.sal.signup.service.Impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.constant.TransferClassStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassInfoDao;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassInfo;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.signup.constant.SignupCourseStatus;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStatistics;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferClassRequest;
import com.ixtavan.tianxiao.sal.signup.dto.request.TransferLessonInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferClassListDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TransferRefundListDto;
import com.ixtavan.tianxiao.sal.signup.service.TransferClassInfoService;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransferClassInfoServiceImpl implements TransferClassInfoService {

    private static final Logger      log = LoggerFactory.getLogger(TransferClassInfoServiceImpl.class);

    @Autowired
    private TxTransferClassInfoDao   txTransferClassinfoDao;

    @Autowired
    private TxTransferClassRecordDao txTransferClassRecordDao;

    @Autowired
    private OrgSignupCourseDao       orgSignupCourseDao;

    @Autowired
    private OrgCourseDao             orgCourseDao;

    @Autowired
    private TXCascadeCredentialDao   txCascadeCredentialDao;

    @Autowired
    private OrgInfoDao               orgInfoDao;

    @Autowired
    private KexiaoApiService         kexiaoApiService;

    /**
     * Header and records are written in one transaction, together with the resyncLesson calls made
     * in the loop, so a failure leaves no header without its records.
     */
    @Override
    @Transactional
    public void saveTransferInfo(TransferClassRequest transferClassRequest, OrgSingupInfoDto orgSingupInfoDto,
            List<TransferLessonInfoDto> transferLessonList) {
        log.info("saveTransferInfo by number = {},{},{}", new Object[] { transferClassRequest, orgSingupInfoDto,
                transferLessonList });
        Date now = new Date();
        TxTransferClassInfo txTransferClassInfo = new TxTransferClassInfo();
        // The number is generated once and copied onto the header and every record, so every later
        // lookup by transfer number ties them together.
        Long transferClassNumber = NumberUtil.randomSignupPurchaseId4Excel(new Date());
        txTransferClassInfo.setOrgId(transferClassRequest.getOrgId());
        txTransferClassInfo.setTransferNumber(transferClassNumber);
        txTransferClassInfo.setTransferOutClassId(transferClassRequest.getClassId());
        txTransferClassInfo.setTransferInPurchaseId(orgSingupInfoDto.getSignupPurchaseId());
        txTransferClassInfo.setStudentId(transferClassRequest.getStudentId());
        txTransferClassInfo.setUserId(orgSingupInfoDto.getUserId());
        txTransferClassInfo.setStatus(DataStatus.NORMAL.getValue());
        // A missing flag is stored as 0; confirmTransferClass quits the old class only when the
        // stored value is 1.
        txTransferClassInfo.setNeedQuitClass(transferClassRequest.getNeedQuitClass() == null ? 0
                : transferClassRequest.getNeedQuitClass());
        txTransferClassInfo.setCascadeId(transferClassRequest.getCascadeId());
        txTransferClassInfo.setCreateTime(now);
        // Balances on the outgoing side are read per class; if the service returns null, the
        // header's out fields keep whatever the entity starts with.
        KexiaoStatistics outkexiaoStatistics = kexiaoApiService.queryKexiaoStatByStudentClass(
                transferClassRequest.getOrgId(), orgSingupInfoDto.getUserId(), transferClassRequest.getClassId());
        if (outkexiaoStatistics != null) {
            txTransferClassInfo.setOutLeftCount((int) outkexiaoStatistics.getLeftNumber());
            txTransferClassInfo.setOutLeftMoney(outkexiaoStatistics.getLeftAmount());
        }

        // Balances on the incoming side are read per course, using the first course of the new
        // signup, so getCourseInfos() must be non-empty or get(0) throws
        // IndexOutOfBoundsException.
        KexiaoStatistics inkexiaoStatistics = kexiaoApiService.queryKexiaoStatByStudentCourse(transferClassRequest.getOrgId(),
                orgSingupInfoDto.getUserId(), orgSingupInfoDto.getCourseInfos().get(0).getOrgCourseId());
        if (inkexiaoStatistics != null) {
            txTransferClassInfo.setInLeftCount((int) inkexiaoStatistics.getLeftNumber());
            txTransferClassInfo.setInLeftMoney(inkexiaoStatistics.getLeftAmount());
        }
        log.info("kexiao statis = {},{},{},{}",new Object[]{
                transferClassRequest.getOrgId(),orgSingupInfoDto.getUserId(),transferClassRequest.getClassId(),outkexiaoStatistics});
        List<TxTransferClassRecord> transferClassRecordList = Lists.newArrayList();
        // This is the unscaled refund amount still to be shared out, and it shrinks as each record
        // takes its share.
        Double allRefundMoney = orgSingupInfoDto.getTransferRefundMoney();
        for (TransferLessonInfoDto transferLessonInfoDto : transferLessonList) {
            TxTransferClassRecord txTransferClassRecord = new TxTransferClassRecord();
            txTransferClassRecord.setTransferNumber(transferClassNumber);
            txTransferClassRecord.setTransferOutClassId(transferClassRequest.getClassId());
            txTransferClassRecord.setTransferOutUserId(orgSingupInfoDto.getUserId());
            txTransferClassRecord.setOutPurchaseId(transferLessonInfoDto.getSignupPurchaseId());
            txTransferClassRecord.setInPurchaseId(orgSingupInfoDto.getSignupPurchaseId());
            txTransferClassRecord.setLessonId(transferLessonInfoDto.getLessonId());
            txTransferClassRecord.setChargeUnit(transferLessonInfoDto.getChargeMode());
            // Free lessons are counted in freeLessonCount and paid ones in realLessonCount;
            // transferLessonCount only sums the real ones.
            if (transferLessonInfoDto.getLessonType() == LessonType.FREE.getCode()) {
                txTransferClassRecord.setFreeLessonCount(transferLessonInfoDto.getLessonCount());
            } else {
                txTransferClassRecord.setRealLessonCount(transferLessonInfoDto.getLessonCount());
            }
            txTransferClassRecord
                    .setLessonMoney(NumberUtil.multiply(transferLessonInfoDto.getLessonMoney(), NumberUtil.HUNDRED, 0)
                            .intValue());
            txTransferClassRecord.setRefundType(SignupRefundType.BY_OLD_PURCHASE_CASH.getCode());
            // Worked example with a refund of 150 and lesson money of 100, 80 and 60: the first
            // record gets 100 (10000 stored) and 50 is left; the second has 50-80 ≤ 0, so it gets
            // the remaining 50 (5000) and the balance becomes -30; the third falls to the else
            // branch and gets 0.
            if (allRefundMoney > 0) {
                // 按剩余退款金额逐条分摊
                if (allRefundMoney - transferLessonInfoDto.getLessonMoney() > 0) {
                    txTransferClassRecord.setRefundMoney(NumberUtil
                            .multiply(transferLessonInfoDto.getLessonMoney(), NumberUtil.HUNDRED, 0).intValue());
                } else {
                    txTransferClassRecord.setRefundMoney(NumberUtil.multiply(allRefundMoney, NumberUtil.HUNDRED, 0)
                            .intValue());
                }
                allRefundMoney = allRefundMoney - transferLessonInfoDto.getLessonMoney();
            } else {
                txTransferClassRecord.setRefundMoney(0);
            }
            txTransferClassRecord.setStatus(DataStatus.NORMAL.getValue());
            txTransferClassRecord.setCreateTime(now);
            txTransferClassRecord.setUpdateTime(now);
            // Overwritten on every iteration, so the header ends up with the charge mode of the
            // last lesson batch.
            txTransferClassInfo.setChargeUnit(transferLessonInfoDto.getChargeMode());
            log.debug("transfer calss record temp={},{}", txTransferClassRecord, txTransferClassRecord.getTransferLessonCount());
            // The header totals add up each record's transfer count and its already-scaled lesson
            // money, so the header's lessonMoney is in the same hundredths unit as the out balance
            // it is subtracted from below.
            txTransferClassInfo.setLessonCount(txTransferClassInfo.getLessonCount()
                    + txTransferClassRecord.getTransferLessonCount());
            txTransferClassInfo.setLessonMoney(txTransferClassInfo.getLessonMoney()
                    + txTransferClassRecord.getLessonMoney());
            transferClassRecordList.add(txTransferClassRecord);
            // 重新同步排课课时
            orgSignupCourseDao.resyncLesson(transferLessonInfoDto.getSignupPurchaseId(), transferClassRequest.getClassId(),
                    txTransferClassInfo.getUserId());
        }
        // The out balance is reduced by the transferred totals and clamped at zero; for example 10
        // left minus 12 transferred stores 0, not -2.
        txTransferClassInfo.setOutLeftCount(txTransferClassInfo.getOutLeftCount() - txTransferClassInfo.getLessonCount() < 0 ? 0
                : txTransferClassInfo.getOutLeftCount() - txTransferClassInfo.getLessonCount());
        txTransferClassInfo.setOutLeftMoney(txTransferClassInfo.getOutLeftMoney() - txTransferClassInfo.getLessonMoney() < 0 ? 0
                : txTransferClassInfo.getOutLeftMoney() - txTransferClassInfo.getLessonMoney());
        // The in balance grows by the new signup's lesson count and its total price scaled by 100,
        // again taken from the first course only.
        txTransferClassInfo.setInLeftCount(txTransferClassInfo.getInLeftCount()
                + orgSingupInfoDto.getCourseInfos().get(0).getLessonCount());
        txTransferClassInfo.setInLeftMoney(txTransferClassInfo.getInLeftMoney()
                + NumberUtil.multiply(orgSingupInfoDto.getCourseInfos().get(0).getTotalPrice(), NumberUtil.HUNDRED, 0)
                .intValue());
        log.debug("Transfer class info = {}", txTransferClassInfo);
        // The header is saved before its records; both carry the same transfer number.
        txTransferClassinfoDao.save(txTransferClassInfo);
        log.debug("Transfer class record = {}", transferClassRecordList);
        txTransferClassRecordDao.saveAll(transferClassRecordList);
    }

    /**
     * Builds one row per record returned by groupByTransferNumber, skipping any record whose
     * header is not found, then fills in names with batch lookups made after the loop.
     */
    @Override
    public List<TransferClassListDto> listTransferInfo(Long orgId, Long outSignupPurchaseId, Long classId) {
        log.info("listTransferInfo by number = {},{},{}", new Object[] { orgId, outSignupPurchaseId, classId });
        List<TxTransferClassRecord> classRecords = txTransferClassRecordDao.groupByTransferNumber(outSignupPurchaseId,
                classId);
        log.info("listTransferInfo by number:{} ", classRecords);
        if (CollectionUtils.isEmpty(classRecords)) {
            return GenericsUtils.emptyList();
        }
        // Collects the distinct transfer numbers so that all headers load in one query.
        Set<Long> transferClassIds = BaseUtils.getPropertiesList(classRecords, "transferNumber");
        List<TxTransferClassInfo> transferClassInfos = txTransferClassinfoDao.listByTransferNumber(transferClassIds);
        Map<Long, TxTransferClassInfo> txTransferClassInfoMap = BaseUtils.listToMap(transferClassInfos,
                "transferNumber");
        log.debug("listTransferInfo by number={}", txTransferClassInfoMap);
        List<Long> inSignupPurchaseIds = Lists.newArrayList();
        List<Integer> operatorCascadeIds = Lists.newArrayList();
        List<TransferClassListDto> result = Lists.newArrayList();
        for (TxTransferClassRecord transferClassRecord : classRecords) {
            TransferClassListDto dto = new TransferClassListDto();
            dto.setTransferClassNumber(transferClassRecord.getTransferNumber());
            TxTransferClassInfo txTransferClassInfo = txTransferClassInfoMap
                    .get(transferClassRecord.getTransferNumber());
            log.info("TxTransferClassRecord is:{} and TxTransferClassInfo is:{} ", transferClassRecord,
                    txTransferClassInfo);
            // Records without a matching header are left out of the result, and their ids are not
            // collected for the name lookups either.
            if (txTransferClassInfo != null) {
                // 按时间计费的统一按分钟展示
                dto.setChargeUnit(ChargeUnit.isByTime(transferClassRecord.getChargeUnit()) ? ChargeUnit.BY_MINUTE
                        .getCode() : transferClassRecord.getChargeUnit());
                dto.setLessonCount(transferClassRecord.getTransferLessonCount().longValue());
                // Stored hundredths are turned back into currency; 1250 becomes 12.5.
                dto.setLessonMoney(((double) transferClassRecord.getLessonMoney()) / 100);
                dto.setLeftCount(txTransferClassInfo.getOutLeftCount());
                dto.setLeftMoney(NumberUtil.get2Double(((double) txTransferClassInfo.getOutLeftMoney()) / 100));
                dto.setOutSignupPurchaseId(outSignupPurchaseId);
                dto.setInSignupPurchaseId(txTransferClassInfo.getTransferInPurchaseId());
                dto.setCreateTime(txTransferClassInfo.getCreateTime());
                dto.setOperatorCascadeId(txTransferClassInfo.getCascadeId().longValue());
                // Ids are collected in step with result rows so that the maps built below can fill
                // in every row.
                operatorCascadeIds.add(txTransferClassInfo.getCascadeId());
                inSignupPurchaseIds.add(txTransferClassInfo.getTransferInPurchaseId());
                result.add(dto);
            }
           

        }
        Map<Long, String> transferInClassName = mapTransferInclassNames(inSignupPurchaseIds);
        Map<Long, String> txCascadCredentialListByCascdeIds = txCascadeCredentialDao
                .getTxCascadCredentialListByCascdeIds(operatorCascadeIds);
        // Cascade id 0 has no credential entry, so its operator name is taken from the
        // organisation's contact; the key is 0L to match the Long that was stored in
        // setOperatorCascadeId.
        if (operatorCascadeIds.contains(0)) {
            OrgInfo orginfo = orgInfoDao.getOrgInfo(orgId.intValue());
            txCascadCredentialListByCascdeIds.put(0L, orginfo.getContacts());
        }
        for (TransferClassListDto dto : result) {
            // Rows whose purchase or cascade id is missing from the maps get a null name.
            dto.setTransferInClassName(transferInClassName.get(dto.getInSignupPurchaseId()));
            dto.setOperator(txCascadCredentialListByCascdeIds.get(dto.getOperatorCascadeId()));
        }
        return result;
    }

    /**
     * Maps each incoming purchase id to a course name in two steps, purchase to orgCourseId and
     * then orgCourseId to name, using one query for each step.
     */
    private Map<Long, String> mapTransferInclassNames(List<Long> inSignupPurchaseIds) {
        List<OrgSignupCourse> loadByPurchaseIds = orgSignupCourseDao.loadByPurchaseIds(inSignupPurchaseIds,
                "orgCourseId", "signupPurchaseId");
        log.info("loadByPurchaseIds is:{} ", loadByPurchaseIds);
        Map<Long, Long> purchaseIdToOrgCourseId = Maps.newHashMap();
        for (OrgSignupCourse osc : loadByPurchaseIds) {
            // If a purchase has several signup-course rows, the last one loaded decides its
            // course.
            purchaseIdToOrgCourseId.put(osc.getSignupPurchaseId(), osc.getOrgCourseId());
        }
        log.info("purchaseIdToOrgCourseId is:{} ", purchaseIdToOrgCourseId);
        Map<Long, String> courseNameMap = orgCourseDao.getCourseNameMap(BaseUtils.getListFilter(loadByPurchaseIds,
                "orgCourseId"));
        log.info("courseNameMap is:{} ", courseNameMap);
        Map<Long, String> newCourseNameMap = Maps.newHashMap();
        for (Map.Entry<Long, Long> entry : purchaseIdToOrgCourseId.entrySet()) {
            // Purchases whose course has no name in courseNameMap map to null.
            newCourseNameMap.put(entry.getKey(), courseNameMap.get(entry.getValue()));
        }
        return newCourseNameMap;
    }

    @Override
    public List<TransferRefundListDto> listTransferRefund(Long inSignupPurchaseId) {
        log.info("listTransferRefund by number = {}", inSignupPurchaseId);
        List<TxTransferClassRecord> recordList = txTransferClassRecordDao.listByInPurchaseId(inSignupPurchaseId);
        if (CollectionUtils.isEmpty(recordList)) {
            // An unknown purchase yields an immutable empty list rather than null.
            return Collections.emptyList();
        }
        List<TransferRefundListDto> result = Lists.newArrayList();
        for (TxTransferClassRecord transferClassRecord : recordList) {
            TransferRefundListDto refundListDto = new TransferRefundListDto();
            refundListDto.setTransferInfoNumber(transferClassRecord.getTransferNumber());
            refundListDto.setTransferRecordId(transferClassRecord.getId());
            refundListDto.setOutSignuppurchaseId(transferClassRecord.getOutPurchaseId());
            refundListDto.setInSignupPurchaseId(transferClassRecord.getInPurchaseId());
            refundListDto.setRefundMoney(transferClassRecord.getRefundMoney());
            result.add(refundListDto);
        }
        return result;
    }

    @Override
    public void updateReundType(Long transferClassNumber, Integer refundType) {
        log.info("updateReundType by number = {},{}", transferClassNumber, refundType);
        txTransferClassRecordDao.updateRefundType(transferClassNumber, refundType);
    }

    @Override
    public void cancelTransferClassByPurchase(Long inSignupPurchaseId) {
        log.info("cancelTransferClassByPurchase by number = {}", inSignupPurchaseId);
        List<TxTransferClassRecord> recordList = txTransferClassRecordDao.listByInPurchaseId(inSignupPurchaseId);

        // 调用取消转班
        if (CollectionUtils.isNotEmpty(recordList)) {
            // Both the header and its records are marked cancelled through
            // cancelTransferClassByNumber.
            cancelTransferClassByNumber(recordList.get(0).getTransferNumber());
        }

    }

    @Override
    public void confirmTransferClass(Long inSignupPurchaseId) {
        log.info("confirmTransferClass by number = {}", inSignupPurchaseId);

        TxTransferClassInfo txTransferClassInfo = txTransferClassinfoDao.getByInPurchaseId(inSignupPurchaseId);
        if (txTransferClassInfo != null) {
                log.info("confirmTransferClass by number 1 = {}", inSignupPurchaseId);
                // 1.更新状态
                txTransferClassinfoDao
                        .updateStatus(txTransferClassInfo.getTransferNumber(), TransferClassStatus.SUCCESS.getCode());
                txTransferClassRecordDao
                        .updateStatus(txTransferClassInfo.getTransferNumber(), TransferClassStatus.SUCCESS.getCode());

                // 2.更新购买记录状态
                List<TxTransferClassRecord> recordList = txTransferClassRecordDao.listByTransferNumber(txTransferClassInfo
                        .getTransferNumber());
                if (CollectionUtils.isNotEmpty(recordList)) {
                    for (TxTransferClassRecord record : recordList) {
                        // 如果存在退班则直接退班
                        if (txTransferClassInfo.getNeedQuitClass() == 1) {
                            orgSignupCourseDao
                                    .updateStatusByPurchaseId(record.getOutPurchaseId(), record.getTransferOutClassId(),
                                            txTransferClassInfo.getUserId(), SignupCourseStatus.QUIT_CLASS.getCode());
                        } else {
                            // 重新同步排课课时
                            orgSignupCourseDao.resyncLesson(record.getOutPurchaseId(), record.getTransferOutClassId(),
                                    txTransferClassInfo.getUserId());
                        }
                    }
                }
        }
    }

    @Override
    public void cancelTransferClassByNumber(Long transferClassNumber) {
        log.info("cancel transfer class by number = {}", transferClassNumber);
        // 1.更新转班单据
        txTransferClassinfoDao.updateStatus(transferClassNumber, TransferClassStatus.CANCEL.getCode());
        txTransferClassRecordDao.updateStatus(transferClassNumber, TransferClassStatus.CANCEL.getCode());
    }

    @Override
    public Integer transferLessonCount(Long userId, Long classId) {
        List<TxTransferClassRecord> classRecords = txTransferClassRecordDao.listByUserClass(userId, classId, null,
                TransferClassStatus.SUCCESS.getCode());
        Integer result = 0;
        if (CollectionUtils.isEmpty(classRecords)) {
            // When there are no matching records, the result is 0 rather than null.
            return result;
        }
        for (TxTransferClassRecord dto : classRecords) {
            result += dto.getRealLessonCount();
        }
        return result;
    }

}
