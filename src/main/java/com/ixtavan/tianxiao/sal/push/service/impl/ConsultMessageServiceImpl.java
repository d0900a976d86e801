/*
 * Stores and delivers consult chat messages for an organisation and its cascade accounts, where
 * cascade id 0 stands for the main account and a non-zero id for a cascade account. Sending is
 * handed to a message send executor. Pulling reads messages past a per-device cursor from the
 * database and a redis cache, advances that cursor, and turns each message into a response that
 * carries the counterpart user's name, role and avatar. Mobile numbers in visitor details and card
 * contents are masked when the org service reports they may not be shown, and the org logo is
 * built from photo and storage records with a default fallback.
 */
package com.ixtavan.tianxiao.sal.push.service.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.org.constant.OrgImgType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgPhotoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.MessageDao;
import com.ixtavan.tianxiao.dal.push.dao.MsgPulledRecordDao;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.po.MsgPulledRecord;
import com.ixtavan.tianxiao.dal.push.po.UserIdentify;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.push.dto.CommonMsgUser;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.dto.OrgCacheDto;
import com.ixtavan.tianxiao.sal.push.dto.PushDto;
import com.ixtavan.tianxiao.sal.push.dto.newpush.MsgResponse;
import com.ixtavan.tianxiao.sal.push.dto.newpush.UserResponse;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.service.MessageSendExecutor;
import com.ixtavan.tianxiao.sal.push.service.OrgService;
import com.ixtavan.tianxiao.sal.push.service.PushRedisService;
import com.ixtavan.tianxiao.sal.push.service.UserCacheService;
import com.ixtavan.tianxiao.sal.push.utils.MsgContentFactory;
import com.ixtavan.tianxiao.sal.push.utils.MsgUserFactory;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConsultMessageServiceImpl implements ConsultMessageService {
    private static final Logger log = LoggerFactory.getLogger(ConsultMessageServiceImpl.class);
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private MessageDao messageDao;
    @Autowired
    private MsgPulledRecordDao pulledRecordDao;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private UserCacheService cacheService;
    @Autowired
    private UserDao userDao;
    @Autowired
    private TXCascadeCredentialDao cascadeCredentialDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private ConsulterAPIService consulterAPIService;
    @Autowired
    private OrgPhotoDao orgPhotoDao;
    @Autowired
    private OrgStorageDao orgStorageDao;
    /**
     * Optional injection: when no executor bean exists, Spring leaves this field null, and each
     * send method below delegates to it.
     */
    @Autowired(required = false)
    private MessageSendExecutor messageSendExecutor;
    @Autowired
    private OrgService orgService;
    @Autowired
    private PushRedisService redisService;

    private ConcurrentHashMap<Integer, String> orgLogoMap = new ConcurrentHashMap<>();

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message) {
        // The executor's outcome is not inspected, so true means only that the call returned; a
        // thrown exception propagates and, under rollbackFor, rolls back the transaction.
        messageSendExecutor.sendConsultMessage(sender, receiver, message, null);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sendConsultMessage(MsgUser sender, MsgUser receiver, ConsultMessage message,
            Integer givenReceiverId) {
        // Same as the overload above, except that givenReceiverId is passed on instead of null.
        messageSendExecutor.sendConsultMessage(sender, receiver, message, givenReceiverId);
        return true;
    }

    @Override
    public boolean sendNotice(Long orgId, Integer cascadeId, NoticeMsgContent content) {
        // Runs without a transaction annotation, so it has no rollback of its own; true only means
        // the executor call returned.
        messageSendExecutor.sendNotice(orgId, cascadeId, content);
        return true;
    }

    @Override
    public boolean sendStaffMsg(long orgId, Integer cascadeId, ConsultMessage message) {
        messageSendExecutor.sendStaffMsg(orgId, cascadeId, message);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addMessage(ConsultMessage message) {
        // Insert failures are caught, logged with a reflective dump of the message's fields, and
        // reported as false; since the exception is swallowed, the rollbackFor rule never fires
        // for it.
        try {
            messageDao.insertMessage(message);
            return true;
        } catch (Exception e) {
            logger.info("[ConsultMessage] message = " + ToStringBuilder.reflectionToString(message,
                    ToStringStyle.SHORT_PREFIX_STYLE));
            logger.error("[ConsultMessage] Insert Exception.", e);
            return false;
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Deprecated
    public List<PushDto> getNewMessageList(long userId, Long msgId) {
        return Collections.emptyList();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<MsgResponse> pullMessageList(final long orgId, Integer cascadeId, String deviceId, Long msgId) {
        logger.info("userId={}，cascadeId={}，msgId={};deviceId={}", orgId, cascadeId, msgId, deviceId);

        // The org id is mapped to its cached org number, and that number, not orgId, keys both the
        // pulled-record cursor and the message query; an unknown org pulls nothing.
        Integer number = cacheService.getOrgNumber(orgId);
        if (number == null) {
            logger.warn("[PullMsg] orgId is not exist.id = " + orgId);
            return Collections.emptyList();
        }

        // A missing cascade id is treated as 0, so the pull belongs to the main account.
        if (cascadeId == null) {
            cascadeId = 0;
        }

        // Records whether this device had no cursor row of its own, which later decides between
        // inserting and updating the cursor.
        boolean isNull = false;
        MsgPulledRecord pulledRecord = null;
        // The stored cursor is consulted only when the caller gives no positive msgId. The
        // device's own row is tried first, then the row with an empty device id. Example: a new
        // device with a shared row at 500 reads from 500 and afterwards gets its own row.
        if ((msgId == null) || (msgId < 1l)) {
            pulledRecord = pulledRecordDao.selectPulledRecordByUserId(number.longValue(), cascadeId, deviceId);
            if (pulledRecord == null) {
                isNull = true;
                pulledRecord = pulledRecordDao.selectPulledRecordByUserId(number.longValue(), cascadeId, "");
            }
            if (msgId == null) {
                msgId = 0l;
            }
            if (pulledRecord != null) {
                msgId = pulledRecord.getMsgId();
            } else {
                msgId = 0L;
            }
        }

        // Reads messages with ids above msgId for this org number and cascade, passing 100 as the
        // batch size; the redis merge below can add more.
        List<ConsultMessage> msgList = messageDao.selectNewOrgRecordList(number.longValue(), cascadeId, msgId, 100);
        Set<Long> msgIds = new HashSet<>();
        for (ConsultMessage msg : msgList) {
            msgIds.add(msg.getId());
        }

        // Messages cached in redis are merged in when their id is above msgId, as in the database
        // query. Ids already read from the database are skipped, so no message appears twice.
        List<ConsultMessage> cacheList = redisService.getMessageList(orgId, cascadeId.longValue());
        for (ConsultMessage msg : cacheList) {
            if ((msg.getId() > msgId) && !msgIds.contains(msg.getId())) {
                msgList.add(msg);
            }
        }
        // Ascending id order puts the newest message last, and its id becomes the new cursor
        // below.
        Collections.sort(msgList, new Comparator<ConsultMessage>() {

            @Override
            public int compare(ConsultMessage o1, ConsultMessage o2) {
                // 升序
                return (int) (o1.getId() - o2.getId());
            }
        });
        logger.info("[ConsultMessage] result list=" + msgList.size());

        List<MsgResponse> retList = new ArrayList<MsgResponse>();
        // The cursor moves only when something was pulled. It moves to the highest id even if some
        // messages are later dropped from the response, so those are not offered again on the next
        // pull.
        if (msgList.size() > 0) {
            // isNull is false both when a device row was found and when the caller supplied a
            // positive msgId, so both cases take the update path.
            if (!isNull) {
                pulledRecordDao.updatePulledRecord(number.longValue(), cascadeId, deviceId,
                        msgList.get(msgList.size() - 1).getId());
            } else {
                // A new row for this device is written even when the empty-device fallback row
                // existed, so later pulls from this device follow their own cursor.
                pulledRecord = new MsgPulledRecord();
                pulledRecord.setMsgId(msgList.get(msgList.size() - 1).getId());
                pulledRecord.setCascadeId(cascadeId);
                pulledRecord.setUserId(number.longValue());
                pulledRecord.setUpdateTime(new Date());
                pulledRecord.setDeviceId(deviceId);
                pulledRecordDao.insertPulledRecord(pulledRecord);
            }
            // Mobile visibility is decided once for the whole pull and applied to card contents
            // and visitor details.
            boolean isShow = orgService.isShowMobile(orgId, cascadeId);
            retList = toMsgResponseList(msgList, orgId, cascadeId, isShow);
        }
        return retList;
    }

    /**
     * orgNumber is the org number from the cache. The first
     * pass builds responses and collects user ids. The second pass loads those users in batches
     * and fills in names and avatars. Messages whose counterpart cannot be resolved are removed
     * from the result.
     */
    private List<MsgResponse> toMsgResponseList(List<ConsultMessage> msgList, long orgId, int cascadeId, boolean isShow) {
        // Only the name and contacts columns are loaded; contacts becomes the display name when
        // the counterpart is the org header.
        OrgInfo orgInfo = orgInfoDao.getOrgInfo((int) orgId, "name", "contacts");

        Integer orgNumber = cacheService.getOrgNumber(orgId);

        List<MsgResponse> retList = new ArrayList<>();
        List<Long> consultUserIds = new ArrayList<Long>();
        Set<Integer> cascadeIds = new HashSet<Integer>();

        // First pass: each response gets its counterpart id and role only, so the users can be
        // loaded in batches below.
        for (ConsultMessage msg : msgList) {
            MsgResponse dto = MsgResponse.getInstance(msg);
            UserResponse userDto = new UserResponse();

            // Notice messages come from the system user and need no lookup; the second pass leaves
            // them as they are.
            if (MessageSource.NOTICE.getValue() == msg.getConsultType()) {
                CommonMsgUser commonMsgUser = MsgUserFactory.createSysUser();
                userDto.setUserRole(commonMsgUser.getMsgUserRole().getValue());
                userDto.setUserId(commonMsgUser.getUserId());
                userDto.setName(commonMsgUser.getName());
                dto.setUser(userDto);
            } else {
                // Null means a sender or receiver role code is unknown; the message is then left
                // out of the result.
                userDto = getUserResponse(msg, orgNumber, cascadeId);
                if (userDto == null) {
                    continue;
                }
                // Visitor ids and cascade ids are collected for the batch loads; other roles, such
                // as the header, are resolved one at a time later.
                if (MsgUserRole.isStu(userDto.getUserRole())) {
                    consultUserIds.add(userDto.getUserId());
                } else if (MsgUserRole.isSubOrg(userDto.getUserRole())) {
                    cascadeIds.add((int) userDto.getUserId());
                }
                dto.setUser(userDto);

                // Card contents sent to a cascade account are masked both in the text and in the
                // action part when mobiles may not be shown.
                if (msg.getMsgType() == MsgType.CARD.getValue()) {
                    if (MsgUserRole.isSubOrg(msg.getReceiverRole()) && !isShow) {
                        String content = MsgContentFactory.maskMobile(msg.getContent());
                        content = MsgContentFactory.maskActionMobile(content);
                        msg.setContent(content);
                    }
                }
            }
            // Conversion runs after masking, so the response carries the masked content.
            dto.getMsg().setContent(MsgContentFactory.jsonToContent(msg));
            retList.add(dto);
        }

        // One batch query loads every visitor counterpart, keyed by id for the second pass.
        List<TxConsultUser> consultUsers = consultUserDao.getByIds(consultUserIds);
        Map<Long, TxConsultUser> consultUserMap = CollectionUtils.extractMap(consultUsers,
                new CollectionUtils.Extracter<Long, TxConsultUser>() {

                    @Override
                    public Long extract(TxConsultUser consultUser) {
                        return consultUser.getId();
                    }
                });


        // Credentials give cascade names and avatars, and account titles give their role labels;
        // both are keyed by cascade id.
        Map<Integer, TXCascadeCredential> nameMap = cascadeCredentialDao.getTxCascadeNameAndAvatar(cascadeIds);
        List<TXCascadeAccount> byIds = cascadeAccountDao.getByIds(cascadeIds, "id", "title");
        Map<Integer,String> idWithTitle = Maps.newHashMap();
        // The extractor is used only to fill idWithTitle; the map that extractMap returns is not
        // used.
        CollectionUtils.extractMap(byIds, new CollectionUtils.Extracter<Integer, TXCascadeAccount>() {

            @Override
            public Integer extract(TXCascadeAccount arg0) {
                idWithTitle.put(arg0.getId(), arg0.getTitle());
                return null;
            }
        });
        // The logo is resolved once per pull and reused for every header counterpart.
        String logo = getLogo(orgId);
        // An explicit iterator lets the second pass drop entries while it walks them.
        final Iterator<MsgResponse> iterator = retList.iterator();
        while (iterator.hasNext()) {
            MsgResponse dto = iterator.next();
            try {
                if (dto.getUser() == null) {
                    continue;
                }
                if (dto.getType() == MessageSource.NOTICE.getValue()) {
                    logger.info("[Message] pull message System user");
                } else {
                    UserResponse response = dto.getUser();
                    MsgUserRole msgUserRole = MsgUserRole.getByCode(response.getUserRole());

                    // Org roles are resolved from the org and cascade data; all other roles are
                    // treated as visitors.
                    if (MsgUserRole.getOrgUsers().contains(msgUserRole)) {

                        // A header counterpart needs a cached org for its id, or the entry is
                        // dropped. Its id is replaced by the org number and its avatar by the org
                        // logo.
                        if (MsgUserRole.isHeader(dto.getUser().getUserRole())) {
                            OrgCacheDto orgCacheDto = cacheService.getOrg(response.getUserId());
                            if (orgCacheDto == null) {
                                iterator.remove();

                                continue;
                            }
                            response.setName(orgInfo.getContacts());
                            response.setUserId(orgNumber);
                            response.setUserType(msgUserRole.getValue());
                            response.setUserTypeString(msgUserRole.getDesc());
                            response.setAvatarUrl(logo);

                            dto.setUser(response);
                        } else {
                            // A cascade counterpart takes its name and avatar from its credential,
                            // falling back to a default image when the avatar is blank, and its
                            // role label from the account title, falling back to the role
                            // description.
                            TXCascadeCredential credential = nameMap.get((int) dto.getUser().getUserId());

                            String roleTypeString = idWithTitle.get((int) dto.getUser().getUserId());// 设置二级账号名称
                            response.setUserTypeString(
                                    GenericsUtils.isNullOrEmpty(roleTypeString) ? msgUserRole.getDesc()
                                            : roleTypeString);
                            logger.info("[Message] cascade name=" + credential.getName());

                            response.setName(credential.getName());

                            if (StringUtils.isNotBlank(credential.getAvatar())) {
                                response.setAvatarUrl(credential.getAvatar());
                            } else {
                                response.setAvatarUrl("https://imgs.example/21644918_xqjeiipb.png");
                            }

                            dto.setUser(response);
                        }

                    } else {
                        // A visitor missing from the batch result is removed and logged.
                        TxConsultUser consultUser = consultUserMap.get(dto.getUser().getUserId());

                        if (consultUser != null) {
                            // The response is rebuilt from the visitor record, replacing the id
                            // and role set in the first pass.
                            response = UserResponse.getInstance(consultUser);

                            // The avatar comes from redis when cached; otherwise it is fetched
                            // from the consulter API and written back to redis for later pulls.
                            String url = redisService.getAvatar(consultUser.getId());
                            if (StringUtils.isNotBlank(url)) {
                                response.setAvatarUrl(url);
                            } else {
                                String avatarUrl = consulterAPIService.getConsultAvatarUrl(consultUser.getId());
                                response.setAvatarUrl(avatarUrl);
                                redisService.setAvatar(consultUser.getId(), avatarUrl);
                            }

                            response.setUserRole(cacheService.getUserRole(consultUserMap.get(dto.getUser().getUserId())));

                            //名称为空显示用户标记访客显示为访客
                            if(StringUtils.isBlank(response.getName())){
                                response.setName("访客");
                            }


                            // Masking here applies the same visibility flag that was used for card
                            // contents.
                            if (!isShow) {
                                response.setMobile(MaskUtil.maskMobile(response.getMobile()));
                            }

                            dto.setUser(response);
                        } else {
                            iterator.remove();
                            log.warn("[Message] userId is not exist." + dto.getUser().getUserId());
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("[Message] pull message Exception,", e);
                iterator.remove();
            }
        }
        return retList;
    }

    /**
     * Picks the other party of the conversation: the receiver when the pulling account sent the
     * message, else the sender. Example: org number 1001, cascade 0, sender 1001 as HEADER,
     * receiver 55 as a visitor, so the counterpart is 55 with the visitor role.
     */
    private UserResponse getUserResponse(ConsultMessage msg, long orgNumber, int cascadeId) {
        UserResponse user = new UserResponse();
        MsgUserRole senderRole = MsgUserRole.getByCode(msg.getSenderRole());
        MsgUserRole receiverRole = MsgUserRole.getByCode(msg.getReceiverRole());
        logger.info("[ConsultMessage] senderRole=" + senderRole + ";receiverRole=" + receiverRole);
        logger.info("[ConsultMessage] senderRole=" + msg.getSenderRole() + ";receiverRole=" + msg.getReceiverRole());
        // Either role code failing to map makes the message unusable for a response.
        if ((senderRole == null) || (receiverRole == null)) {
            return null;
        }

        long oppositeUserId;
        MsgUserRole oppositeRole;
        if (isLoginUserSendMsg(orgNumber, cascadeId, msg)) {
            oppositeUserId = msg.getReceiverId();
            oppositeRole = receiverRole;
        } else {
            oppositeUserId = msg.getSenderId();
            oppositeRole = senderRole;
        }
        user.setUserId(oppositeUserId);
        user.setUserRole(oppositeRole.getValue());
        return user;
    }

    /**
     * A header or branch-header sender is the pulling account only when pulling as the main
     * account (cascade 0) with a sender id equal to the org number. Any other sender role matches
     * only when the non-zero cascade id equals the sender id. Example: cascade 12 with sender id
     * 12 is true; cascade 0 with a visitor sender is false.
     */
    private boolean isLoginUserSendMsg(Long orgNumber, int cascadeId, ConsultMessage msg) {
        log.info("cascadeId=" + cascadeId + ";orgNumber=" + orgNumber + ";senderId=" + msg.getSenderId());

        MsgUserRole msgUserRole = MsgUserRole.getByCode(msg.getSenderRole());

        if ((msgUserRole == MsgUserRole.BRANCH_HEADER) || (msgUserRole == MsgUserRole.HEADER)) {
            return (cascadeId == 0) && (orgNumber.longValue() == msg.getSenderId());
        }

        return (cascadeId != 0) && (cascadeId == msg.getSenderId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void receiveWechatMsg(ConsultMessage message) {
        try {
            messageDao.insertMessage(message);
        } catch (Exception e) {
            logger.info("[ConsultMessage] message = " + ToStringBuilder.reflectionToString(message,
                    ToStringStyle.SHORT_PREFIX_STYLE));
            logger.error("[ConsultMessage] Insert Exception.", e);
        }
    }

    /**
     * orgId and cascadeId serve only the mobile-visibility check; the dialog itself is selected by
     * the two user identities. A null list is returned unchanged.
     */
    @Override
    public List<ConsultMessage> listDialogMessage(Long orgId, Integer cascadeId, UserIdentify user1, UserIdentify user2,
            Long lastMsgId, Integer limit, boolean gtLastMsgId) {
        List<ConsultMessage> messageList = messageDao.selectDialogMsg(user1, user2, lastMsgId, limit, gtLastMsgId);
        if (messageList != null) {
            for (ConsultMessage msg : messageList) {
                // Unlike the pull path, only the text mobile is masked here, and the visibility
                // check runs once for each such card message.
                if (msg.getMsgType() == MsgType.CARD.getValue()) {
                    if (MsgUserRole.isSubOrg(msg.getReceiverRole())) {
                        boolean isShow = orgService.isShowMobile(orgId, cascadeId);
                        if (!isShow) {
                            msg.setContent(MsgContentFactory.maskMobile(msg.getContent()));
                        }
                    }
                }
            }
        }
        return messageList;
    }

    @Override
    public UserResponse getUserInfo(long orgId, long userId, int userRole) {
        logger.info("[Message] Get user info.orgId={},userId={},userRole={}", orgId, userId, userRole);

        // Visibility comes from the cascade id in the request context, not from the user being
        // looked up.
        boolean isShow = orgService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());

        // For org roles the header maps to cascade 0 and any other org user's id is used as its
        // cascade id; the account type that orgService reports, not the passed role, picks the
        // branch below.
        if (MsgUserRole.isOrg(userRole)) {
            long cascadeId = userId;
            if (MsgUserRole.isHeader(userRole)) {
                cascadeId = 0;
            }

            int role = orgService.getOrgAccountType(orgId, cascadeId).getValue();

            if (MsgUserRole.isHeader(role)) {
                UserResponse response = new UserResponse();
                // Header details are looked up through the org cache by userId; a miss returns
                // null.
                OrgCacheDto orgCacheDto = cacheService.getOrg(userId);

                if (orgCacheDto == null) {
                    logger.warn("[Message] param error.");
                    return null;
                }
                OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgCacheDto.getOrgId().intValue());

                response.setName(orgInfo.getContacts());

                response.setUserId(userId);
                response.setUserRole(role);
                response.setAvatarUrl(getLogo(orgId));
                return response;
            } else {
                UserResponse response = new UserResponse();
                TXCascadeCredential cascadeCredential = null;
                TXCascadeAccount cascadeAccount = null;
                // A cascade user is loaded by id, and then its credential gives the name and
                // avatar, with the same default image as the pull path.
                cascadeAccount = cascadeAccountDao.getById(userId);

                if (cascadeAccount == null) {
                    logger.warn("[Message] param error.");
                    return null;
                }

                cascadeCredential = cascadeCredentialDao.getById(cascadeAccount.getCredentialId());
                response.setName(cascadeCredential.getName());
                response.setUserId(userId);
                response.setUserRole(role);
                if (StringUtils.isNotBlank(cascadeCredential.getAvatar())) {
                    response.setAvatarUrl(cascadeCredential.getAvatar());
                } else {
                    response.setAvatarUrl("https://imgs.example/21644918_xqjeiipb.png");
                }

                return response;
            }

        } else if (MsgUserRole.isStu(userRole)) {
            // Visitor details are loaded by id. The avatar is set through the consulter API, then
            // the portrait field is read as the avatar.
            TxConsultUser user = consultUserDao.getById(userId);
            if (user == null) {
                logger.warn("[Message] param error.");
                return null;
            }

            int role = cacheService.getUserRole(user);
            consulterAPIService.batchSetConsultAvatarUrl(Arrays.asList(user));

            UserResponse response = UserResponse.getInstance(user);

            response.setName(user.getName());

            response.setAvatarUrl(user.getPortrait());

            response.setUserRole(role);

            //名称为空显示用户标记访客显示为访客
            if(StringUtils.isBlank(response.getName())){
                response.setName("访客");
            }

            if (!isShow) {
                response.setMobile(MaskUtil.maskMobile(response.getMobile()));
            }

            // Writes the avatar to the same redis entry that the pull path reads, so later pulls
            // can skip the API call.
            redisService.setAvatar(userId, response.getAvatarUrl());

            return response;
        }
        // Roles that are neither org nor visitor yield null.
        return null;
    }

    /**
     * Starts from the default logo and replaces it only when a logo photo, its storage id and the
     * storage row are all present. Only the first photo is used, and any exception falls back to
     * the default.
     */
    private String getLogo(long orgId) {
        String logo = OrgImgType.ORG_LOGO.getDefaultUrl();
        try {
            List<OrgPhoto> photos = orgPhotoDao.getByOrgIdAndCategory((int) orgId, OrgImgType.ORG_LOGO.getValue());
            if ((photos != null) && !photos.isEmpty()) {
                OrgPhoto photo = photos.get(0);
                Integer storageId = photo.getOrgStorageId();
                if (storageId != null) {
                    OrgStorage storage = orgStorageDao.getById(storageId.longValue());
                    if (storage != null) {
                        logo = constructUrl(storage);
                    }
                }
            }
        } catch (Exception e) {
            log.error("get org logo failed", e);
        }
        return logo;
    }

    /**
     * The URL is the image server from the upload properties, then fid, an underscore, sn, a dot
     * and the extension. mimeType is 1-based, so the value 1 selects the first MIMEType constant.
     */
    private String constructUrl(OrgStorage storage) {
        String imgServer = PropertiesReader.getValue("upload", "img.server");
        StringBuilder sb = new StringBuilder(imgServer);
        String surfix = MIMEType.values()[storage.getMimeType() - 1].getExtension();
        return sb.append(storage.getFid()).append("_").append(storage.getSn()).append(".").append(surfix).toString();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int syncData(PageDto pageDto, int maxId, int minId) {
        return 0;
    }

}
