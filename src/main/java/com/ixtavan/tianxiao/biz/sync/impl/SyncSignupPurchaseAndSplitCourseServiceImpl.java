/*
 * Pulls paid purchases changed since a stored checkpoint, creates or updates the matching signup
 * records, and splits each fully priced record's payment across its courses through a remote HTTP
 * service. sync() works in a fixed order. It loads the checkpoint, syncs at most 100 purchases
 * while moving the checkpoint time forward, retries the split for records still pending after a
 * successful payment, and then saves the checkpoint. createAndSaveSignupInfo and updateSignupInfo
 * both write through OrgSignupInfoDao. updateSignupInfo asks buildSplitPurchaseDto whether a
 * record is ready to split before it calls splitSignupPurchase, and checkPayResponse validates
 * that call's reply.
 */
package com.ixtavan.tianxiao.biz.sync.impl;

import com.ixtavan.tianxiao.biz.dto.SplitPurchaseDto;
import com.ixtavan.tianxiao.biz.sync.SyncPayService;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgSinupPurchaseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSinupPurchase;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupSyncInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupSyncInfo;
import com.ixtavan.tianxiao.dto.signup.PayResponseDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.rest.RestUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * POS机刷卡自动拆单
 * 
 */
@Service("syncSignupAndSpliteService")
public class SyncSignupPurchaseAndSplitCourseServiceImpl implements SyncPayService {

    private static final Logger log = LoggerFactory.getLogger(SyncSignupPurchaseAndSplitCourseServiceImpl.class);

    /**
     * Reads purchase rows in bulk by status and update time, and singly by purchase id.
     */
    @Resource
    private OrgSinupPurchaseDao orgSinupPurchaseDao;

    /**
     * Loads signup records together with their course rows, and saves records that were created or
     * changed.
     */
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;

    /**
     * Loads and stores the checkpoint whose sync time selects the purchases read in the next run.
     */
    @Resource
    private OrgSignupSyncInfoDao orgSignupSyncInfoDao;

    @Override
    @Transactional(rollbackFor = Exception.class,propagation = Propagation.REQUIRED)
    public void sync() {
        // Type 1 selects the checkpoint row; if none is stored, getSyncInfo returns an unsaved
        // default that the save at the end of this method writes.
        OrgSignupSyncInfo syncInfo = getSyncInfo(1);
        // Caps one run at 100 purchases; the checkpoint only moves to update times actually read,
        // so later rows are left for later runs.
        int maxSize = 100;
        syncPurchase(syncInfo, maxSize);
        // Runs after syncPurchase and retries every signup record still PENDING with a SUCCESS
        // payment, whatever the checkpoint time.
        splitPurchase();
        log.info("save syncInfo:{} to db", syncInfo);
        // The checkpoint is saved last, so if an exception escapes earlier, the REQUIRED
        // transaction rolls back and the stored time does not move.
        orgSignupSyncInfoDao.saveOrUpdateSyncInfo(syncInfo);
    }

    private void splitPurchase() {
        // Both filters are single-value lists, split result PENDING and payment SUCCESS; null is
        // passed for the other two filters.
        List<Integer> pendList = Lists.newArrayList(SplitCourseResult.PENDING.getCode());
        List<Integer> paySuccessList = Lists.newArrayList(PayResult.SUCCESS.getCode());
        List<OrgSignupInfo> pendingSplitList =
                        orgSignupInfoDao.searchSignupInfoWithCourseInfo(pendList, paySuccessList, null, null);
        log.info("get split course size:{}", pendingSplitList.size());
        if (CollectionUtils.isNotEmpty(pendingSplitList)) {
            for (OrgSignupInfo orgSignupInfo : pendingSplitList) {
                // No purchase or trade-number map is passed, so updateSignupInfo loads the
                // purchase itself only when the record's total is 0, and it keeps the stored trade
                // number.
                updateSignupInfo(null, orgSignupInfo, null);

            }
        }
    }

