/*
 * Places two-party phone calls and records how they ended. callParty resolves both parties' ids,
 * signs a request with an MD5 digest and sends it by HTTP GET to a configured URL; it reports only
 * whether the request was accepted. bidirectionalCall resolves the ids and the caller's mobile,
 * checks the caller's total duration, saves a pending CallServiceInfo row and asks RLCallHelper to
 * connect the two parties. bidirectionalCallRecord later receives the call-detail callback and
 * matches it to that row by id and call sid, then writes the detail, callback and dial-back rows.
 * The two MNS queues are shared state set once in afterPropertiesSet; they stay null without a
 * CloudAccount, so each send checks them first.
 */
package com.ixtavan.tianxiao.sal.callservice.service.impl;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudQueue;
import com.aliyun.mns.common.ClientException;
import com.aliyun.mns.common.ServiceException;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.dal.callservice.constant.PartyCallType;
import com.ixtavan.tianxiao.dal.callservice.constant.RLCallStatus;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceCallbackRecordDao;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceDialBackDao;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceInfoDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceCallbackRecord;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceDialBack;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceInfo;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTxtMsgDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgTxtMsg;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.callservice.constants.CallInfoStatus;
import com.ixtavan.tianxiao.sal.callservice.constants.CallServiceErrorCode;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.CallRecordDto;
import com.ixtavan.tianxiao.sal.callservice.dto.CallServiceResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.CallbackRecordRequest;
import com.ixtavan.tianxiao.sal.callservice.dto.MakeCallDto;
import com.ixtavan.tianxiao.sal.callservice.dto.MnsMessageBodyDto;
import com.ixtavan.tianxiao.sal.callservice.dto.RLBiCallResponse;
import com.ixtavan.tianxiao.sal.callservice.ronglian.RLCallHelper;
import com.ixtavan.tianxiao.sal.callservice.service.CallService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implements InitializingBean so that afterPropertiesSet runs after all DAOs and the optional
 * CloudAccount are injected, which is where the MNS queue fields get their values.
 */
