/*
 * Sends one marketing SMS text to each distinct mobile number among an organization's students and
 * charges the successful sends against that organization's monthly SMS account. sendSmsMessage
 * groups students by mobile and builds one CallableTask per mobile. It checks the remaining quota
 * through leftSmsCount and runs the tasks with CompletionableExecutor. It then parses each
 * "mobile:result" string back into a success count and the ids of students whose send failed. The
 * static commonMsgService, set by setter injection, is shared by the service and its static nested
 * tasks.
 */
package com.ixtavan.tianxiao.biz.marketing.smsGroupSend.service.impl;

import com.ixtavan.tianxiao.biz.marketing.dto.SmsSendResponse;
import com.ixtavan.tianxiao.biz.marketing.smsGroupSend.service.TxMarktingSmsService;
import com.ixtavan.tianxiao.biz.marketing.utils.CompletionableExecutor;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.sms.SmsSendResult;
import com.ixtavan.tianxiao.constants.sms.TxSmsCodeType;
import com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.SmsAccountDao;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsAccount;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.CommonMsgService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.SmsUtils;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.RecordRespDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.SmsContentHelper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxMarktingSmsServiceImpl implements TxMarktingSmsService {

    private static final Logger log = LoggerFactory.getLogger(TxMarktingSmsServiceImpl.class);
    /**
     * One minute in milliseconds, 1000 * 60.
     */
    public static final Long LOCK_TIMEOUT = 1000 * 60l;
    @Autowired
    private SmsAccountDao smsAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TXAccountService txAccountService;
    /**
     * Static so that the static nested CallableTask can reach it without an enclosing service
     * instance.
     */
    private static CommonMsgService commonMsgService;

    public static final String OWN_LOCK = "lockValue";
    /**
     * Used by createLockKey, giving "lock:smsSend:42" for organization 42.
     */
    public static final String LOCK_FORMAT = "lock:smsSend:%s";
    /**
     * Each task returns "<mobile>:<true|false>" in this format, and sendSmsMessage splits that
     * text on ':' to read it back.
     */
    public static final String MOBILE_RESULT = "%s:%s";

    // Spring does not inject static fields, so the shared service is set through this setter
    @Autowired
    public void setCommonMsgService(CommonMsgService commonMsgService) {
        TxMarktingSmsServiceImpl.commonMsgService = commonMsgService;
    }

    @Override
    public Integer leftSmsCount(Long orgId) {
        // The quota is kept per organization and per data month, so each month is looked up as its
        // own account record.
        Timestamp dataMonth = SmsAccount.createDataMonth();
        SmsAccount smsAccountInfo = smsAccountDao.getSmsAccountInfo(orgId, dataMonth);
        // With no account record for the month, the full system limit is reported as remaining.
        if (smsAccountInfo == null)
            return RecordRespDto.system_limit;
        // Remaining is limit minus used, for example 1000 - 980 = 20; it is negative when usage
        // has passed the limit.
        return smsAccountInfo.getCountLimit() - smsAccountInfo.getTotalCount();
    }

    @Override
    public SmsSendResponse sendSmsMessage(Long orgId, Collection<StudentDto> studentDtos, String content) {
        // Missing content or recipients end the call before any lookup or send, with FAILED and
        // zero successes.
        if (GenericsUtils.isNullOrEmpty(content) || GenericsUtils.isNullOrEmpty(studentDtos))
            return SmsSendResponse.newInstance(SmsSendResult.FAILED, 0);
        // Number of SMS units the content counts as; each successful send is charged this many
        // units.
        int countOfSms = SmsUtils.countContentSimple(content);
        int totalSucc = 0;
        Map<String, List<Long>> mobileStudentIdMaps = Maps.newHashMap();

        // Students sharing a mobile collapse into one entry, so three students with two distinct
        // numbers produce two tasks. A null mobile becomes the HashMap's null key.
        for (StudentDto dto : studentDtos) {
            String mobile = dto.getMobile();
            List<Long> list = mobileStudentIdMaps.get(mobile);
            if (GenericsUtils.isNullOrEmpty(list)) {
                list = Lists.newArrayList();
                mobileStudentIdMaps.put(mobile, list);
            }
            list.add(dto.getId());
        }
        // Resolved before any task is built, so an unknown organization throws here and nothing is
        // sent.
        String branchSchoolName = getOrgName(orgId);
        Set<String> mobiles = mobileStudentIdMaps.keySet();
        List<CallableTask> callableTasks = Lists.newArrayListWithCapacity(studentDtos.size());
        for (String mobile : mobiles) {
            callableTasks.add(new CallableTask(orgId, mobile, content, branchSchoolName,txAccountService.getTxAccountSmsGate(orgId.intValue())));
        }
        List<String> executeTasks = null;
        List<Long> failureIds = Lists.newArrayList();
        try {
                try {
                    // The send goes ahead only when something remains and the remainder covers the
                    // number of distinct mobiles or reaches the system limit. For example, 5 left
                    // with 8 mobiles fails unless 5 >= system_limit. The check counts mobiles, not
                    // mobiles times countOfSms.
                    Integer leftSmsCount = leftSmsCount(orgId);
                    if (!((leftSmsCount > 0)
                            && ((leftSmsCount >= mobiles.size()) || (leftSmsCount >= RecordRespDto.system_limit)))) {
                        return SmsSendResponse.newInstance(SmsSendResult.FAILED, 0);
                    }
                    executeTasks = CompletionableExecutor.executeTasks(callableTasks);
                    for (String retInfo : executeTasks) {
                        // Index 0 is the mobile and index 1 the result; parseBoolean treats
                        // anything other than "true" as a failure.
                        String[] retInfos = retInfo.split(":");
                        String mobile = retInfos[0];
                        Boolean isOk = Boolean.parseBoolean(retInfos[1]);
                        if (isOk)
                            totalSucc++;
                        else {
                            // String.format renders a null mobile as "null", so that text is
                            // mapped back to the null key when no student literally has the mobile
                            // "null".
                            List<Long> ids = (!mobileStudentIdMaps.containsKey(mobile) && "null".equals(mobile))
                                    ? mobileStudentIdMaps.get(null) : mobileStudentIdMaps.get(mobile);
                            failureIds.addAll(ids);
                            log.info("mobile :{} ,and with this mobile has student's count:{}", mobile, ids.size());
                        }
                    }

                    // The account is read again after sending so the charge is added to the
                    // current stored total. A fresh record is created when the month has none.
                    SmsAccount smsAccountInfo = smsAccountDao.getSmsAccountInfo(orgId, SmsAccount.createDataMonth());
                    if (smsAccountInfo == null) {
                        smsAccountInfo = SmsAccount.newInstance(orgId);
                    }
                    // The limit is reset to the system limit on every save.
                    smsAccountInfo.setCountLimit(RecordRespDto.system_limit);
                    // Only successes are charged: 10 successful sends of a 2-unit message add 20.
                    smsAccountInfo.setTotalCount(smsAccountInfo.getTotalCount() + totalSucc * countOfSms);
                    log.info("saveOrUpdate smsAccount : {} ", smsAccountInfo);
                    smsAccountDao.saveOrUpdate(smsAccountInfo);
                } catch (Exception e) {
                    log.error("error while send messages ", e);
                    throw new RuntimeException("error ,and will tracaction roll-back");
                }
        } catch (Throwable e) {
            throw e;
        }
        mobileStudentIdMaps.clear();
        // The response starts as FAILED carrying the success count. Any success turns it into
        // SUCCESS with the failed student ids, while zero successes leave FAILED with null failure
        // ids.
        SmsSendResponse resp = SmsSendResponse.newInstance(SmsSendResult.FAILED, totalSucc);
        if (totalSucc != 0) {
            resp.setResult(SmsSendResult.SUCCESS);
            resp.setFailureIds(failureIds);
        } else {
            resp.setFailureIds(null);
            log.info("totalSendSucc is 0 ");
        }
        log.info("smsSendResponse is : {} ", resp);
        return resp;
    }

    /**
     * Loads only name and shortName, and falls back to shortName when name is empty. A missing
     * organization raises a NO_LOGIN business exception.
     */
    private String getOrgName(Long orgId) {
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(), new String[]{"name", "shortName"});
        if (orgInfo == null)
            throw new BussinessException(CommonErrorCode.NO_LOGIN, "当前机构未登录或机构不存在");
        String name = orgInfo.getName();
        if (GenericsUtils.isNullOrEmpty(name))
            name = orgInfo.getShortName();
        return name;
    }

    private String createLockKey(Long orgId) {
        return String.format(LOCK_FORMAT, orgId);
    }

    /**
     * One task per mobile. The final message text is built once in the constructor by combining
     * the content with the branch school name.
     */
    static class CallableTask implements Callable<String> {
        private String mobile;
        private String content;
        private Long orgId;
        private Integer smsGate;

        public CallableTask(Long orgId, String mobile, String content, String branchSchoolName, Integer smsGate) {
            this.orgId = orgId;
            this.mobile = mobile;
            this.content = SmsContentHelper.createMarktingSmsMsg(content, branchSchoolName);
            this.smsGate = smsGate;
        }

        @Override
        public String call() throws Exception {
            // Exceptions from the message service are caught and logged, so a failing number
            // reports false instead of breaking the batch result list.
            boolean isOk = false;
            try {
                isOk = commonMsgService.sendTxSms(orgId, orgId, UserRole.ORGANIZATION.getRole(), null, null, TxSmsCodeType.TX_MARKTING_SMS, null, mobile, content);
            } catch (Exception e) {
                log.error("can not send sms to mobile : {} cause by : {} ", mobile, e);
            }
            return String.format(MOBILE_RESULT, mobile, isOk);
        }
    }


}