    private void syncPurchase(OrgSignupSyncInfo syncInfo, int maxSize) {
        // Reads only purchases with status SUCCESS, chosen by the checkpoint time, up to maxSize
        // rows.
        List<OrgSinupPurchase> purchases = orgSinupPurchaseDao.searchByUpdateTimeAndStatus(PayResult.SUCCESS.getCode(),
                        syncInfo.getSyncTime(), maxSize);
        log.info("search success from pay by syncInfo:{},maxSize:{},results:{}", syncInfo, maxSize, purchases.size());
        // Taken once so every purchase is compared against the same cut-off.
        Date current = new Date();
        if (CollectionUtils.isNotEmpty(purchases)) {
            Set<Long> purchaseIds = Sets.newHashSet();
            for (OrgSinupPurchase orgSinupPurchase : purchases) {
                purchaseIds.add(orgSinupPurchase.getPurchaseId());
                // Each comparison uses the value already moved forward, so the checkpoint ends at
                // the latest update time that is still before current, in any row order. Example:
                // checkpoint T0 and rows at T1, T3, T2, with T0<T1<T2<T3<current, ends at T3; a
                // row at or after current is not used.
                if (orgSinupPurchase.getUpdateTime().after(syncInfo.getSyncTime())
                                && orgSinupPurchase.getUpdateTime().before(current)) {
                    syncInfo.setSyncTime(orgSinupPurchase.getUpdateTime());
                }
            }

            log.debug("-------------------------------------------purchaseIds={}",purchaseIds);
            // Trade numbers for the whole batch come from one remote call and are looked up per
            // purchase when records are created or updated.
            Map<Long, Long> tradeNoMap = RestUtils.getTradeNoMap(purchaseIds);
            //查询是否有注册信息订单关联的订单是否已有支付成功的,以便决定更新还是创建
            log.info("found pay success purchase ids:{}", purchaseIds);

            // A record can match by its signup purchase id or its pay purchase id, so both lookups
            // feed one map.
            Map<Long, OrgSignupInfo> signupInfos = getSignupInfoMap(purchaseIds);
            for (OrgSinupPurchase orgSinupPurchase : purchases) {
                Long purchaseId = orgSinupPurchase.getPurchaseId();
                OrgSignupInfo signupInfo = signupInfos.get(purchaseId);
                // A purchase with no matching record gets a new POS-card record; otherwise the
                // existing record is refreshed and, if ready, split.
                if (signupInfo == null) {
                    signupInfo = createAndSaveSignupInfo(orgSinupPurchase, tradeNoMap);
                    log.info("create signup info:{}", signupInfo);
                } else {
                    updateSignupInfo(orgSinupPurchase, signupInfo, tradeNoMap);
                }
            }
        }
    }

    /**
     * Builds a POS-card record straight from the purchase, with blank contact fields, user id 0
     * and split result NOT_COMMIT; this call does not split it.
     */
    @Transactional(rollbackFor = Exception.class,propagation = Propagation.REQUIRES_NEW)
    private OrgSignupInfo createAndSaveSignupInfo(OrgSinupPurchase sinupPurchase,Map<Long,Long> tradeNoMap) {
        log.info("create signup info from purchase:{}",sinupPurchase);
        OrgSignupInfo info = new OrgSignupInfo();
        info.setCreateTime(sinupPurchase.getPayTime());
        info.setIsDel(DeleteStatus.NORMAL.getValue());
        info.setMobile(StringUtils.EMPTY);
        info.setOperator(StringUtils.EMPTY);
        info.setOrgId(sinupPurchase.getOrgId());
        info.setOrgNumber(sinupPurchase.getOrgNumber());
        // getPayTypeByTypeStr maps the purchase's pay-type string to the code stored on the
        // record.
        info.setPayType(PayType.getPayTypeByTypeStr(sinupPurchase.getPayType()).getCode());
        info.setPurchaseStatus(sinupPurchase.getStatus());
        info.setRemark(StringUtils.EMPTY);
        // The same purchase id fills both the signup and the pay purchase id, so a later lookup by
        // either id finds this record.
        info.setSignupPurchaseId(sinupPurchase.getPurchaseId());
        info.setPayPurchaseId(sinupPurchase.getPurchaseId());
        info.setSignupType(SignupType.POS_CARD.getCode());
        info.setSplitResult(SplitCourseResult.NOT_COMMIT.getCode());
        info.setStudentName(StringUtils.EMPTY);
        // Stores the purchase total multiplied by 100 as a long, e.g. 12.34 becomes 1234, the unit
        // that buildSplitPurchaseDto compares with course pay prices.
        info.setTotalPrices(NumberUtil.multiply(sinupPurchase.getTotalPrices(), new BigDecimal(100), 0).longValue());
        info.setUpdateTime(new Date());
        info.setPayTime(sinupPurchase.getPayTime());
        info.setUserId(0L);
        info.setTradeNo(tradeNoMap.get(sinupPurchase.getPurchaseId()));
        orgSignupInfoDao.saveOrUpdateSignupInfo(info);
        return info;
    }

