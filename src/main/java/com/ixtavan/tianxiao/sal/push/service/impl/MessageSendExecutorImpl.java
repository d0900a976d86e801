/*
 * Stores consult, staff and notice messages and delivers them to the receiver's devices over two
 * channels. Link-platform sessions get the full message, and push-platform bindings get a title
 * and a tip. sendConsultMessage decides which staff account of the organization receives a
 * consultant's message, saves the message to the database and Redis, then hands the chosen device
 * lists to a background task. sendStaffMsg saves a copy of a staff message and its task looks up
 * the devices, while sendNotice does all its lookups, storage and delivery inside a task. Device
 * user ids take the form orgId_cascadeId, where cascade id 0 stands for the organization account
 * itself.
 */
package com.ixtavan.tianxiao.sal.push.service.impl;

import com.ixtavan.tianxiao.connect.route.api.model.TianxiaoConnectSession;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dto.push.PushTokenConfig;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.push.api.PushApi;
import com.ixtavan.tianxiao.sal.push.dto.CommonMsgUser;
import com.ixtavan.tianxiao.sal.push.dto.ConsultUserCacheDto;
import com.ixtavan.tianxiao.sal.push.dto.LinkDeviceInfo;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.dto.OrgCacheDto;
import com.ixtavan.tianxiao.sal.push.dto.PushConfig;
import com.ixtavan.tianxiao.sal.push.dto.PushDeviceBindVo;
import com.ixtavan.tianxiao.sal.push.dto.PushDeviceInfo;
import com.ixtavan.tianxiao.sal.push.enums.PlatformType;
import com.ixtavan.tianxiao.sal.push.service.MessageSendExecutor;
import com.ixtavan.tianxiao.sal.push.service.OrgService;
import com.ixtavan.tianxiao.sal.push.service.PushRedisService;
import com.ixtavan.tianxiao.sal.push.service.UserCacheService;
import com.ixtavan.tianxiao.sal.push.utils.MsgContentFactory;
import com.ixtavan.tianxiao.sal.push.utils.MsgUserFactory;
import com.ixtavan.tianxiao.sal.push.utils.ParamUtil;
import com.ixtavan.tianxiao.util.ListUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageSendExecutorImpl implements MessageSendExecutor {
    private static final Logger log = LoggerFactory.getLogger(MessageSendExecutorImpl.class);
    /**
     * All three task types run on this one cached pool, which starts a new thread whenever no idle
     * one is free, so delivery never waits in a queue behind other sends. Callers return as soon
     * as the task is submitted.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();
    @Autowired
    private MessageDao messageDao;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private UserCacheService cacheService;
    @Autowired
    private PushRedisService redisService;
    @Autowired
    private OrgService orgService;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private OrgStudentCourseDao studentCourseDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private ConsulterAPIService consulterAPIService;

    /**
     * Limit on the raw content length, checked before the content is wrapped as JSON; a longer
     * consult message is dropped with a warning and nothing is stored or sent.
     */
    private static final int MESSAGE_MAX_LENGTH = 1500;

    /**
     * Routes a consultant's message to a staff account or to the organization, stores it and
     * queues delivery. Throws ParameterException when the consult user is still missing after the
     * retries; content over the limit is dropped without any exception, so the caller cannot tell
     * it apart from a sent message.
     */
    @Override
    public void sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message, Integer receiverId) {
        // Null content passes this check.
        if (message.getContent() != null && message.getContent().length() > MESSAGE_MAX_LENGTH) {
            log.warn("[Message] Content is too long.sender = {},receiver={},message={}",
                    sender.getUserId(), receiver.getUserId(), message);
            return;
        }
        //消息接收人
        OrgCacheDto dto = cacheService.getOrg(receiver.getNumber());//get cache info
        log.info("[Message] Sender = {},Receiver={},message={}", sender.getUserId(), receiver.getUserId(), message);
        TxConsultUser consultUser = consultUserDao.getById(sender.getUserId());
        //retry while consultUser is null.
        int i = 1;
        // Retries up to ten times with a growing wait of 5, 10, ... 50 seconds, up to 275 seconds
        // in all, blocking the caller's thread. The logged count is already incremented, so the
        // first retry logs 2.
        while (consultUser == null && i <= 10) {
            try {
                Thread.sleep(i * 5 * 1000);
                consultUser = consultUserDao.getById(sender.getUserId());
                i++;
                log.warn("[Message] Retry count={},consultUserId={}", i, sender.getUserId());
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops retrying; a user still missing then
                // reaches the exception below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // A missing user fails the send, so a queued message stays in its queue and comes again.
        if (consultUser == null) {
            log.warn("[Message] Consult user not found,consultUserId={}", sender.getUserId());
            throw new ParameterException("consult user not found:" + sender.getUserId());
        }
        // The avatar is cached in Redis per sender. On a miss the API service is asked to set
        // avatar URLs on the consult user, and its portrait is then cached, so later messages skip
        // this call.
        String avatar = redisService.getAvatar(sender.getUserId());
        if (StringUtils.isBlank(avatar)) {
            consulterAPIService.batchSetConsultAvatarUrl(Arrays.asList(consultUser));
            redisService.setAvatar(sender.getUserId(), consultUser.getPortrait());
        }

        // Routing result: a positive value is a staff account, 0 is the organization account, and
        // a negative value means no valid target yet, which leads to the round-robin allocation
        // further down.
        Integer cascadeId = null;
        Integer role = cacheService.getUserRole(consultUser);
        // Starts from the kefu id stored on the consult user. Students may be moved to a course
        // head teacher, and clues to their own cascade id.
        cascadeId = consultUser.getKefuId().intValue();
        if (role == MsgUserRole.STUDENT.getValue()) {//student: prefer the course head teacher.
            long userId = 0;
            ConsultUserCacheDto cacheDto = cacheService.getConsultUser(consultUser);
            if (cacheDto != null && cacheDto.getUserId() != null) {
                userId = cacheDto.getUserId();
            }
            // A student with no cached user id is looked up with user id 0. A result of 0 or -1
            // keeps the stored kefu id, since only a positive head teacher replaces it.
            int headTeacher = getFirstHeadTeacher(dto.getOrgId(), userId, cascadeId);
            if (headTeacher > 0) {
                cascadeId = headTeacher;//route to the head teacher.
            }
        } else if (role == MsgUserRole.CLUE.getValue() && consultUser.getCascadeId() >= 0) {
            cascadeId = consultUser.getCascadeId().intValue();//clues has cascadeId.
        }


        // A staff account that is missing, deleted (isdel 1) or has status 1 is rejected by
        // setting -1, which sends the message into allocation.
        if (cascadeId > 0) {
            TXCascadeAccount cascadeAccount = cascadeAccountDao.getById(cascadeId);
            if (cascadeAccount == null || cascadeAccount.getIsdel() == 1 || cascadeAccount.getStatus() == 1) {
                log.warn("[Message] KefuId is invalid.CascadeId=" + cascadeId);
                cascadeId = -1;
            }
        }
        //判断机构是否存在
        if (cascadeId == 0) {
            OrgSubAccount subAccount = orgService.getOrgAccountInfo(dto.getOrgId().intValue());
            if (subAccount != null && (subAccount.getIsdel() == 1 || subAccount.getStatus() == 1)) {
                log.warn("[Message] KefuId is invalid.OrgId =" + dto.getOrgId());
                cascadeId = -1;
            }
        }
        // An explicit receiverId from the caller only applies when no valid target was found. For
        // example, a rejected staff account (-1) with receiverId 4 sends to account 4, and account
        // 4 is not validated again.
        if (cascadeId < 0 && receiverId != null && receiverId >= 0) {
            cascadeId = receiverId;
            log.info("[Message] Given receiver,receiverId=" + receiverId);
        }

        List<TianxiaoConnectSession> userLinkDeviceInfoList = null;
        List<PushDeviceBindVo> userPushDeviceInfoList = null;
        // Allocation branch: the devices of the organization and of all its staff accounts are
        // fetched in one call per channel, grouped by cascade id, and only those of the chosen
        // account are kept.
        if (cascadeId < 0) {
            log.info("[Message] No kefu.cascadeId=" + cascadeId);
            //get consult info,kefuid
            String linkPlatUid = getLinkPlatUid(receiver.getUserId(), null);
            LinkDeviceInfo linkDeviceInfo =
                    PushApi.getLinkPlatformDeviceList(linkPlatUid, "tx:cccr:TX_PUSH");
            String uid = ParamUtil.getUUID(receiver.getUserId(), null);
            PushDeviceInfo pushDeviceInfo = PushApi.getPushDeviceList(uid, "tx:cccr:TX_PUSH");
            // Code 1 is the only response treated as success; any other code, or a null response,
            // leaves the list null.
            if (pushDeviceInfo != null && pushDeviceInfo.getCode() == 1) {
                userPushDeviceInfoList = pushDeviceInfo.getData();
            } else {
                log.warn("[Message] No on line push device");
            }
            if (linkDeviceInfo != null && linkDeviceInfo.getCode() == 1) {
                userLinkDeviceInfoList = linkDeviceInfo.getData();
            } else {
                log.warn("[Message] No on line socket device");
            }
            Map<Integer, List<TianxiaoConnectSession>> linkSessionUserMap = getLinkSessionMap(userLinkDeviceInfoList);
            Map<Integer, List<PushDeviceBindVo>> pushBindUserMap = getPushBindUserMap(userPushDeviceInfoList);
            //kefuId maybe not in onlineCascadeIds.
            List<Integer> onlineCascadeIds = new ArrayList<>(linkSessionUserMap.keySet());
            onlineCascadeIds.addAll(pushBindUserMap.keySet());


            // A kefu id cached for this consult user keeps later messages with the same staff
            // member. Only a missing or negative cached value runs the round robin, and its result
            // is then cached.
            Integer nextId = cacheService.getKefuId(consultUser.getId());
            if (nextId == null || nextId < 0) {
                nextId = getNextKefuId(dto.getOrgId(), onlineCascadeIds);//in-line cascade IDs.
                cacheService.setKefuId(consultUser.getId(), nextId);
            }
            // Allocation to 0 means the organization account, whose receiver id is the
            // organization number rather than a cascade id.
            if (nextId == 0) {
                message.setReceiverId(receiver.getNumber());
            } else {
                message.setReceiverId(nextId);
            }
            message.setReceiverRole(orgService.getOrgAccountType(dto.getOrgId(), nextId).getValue());
            // Either list is null when the chosen account has no device on that channel. The task
            // then skips that channel, and the message is only stored.
            userLinkDeviceInfoList = linkSessionUserMap.get(nextId);
            userPushDeviceInfoList = pushBindUserMap.get(nextId);
            consultUser.setKefuId(nextId.longValue());
            // Persisting the allocation means the next message from this user starts from this
            // kefu id and skips allocation if the account is still valid.
            consultUserDao.update(consultUser, false);

            // Called on each pass through this branch, including when the kefu id came from the
            // cache.
            redisService.addConsultUserCount(dto.getOrgId());//count

        } else {
            // Fixed-target branch: devices are looked up for the single account only, so the lists
            // need no grouping.
            log.info("[Message] kefu cascadeId=" + cascadeId);
            String uid = ParamUtil.getUUID(dto.getOrgId(), cascadeId);
            PushDeviceInfo pushDeviceInfo = PushApi.getPushDeviceList(uid, "tx:cccr:TX_PUSH");

            // With a non-negative cascade id this yields a single link-platform user,
            // "x_cascadeId".
            String linkPlatUid = getLinkPlatUid(receiver.getUserId(), cascadeId);
            LinkDeviceInfo linkDeviceInfo =
                    PushApi.getLinkPlatformDeviceList(linkPlatUid, "tx:cccr:TX_PUSH");

            if (pushDeviceInfo != null && pushDeviceInfo.getCode() == 1) {
                userPushDeviceInfoList = pushDeviceInfo.getData();
            } else {
                log.warn("[Message] No on line push device");
            }
            if (linkDeviceInfo != null && linkDeviceInfo.getCode() == 1) {
                userLinkDeviceInfoList = linkDeviceInfo.getData();
            } else {
                log.warn("[Message] No on line socket device");
            }

            message.setReceiverRole(orgService.getOrgAccountType(dto.getOrgId(), cascadeId).getValue());
            // Same receiver id rule as the allocation branch: 0 is stored as the organization
            // number.
            if (cascadeId == 0) {//send to the organization
                message.setReceiverId(receiver.getNumber());
            } else {
                message.setReceiverId(cascadeId.longValue());//send to kefu
            }

            // Records the target so later messages from this user start from it.
            consultUser.setKefuId(cascadeId.longValue());
            consultUserDao.update(consultUser, false);
        }
        message.setSenderRole(cacheService.getUserRole(consultUser));
        message.setSenderId(consultUser.getId());
        // A sender without a number is recorded with sender number 0.
        message.setSenderNumber(sender.getNumber() == null ? 0L : sender.getNumber().longValue());//no sender number: 0

        message.setOrgId(dto.getOrgId());
        log.info("插入的orgId param:{}", message.getOrgId());

        message.setCreateTime(new Date());
        Gson gson = new Gson();


        // The content is replaced by the JSON form of what MsgContentFactory builds from the whole
        // message, so it sees the sender and receiver fields set above. The length limit was
        // checked on the raw content only.
        message.setContent(gson.toJson(MsgContentFactory.getContent(message)));
        // The row is written to the database and to Redis before delivery starts, so a message
        // whose delivery fails is still stored.
        messageDao.insertMessage(message);
        redisService.addMessage(message);
        // Delivery uses the device lists picked above, not a fresh lookup.
        threadPool.execute(new ConsultMessageTask(sender, message, userLinkDeviceInfoList, userPushDeviceInfoList));
    }

    /**
     * Builds the link-platform user id list. Example: orgId 12 with cascadeId 3 gives "12_3"; with
     * a null or negative cascadeId and staff accounts 5 and 7 it gives "12_0,12_5,12_7".
     */
    private String getLinkPlatUid(Long orgId, Integer cascadeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(orgId).append("_");//connect plateform uid style

        if (cascadeId != null && cascadeId >= 0) {
            builder.append(cascadeId);
        } else {//get all id of the organization.
            List<TXCascadeAccount> accountList = cascadeAccountDao.getTXCascadeAccountListByOrgId(orgId);
            builder.append(0);
            if (accountList != null) {
                for (int i = 0; i < accountList.size(); i++) {
                    builder.append(",").append(orgId).append("_").append(accountList.get(i).getId());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Round robin over the organization's cascade ids held in Redis, preferring accounts that are
     * online. Example: ids [0, 5, 7] and stored count 3 give count 4, so positions 1, 2, 0 (ids 5,
     * 7, 0) are tried in that order and the first online id wins. With nobody online, position 1 +
     * 4 % 2 = 1 is picked, which is id 5; position 0 is never picked on that path. A list of one
     * id, or of none, gives 0, the organization.
     */
    private int getNextKefuId(Long orgId, List<Integer> onlineCascadeIds) {
        // Duplicates are removed while keeping first-seen order; order does not change the result,
        // because only membership is tested below.
        List<Integer> uniqueCascadeIds = new ArrayList<>();
        for (Integer id : onlineCascadeIds) {
            if (!uniqueCascadeIds.contains(id)) {
                uniqueCascadeIds.add(id);
            }
        }

        List<Integer> orgCascadeIds = redisService.getCascadeIds(orgId);
        Integer count = redisService.getConsultUserCount(orgId);
        // A missing or zero count starts at 1, otherwise the stored count plus one. A larger count
        // makes the search start one position later.
        count = (count == null || count == 0) ? 1 : count + 1;
        Integer nextId = null;
        log.info("[Message] cascadeIds={},onlineCascadeIds={}", orgCascadeIds, onlineCascadeIds);
        //orgCascasdeIds(all casecade IDs of organization.
        for (int i = 0; i < orgCascadeIds.size(); i++) {
            //Poll
            Integer index = (count + i) % orgCascadeIds.size();

            Integer tmpId = orgCascadeIds.get(index);
            log.info("[Message] index={},cascadeId={}", index, tmpId);
            //in-line cascadeid.
            if (uniqueCascadeIds.contains(tmpId)) {
                nextId = tmpId;
                break;
            }
        }
        if (nextId == null) {
            log.warn("[Message] No online device");
            //if no one online,select from orgCascadeIds.count always > 1
            if (orgCascadeIds.size() > 1) {//circle. not include 0
                Integer index = 1 + count % (orgCascadeIds.size() - 1);

                nextId = orgCascadeIds.get(index);
            } else {
                log.warn("[Message] No cascadeId");
                // Zero routes the message to the organization account.
                nextId = 0;
            }
        }
        log.info("[Message] Allocate to kefu =" + nextId);
        return nextId;
    }

    /**
     * Stores a staff-to-organization message and delivers it through a StaffMessageTask. The
     * sender is the organization, with its number as sender id, when the staff account is a header
     * or branch header; otherwise the sender is the cascade id itself. A null cascadeId is treated
     * as 0, the parent account.
     */
    @Override
    public void sendStaffMsg(long orgId, Integer cascadeId, ConsultMessage message) {
        log.info("[StaffMsg] cascadeId={}，ConsultMessage={}", cascadeId, message);
        // Callers send one message object to receiver after receiver: store and push a copy of its own.
        ConsultMessage copy = new ConsultMessage();
        BeanUtils.copyProperties(message, copy);
        message = copy;
        CommonMsgUser sender = new CommonMsgUser();
        MsgUserRole senderRole = orgService.getOrgAccountType(orgId, cascadeId == null ? 0 : cascadeId);//If it is parent account, then cascadeId is null.
        log.info("[StaffMsg] senderType = " + senderRole);
        if (senderRole == MsgUserRole.BRANCH_HEADER || senderRole == MsgUserRole.HEADER) {//Send on behalf of organization.
            Integer number = cacheService.getOrgNumber(orgId);
            message.setSenderId(number);
        } else {
            message.setSenderId(cascadeId);
        }
        message.setSenderRole(senderRole.getValue());
        // For a header receiver the role is looked up for account 0, the organization, while the
        // stored receiver id is left as given.
        long receiverId = message.getReceiverId();
        if (MsgUserRole.isHeader(message.getReceiverRole())) {
            receiverId = 0;
        }
        MsgUserRole receiverRole = orgService.getOrgAccountType(orgId, receiverId);
        message.setReceiverRole(receiverRole.getValue());

        sender.setUserId(message.getSenderId());
        sender.setMsgUserRole(senderRole);
        message.setContent(message.getContent());


        // The check uses the role just looked up, so a receiver that is not an organization
        // account throws before anything is stored.
        if (!MsgUserRole.isOrg(message.getReceiverRole())) {
            throw new ParameterException();
        }

        message.setOrgId(orgId);
        log.info("插入的orgId param:{}", message.getOrgId());
        message.setCreateTime(new Date());
        messageDao.insertMessage(message);
        redisService.addMessage(message);

        // The task looks up devices itself, using the receiver id and role set above.
        threadPool.execute(new StaffMessageTask(orgId, sender, message));
    }


    /**
     * Returns at once. Every lookup, insert and send happens in NoticeTask, whose errors are only
     * logged, so the caller never sees a failure.
     */
    @Override
    public void sendNotice(Long orgId, Integer cascadeId, NoticeMsgContent message) {
        threadPool.execute(new NoticeTask(orgId, cascadeId, message));
    }

    /**
     * Delivers one already stored consult message to the devices chosen in sendConsultMessage;
     * either list may be null.
     */
    private class ConsultMessageTask implements Runnable {
        private MsgUser sender;
        private ConsultMessage message;
        List<TianxiaoConnectSession> sessions;
        List<PushDeviceBindVo> pushDeviceBindList;

        public ConsultMessageTask(MsgUser sender, ConsultMessage message,
                List<TianxiaoConnectSession> sessions, List<PushDeviceBindVo> pushDeviceBindList) {
            this.sender = sender;
            this.message = message;
            this.sessions = sessions;
            this.pushDeviceBindList = pushDeviceBindList;
        }

        @Override
        public void run() {
            try {
                String tip = message.getTip();
                // A blank tip falls back to a fixed default, which only the push channel uses.
                if (StringUtils.isBlank(tip)) {
                    tip = "您有一条新消息";
                }

                if (sessions != null) {//链接平台
                    for (TianxiaoConnectSession session : sessions) {
                        if (session == null) {
                            continue;
                        }
                        log.info("[Message] Send message,DeviceId={},userId={}", session.getDeviceId(), session.getUserId());
                        PushTokenConfig tokenConfig = buildConfig(session);
                        tokenConfig.setUser_id(session.getUserId());
                        // Link sessions get the full message and sender, and each session's own
                        // user id goes into the token config.
                        PushApi.sendMsg(message, sender, tokenConfig);
                    }
                }


                if (pushDeviceBindList != null) {//消息平台
                    for (PushDeviceBindVo bind : pushDeviceBindList) {
                        // Push devices get only the title, tip and sender. The receiver is given
                        // as orgNumber_cascadeId, converted from the binding's user id.
                        PushConfig pushConfig = PushConfig.getMsgConfig(message.getPushTitle(), tip,
                                message.getSenderId(), message.getSenderRole(), convertToOrgNumberUuid(bind.getUserId()));

                        log.info("[Message] Send message,DeviceId={},userId={}", bind.getDeviceId(), bind.getUserId());
                        PushTokenConfig tokenConfig = buildConfig(bind);
                        tokenConfig.setUser_id(bind.getUserId());
                        PushApi.pushMsg(pushConfig, tokenConfig);
                    }
                }
            } catch (Exception e) {
                // One try covers both loops, so an exception on one device stops delivery to the
                // devices after it; the message stays stored.
                log.info("[Message] message = {}", message);
                log.error("[Message] Insert Exception.", e);
            }
        }
    }

    /**
     * Looks up the receiver's devices at run time and sends on both channels. run has no catch, so
     * an exception ends the task and the remaining devices get nothing.
     */
    private class StaffMessageTask implements Runnable {
        private long orgId;
        private ConsultMessage message;
        private MsgUser sender;

        public StaffMessageTask(long orgId, MsgUser sender, ConsultMessage message) {
            this.orgId = orgId;
            this.message = message;
            this.sender = sender;
        }

        @Override
        public void run() {

            String uid = null;
            // Header receivers are addressed as cascade 0, the organization, because sendStaffMsg
            // left their receiver id as given.
            if (MsgUserRole.isHeader(message.getReceiverRole())) {//is org_header or branch_header
                uid = ParamUtil.getUUID(orgId, 0);
            } else {
                uid = ParamUtil.getUUID(orgId, (int) message.getReceiverId());
            }
            String tip = message.getTip();
            if (StringUtils.isBlank(tip)) {
                tip = "您有一条新消息";
            }

            PushConfig pushConfig = PushConfig.getMsgConfig(message.getPushTitle(), tip,
                    message.getSenderId(), message.getSenderRole(), convertToOrgNumberUuid(uid));
            // The same uid serves both lookups, whereas the consult path builds a separate
            // link-platform id.
            PushDeviceInfo pushDeviceInfo = PushApi.getPushDeviceList(uid, "tx:cccr:TX_PUSH");

            LinkDeviceInfo linkDeviceInfo =
                    PushApi.getLinkPlatformDeviceList(uid, "tx:cccr:TX_PUSH");

            if (linkDeviceInfo != null && linkDeviceInfo.getCode() == 1 && linkDeviceInfo.getData() != null) {
                List<TianxiaoConnectSession> sessions = linkDeviceInfo.getData();
                for (TianxiaoConnectSession session : sessions) {
                    log.info("[Message] Staff message DeviceId={},userId={}", session.getDeviceId(), session.getUserId());
                    PushTokenConfig tokenConfig = buildConfig(session);
                    // The token config carries the looked-up uid rather than each session's own
                    // user id.
                    tokenConfig.setUser_id(uid);
                    PushApi.sendMsg(message, sender, tokenConfig);
                }
            }

            if (pushDeviceInfo != null && pushDeviceInfo.getCode() == 1 && pushDeviceInfo.getData() != null) {
                List<PushDeviceBindVo> bindList = pushDeviceInfo.getData();
                for (PushDeviceBindVo bindVo : bindList) {
                    log.info("[Message] Staff message DeviceId={},userId={}", bindVo.getDeviceId(), bindVo.getUserId());
                    PushTokenConfig tokenConfig = buildConfig(bindVo);
                    tokenConfig.setUser_id(uid);
                    PushApi.pushMsg(pushConfig, tokenConfig);
                }
            }
        }
    }

    /**
     * Sends a system notice to the organization account or to one staff account, storing one row
     * per receiving account.
     */
    private class NoticeTask implements Runnable {
        private Long orgId;
        private Integer cascadeId;
        private NoticeMsgContent content;


        public NoticeTask(Long orgId, Integer cascadeId, NoticeMsgContent content) {
            this.orgId = orgId;
            this.cascadeId = cascadeId;
            this.content = content;
        }

        @Override
        public void run() {
            try {
                log.info("[Notice] SendNotice,OrgId={},cascadeId={},content = {}", orgId, cascadeId, ToStringBuilder.reflectionToString(content));
                // A null org number throws here and is caught below, so nothing is stored or sent.
                Integer number = cacheService.getOrgNumber(orgId);
                OrgCacheDto dto = cacheService.getOrg(number.longValue());
                List<TianxiaoConnectSession> sessions = null;
                List<PushDeviceBindVo> pushBindList = null;
                // Push devices are looked up for this one uid. The link lookup below, when
                // cascadeId is null, covers the organization and all its accounts.
                String uid = ParamUtil.getUUID(orgId, cascadeId);
                MsgUser sender = MsgUserFactory.createSysUser();

                ConsultMessage message = getMessage(sender);
                PushDeviceInfo pushDeviceInfo = PushApi.getPushDeviceList(uid, "tx:cccr:TX_PUSH");

                String linkPlatUid = getLinkPlatUid(orgId, cascadeId);
                LinkDeviceInfo linkDeviceInfo =
                        PushApi.getLinkPlatformDeviceList(linkPlatUid, "tx:cccr:TX_PUSH");

                // If either channel has devices, one message row is written for each distinct
                // online cascade id. The same message object is reused, with its receiver fields
                // changed and its id (which the insert writes back) cleared per id.
                if ((linkDeviceInfo != null && !CollectionUtils.sizeIsEmpty(linkDeviceInfo.getData()))
                        || (pushDeviceInfo != null && !CollectionUtils.sizeIsEmpty(pushDeviceInfo.getData()))) {
                    sessions = linkDeviceInfo == null ? null : linkDeviceInfo.getData();
                    pushBindList = pushDeviceInfo == null ? null : pushDeviceInfo.getData();
                    Map<Integer, List<TianxiaoConnectSession>> linkDeviceMap = getLinkSessionMap(sessions);
                    Map<Integer, List<PushDeviceBindVo>> pushDeviceMap = getPushBindUserMap(pushBindList);
                    log.info("[Notice] link device cascadeIds=" + linkDeviceMap.keySet());
                    log.info("[Notice] push device cascadeIds=" + pushDeviceMap.keySet());
                    Set<Integer> idset = new HashSet<>();
                    idset.addAll(linkDeviceMap.keySet());
                    idset.addAll(pushDeviceMap.keySet());
                    for (Iterator<Integer> iter = idset.iterator(); iter.hasNext(); ) {
                        Integer id = iter.next();

                        if (id == 0) {
                            // Account 0 is stored with the organization number as receiver id, as
                            // in the consult path.
                            message.setReceiverId(number);
                        } else {
                            message.setReceiverId(id);
                        }
                        message.setReceiverRole(orgService.getOrgAccountType(dto.getOrgId(), id).getValue());

                        sessions = linkDeviceMap.get(id);
                        message.setOrgId(orgId);

                        message.setId(null);
                        messageDao.insertMessage(message);
                        redisService.addMessage(message);

                        if (sessions != null) {
                            //连接平台，给客户端发送消息内容.
                            for (TianxiaoConnectSession session : sessions) {
                                log.info("[Notice] Notice;Send message.DeviceId={},userId={}", session.getDeviceId(), session.getUserId());
                                PushTokenConfig tokenConfig = buildConfig(session);
                                tokenConfig.setUser_id(session.getUserId());
                                PushApi.sendMsg(message, sender, tokenConfig);
                                log.info("[Notice] send message success.");
                            }
                        }

                        //消息平台,send通知
                        pushBindList = pushDeviceMap.get(id);
                        log.info("[Notice] pushDeviceMap={},id={},pushBindList={}", pushDeviceMap, id, pushBindList);
                        if (pushBindList != null) {
                            for (PushDeviceBindVo bindVo : pushBindList) {
                                // Each push binding gets a notice config built from the notice
                                // content and the binding's orgNumber_cascadeId form.
                                PushConfig pushConfig = PushConfig.getNoticeConfig(content, convertToOrgNumberUuid(bindVo.getUserId()));
                                log.info("[Notice] Notice;DeviceId={},userId={}", bindVo.getDeviceId(), bindVo.getUserId());
                                PushTokenConfig tokenConfig = buildConfig(bindVo);
                                tokenConfig.setUser_id(bindVo.getUserId());
                                PushApi.pushMsg(pushConfig, tokenConfig);
                                log.info("[Notice] push success.");
                            }
                        }
                    }

                } else {//No on-line device,insert message.
                    log.info("[Message] Notice;No on line device,OrgId param:{},cascadeId={}", orgId, cascadeId);
                    // With no online devices a single row is stored for the given target (the
                    // organization when cascadeId is null), and a negative cascadeId stores nothing.
                    Integer targetId = cascadeId == null ? 0 : cascadeId;
                    if (targetId >= 0) {
                        if (targetId == 0) {
                            message.setReceiverId(number);
                        } else {
                            message.setReceiverId(targetId);
                        }

                        message.setOrgId(orgId);

                        message.setReceiverRole(orgService.getOrgAccountType(dto.getOrgId(), targetId).getValue());
                        messageDao.insertMessage(message);
                        redisService.addMessage(message);
                    }
                }
            } catch (Exception e) {
                log.error("[Message] send message or notice exception.e={}", e);
            }
        }


        /**
         * Builds the shared notice row: the notice content as JSON, the system sender, and a
         * single creation time that every row written from it reuses.
         */
        private ConsultMessage getMessage(MsgUser sender) {
            ConsultMessage message = new ConsultMessage();
            message.setMsgType(MsgType.NOTICE.getValue());
            message.setConsultType(MessageSource.NOTICE.getValue());
            message.setCreateTime(new Date());
            Gson gson = new Gson();

            message.setContent(gson.toJson(content));
            message.setSenderRole(MsgUserRole.SYSTEM.getValue());
            message.setSenderId(sender.getUserId());
            message.setSenderNumber(sender.getNumber());
            return message;
        }

    }

    /**
     * Groups link platform sessions by the cascade id taken from the user id (orgId_cascadeId);
     * user ids without a cascade part are grouped under 0.
     */
    private Map<Integer, List<TianxiaoConnectSession>> getLinkSessionMap(List<TianxiaoConnectSession> sessions) {
        Map<Integer, List<TianxiaoConnectSession>> sessionMap = new HashMap<>();
        if (sessions != null && sessions.size() >= 1) {
            for (TianxiaoConnectSession session : sessions) {
                if (session == null) {
                    continue;
                }
                String uuid = session.getUserId();
                // Only the second part is read: "12_5" gives 5, "12_5_9" gives 5 and "12" gives 0.
                // A non-numeric second part throws NumberFormatException.
                String[] strs = uuid.split("_");
                Integer cascadeId = 0;
                if (strs.length >= 2) {
                    String cascadeIdStr = uuid.split("_")[1];
                    cascadeId = Integer.parseInt(cascadeIdStr);
                }
                if (sessionMap.get(cascadeId) == null) {
                    List<TianxiaoConnectSession> sessionList = new ArrayList<>();
                    sessionList.add(session);
                    sessionMap.put(cascadeId, sessionList);
                } else {
                    sessionMap.get(cascadeId).add(session);//route style.
                }
            }
            return sessionMap;
        }
        // Null or empty input gives an immutable empty map; callers only read from it.
        return Collections.emptyMap();
    }

    /**
     * Same grouping as getLinkSessionMap, applied to push bindings, except that null entries are
     * not skipped.
     */
    private Map<Integer, List<PushDeviceBindVo>> getPushBindUserMap(List<PushDeviceBindVo> bindList) {
        Map<Integer, List<PushDeviceBindVo>> userDeviceBindMap = new HashMap<>();
        if (bindList != null && bindList.size() >= 1) {
            for (PushDeviceBindVo bindVo : bindList) {
                String uuid = bindVo.getUserId();
                String[] strs = uuid.split("_");
                Integer cascadeId = 0;
                if (strs.length >= 2) {
                    String cascadeIdStr = uuid.split("_")[1];
                    cascadeId = Integer.parseInt(cascadeIdStr);
                }
                if (userDeviceBindMap.get(cascadeId) == null) {
                    List<PushDeviceBindVo> userBindList = new ArrayList<>();
                    userBindList.add(bindVo);
                    userDeviceBindMap.put(cascadeId, userBindList);
                } else {
                    userDeviceBindMap.get(cascadeId).add(bindVo);//route style.
                }
            }
            return userDeviceBindMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Both overloads fill the same three fields, and callers then set the user id themselves.
     */
    private PushTokenConfig buildConfig(TianxiaoConnectSession session) {
        PushTokenConfig config = new PushTokenConfig();
        config.setDeviceId(session.getDeviceId());
        config.setBiz_type("tx:cccr:TX_PUSH");
        config.setDeviceType(PlatformType.getCode(session.getDeviceType()));
        return config;
    }

    private PushTokenConfig buildConfig(PushDeviceBindVo session) {
        PushTokenConfig config = new PushTokenConfig();
        config.setDeviceId(session.getDeviceId());
        config.setBiz_type("tx:cccr:TX_PUSH");
        config.setDeviceType(PlatformType.getCode(session.getDeviceType()));
        return config;
    }

    /**
     * Returns the cascade id of the last course that has a non-negative one, stops early when a
     * course's cascade id equals the current kefu id, and returns -1 if no course qualifies.
     * Example: course cascade ids [3, null, 8] give 8 with kefu 5, and give 3 with kefu 3.
     */
    private Integer getFirstHeadTeacher(Long orgId, Long userId, int kefuId) {
        List<OrgStudentCourse> orgCourseIds = studentCourseDao.getOrgCourseIds(orgId, userId, null);
        List<Long> courseIds = ListUtil.toKeyList(orgCourseIds, "courseId", OrgStudentCourse.class);
        List<OrgCourse> courses = orgCourseDao.getByIds(courseIds, new String[]{"cascadeId"});
        int headTeacher = -1;
        if (courses != null && courses.size() >= 1) {
            for (OrgCourse course : courses) {
                if (course.getCascadeId() != null && course.getCascadeId() >= 0) {
                    headTeacher = course.getCascadeId();
                    if (kefuId == headTeacher) {
                        break;
                    }
                }
            }
        }
        log.info("[Message] courses={},orgId={},userId={},kefuId={}", courses, orgId, userId, kefuId);
        return headTeacher;
    }

    /**
     * Turns orgId_cascadeId into orgNumber_cascadeId using the organization number from the cache
     * service. Example: "12_5" with number 900 gives "900_5". An unparsable org id, or a null
     * number, gives "0_0"; an unparsable cascade part keeps the number and gives "900_0".
     */
    private String convertToOrgNumberUuid(String uuid) {
        String[] strs = uuid.split("_");
        long orgNumber = 0L;
        long casecadeId = 0L;
        try {
            long orgId = Long.parseLong(strs[0]);
            orgNumber = cacheService.getOrgNumber(orgId);//server number
            if (strs.length > 1) {
                casecadeId = Integer.parseInt(strs[1]);
            }
        } catch (Exception e) {
            log.warn("[Exception] e", e);
        }
        return orgNumber + "_" + casecadeId;
    }
}