@Service
public class CallServiceImpl implements CallService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(CallServiceImpl.class);

    @Resource
    private UserDao userDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgTxtMsgDao orgTxtMsgDao;
    @Autowired
    private CallServiceInfoDao callServiceInfoDao;
    @Autowired
    private CallServiceDialBackDao callServiceDialBackDao;
    @Autowired
    private CallServiceCallbackRecordDao callServiceCallbackRecordDao;
    /**
     * Optional bean: when no CloudAccount exists the context still starts, and the queue fields
     * below remain null.
     */
    @Autowired(required = false)
    private CloudAccount cloudAccount;

    /**
     * Both queues are resolved once in afterPropertiesSet from names in mns.properties.
     * downloadFileQueue takes recording download requests and consulterFollowRecordQueue takes the
     * updated call row; only bidirectionalCallRecord sends to either.
     */
    private CloudQueue downloadFileQueue;
    private CloudQueue consulterFollowRecordQueue;

    /**
     * 双方呼叫：返回值表示提交任务是否成功
     */
    @Override
    public boolean callParty(MakeCallDto callDto) {
        // Must run first: the checks below fail unless the ids were given or the party numbers
        // resolved to an org account or user.
        fillCallAndSubscriberId(callDto);

        // Still needed after the fill, because a lookup that finds no row leaves a null id in
        // place.
        Preconditions.checkArgument(callDto.getSubscriberUserId() != null, "subscriber user id or user number can " +
                "not be null");
        Preconditions.checkArgument(callDto.getCalledUserId() != null, "called user id or user number can not be " +
                "null");
        long timeStamp = System.currentTimeMillis();
        Properties callserviceProp = PropertiesReader.getProperties("callservice.properties");
        // The signed string is calledId, subscriberId, timestamp and the configured secure key, in
        // that order, with each non-blank mobile appended below in the same order it is sent. For
        // example, called 5, subscriber 7 and timestamp 1000 start it as "571000", followed by the
        // key. A default key is used when the property is missing.
        String secStr = callDto.getCalledUserId().toString() + callDto.getSubscriberUserId().toString() + timeStamp +
                callserviceProp.getProperty("callservice.secure.key", "CALLSERVICE_SECURE_KEY_PLACEHOLDER");

        Map<String, String> params = Maps.newHashMap();
        if (StringUtils.isNoneBlank(callDto.getSubscriberMobile())) {
            secStr += callDto.getSubscriberMobile();
            params.put("subscriberNumber", callDto.getSubscriberMobile());
        }
        if (StringUtils.isNoneBlank(callDto.getCalledUserMobile())) {
            secStr += callDto.getCalledUserMobile();
            params.put("calledPartyMobile", callDto.getCalledUserMobile());
        }

        // Hex MD5 of the whole string; changing the field order, or whether a mobile is blank,
        // gives a different sign.
        String sign = DigestUtils.md5Hex(secStr);
        params.put("sign", sign);
        params.put("timeStamp", timeStamp + "");
        params.put("callType", "4");
        params.put("calledParty", callDto.getCalledUserId().toString());
        params.put("callSubscriber", callDto.getSubscriberUserId().toString());

        String url = callserviceProp.getProperty("callservice.makecall.url");
        // A missing or blank URL fails with IllegalArgumentException before any request; this
        // check is outside the try below, so it reaches the caller instead of returning false.
        Preconditions.checkArgument(StringUtils.isNoneBlank(url), "url is illegal:" + url);
        try {
            log.info("callParty.url:{}, params:{}", url, params);
            String resp = HttpClientUtils.doGet(url, params);
            log.info("callParty.resp:{}", resp);
            // An empty or blank body counts as failure, and only a parsed status of exactly 200
            // returns true.
            if (!StringUtils.isNoneBlank(resp)) {
                return false;
            }
            CallServiceResponse response = JacksonUtil.str2Obj(resp, CallServiceResponse.class);
            if (response.getStatus() != 200) {
                log.warn("make call error:{}", response.getError());
                return false;
            }
            log.info("success submit call party request to url:{},params:{},resp:{}", url, params, resp);
            return true;
        } catch (Exception e) {
            log.warn("call party catch error,params:{},url:{},error:{}", params, url, e);
            return false;
        }
    }

    /**
     * Fills in missing party ids in place. A subscriber id that is null or not positive is
     * replaced by looking up the subscriber number: in org accounts when the call type is one of
     * PartyCallType's org subscriber types, and in users otherwise. The called side works the same
     * way with the org called types. When no row matches, the id is left as it was.
     */
    private void fillCallAndSubscriberId(MakeCallDto callDto) {
        // 主叫号码转id
        if (callDto.getSubscriberUserId() == null || callDto.getSubscriberUserId() <= 0) {
            // Without a usable id, a positive number is required; otherwise
            // IllegalArgumentException is thrown.
            Preconditions.checkArgument(callDto.getSubscriberNumber() != null && callDto.getSubscriberNumber() > 0,
                    "subscriber user id or user number can not both be null");
            if (PartyCallType.getOrgSubsriberType().contains(callDto.getCallType())) {
                // Org accounts are looked up by an int number, so the long number is narrowed with
                // intValue.
                OrgAccount orgAcc = orgAccountDao.getAccountByNumber(callDto.getSubscriberNumber().intValue());
                if (orgAcc != null) {
                    callDto.setSubscriberUserId(orgAcc.getId().longValue());
                }
            } else {
                User user = userDao.getByNumber(callDto.getSubscriberNumber(), "id");
                if (user != null) {
                    callDto.setSubscriberUserId(user.getId());
                }
            }
        }

        // 被叫号码转id
        if ((callDto.getCalledUserId() == null) || (!callDto.getCalledUserId().equals(ANONYMOUS_USER_ID) && callDto
                .getCalledUserId() <= 0)) {
            // The called id is resolved when it is null, or when it is not positive and differs
            // from ANONYMOUS_USER_ID; the anonymous value is kept as given even if it is not
            // positive.
            Preconditions.checkArgument(callDto.getCalledUserNumber() != null && callDto.getCalledUserNumber() > 0,

                    "subscriber user id or user number can not both be null");
            if (PartyCallType.getOrgCalledType().contains(callDto.getCallType())) {
                OrgAccount orgAcc = orgAccountDao.getAccountByNumber(callDto.getCalledUserNumber().intValue());
                if (orgAcc != null) {
                    callDto.setCalledUserId(orgAcc.getId().longValue());
                }
            } else {
                User user = userDao.getByNumber(callDto.getCalledUserNumber(), "id");
                if (user != null) {
                    callDto.setCalledUserId(user.getId());
                }
            }
        }
    }

    @Override
    public BidirectionalCallResponse bidirectionalCall(MakeCallDto callDto) {
        fillCallAndSubscriberId(callDto);

        // The subscriber's mobile is looked up by subscriber id, so ids must be resolved first.
        // The duration check that follows throws BussinessException before any row is saved, and
        // that exception reaches the caller because it sits outside the try.
        fillSubcriberMobile(callDto);

        // 校验分钟数
        validDuration(callDto.getSubscriberUserId().intValue());

        // 存储呼叫信息
        CallServiceInfo callServiceInfo = new CallServiceInfo();
        callServiceInfo.setCallSubscriber(callDto.getSubscriberUserId());
        callServiceInfo.setCalledParty(callDto.getCalledUserId());
        callServiceInfo.setCallSubscriberNum(callDto.getSubscriberMobile());
        callServiceInfo.setCalledPartyNum(callDto.getCalledUserMobile());
        // Every call first exists as a STATUS_PENDING row holding both ids and mobiles, the
        // current year-month and type O2S.
        callServiceInfo.setStatus(CallInfoStatus.STATUS_PENDING);
        callServiceInfo.setCreateTime(new Date());
        callServiceInfo.setMonth(DateUtil.getCurrentYM());
        callServiceInfo.setCallType(PartyCallType.O2S.getCode());

        // Saving first yields the generated id, which is returned as callId and passed to
        // RLCallHelper. bidirectionalCallRecord later finds this row by reading the callback's
        // caller userData as that id.
        callServiceInfoDao.save(callServiceInfo);

        BidirectionalCallResponse res = new BidirectionalCallResponse();
        // callId is set before the helper call, so the caller gets the row id even when callres
        // ends up false.
        res.setCallId(callServiceInfo.getId());
        try {
            RLBiCallResponse rlRes = RLCallHelper.bidirectionalCall(callServiceInfo.getId().toString(), callDto
                    .getSubscriberMobile(), callDto.getCalledUserMobile());
            res.setCallres(true);
            // The number shown to the subscriber comes from the callservice properties under
            // RLCallHelper.FROM_DISPLAY.
            res.setSubscriberDisplayMobile(PropertiesReader.getValue("callservice", RLCallHelper.FROM_DISPLAY));
            callServiceInfo.setStatus(CallInfoStatus.STATUS_RESPONSED);
            // The helper's call sid is stored as uniqueId. Callbacks are applied only when their
            // caller call sid equals it, and cancelBidirectionalCall needs it to be non-blank.
            callServiceInfo.setUniqueId(rlRes.getCallSid());
            callServiceInfoDao.update(callServiceInfo);
        } catch (BussinessException e) { // ronglian error
            log.info("bidirectionalCall fail! content:{}", e);
            res.setCallres(false);
        } catch (Exception e) {
            log.error("bidirectionalCall error!callDto:{}", callDto, e);
            res.setCallres(false);
            callServiceInfo.setStatus(CallInfoStatus.STATUS_RETRUN_FAILED);
            callServiceInfoDao.update(callServiceInfo);
        }
        return res;
    }

    /**
     * 判断总分钟是否超出
     */
    private void validDuration(int orgId) {
        // Throws TIME_EXHAUSTED when the total duration stored for this id is above the limit: 10
        // * 60 * 1000 = 600000 for id 62113, and 2 * 60 * 1000 = 120000 for any other id. A total
        // equal to the limit still passes. The caller passes the subscriber id here.
        if (orgId == 62113) {
            Integer currentDuration = callServiceInfoDao.getTotalDurationByOrgId(orgId);
            if (currentDuration > 10 * 60 * 1000) {
                throw new BussinessException(CallServiceErrorCode.TIME_EXHAUSTED);
            }
        } else {
            Integer currentDuration = callServiceInfoDao.getTotalDurationByOrgId(orgId);
            if (currentDuration > 2 * 60 * 1000) {
                throw new BussinessException(CallServiceErrorCode.TIME_EXHAUSTED);
            }
        }
    }

    /**
     * Only acts when the mobile is blank, and uses the subscriber id for both lookups. An approved
     * OrgTxtMsg (auditstatus 1) supplies the number after unwanted characters are stripped; if
     * that yields nothing, the org account's mobile is used.
     */
    private void fillSubcriberMobile(MakeCallDto callDto) {
        if (StringUtils.isBlank(callDto.getSubscriberMobile())) {
            String mobile = null;
            OrgTxtMsg orgTxtMsg = orgTxtMsgDao.getOrgTxtById(callDto.getSubscriberUserId().intValue());
            if (orgTxtMsg != null && orgTxtMsg.getAuditstatus() != null && orgTxtMsg.getAuditstatus() == 1) {
                mobile = orgTxtMsg.getValue();
                // 清空所有乱七八糟的符号
                mobile = ParamValidateUtils.filterInvalidateTel(mobile);
            }
            // Also reached when the approved value filters down to blank.
            if (StringUtils.isBlank(mobile)) {
                OrgAccount account = orgAccountDao.getAccountById(callDto.getSubscriberUserId().intValue());
                mobile = account.getMobile();
            }
            callDto.setSubscriberMobile(mobile);
        }

    }

    /**
     * Rolls back on any Throwable, so an exception from the record save, the follow-record queue
     * send or number parsing undoes the rows written here.
     */
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public String bidirectionalCallRecord(CallbackRecordRequest dto) {
        // Work is done only for a non-null request whose caller userData is numeric; every path
        // that returns normally answers "000000".
        if (dto != null && NumberUtils.isNumber(dto.getCallerCdr().getUserData())) {
            CallServiceInfo info = callServiceInfoDao.getById(Long.valueOf(dto.getCallerCdr().getUserData()));
            if (info != null) {
                log.info("update bidirectionalCall info:" + ToStringBuilder.reflectionToString(info));
                // Fields are copied only when the stored call sid matches the callback's caller
                // call sid. Otherwise the row is left unchanged, but a recording download may
                // still be queued below.
                if (info.getUniqueId().equals(dto.getCallerCdr().getCallSid())) {
                    // Times arrive as 14-digit strings in year, month, day, 24-hour, minute,
                    // second order; a blank one leaves the existing value.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        if (StringUtils.isNoneBlank(dto.getCallerCdr().getBeginCallTime())) {
                            info.setCallStart(sdf.parse(dto.getCallerCdr().getBeginCallTime()));
                        }
                        if (StringUtils.isNotBlank(dto.getCallerCdr().getEndtime())) {
                            info.setCallEnd(sdf.parse(dto.getCallerCdr().getEndtime()));
                        }
                        info.setUpdateTime(new Date());
                    } catch (ParseException e) {
                        log.error("trans bidirectionalCall time error!", e);
                    }
                    if (StringUtils.isNotBlank(dto.getCallerCdr().getDuration())) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric duration,
                        // which rolls the transaction back.
                        info.setDuration(Integer.valueOf(dto.getCallerCdr().getDuration()));
                    }
                    if (StringUtils.isNotBlank(dto.getCallerCdr().getByetype())) {
                        // The bye type is stored twice: mapped to a cdr status through
                        // RLCallStatus, and as its raw integer value.
                        info.setCdrStatus(RLCallStatus.getCdrStatus(dto.getCallerCdr().getByetype()));
                        info.setResult(Integer.valueOf(dto.getCallerCdr().getByetype()));
                    }
                    // Saved before the row update, with the subscriber id passed as the org id. A
                    // parse or number failure there becomes a BussinessException that rolls
                    // everything back.
                    saveCallServiceCallbackRecord(dto, info.getCallSubscriber().intValue(), sdf);
                    callServiceInfoDao.update(info);
                    if (consulterFollowRecordQueue != null) {
                        // The body is "1$" followed by the row's JSON. It is sent after the update
                        // so it carries the new values, and a send failure here is not caught.
                        consulterFollowRecordQueue.putMessage(new Message("1$" + JacksonUtil.obj2Str(info)));
                    }

                    // Each matched callback adds a CallServiceDialBack copied from the updated
                    // row, with start set to the same value as callStart.
                    CallServiceDialBack callServiceDialBack = new CallServiceDialBack();
                    callServiceDialBack.setFromMobile(info.getCallSubscriberNum());
                    callServiceDialBack.setToMobile(info.getCalledPartyNum());
                    callServiceDialBack.setCallStart(info.getCallStart());
                    callServiceDialBack.setCallEnd(info.getCallEnd());
                    callServiceDialBack.setDuration(info.getDuration());
                    callServiceDialBack.setStart(info.getCallStart());
                    callServiceDialBack.setCallType(PartyCallType.O2S.getCode());
                    callServiceDialBack.setUniqueId(info.getUniqueId());
                    callServiceDialBack.setCdrStatus(info.getCdrStatus());

                    callServiceDialBackDao.save(callServiceDialBack);
                }
                // The download request depends only on a found row, an initialized queue and a
                // non-blank record url, not on the call sid match. Send failures are logged and
                // swallowed, so they never roll back the transaction.
                if (downloadFileQueue != null) {
                    // send message to mns, need download voice
                    if (StringUtils.isNotBlank(dto.getRecordurl())) {
                        // The message carries the MnsCallType.RL code, the row's call sid, the
                        // record url and the row's call type as a string.
                        MnsMessageBodyDto messageBody = new MnsMessageBodyDto(MnsMessageBodyDto.MnsCallType.RL
                                .getCode(), info.getUniqueId(), dto.getRecordurl(), info.getCallType().toString());
                        try {
                            log.info("send download msg :{} to mns", messageBody);
                            downloadFileQueue.putMessage(new Message(JacksonUtil.obj2Str(messageBody)));
                        } catch (ServiceException | ClientException e) {
                            log.error("send download record msg catch error:{},callInfo:{}", e, info);
                            log.error("send download record msg catch error:{},request:{}", e, dto);
                        } catch (Exception e) {
                            log.error("send download record msg catch error:{},callInfo:{}", e, info);
                            log.error("send download record msg catch error:{},request:{}", e, dto);
                        }
                    } else {
                        log.info("recordurl is null! calledCdr:{},callServiceInfo:{}", dto, info);
                    }
                }
            }
        }

        return "000000";
    }

    /**
     * Parses a fixed callback body, builds a CallServiceCallbackRecord from it field by field and
     * prints it, without any DAO or queue.
     */
    public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException,
            ParseException {
        String body = "{\"calledCdr\":{\"appId\":\"APP_ID_PLACEHOLDER\",\"beginCallTime\":\"\"," +
                "\"byetype\":\"\",\"callSid\":\"16090516000923970001016300009b4c\",\"called\":\"13100000001\"," +
                "\"caller\":\"13800000002\",\"duration\":\"120\",\"endtime\":\"\",\"lineNumber\":\"423\"," +
                "\"lostRate\":\"\",\"ringingBeginTime\":\"\",\"ringingEndTime\":\"\",\"starttime\":\"\"," +
                "\"subId\":\"SUB_ID_PLACEHOLDER\",\"userData\":\"79807\"}," +
                "\"callerCdr\":{\"appId\":\"APP_ID_PLACEHOLDER\"," +
                "\"beginCallTime\":\"20160905160009\",\"byetype\":\"-10\"," +
                "\"callSid\":\"16090516000923970001016300009b4c\",\"called\":\"13800000002\"," +
                "\"caller\":\"01000000003\",\"duration\":\"61\",\"endtime\":\"\",\"lineNumber\":\"423\"," +
                "\"lostRate\":\"0.00\",\"ringingBeginTime\":\"20160905160015\"," +
                "\"ringingEndTime\":\"20160905160038\",\"starttime\":\"\"," +
                "\"subId\":\"SUB_ID_PLACEHOLDER\",\"userData\":\"79807\"}," +
                "\"orderid\":\"CM1016320160905160009143114\",\"recordurl\":\"\"}";

        CallbackRecordRequest dto = JacksonUtil.str2Obj(body, CallbackRecordRequest.class);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        Integer orgId = 123;
        System.out.println(dto);
        CallServiceCallbackRecord cscr = new CallServiceCallbackRecord();
        cscr.setOrgId(orgId);
        cscr.setCalledAppId(dto.getCalledCdr().getAppId());
        cscr.setCalledBeginCallTime(StringUtils.isEmpty(dto.getCalledCdr().getBeginCallTime()) ? null : sdf.parse
                (dto.getCalledCdr().getBeginCallTime()));
        cscr.setCalledByetype(dto.getCalledCdr().getByetype());
        cscr.setCalledCallSid(dto.getCalledCdr().getCallSid());
        cscr.setCalledCalled(dto.getCalledCdr().getCalled());
        cscr.setCalledCaller(dto.getCalledCdr().getCaller());
        // FIXME 如果没有取到值处理方式
        cscr.setCalledDuration(StringUtils.isEmpty(dto.getCallerCdr().getDuration()) ? 0 : Integer.parseInt(dto
                .getCalledCdr().getDuration()));
        cscr.setCalledEndtime(StringUtils.isEmpty(dto.getCalledCdr().getEndtime()) ? null : sdf.parse(dto
                .getCalledCdr().getEndtime()));
        cscr.setCalledLineNumber(dto.getCalledCdr().getLineNumber());
        cscr.setCalledLostRate(dto.getCalledCdr().getLostRate());
        cscr.setCalledRingingBeginTime(StringUtils.isEmpty(dto.getCalledCdr().getRingingBeginTime()) ? null : sdf
                .parse(dto.getCalledCdr().getRingingBeginTime()));
        cscr.setCalledRingingEndTime(StringUtils.isEmpty(dto.getCalledCdr().getRingingEndTime()) ? null : sdf.parse
                (dto.getCalledCdr().getRingingEndTime()));
        cscr.setCalledStarttime(StringUtils.isEmpty(dto.getCalledCdr().getStarttime()) ? null : sdf.parse(dto
                .getCalledCdr().getStarttime()));
        cscr.setCalledSubId(dto.getCalledCdr().getSubId());
        cscr.setCalledUserData(StringUtils.isEmpty(dto.getCalledCdr().getUserData()) ? -1 : Integer.parseInt(dto
                .getCalledCdr().getUserData()));
        cscr.setCallerAppId(dto.getCallerCdr().getAppId());
        cscr.setCallerBeginCallTime(StringUtils.isEmpty(dto.getCallerCdr().getBeginCallTime()) ? null : sdf.parse(dto
                .getCallerCdr().getBeginCallTime()));
        cscr.setCallerByetype(dto.getCallerCdr().getByetype());
        cscr.setCallerCallSid(dto.getCallerCdr().getCallSid());
        cscr.setCallerCalled(dto.getCallerCdr().getCalled());
        cscr.setCallerCaller(dto.getCallerCdr().getCaller());
        // FIXME 如果没有取到值处理方式
        cscr.setCallerDuration(StringUtils.isEmpty(dto.getCallerCdr().getDuration()) ? 0 : Integer.parseInt(dto
                .getCallerCdr().getDuration()));
        cscr.setCallerEndtime(StringUtils.isEmpty(dto.getCallerCdr().getEndtime()) ? null : sdf.parse(dto
                .getCallerCdr().getEndtime()));
        cscr.setCallerLineNumber(dto.getCallerCdr().getLineNumber());
        cscr.setCallerLostRate(dto.getCallerCdr().getLostRate());
        cscr.setCallerRingingBeginTime(StringUtils.isEmpty(dto.getCallerCdr().getRingingBeginTime()) ? null : sdf
                .parse(dto.getCallerCdr().getRingingBeginTime()));
        cscr.setCallerRingingEndTime(StringUtils.isEmpty(dto.getCallerCdr().getRingingEndTime()) ? null : sdf.parse
                (dto.getCallerCdr().getRingingEndTime()));
        cscr.setCallerStarttime(StringUtils.isEmpty(dto.getCallerCdr().getStarttime()) ? null : sdf.parse(dto
                .getCallerCdr().getStarttime()));
        cscr.setCallerSubId(dto.getCallerCdr().getSubId());
        cscr.setCallerUserData(StringUtils.isEmpty(dto.getCallerCdr().getUserData()) ? -1 : Integer.parseInt(dto
                .getCallerCdr().getUserData()));
        cscr.setOrderId(dto.getOrderid());
        cscr.setRecordUrl(dto.getRecordurl());
        cscr.setCallStatus(RLCallStatus.getCdrStatus(dto.getCallerCdr().getByetype()));
        // Here total minutes include the connect minutes. With caller duration 61 and called
        // duration 120, connect is (120 - 1) / 60 + 1 = 2, and total is (61 - 1) / 60 + 1 + 2 = 4.
        cscr.setConnectMinutes(cscr.getCalledDuration() == 0 ? 0 : (cscr.getCalledDuration() - 1) / 60 + 1);
        cscr.setTotalMinutes(cscr.getCallerDuration() == 0 ? cscr.getConnectMinutes() : (cscr.getCallerDuration() - 1)
                / 60 + 1 + cscr.getConnectMinutes());
        System.out.println(cscr.toString());
        System.out.println(1);
    }

    /**
     * Maps both halves of the callback into one CallServiceCallbackRecord. Empty time strings
     * become null, empty durations 0 and empty userData -1, and times are parsed with the caller's
     * formatter.
     */
    private void saveCallServiceCallbackRecord(CallbackRecordRequest dto, int orgId,
            SimpleDateFormat sdf) {

        // dao save
        try {
            CallServiceCallbackRecord cscr = new CallServiceCallbackRecord();
            cscr.setOrgId(orgId);
            cscr.setCalledAppId(dto.getCalledCdr().getAppId());
            cscr.setCalledBeginCallTime(StringUtils.isEmpty(dto.getCalledCdr().getBeginCallTime()) ? null : sdf
                    .parse(dto.getCalledCdr().getBeginCallTime()));
            cscr.setCalledByetype(dto.getCalledCdr().getByetype());
            cscr.setCalledCallSid(dto.getCalledCdr().getCallSid());
            cscr.setCalledCalled(dto.getCalledCdr().getCalled());
            cscr.setCalledCaller(dto.getCalledCdr().getCaller());
            // FIXME 如果没有取到值
            cscr.setCalledDuration(StringUtils.isEmpty(dto.getCalledCdr().getDuration()) ? 0 : Integer.parseInt(dto
                    .getCalledCdr().getDuration()));
            cscr.setCalledEndtime(StringUtils.isEmpty(dto.getCalledCdr().getEndtime()) ? null : sdf.parse(dto
                    .getCalledCdr().getEndtime()));
            cscr.setCalledLineNumber(dto.getCalledCdr().getLineNumber());
            cscr.setCalledLostRate(dto.getCalledCdr().getLostRate());
            cscr.setCalledRingingBeginTime(StringUtils.isEmpty(dto.getCalledCdr().getRingingBeginTime()) ? null : sdf
                    .parse(dto.getCalledCdr().getRingingBeginTime()));
            cscr.setCalledRingingEndTime(StringUtils.isEmpty(dto.getCalledCdr().getRingingEndTime()) ? null : sdf
                    .parse(dto.getCalledCdr().getRingingEndTime()));
            cscr.setCalledStarttime(StringUtils.isEmpty(dto.getCalledCdr().getStarttime()) ? null : sdf.parse(dto
                    .getCalledCdr().getStarttime()));
            cscr.setCalledSubId(dto.getCalledCdr().getSubId());
            cscr.setCalledUserData(StringUtils.isEmpty(dto.getCalledCdr().getUserData()) ? -1 : Integer.parseInt(dto
                    .getCalledCdr().getUserData()));
            cscr.setCallerAppId(dto.getCallerCdr().getAppId());
            cscr.setCallerBeginCallTime(StringUtils.isEmpty(dto.getCallerCdr().getBeginCallTime()) ? null : sdf
                    .parse(dto.getCallerCdr().getBeginCallTime()));
            cscr.setCallerByetype(dto.getCallerCdr().getByetype());
            cscr.setCallerCallSid(dto.getCallerCdr().getCallSid());
            cscr.setCallerCalled(dto.getCallerCdr().getCalled());
            cscr.setCallerCaller(dto.getCallerCdr().getCaller());
            // FIXME 如果没有取到值
            cscr.setCallerDuration(StringUtils.isEmpty(dto.getCallerCdr().getDuration()) ? 0 : Integer.parseInt(dto
                    .getCallerCdr().getDuration()));
            cscr.setCallerEndtime(StringUtils.isEmpty(dto.getCallerCdr().getEndtime()) ? null : sdf.parse(dto
                    .getCallerCdr().getEndtime()));
            cscr.setCallerLineNumber(dto.getCallerCdr().getLineNumber());
            cscr.setCallerLostRate(dto.getCallerCdr().getLostRate());
            cscr.setCallerRingingBeginTime(StringUtils.isEmpty(dto.getCallerCdr().getRingingBeginTime()) ? null : sdf
                    .parse(dto.getCallerCdr().getRingingBeginTime()));
            cscr.setCallerRingingEndTime(StringUtils.isEmpty(dto.getCallerCdr().getRingingEndTime()) ? null : sdf
                    .parse(dto.getCallerCdr().getRingingEndTime()));
            cscr.setCallerStarttime(StringUtils.isEmpty(dto.getCallerCdr().getStarttime()) ? null : sdf.parse(dto
                    .getCallerCdr().getStarttime()));
            cscr.setCallerSubId(dto.getCallerCdr().getSubId());
            cscr.setCallerUserData(StringUtils.isEmpty(dto.getCallerCdr().getUserData()) ? -1 : Integer.parseInt(dto
                    .getCallerCdr().getUserData()));
            cscr.setOrderId(dto.getOrderid());
            cscr.setRecordUrl(dto.getRecordurl());
            cscr.setCallStatus(RLCallStatus.getCdrStatus(dto.getCallerCdr().getByetype()));
            // Durations are rounded up to whole units of 60: 0 gives 0, 60 gives (60 - 1) / 60 + 1
            // = 1 and 61 gives 2. Connect minutes use the called duration, and total minutes use
            // only the caller duration.
            cscr.setConnectMinutes(cscr.getCalledDuration() == 0 ? 0 : (cscr.getCalledDuration() - 1) / 60 + 1);
            cscr.setTotalMinutes(cscr.getCallerDuration() == 0 ? 0 : (cscr.getCallerDuration() - 1) / 60 + 1);
            callServiceCallbackRecordDao.save(cscr);
        } catch (NumberFormatException | ParseException e) {
            log.error("save CallServiceCallbackRecord error detail is:{}", e.getMessage());
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "save CallServiceCallbackRecord error");
        }

    }

    /**
     * Resolves the queue references from mns.properties. Without a CloudAccount only a warning is
     * logged and both queues stay null, which turns off both queue sends in
     * bidirectionalCallRecord.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        if (cloudAccount != null) {
            Properties mnsProperties = PropertiesReader.getProperties("mns.properties");
            downloadFileQueue = cloudAccount.getMNSClient().getQueueRef(mnsProperties
                    .getProperty("call.recordfile.download.queue"));
            consulterFollowRecordQueue = cloudAccount.getMNSClient().getQueueRef(mnsProperties.getProperty
                    ("consulter.followrecord.queue"));
        } else {
            log.warn("init cloud account error.");
        }
    }

    @Override
    public void cancelBidirectionalCall(String callId) {
        // A non-numeric callId throws NumberFormatException. The cancel is forwarded only when the
        // row exists and has a call sid, which bidirectionalCall sets only after RLCallHelper
        // returns successfully.
        CallServiceInfo callServiceInfo = callServiceInfoDao.getById(Long.valueOf(callId));
        if (callServiceInfo != null && StringUtils.isNotBlank(callServiceInfo.getUniqueId())) {
            RLCallHelper.cancelBidirectionalCall(callServiceInfo.getUniqueId());
        }
    }

    /**
     * 获取双向拨打语音通话记录
     */
    @Override
    public List<CallRecordDto> listCallRecord(Integer cascadeId, Integer userId, Integer userType, PageDto pageDto) {
        return null;
    }

}