    /**
     * Refreshes a record from its paid purchase and, when its course prices add up to its total,
     * splits the payment remotely and saves it; splitPurchase passes null for both sinupPurchase
     * and tradeNoMap.
     */
    @Transactional
    private void updateSignupInfo(OrgSinupPurchase sinupPurchase, @NonNull OrgSignupInfo signupInfo,Map<Long,Long> tradeNoMap) {
        if (signupInfo == null) {
            throw new NullPointerException("signupInfo");
        }
        // When the record's total is 0 and no purchase was given, the purchase is loaded here,
        // using the pay purchase id when it is set and nonzero, else the signup purchase id.
        if (signupInfo.getTotalPrices() == 0 && sinupPurchase == null) {
            //需要购买商品的id,而非报名购买id
            long tempPurchaseId  = 0L;
            if(signupInfo.getPayPurchaseId() != null && signupInfo.getPayPurchaseId() != 0) {
                tempPurchaseId = signupInfo.getPayPurchaseId();
            } else {
                tempPurchaseId = signupInfo.getSignupPurchaseId();
            }
            sinupPurchase = orgSinupPurchaseDao.getByPurchaseId(tempPurchaseId);
        }
        // A purchase that is not SUCCESS ends the method with nothing changed or saved.
        if (sinupPurchase != null && sinupPurchase.getStatus() != PayResult.SUCCESS.getCode()) {
            log.warn("sinupPurchase is not success:{}", sinupPurchase);
            return;
        }
        // Without a purchase, the record is treated as paid, which matches the SUCCESS filter in
        // splitPurchase.
        signupInfo.setPurchaseStatus(sinupPurchase != null ? sinupPurchase.getStatus() : PayResult.SUCCESS.getCode());
        // If the payment came before the record was created, the creation time moves back to the
        // pay time; records that already have courses also take the purchase total times 100, cast
        // to long, and its pay time.
        if (sinupPurchase != null && sinupPurchase.getPayTime() != null
                        && signupInfo.getCreateTime().after(sinupPurchase.getPayTime())) {
            signupInfo.setCreateTime(sinupPurchase.getPayTime());
            //fix record
            if (CollectionUtils.isNotEmpty(signupInfo.getOrgSignupCourses())) {
                signupInfo.setTotalPrices((long)(sinupPurchase.getTotalPrices() * 100d));
                signupInfo.setCreateTime(sinupPurchase.getPayTime());
                signupInfo.setPayTime(sinupPurchase.getPayTime());
                log.info("update split success pos pay before signup record:{}", sinupPurchase);
            }
        }
        // Checked before the pay type is overwritten below. A CASH record with a purchase is
        // marked SUCCESS here, so buildSplitPurchaseDto returns an empty list, and neither the
        // split nor the save in the try block runs in this call.
        if (sinupPurchase != null && signupInfo.getPayType() == PayType.CASH.getCode()) {
            log.info("force set cash pay type into pos pay type.");
            signupInfo.setPayTime(sinupPurchase.getPayTime());
            signupInfo.setSplitResult(SplitCourseResult.SUCCESS.getCode());
        }
        log.info("sync signup purchase ={}",sinupPurchase);
        // Because of the return above, any non-null purchase here is SUCCESS, so its pay type and
        // pay time replace the record's.
        if (sinupPurchase != null && sinupPurchase.getStatus() == PayResult.SUCCESS.getCode()) {
            log.info("sync signup purchase1 ={}",sinupPurchase);
            signupInfo.setPayType(PayType.getPayTypeByTypeStr(sinupPurchase.getPayType()).getCode());
            signupInfo.setPayTime(sinupPurchase.getPayTime());
        }
        // Only syncPurchase passes a map; its entry for this purchase id replaces the stored trade
        // number, which becomes null if the id is absent.
        if(tradeNoMap != null){
            signupInfo.setTradeNo(tradeNoMap.get(sinupPurchase.getPurchaseId()));
        }
        try{
            // An empty list means the record is already split, is a normal order with no courses,
            // or has course prices that do not yet reach its total; in each case nothing is saved.
            List<SplitPurchaseDto> purchaseData  = buildSplitPurchaseDto(signupInfo);
            if(CollectionUtils.isNotEmpty(purchaseData)){
                log.info("start to split purchase :{}", purchaseData);
                //拆单
                if (signupInfo.getPayType() != PayType.CASH.getCode()) {
                    splitSignupPurchase(purchaseData);
                }
                signupInfo.setSplitResult(SplitCourseResult.SUCCESS.getCode());
                //通知学员
                if (StringUtils.isNoneBlank(signupInfo.getMobile())
                    && signupInfo.getPurchaseStatus() == PayResult.SUCCESS.getCode()) {
                    log.info("send sms to fronted student:{}", signupInfo.getMobile());
                }

                signupInfo.setUpdateTime(new Date());
                // The save happens only after a successful split, so a failed remote call leaves
                // the record's stored split result unchanged.
                orgSignupInfoDao.saveOrUpdateSignupInfo(signupInfo);
            }

        }catch(Exception e){
            // Every failure, including price errors and remote errors, is logged and swallowed, so
            // one bad record does not stop the batch loop or roll back the run.
            log.error("split signup purchase catch error:{}",e);
        }
    }

    /**
     * Decides whether a record is ready to split and builds one request item per course with a
     * positive price, or a single item for the whole total when there are no courses.
     */
    private List<SplitPurchaseDto> buildSplitPurchaseDto(OrgSignupInfo signupInfo) throws BussinessException {
        log.debug("split result = {}",signupInfo);
        if(signupInfo.getSplitResult() == SplitCourseResult.SUCCESS.getCode()){
            log.info("signupInfo has split ,skip");
            return Collections.emptyList();
        }
        // A normal order needs courses; other order types without courses fall through to the
        // single whole-total item below.
        if(signupInfo.getOrderType() == TransferClassOrder.NORMAL_ORDER.getCode() && CollectionUtils.isEmpty(signupInfo.getOrgSignupCourses())){
            log.info("signupInfo has no signup courses,skip");
            return Collections.emptyList();
        }
        List<SplitPurchaseDto> purchaseData = Lists.newArrayList();
        Long totalNew = 0L;
        if (CollectionUtils.isNotEmpty(signupInfo.getOrgSignupCourses())) {
            for (OrgSignupCourse signupCourse : signupInfo.getOrgSignupCourses()) {
                // A negative course price throws, which updateSignupInfo catches and logs.
                if (signupCourse.getPayPrice() < 0) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程价格错误啦");
                }
                // Courses priced 0 still count toward the total but produce no item.
                totalNew += signupCourse.getPayPrice();
                if (signupCourse.getPayPrice() > 0) {
                    //需要购买商品的id,而非报名购买id
                    long tempPurchaseId  = 0;
                    // Uses the pay purchase id when it is set and nonzero; otherwise uses the
                    // signup purchase id.
                    if(signupInfo.getPayPurchaseId() != null && signupInfo.getPayPurchaseId() != 0) {
                        tempPurchaseId = signupInfo.getPayPurchaseId();
                    } else {
                        tempPurchaseId = signupInfo.getSignupPurchaseId();
                    }
                    SplitPurchaseDto spd = SplitPurchaseDto.Builder.create()
                        .setCourseNumber(signupCourse.getOrgCourseNumber())
                        .setPayPrice(signupCourse.getPayPrice())
                        .setPurchaseId(tempPurchaseId)
                        .setUserId(signupInfo.getUserId())
                        .build();
                    purchaseData.add(spd);
                }
            }
        } else {
            // Without courses, the sum equals the record total, so both checks below pass and one
            // item with course number 0 carries the full amount.
            totalNew = signupInfo.getTotalPrices();
            //需要购买商品的id,而非报名购买id
            long tempPurchaseId  = 0;
            if(signupInfo.getPayPurchaseId() != null && signupInfo.getPayPurchaseId() != 0) {
                tempPurchaseId = signupInfo.getPayPurchaseId();
            } else {
                tempPurchaseId = signupInfo.getSignupPurchaseId();
            }
            
            SplitPurchaseDto spd = SplitPurchaseDto.Builder.create()
                .setPayPrice(signupInfo.getTotalPrices())
                .setCourseNumber(0L)
                .setPurchaseId(tempPurchaseId)
                .setUserId(signupInfo.getUserId())
                .build();
            purchaseData.add(spd);
        }

        // Example: a total of 300 with course prices 100, 200 and 0 gives two items summing to
        // 300, which are returned; prices 100 and 250 go over and throw; a lone 100 falls short
        // and returns an empty list, leaving the record unsplit.
        if (totalNew > signupInfo.getTotalPrices()) {
            log.error("current total price:{},is more than signup total price:{},signup info:{}", totalNew,
                            signupInfo.getTotalPrices(), signupInfo);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "课程价格和支付价格不一致错误");
        }
        if (totalNew < signupInfo.getTotalPrices()) {
            log.info("signupInfo:{} has not fill complete ,skip", signupInfo);
            return Collections.emptyList();
        }
        log.debug("split result = {}", purchaseData);
        return purchaseData;
    }

    /**
     * Merges records found by signup purchase id and by pay purchase id; when both lists hold the
     * same key, the pay-purchase match is put last and wins.
     */
    private Map<Long, OrgSignupInfo> getSignupInfoMap(Collection<Long> purchaseIds) {
        
        List<OrgSignupInfo> purcaseInfo = orgSignupInfoDao.searchByPurchaseIdsWithCourseInfo(purchaseIds);
        List<OrgSignupInfo> payPurchaseInfo = orgSignupInfoDao.searchByPayPurchaseIdsWithCourseInfo(purchaseIds);
        // When neither query finds anything, returns an immutable empty map, which the caller only
        // reads.
        if (CollectionUtils.isEmpty(purcaseInfo) && CollectionUtils.isEmpty(payPurchaseInfo)) {
            return Collections.emptyMap();
        }
        Map<Long, OrgSignupInfo> result = Maps.newHashMap();
        for (OrgSignupInfo orgSignupInfo : purcaseInfo) {
            result.put(orgSignupInfo.getSignupPurchaseId(), orgSignupInfo);
        }
        for (OrgSignupInfo orgSignupInfo : payPurchaseInfo) {
            result.put(orgSignupInfo.getPayPurchaseId(), orgSignupInfo);
        }

        return result;
    }

    /**
     * Returns the stored checkpoint for the given type, or an unsaved one with id 0 and a fixed
     * start time, so the first run reads from that time.
     */
    private OrgSignupSyncInfo getSyncInfo(Integer posCardSignup) {
        OrgSignupSyncInfo syncInfo = orgSignupSyncInfoDao.getOrgSignupSyncInfo(posCardSignup);
        if (syncInfo == null) {
            syncInfo = new OrgSignupSyncInfo();
            syncInfo.setSyncId(0L);
            try {
                syncInfo.setSyncTime(DateUtils.parseDate("2015-09-01", "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            syncInfo.setSyncType(posCardSignup);
        }

        return syncInfo;
    }

    /**
     * Posts the items as JSON in one form field named purchaseData to the URL read from the url
     * properties under splitOrgSinupPurchase.url, then validates the reply; any error while
     * building or sending the request becomes a BussinessException.
     */
    public static void splitSignupPurchase(List<SplitPurchaseDto> purchaseData) throws BussinessException {
        String response = "";
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("purchaseData", JacksonUtil.obj2Str(purchaseData));
            log.debug("purchaseData",JacksonUtil.obj2Str(purchaseData));
            String url = PropertiesReader.getValue("url", "splitOrgSinupPurchase.url");
            response = HttpClientUtils.doPost(url, params, "UTF-8");
            log.info("fillCourseInfo--splitSignupPurchase-->response {}",response);
        } catch (Exception e) {
            log.error("syncSignupAndSpliteService==error:{}", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "拆单失败");
        }
        // Runs outside the try, so its own exceptions propagate unchanged.
        checkPayResponse(response, PayResponseDto.class);
    }

    // 校验返回值
    private static <T extends PayResponseDto> T checkPayResponse(String response, Class<T> type)
                    throws BussinessException {
        // An empty reply, unparseable JSON, or a nonzero code whose message lacks the accepted
        // prefix each throws a BussinessException with its own message; otherwise the parsed reply
        // is returned.
        T splitSignupPurchaseResponseDto = null;
        if (StringUtils.isNotEmpty(response)) {
            try {
                splitSignupPurchaseResponseDto = JacksonUtil.str2Obj(response, type);
            } catch (Exception e) {
                log.error("syncSignupAndSpliteService==error:{}:{}", response, e);
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "拆单订单失败0");
            }
            // Code 0 means success; a nonzero code is still accepted when the message starts with
            // the fixed prefix saying the organisation's order has already been split.
            if (splitSignupPurchaseResponseDto != null && splitSignupPurchaseResponseDto.getCode() != 0) {
                String message = "";
                try {
                    message = new String(splitSignupPurchaseResponseDto.getMsg().getBytes("UTF-8"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error("syncSignupAndSpliteService==error:{}:{}", response, e);
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "拆单订单失败1");
                }
                if (!message.startsWith("当前机构收费订单已分拆完成!")) {
                    log.error("syncSignupAndSpliteService==error:{}:{}", response, message);
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "拆单订单失败2");
                }
            }
        } else {
            log.error("syncSignupAndSpliteService==error:{}", response);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "拆单订单失败3");
        }
        return splitSignupPurchaseResponseDto;
    }
}
