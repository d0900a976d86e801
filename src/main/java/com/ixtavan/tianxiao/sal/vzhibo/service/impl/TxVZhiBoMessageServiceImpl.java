/*
 * Stores, serves, recalls and archives the chat messages of a lesson, kept separately for each
 * area type (ZHIBO and DISCUSS appear here). While a lesson is live, send appends each message as
 * JSON to a per-lesson Redis list and pushes a notice over WebSocket to the device ids held in a
 * Redis hash. A live message's id is its 1-based position in that list, and recall appends such
 * ids to a second per-lesson Redis list. The get and latest methods slice the Redis list, rebuild
 * ids from positions and drop recalled entries, while latest reads a finished lesson from the
 * database and recall deletes there instead. The persist methods copy the Redis lists into the
 * database in batches and keep a progress cursor in Redis; visitFrequentCheck is a separate
 * Redis-backed rate limiter per openid.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.tianxiao.constant.OrderEnums;
import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.vzhibo.constant.MessageTypeEnums;
import com.ixtavan.tianxiao.dal.vzhibo.constant.TxVZhiBoLessonStudentStatus;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonStudentDao;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoMessageDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.vzhibo.constant.AreaTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OrderTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoEventType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoUserType;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoEventLogService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoMessageService;
import com.ixtavan.tianxiao.sal.vzhibo.util.WebSocketUtil;
import com.ixtavan.tianxiao.sal.vzhibo.vo.LessonDetailVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageListVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.UploadInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.WsBaseMessage;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service("txVZhiBoMessageService")
public class TxVZhiBoMessageServiceImpl implements TxVZhiBoMessageService {
    private static final Logger log = LoggerFactory.getLogger(TxVZhiBoMessageServiceImpl.class);
    @Autowired
    TxVZhiBoMessageDao txVZhiBoMessageDao;
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    @Autowired
    FansService fansService;
    @Autowired
    @Lazy
    TxVZhiBoLessonService txVZhiBoLessonService;
    @Autowired
    TxVZhiBoEventLogService txVZhiBoEventLogService;
    @Autowired
    TxVZhiBoLessonStudentDao txVZhiBoLessonStudentDao;

    /**
     * Together with MSG_FREQUENT_COUNT_LIMIT this sets the limit enforced by visitFrequentCheck:
     * within 5000 ms of a window's start an openid gets at most 3 accepted calls.
     */
    public static final int MSG_FREQUENT_LIMIT = 1000 * 5;//消息频率限制 ms
    public static final int MSG_FREQUENT_COUNT_LIMIT = 3;//消息频率次数限制 次

    /**
     * Avatar given to a student sender whose fan profile has a blank head image URL; see
     * initUserInfo.
     */
    @Value("${student_default_avatar}")
    String STUDENT_DEFAULT_AVATAR;
    /**
     * Prefix of the WebSocket server URL; getCCUrl appends the user token to it.
     */
    @Value("${cc_server_url}")
    String ccServerUrl;

    /**
     * Suffix appended to a Redis list key to form the key that holds that list's persistence
     * cursor.
     */
    @Value("${msg_queue_pos}")
    String MSG_QUEUE_POS;

    /**
     * Batch size for the persist methods, held as text and parsed with Integer.parseInt on every
     * batch, so a non-numeric value throws NumberFormatException there.
     */
    @Value("${process_count}")
    String PROCESS_COUNT;

    private static final String VISIT_COUNT_INIT = "1";

    /**
     * Recalls one message, and the lesson status picks the store. While LIVE, msgId (the message's
     * 1-based position in the Redis list) is added to the recall list and a recall notice is
     * broadcast. Once DONE, the database row is deleted by uniqueId. A status that is none of
     * DELETED, LIVE or DONE returns without doing anything.
     */
    @Override
    public void recall(Integer lessonId, Integer msgId, Integer areaType, String uniqueId) {
        Preconditions.checkArgument(null != lessonId, "lessonId can not be null!");
        Preconditions.checkArgument(null != msgId, "msgId can not be null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(uniqueId), "uniqueId can not be empty!");
        AreaTypeEnums areaTypeEnums = AreaTypeEnums.parse(areaType);
        Preconditions.checkArgument(null != areaTypeEnums, "areaType error!");

        // A failure loading the lesson is only logged; the null result then leads to the "does not
        // exist or deleted" exception below.
        LessonDetailVO vZhiBoLesson = null;
        try {
            vZhiBoLesson = txVZhiBoLessonService.getDetailById(lessonId);
        } catch (Exception e) {
            log.error("get vzhibo lesson detail error! e:{}", e);
        }
        if (vZhiBoLesson == null || vZhiBoLesson.getStatus() == TxVZhiBoLessonStatusEnums.DELETED.getCode()) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "直播课不存在或已经被删除");
        } else if (vZhiBoLesson.getStatus() == TxVZhiBoLessonStatusEnums.LIVE.getCode()) {
            //如果消息没有被持久化，那么消息要记录到redis，直播课结束之后再持久化
            deleteFromRedis(lessonId, areaTypeEnums, Lists.newArrayList(msgId));
            //发送撤回消息
            sendRecallMessage(lessonId, areaTypeEnums, Lists.newArrayList(msgId));
            log.info("recall message from redis done! lessonId:{}, msgId:{}, areaType:{}, uniqueId:{}", lessonId, msgId, areaTypeEnums, uniqueId);
        } else if(vZhiBoLesson.getStatus() == TxVZhiBoLessonStatusEnums.DONE.getCode()) {
            deleteFromDB(lessonId, areaTypeEnums, Lists.newArrayList(uniqueId));
            log.info("recall message from db done! lessonId:{}, msgId:{}, areaType:{}, uniqueId:{}", lessonId, msgId, areaTypeEnums, uniqueId);
        }
    }

    /**
     * Returns the raw recall list for the lesson and area: 1-based message ids as strings, in push
     * order. An unknown areaType fails the precondition with IllegalArgumentException.
     */
    @Override
    public List<String> getRecallIndexList(Integer lessonId, Integer areaType) {
        AreaTypeEnums areaTypeEnums = AreaTypeEnums.parse(areaType);
        Preconditions.checkArgument(null != areaTypeEnums, "areaType error!");

        String recallKey = areaTypeEnums.getDeleteIndexListPrefix() + lessonId;
        List<String> result = redisTemplate.opsForList().range(recallKey, 0, -1);
        // A null range result is turned into an empty list for the caller.
        return null != result ? result : Lists.newArrayList();
    }

    public static void main(String[] args) {
        Map<String, String> map = Maps.newHashMap();
        map.put("d", new Gson().toJson(Lists.newArrayList(new RecallMsg(1), new RecallMsg(2))));
        System.out.println(new Gson().toJson(map));
    }

    /**
     * Element of a recall notice's content: Gson turns a list of these into a JSON array of
     * objects with an id field, one per recalled message id.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class RecallMsg {
        Integer id;
        @ConstructorProperties("id")
        public RecallMsg(Integer id) {
            this.id = id;
        }
    }

    /**
     * 发送撤回消息
     * @param lessonId
     * @param areaType
     * @param msgIds
     */
    private MessageVO sendRecallMessage(Integer lessonId, AreaTypeEnums areaType, Collection<Integer> msgIds) {
        // Builds a recall notice for the given message ids and routes it through send. The
        // receivers are the field names of the lesson's device-id hash in Redis; an empty or
        // missing hash is only logged, and the WebSocket push is then skipped.
        String recallMsgIdListKey = areaType.getDeleteIndexListPrefix() + lessonId;
        Set<Object> deviceIds = redisTemplate.
                opsForHash()
                .keys(RedisKeyEnums.VZB.LESSON_DEVICEID_PREFIX.getRedisKey() + lessonId);
        if (CollectionUtils.isEmpty(deviceIds)) {
            log.info("[deviceIds is null! key is:{}]",
                    RedisKeyEnums.VZB.LESSON_DEVICEID_PREFIX.getRedisKey() + lessonId);
        }

        // Content example: ids 1 and 2 become the JSON text [{"id":1},{"id":2}].
        List<RecallMsg> recallMsgs = msgIds.stream().map(integer -> new RecallMsg(integer)).collect(Collectors.toList());
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setAreaType(areaType.getCode());
        messageInfo.setLessonId(lessonId);
        messageInfo.setContent(new Gson().toJson(recallMsgs));
        messageInfo.setMsgType(MessageTypeEnums.MESSAGERECALL.getCode());
        // The org and cascade ids come from the request context; a non-null orgId makes
        // initUserInfo label the notice with the lesson teacher's avatar and name.
        messageInfo.setOrgId(TianxiaoMContext.getOrgId());
        messageInfo.setTxCascadeId(TianxiaoMContext.getTXCascadeId());

        // For a living lesson, send dispatches MESSAGERECALL to processRecallMsg, which broadcasts
        // without adding anything to the message list.
        MessageVO messageVO = send(messageInfo, deviceIds);
        return messageVO;
    }

    /**
     * 从redis中删除消息
     * @param lessonId
     * @param areaType
     * @param msgIndexes
     */
    private void deleteFromRedis(Integer lessonId, AreaTypeEnums areaType, Collection<Integer> msgIndexes) {
        // An empty collection pushes nothing, so the key is neither created nor given an expiry.
        if (CollectionUtils.isEmpty(msgIndexes)) {
            return;
        }
        String redisKey = areaType.getDeleteIndexListPrefix() + lessonId;
        // Only the push that creates the key sets its TTL from the lesson expire time; later
        // pushes keep the TTL already there.
        if (!redisTemplate.hasKey(redisKey)) {
            Long expireTime = txVZhiBoLessonService.getExpireTime(lessonId);
            // The parallel stream issues one RPUSH per index, so with several indexes their order
            // in the list is not fixed; recall passes just one.
            msgIndexes.parallelStream().forEach(idx -> {
                redisTemplate.opsForList().rightPush(redisKey, idx.toString());
            });
            // getExpireTime is treated as milliseconds: 7,200,000 becomes a 7,200 second TTL.
            redisTemplate.expire(
                    redisKey,
                    expireTime / 1000, TimeUnit.SECONDS
            );
        } else {
            msgIndexes.parallelStream().forEach(idx -> {
                redisTemplate.opsForList().rightPush(redisKey, idx.toString());
            });
        }
        log.info("recallFromRedis lessonId:{} request size:{}", lessonId, msgIndexes.size());
    }

    /**
     * 从数据库中删除消息
     * @param lessonId
     * @param areaType
     * @param uniqueIds
     * @return
     */
    private int deleteFromDB(Integer lessonId, AreaTypeEnums areaType, Collection<String> uniqueIds) {
        // Returns whatever the DAO delete returns; recall does not use it.
        return txVZhiBoMessageDao.deleteByUniqueIdsAndAreaType(lessonId, uniqueIds, areaType.getCode());
    }

    /**
     * Entry point for new messages; a null lessonId returns null. For a lesson that is not living,
     * only DISCUSS messages of a type accepted by isDbMsgType are allowed, and they are written
     * straight to the database with no WebSocket push and no Redis position; any other message
     * throws BussinessException. Messages for a living lesson go through porcessMsg by message
     * type.
     */
    @Override
    public MessageVO send(MessageInfo messageInfo, Set<Object> deviceIds) {
        log.info("[send]msg:{}", messageInfo.toString());
        Integer lessonId = messageInfo.getLessonId();
        if (lessonId == null) {
            return null;
        }

        if (!txVZhiBoLessonService.checkLessonIsLiving(lessonId)) {
            if (messageInfo.getAreaType() != AreaTypeEnums.DISCUSS.getCode() ||
                    !MessageTypeEnums.isDbMsgType(messageInfo.getMsgType())) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR,
                        "areaType error! 已经结束的微直播只能发讨论区消息!");
            }

            // A null here means initUserInfo threw; the message is dropped and null returned.
            MessageVO messageVO = initCommonMsg(messageInfo);
            if (messageVO == null) {
                log.info("Error In initMsg,messageInfo:{}", messageInfo);
                return null;
            }
            TxVZhiBoMessage message = convert2Message(messageVO);
            // The saved row's id is never copied into messageVO, so the returned object carries no
            // id.
            txVZhiBoMessageDao.save(message);
            return messageVO;
        }

        MessageTypeEnums typeEnums = MessageTypeEnums.parse(messageInfo.getMsgType());
        return porcessMsg(messageInfo, typeEnums, deviceIds);
    }

    //消息发送
    private MessageVO porcessMsg(MessageInfo msg, MessageTypeEnums typeEnums, Set<Object> deviceIds) {
        // Before dispatch the lesson id is added to a Redis set of lessons with live messages,
        // whatever the message type.
        Integer lessonId = msg.getLessonId();
        //加入到指定的群发定时队列
        redisTemplate.opsForSet().add(RedisKeyEnums.VZB.MSG_QUEUE_LIVE_LESSONIDS.getRedisKey(), lessonId.toString());
        // PIC and VOICE share the media path; a message type without a case returns null.
        switch (typeEnums) {
            case PIC:
            case VOICE:
                return porcessMediaMsg(msg, deviceIds);
            case TEXT:
                return processTextMsg(msg, deviceIds);
            case MESSAGERECALL:
                return processRecallMsg(msg, deviceIds);
        }

        return null;
    }

    //构建公共到消息体
    private MessageVO initCommonMsg(MessageInfo msg) {
        // Builds the body shared by every send path: fields copied from the request, createTime
        // set to the current epoch milliseconds and a random UUID as uniqueId. The uniqueId is the
        // key later used for database recall, history lookups and persistence; the numeric id is
        // assigned elsewhere. Returns null when resolving the sender's avatar and nickname throws.
        MessageVO _msg = new MessageVO();
        _msg.setMsgType(msg.getMsgType());
        _msg.setAreaType(msg.getAreaType());
        _msg.setContent(msg.getContent());
        _msg.setLessonId(msg.getLessonId());
        _msg.setOpenId(msg.getOpenId());
        _msg.setCreateTime(System.currentTimeMillis());
        _msg.setFile(msg.getFile());
        //构建消息id
        UUID uniqueId = UUID.randomUUID();
        _msg.setUniqueId(uniqueId.toString());
        try {
            initUserInfo(_msg, msg);
        } catch (Exception e) {
            log.error("Error In initMsg", e);
            return null;
        }
        return _msg;
    }

    /**
     * Sends a compact notice (type, id, area, content, lesson and uniqueId, without avatar or
     * nickname) to the given devices and returns the view object unchanged. With a null or empty
     * device set nothing is sent.
     */
    private MessageVO sendWsMsgByMessageVO(MessageVO messageVO, Set<Object> deviceIds) {
        WsBaseMessage newMessageNotice = new WsBaseMessage();
        newMessageNotice.setMsgType(messageVO.getMsgType());
        newMessageNotice.setId(messageVO.getId());
        newMessageNotice.setAreaType(messageVO.getAreaType());
        newMessageNotice.setContent(messageVO.getContent());
        newMessageNotice.setLessonId(messageVO.getLessonId());
        newMessageNotice.setUniqueId(messageVO.getUniqueId());
        if (CollectionUtils.isNotEmpty(deviceIds)) {
            log.info("[processTextMsg] deviceIds size:{}", deviceIds.size());
            WebSocketUtil.sendBatchWsMessage(newMessageNotice, deviceIds);
        }
        return messageVO;
    }

    /**
     * Appends the message JSON to the lesson's Redis list for its area and uses the list length
     * returned by RPUSH as the id: pushing onto a list of 4 gives id 5, its 1-based position. The
     * first push for a lesson also sets the TTL from getExpireTime, and a negative expire time
     * returns null without storing. Any Redis or serialization error is logged and returns null,
     * so no notice goes out.
     */
    private MessageVO processCommonMsg(MessageVO messageVO, Set<Object> deviceIds) {
        long newMsgIndex = 0;
        AreaTypeEnums areaTypeEnums = AreaTypeEnums.parse(messageVO.getAreaType());
        String msgQuqueKey = areaTypeEnums.getPrefix() + messageVO.getLessonId();
        try {
            Boolean hasKey = redisTemplate.hasKey(msgQuqueKey);
            if (!hasKey) {
                Long expireTime = txVZhiBoLessonService.getExpireTime(messageVO.getLessonId());
                log.info("[processTextMsg]expireTime:{}", expireTime);
                if (expireTime < 0) {
                    return null;
                }
                newMsgIndex = redisTemplate.opsForList().rightPush(msgQuqueKey, JacksonUtil.obj2Str(messageVO));
                redisTemplate.expire(
                        msgQuqueKey,
                        expireTime / 1000, TimeUnit.SECONDS
                );
            } else {
                newMsgIndex = redisTemplate.opsForList().rightPush(msgQuqueKey, JacksonUtil.obj2Str(messageVO));
            }
        } catch (Exception e) {
            log.error("Error In processTextMsg", e);
            return null;
        }
        // The id is set after the JSON was stored, so the stored entry holds the id from before
        // this assignment, which initCommonMsg never sets; readers rebuild ids from list positions
        // in initMsgId and initId.
        messageVO.setId(newMsgIndex);
        return sendWsMsgByMessageVO(messageVO, deviceIds);
    }

    //普通文本消息处理
    private MessageVO processTextMsg(MessageInfo msg, Set<Object> deviceIds) {
        MessageVO _msg = initCommonMsg(msg);
        if (_msg == null) {
            log.info("Error In initMsg,messageInfo:{}", msg);
            return null;
        }

        return processCommonMsg(_msg, deviceIds);
    }

    /**
     * Recall notices are only broadcast: they are not added to the message list, so they take no
     * position and no id.
     */
    private MessageVO processRecallMsg(MessageInfo msg, Set<Object> deviceIds) {
        MessageVO _msg = initCommonMsg(msg);
        if (_msg == null) {
            log.info("Error In initMsg,messageInfo:{}", msg);
            return null;
        }
        return sendWsMsgByMessageVO(_msg, deviceIds);
    }

    /**
     * Fills the sender's avatar and nickname. A request with an orgId is labelled as the lesson's
     * teacher from getOnlyDetailById, whose failure is only logged. Otherwise a non-blank openId
     * is looked up as a fan, with STUDENT_DEFAULT_AVATAR when the head image is blank; an
     * exception from that lookup propagates and makes initCommonMsg return null. With neither, or
     * with no matching lesson or fan, both fields stay unset.
     */
    private void initUserInfo(MessageVO msg, MessageInfo messageInfo) throws ExecutionException {
        if (messageInfo.getOrgId() != null) {
            LessonDetailVO detailVO = null;
            try {
                detailVO = txVZhiBoLessonService.getOnlyDetailById(messageInfo.getLessonId());
                if (detailVO != null) {
                    msg.setAvatar(detailVO.getTeacherAvatar());
                    msg.setNickname(detailVO.getTeacherName());
                }
            } catch (Exception e) {
                log.info("Error in getDetailById", e);
            }
        } else if (StringUtils.isNoneBlank(messageInfo.getOpenId())) {
            Fans fans = fansService.getFans(messageInfo.getOpenId());
            if (fans != null) {
                if (StringUtils.isBlank(fans.getHeadImgUrl())) {
                    msg.setAvatar(STUDENT_DEFAULT_AVATAR);
                } else {
                    msg.setAvatar(fans.getHeadImgUrl());
                }
                msg.setNickname(fans.getNick());
            }
        }
    }

    private MessageVO porcessMediaMsg(MessageInfo msg, Set<Object> deviceIds) {
        MessageVO _msg = initCommonMsg(msg);
        if (_msg == null) {
            log.info("Error In initMsg,messageInfo:{}", msg);
            return null;
        }
        return processCommonMsg(_msg, deviceIds);
    }


    @Override
    public MessageListVO get(long lessonId, long index, long count, int areaType, int order) {
        AreaTypeEnums areaTypeEnums = AreaTypeEnums.parse(areaType);
        if (areaTypeEnums == null) {
            return new MessageListVO();
        }
        //获取已经撤回的消息ID list
        Set<Long> recallIdSet = getRecallMsgIdSet(areaTypeEnums, lessonId);
        // startEndContainsNumber removes ids from recallIdSet as it counts them, so an immutable
        // copy is kept for the final filtering.
        ImmutableSet<Long> immutableRecallIdSet = ImmutableSet.copyOf(recallIdSet);

        String msgQuqueKey = areaTypeEnums.getPrefix() + lessonId;
        Long length = redisTemplate.opsForList().size(msgQuqueKey);
        List<String> messages = null;
        if (count <= 0) {
            count = length;
        }

        if (index < 0) {
            index = 0;
        }

        // Forward page; Redis range bounds are inclusive. Index 0 and count 10 give positions
        // 0..9. If the recall set holds 3 and 5, the first count finds 2, end grows to 11, and the
        // second count finds 0 because both ids were already removed, so positions 0..11 are read.
        // Growth stops once end reaches the list length.
        if (order == 0) {
            long end = index + count - 1;
            if (end < 0) {
                end = 0;
            }
            long diff = startEndContainsNumber(index, end, recallIdSet);
            while (diff > 0 && end > 0 && end < length) {
                end = end + diff > length ? length : end + diff;
                diff = startEndContainsNumber(index, end, recallIdSet);
            }
            log.info("[get]rest.range msgQuqueKey:{},start:{},end:{}", msgQuqueKey, index, end);
            messages = redisTemplate.opsForList().range(msgQuqueKey, index, end);
        } else {
            // Backward page ending just before index. Index 21 and count 10 give start 10 and end
            // 19, positions 10..19 (ids 11..20); index 5 and count 10 clamp start to 0 and read
            // positions 0..3. Start then moves back by the number of newly found recalled ids
            // until none are found or it reaches 0.
            long start = index - count - 1;
            if (start < 0) {
                start = 0;
            }
            long end = index - 2;
            if (end < 0) {
                end = 0;
            }

            long diff = startEndContainsNumber(start, end, recallIdSet);
            while (diff > 0 && start > 0) {
                start = start - diff > 0 ? start - diff : 0;
                diff = startEndContainsNumber(start, end, recallIdSet);
            }
            log.info("[get]rest.range msgQuqueKey:{},start:{},end:{}", msgQuqueKey, start, end);
            messages = redisTemplate.opsForList().range(msgQuqueKey, start, end);
        }

        MessageListVO listVO = new MessageListVO();
        if (CollectionUtils.isEmpty(messages)) {
            return listVO;
        }
        // Entries that fail to parse are left out, which shifts the positional ids assigned next.
        List<MessageVO> infos = convert2MessageVO(messages);
        initMsgId(infos, index, order, count);
        //从已经生成到消息列表中清楚 已经撤回的消息
        removeMsgListByRecallSet(infos, immutableRecallIdSet);
        // DISCUSS pages are returned newest first. The total set below is the full list length,
        // recalled entries included.
        if (areaType == AreaTypeEnums.DISCUSS.getCode()) {
            infos = Lists.reverse(infos);
        }
        fillStudentStatus(lessonId, infos);
        listVO.setMessages(infos);
        listVO.setTotal(length);
        return listVO;
    }


    /**
     * Gives each entry its 1-based list position as id. In POSITIVE order the entry at offset i of
     * a page starting at index gets index + i + 1, so a page from position 0 is numbered 1, 2, and
     * so on. Otherwise a full backward page gets index - count + i: index 21 and count 10 number
     * the entries 11..20. A short backward page is taken to start at the head and is numbered from
     * 1.
     */
    private void initMsgId(List<MessageVO> infos, long index, int order, long count) {
        for (int i = 0; i < infos.size(); i++) {
            MessageVO messageVO = infos.get(i);
            //顺序
            if (order == OrderTypeEnums.POSITIVE.getCode()) {
                messageVO.setId(index + i + 1);
            } else {
                if (infos.size() == count) {//不是加载更多
                    messageVO.setId(index - count + i);
                } else {
                    //取出来的数量小于count 则说明没有更多了 所以messageId 从1开始
                    messageVO.setId(i + 1);
                }
            }
        }
    }

    /**
     * Returns the newest count messages of a lesson and area: from the database once the lesson is
     * DONE, from Redis while it is LIVE, and an empty result for an unknown area, a missing lesson
     * or any other status.
     */
    @Override
    public MessageListVO latest(long lessonId, int areaType, int count) {
        AreaTypeEnums areaTypeEnums = AreaTypeEnums.parse(areaType);
        if (areaTypeEnums == null) {
            return new MessageListVO();
        }
        TxVZhiBoLesson boLesson = txVZhiBoLessonService.getById(lessonId);
        if (boLesson == null) {
            return new MessageListVO();
        }
        MessageListVO listVO = new MessageListVO();
        if (TxVZhiBoLessonStatusEnums.DONE.getCode() == boLesson.getStatus()) {
            //从DB中拉取消息记录
            listVO = getLatestMsgFromDB(areaTypeEnums, lessonId, count);
        } else if (TxVZhiBoLessonStatusEnums.LIVE.getCode() == boLesson.getStatus()) {
            //从redis拉取消息记录
            listVO = getLatestMsgFromRedis(areaTypeEnums, lessonId, count);
        }
        return listVO;
    }

    /**
     * total is the database count for the lesson and area; when it is 0 an empty result is
     * returned without fetching rows.
     */
    private MessageListVO getLatestMsgFromDB(AreaTypeEnums areaTypeEnums, long lessonId, int count) {
        MessageListVO listVO = new MessageListVO();
        Map<String, Object> countCondition = Maps.newHashMap();
        countCondition.put("areaType", areaTypeEnums.getCode());
        countCondition.put("lesson_id", lessonId);
        int total = txVZhiBoMessageDao.countByCondition(countCondition, "id", true);
        if (total == 0) {
            return listVO;
        }
        listVO.setTotal(total);
        countCondition.put("count", count);
        List<TxVZhiBoMessage> boMessages = txVZhiBoMessageDao.getLatestMsgFromDB(lessonId, count, areaTypeEnums.getCode());
        List<MessageVO> infos = convertMsg2MessageVO(boMessages);
        fillStudentStatus(lessonId, infos);
        listVO.setMessages(infos);
        return listVO;
    }

    /**
     * Returns null, not an empty list, for no rows; fillStudentStatus accepts that because
     * CollectionUtils.isEmpty treats null as empty.
     */
    private List<MessageVO> convertMsg2MessageVO(List<TxVZhiBoMessage> boMessages) {
        if (CollectionUtils.isEmpty(boMessages)) {
            return null;
        }
        List<MessageVO> messageVOs = Lists.newArrayListWithExpectedSize(boMessages.size());

        for (TxVZhiBoMessage message : boMessages) {
            MessageVO messageVO = convert2MessageVO(message);
            messageVOs.add(messageVO);
        }
        return messageVOs;

    }

    /**
     * Maps a row to the view object, with createTime as epoch milliseconds when present. Only PIC
     * and VOICE rows get an UploadInfo built from the row's media columns.
     */
    private MessageVO convert2MessageVO(TxVZhiBoMessage message) {
        MessageVO messageVO = new MessageVO();
        messageVO.setAreaType(message.getAreaType());
        messageVO.setContent(message.getContent());
        if (message.getCreateTime() != null) {
            messageVO.setCreateTime(message.getCreateTime().getTime());
        }
        messageVO.setId(message.getId());
        messageVO.setLessonId(message.getLessonId());
        messageVO.setMsgType(message.getMsgType());
        messageVO.setOpenId(message.getOpenid());
        messageVO.setStudentId(message.getStudentId());
        messageVO.setUniqueId(message.getUniqueId());
        messageVO.setAvatar(message.getAvatar());
        messageVO.setNickname(message.getNickname());
        messageVO.setIsdel(message.getIsdel());

        //补充图片，录音 的 附件信息
        if (MessageTypeEnums.PIC.getCode() == message.getMsgType() ||
                MessageTypeEnums.VOICE.getCode() == message.getMsgType()) {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setDuration(message.getDuration());
            uploadInfo.setHeight(message.getHeight());
            uploadInfo.setStorageId(message.getStorageId());
            uploadInfo.setUrl(message.getUrl());
            uploadInfo.setWidth(message.getWidth());
            messageVO.setFile(uploadInfo);
        }
        return messageVO;
    }

    /**
     * Reads the lesson's recall list into a mutable set of ids, collapsing duplicates. The set has
     * to stay mutable because startEndContainsNumber removes from it; a non-numeric entry makes
     * Long.valueOf throw.
     */
    private Set<Long> getRecallMsgIdSet(AreaTypeEnums areaTypeEnums, long lessonId) {
        List<String> stringSet = redisTemplate.opsForList().range(areaTypeEnums.getDeleteIndexListPrefix() + lessonId, 0, -1);
        Set<Long> result = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(stringSet)) {
            stringSet.stream().forEach(s -> result.add(Long.valueOf(s)));
        }
        return result;
    }

    /**
     * Counts the numbers in the inclusive range start..end that are in the set and removes each
     * one found, so repeated calls over a widening range count every id once. Set {3, 5} with
     * range 0..9 returns 2 and leaves the set empty. The loop visits every number in the range, so
     * its cost grows with the range width, not the set size.
     */
    private long startEndContainsNumber(Long start, Long end, Set<Long> recallMsgIdSet) {
        long result = 0;
        if (CollectionUtils.isEmpty(recallMsgIdSet)) {
            return result;
        }
        for (long i = start; i <= end; i++) {
            if (recallMsgIdSet.contains(i)) {
                result++;
                recallMsgIdSet.remove(i);
            }
        }
        return result;

    }

    /**
     * Reads the tail of the live Redis list. Length 50 and count 20 give start 30; the range
     * 30..50 is cut at the last element and returns positions 30..49. When ids in start..length
     * were recalled, start moves back by their count until none are new or it reaches 0. The
     * entries are then numbered by initId, filtered by the recall set and reversed for DISCUSS.
     */
    private MessageListVO getLatestMsgFromRedis(AreaTypeEnums areaTypeEnums, long lessonId, int count) {
        String msgQuqueKey = areaTypeEnums.getPrefix() + lessonId;
        //处理Recall的撤回消息
        //从已经生成到消息列表中清楚 已经撤回的消息
        Set<Long> recallIdSet = getRecallMsgIdSet(areaTypeEnums, lessonId);
        ImmutableSet<Long> immutableRecallIdSet = ImmutableSet.copyOf(recallIdSet);
        //处理完 messageId 就是 随着消息新加而递增 也就是计算所有消息的个数
        Long length = redisTemplate.opsForList().size(msgQuqueKey);
        long index = length - count;
        if (index < 0) {
            index = 0;
        }
        long diff = startEndContainsNumber(index, length, recallIdSet);
        while (index > 0 && diff > 0) {
            index = (index - diff) > 0 ? (index - diff) : 0;
            diff = startEndContainsNumber(index, length, recallIdSet);
        }
        List<String> messages = redisTemplate.opsForList().range(msgQuqueKey, index, length);

        MessageListVO listVO = new MessageListVO();
        if (CollectionUtils.isEmpty(messages)) {
            return listVO;
        }
        List<MessageVO> infos = convert2MessageVO(messages);
        initId(infos, length);
        //从已经生成到消息列表中清楚 已经撤回的消息
        removeMsgListByRecallSet(infos, immutableRecallIdSet);
        if (AreaTypeEnums.DISCUSS.equals(areaTypeEnums)) {
            infos = Lists.reverse(infos);
        }
        listVO.setMessages(infos);
        fillStudentStatus(lessonId, infos);
        // The total subtracts the distinct recalled ids from the list length: 50 entries with 3
        // recalled give 47.
        listVO.setTotal(length - immutableRecallIdSet.size());
        return listVO;
    }

    /**
     * Looks up each author's status in this lesson with one DAO call keyed by openId. Returns
     * early when the list is empty or no message has a non-blank openId. Each message whose openId
     * has no entry in the map, including one with no openId, is given NO_SPEAK.
     */
    private void fillStudentStatus(Long lessonId, List<MessageVO> infos) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        List<String> openIdList = infos.stream().filter(messageVO -> StringUtils.isNotBlank(messageVO.getOpenId())).map(messageVO -> messageVO.getOpenId()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openIdList)) {
            return;
        }
        Map<String, Integer> openIdStatusMap = txVZhiBoLessonStudentDao.mapOpenIdStatus(lessonId, openIdList);
        infos.stream().forEach(messageVO -> {
            Integer status = openIdStatusMap.get(messageVO.getOpenId());
            messageVO.setStudentStatus(null != status ? status : TxVZhiBoLessonStudentStatus.NO_SPEAK.getCode());
        });
    }

    /**
     * Removes in place each message whose id is in the recall set, so ids must already be assigned
     * and the list must support Iterator.remove.
     */
    private void removeMsgListByRecallSet(List<MessageVO> infos, ImmutableSet<Long> immutableRecallIdSet) {
        if (CollectionUtils.isEmpty(immutableRecallIdSet) || CollectionUtils.isEmpty(infos)) {
            return;
        }
        for (Iterator<MessageVO> iterator = infos.iterator(); iterator.hasNext(); ) {
            MessageVO msg = iterator.next();
            if (immutableRecallIdSet.contains(msg.getId())) {
                iterator.remove();
            }
        }
        return;
    }

    /**
     * Parses each JSON entry into a MessageVO; an entry failing with IOException is logged and
     * left out, so the result can be shorter than the input.
     */
    private LinkedList<MessageVO> convert2MessageVO(Collection<String> messages) {
        LinkedList<MessageVO> messageVOs = Lists.newLinkedList();
        for (String message : messages) {
            try {
                messageVOs.add(JacksonUtil.str2Obj(message, MessageVO.class));
            } catch (IOException e) {
                log.error("Error In convert2MessageVO,message:{}", message);
            }
        }
        return messageVOs;
    }

    /**
     * Numbers a tail slice so its last entry gets the list length: 20 entries from a list of 50
     * get ids 31..50, matching their 1-based positions in Redis.
     */
    private void initId(List<MessageVO> infos, Long length) {
        if (CollectionUtils.isEmpty(infos)) {
            return;
        }
        Long index = length - infos.size() + 1;
        //计算 messageId 随着消息新加而递增,此处也就是补齐之前的消息 消息从后往前遍历
        for (int i = 0; i < infos.size(); i++) {
            MessageVO vo = infos.get(i);
            vo.setId(index + i);
        }
    }

    /**
     * Returns the WebSocket URL for a device: empty for a missing or DONE lesson, otherwise
     * ccServerUrl followed by the token WebSocketUtil gives for this lesson and device. When an
     * orgId is passed, an ENTER event is recorded for the cascade account if txCascadeId is set,
     * else for the org itself; a call without orgId records nothing.
     */
    @Override
    public String getCCUrl(Integer lessonId, Integer txCascadeId, Integer orgId, String deviceId) {
        TxVZhiBoLesson txVZhiBoLesson = txVZhiBoLessonService.getById(lessonId);
        if (txVZhiBoLesson == null || TxVZhiBoLessonStatusEnums.DONE.getCode() == txVZhiBoLesson.getStatus()) {
            return "";
        }
        String token = WebSocketUtil.getUserToken(lessonId, deviceId);
        log.info("[getWSKey]lessonId:{},token:{}", lessonId, token);
        String url = ccServerUrl + token;
        if (orgId != null) {
            Integer uId = txCascadeId;
            TxVZhiBoUserType userType = TxVZhiBoUserType.CASCADE_ACCOUNT;
            if (txCascadeId == null) {
                uId = orgId;
                userType = TxVZhiBoUserType.JIGOU;
            }
            //记录业务数据
            txVZhiBoEventLogService.saveEvent(lessonId, uId, userType, TxVZhiBoEventType.ENTER);
        }
        return url;
    }

    /**
     * Pages through stored messages of one lesson and area via the DAO's generic condition map.
     */
    @Override
    public List<TxVZhiBoMessage> pagingByLessonIdAndAreaType(Long lessonId, int areaType, PageDto pageDto) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("lessonId", lessonId);
        condition.put("areaType", areaType);
        return txVZhiBoMessageDao.queryByCondition(condition, pageDto, "lessonId", "areaType");
    }

    /**
     * Counts stored messages of one lesson and area with the same condition keys as the paging
     * query.
     */
    @Override
    public int getCountByLessonIdAndAreaType(Long lessonId, int areaType) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("lessonId", lessonId);
        condition.put("areaType", areaType);
        return txVZhiBoMessageDao.countByCondition(condition, "id", false);
    }

    /**
     * Saves messages one row at a time; a null or empty list does nothing. A DuplicateKeyException
     * is logged and skipped so one stored row does not stop the rest, while any other exception
     * ends the loop and reaches the caller.
     */
    @Override
    public void batchSave(List<MessageVO> messagesList) {
        if (CollectionUtils.isEmpty(messagesList)) {
            return;
        }

        // Lists.transform returns a lazy view, so each object is converted only when the loop
        // reaches it.
        List<TxVZhiBoMessage> vZhiBoMessages = Lists.transform(messagesList, messageVO -> {
            return convert2Message(messageVO);
        });

        for (TxVZhiBoMessage message : vZhiBoMessages) {
            try {
                txVZhiBoMessageDao.save(message);
            } catch (DuplicateKeyException e) {
                log.error("message persistance error! message:{} e:{}", message, e);
            }
        }
    }

    /**
     * Maps a view object to a row. Media fields are copied only when a file is attached, a null
     * avatar or nickname is stored as an empty string, and createTime is read as epoch
     * milliseconds.
     */
    protected TxVZhiBoMessage convert2Message(MessageVO input) {
        TxVZhiBoMessage message = new TxVZhiBoMessage();
        message.setAreaType(input.getAreaType());
        message.setContent(input.getContent());
        message.setCreateTime(new Date(input.getCreateTime()));
        UploadInfo file = input.getFile();
        if (file != null) {
            message.setHeight(file.getHeight());
            message.setStorageId(file.getStorageId());
            message.setWidth(file.getWidth());
            message.setUrl(file.getUrl());
            message.setDuration(file.getDuration());
        }

        message.setLessonId(input.getLessonId());
        message.setMsgType(input.getMsgType());
        message.setOpenid(input.getOpenId());
        message.setStudentId(input.getStudentId());
        message.setUniqueId(input.getUniqueId());
        message.setAvatar(null == input.getAvatar() ? "" : input.getAvatar());
        message.setNickname(null == input.getNickname() ? "" : input.getNickname());
        message.setIsdel(input.getIsdel());
        return message;
    }

    /**
     * Fetches up to count stored messages relative to the row id, sorted by id descending; how id
     * bounds the query is up to the DAO. No rows yield an empty list.
     */
    @Override
    public List<MessageVO> history(long lessonId, long id, int count, int areaType) {
        List<TxVZhiBoMessage> messages = txVZhiBoMessageDao.history(lessonId, id, count, areaType, OrderEnums.DESC.getCode());//根据id降序获取
        if (CollectionUtils.isEmpty(messages)) {
            return Lists.newArrayList();
        }
        List<MessageVO> messageVOs = convertMsg2MessageVO(messages);

        return messageVOs;
    }

    /**
     * Rate limit per openid over a fixed window that starts at the stored visit time. The first
     * call, or one that finds a blank stored time, stores now and a count of 1 with 120-minute
     * TTLs and passes. Within 5000 ms of the stored time each call raises the count, so the first
     * three calls of a window pass and the fourth is refused. A call after the window stores a new
     * start time and count 1 and passes.
     */
    @Override
    public boolean visitFrequentCheck(String openid) {
        String redisKey = RedisKeyEnums.VZB.STUDENT_LATEST_VISIT.getRedisKey() + openid;
        String redisCountKey = RedisKeyEnums.VZB.STUDENT_LATEST_VISIT_COUNT.getRedisKey() + openid;
        Boolean hasKey = redisTemplate.hasKey(redisKey);
        if (!hasKey) {
            redisTemplate.opsForValue().set(redisKey, String.valueOf(System.currentTimeMillis()));
            //设置两个小时key值过期时间
            redisTemplate.expire(redisKey, 120, TimeUnit.MINUTES);
            redisTemplate.opsForValue().set(redisCountKey, "1");
            redisTemplate.expire(redisCountKey, 120, TimeUnit.MINUTES);
            return true;
        }
        String lastVisitStr = redisTemplate.opsForValue().get(redisKey);


        if (StringUtils.isBlank(lastVisitStr)) {
            redisTemplate.opsForValue().set(redisKey, String.valueOf(System.currentTimeMillis()));
            //设置两个小时key值过期时间
            redisTemplate.expire(redisKey, 120, TimeUnit.MINUTES);
            redisTemplate.opsForValue().set(redisCountKey, "1");
            redisTemplate.expire(redisCountKey, 120, TimeUnit.MINUTES);
            return true;
        }
        Long lastVisit = Long.parseLong(lastVisitStr);
        long currentTime = System.currentTimeMillis();

        log.info("[visitFrequentCheck]lastVisit:{},currentTime:{}", lastVisit, currentTime);
        if (lastVisit == null || lastVisit == -1) {
            return true;
        } else {
            // If the count key is gone while the time key remains, the window restarts at now with
            // count 1.
            Boolean hasRedisCountKey = redisTemplate.hasKey(redisCountKey);
            if (!hasRedisCountKey) {
                redisTemplate.opsForValue().set(redisCountKey, "1");
                //设置两个小时key值过期时间
                redisTemplate.expire(redisCountKey, 120, TimeUnit.MINUTES);
                redisTemplate.opsForValue().set(redisKey, String.valueOf(currentTime));
                return true;
            }
            if ((currentTime - lastVisit) < MSG_FREQUENT_LIMIT) {
                String lastVisitCountStr = redisTemplate.opsForValue().get(redisCountKey);
                log.info("[visitFrequentCheck]lastVisitCount:{}", lastVisitCountStr);
                Integer lastestVistCount = Integer.parseInt(lastVisitCountStr);
                if (lastestVistCount < MSG_FREQUENT_COUNT_LIMIT) {
                    redisTemplate.opsForValue().set(redisCountKey, (lastestVistCount += 1) + "");
                    return true;
                } else {
                    return false;
                }
            } else {
                redisTemplate.opsForValue().set(redisCountKey, "1");
                redisTemplate.opsForValue().set(redisKey, String.valueOf(currentTime));
                return true;
            }
        }
    }

    /**
     * Copies one batch of each area's Redis list into the database, ZHIBO first, and returns how
     * many entries were read. Each call resumes from the stored cursors, so a result of 0 means
     * neither area had anything new to read.
     */
    @Override
    public int persistMessage(int lessonId) {
        int zhiboCount = doPersistentMsg(redisTemplate, AreaTypeEnums.ZHIBO, lessonId);
        log.debug("[persistMessage]persist msg in [{}] count:{}", lessonId, zhiboCount);

        int discussCount = doPersistentMsg(redisTemplate, AreaTypeEnums.DISCUSS, lessonId);
        log.debug("[persistMessage]persist msg in [{}] count:{}", lessonId, discussCount);

        return zhiboCount + discussCount;
    }

    /**
     * Applies one batch of each area's recall list to the database; the result counts recall
     * entries read, not rows deleted.
     */
    @Override
    public int persistRecall(int lessonId) {
        int zhiboCount = doPersistentRecall(redisTemplate, AreaTypeEnums.ZHIBO, lessonId);
        log.debug("[persistRecall]persist msg in [{}] count:{}", lessonId, zhiboCount);

        int discussCount = doPersistentRecall(redisTemplate, AreaTypeEnums.DISCUSS, lessonId);
        log.debug("[persistRecall]persist msg in [{}] count:{}", lessonId, discussCount);

        return zhiboCount + discussCount;
    }

    /**
     * Applies each area's whole recall list to the database in one pass with no cursor, so every
     * call re-reads all entries.
     */
    @Override
    public int persistRecallAll(int lessonId) {
        int zhiboCount = doPersistentRecallAll(redisTemplate, AreaTypeEnums.ZHIBO, lessonId);
        log.debug("[persistRecallAll]persist msg in [{}] count:{}", lessonId, zhiboCount);

        int discussCount = doPersistentRecallAll(redisTemplate, AreaTypeEnums.DISCUSS, lessonId);
        log.debug("[persistRecallAll]persist msg in [{}] count:{}", lessonId, discussCount);

        return zhiboCount + discussCount;
    }

    /**
     * Turns each recall id into the uniqueId of its message and deletes those rows for the lesson
     * and area. Recall ids are 1-based list positions, hence index id - 1 into the message list:
     * id 5 reads element 4. A message that fails with IOException is logged and skipped, and
     * repeated uniqueIds collapse in the set.
     */
    private int doPersistentRecallAll(RedisTemplate<String, String> redisTemplate, AreaTypeEnums areaTypeEnums, int lessonId) {

        String recallKey = areaTypeEnums.getDeleteIndexListPrefix() + lessonId;
        List<String> ids = redisTemplate.opsForList().range(recallKey, 0, -1);
        Set<String> uniqueIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(ids)) {
            for (String index : ids) {
                String queueKey = areaTypeEnums.getPrefix() + lessonId;
                String message = redisTemplate.opsForList().index(queueKey, Long.valueOf(index) - 1);
                MessageVO vo;
                try {
                    vo = JacksonUtil.str2Obj(message, MessageVO.class);
                    uniqueIds.add(vo.getUniqueId());
                } catch (IOException e) {
                    log.error("convert error! e:{}", e);
                }
            }
            txVZhiBoMessageDao.deleteByUniqueIdsAndAreaType(lessonId, uniqueIds, areaTypeEnums.getCode());
            return ids.size();
        }
        return 0;
    }

    /**
     * Cursor-based form of doPersistentRecallAll: each call handles the recall entries from the
     * stored position on and then stores the new position under recallKey + MSG_QUEUE_POS.
     */
    private int doPersistentRecall(RedisTemplate<String, String> redisTemplate, AreaTypeEnums areaTypeEnums, int lessonId) {

        String recallKey = areaTypeEnums.getDeleteIndexListPrefix() + lessonId;
        String pos = redisTemplate.opsForValue().get(recallKey + MSG_QUEUE_POS);
        long lastPos = StringUtils.isBlank(pos) ? 0 : Long.parseLong(pos);

        long length = redisTemplate.opsForList().size(recallKey);
        // Batch end is the cursor plus PROCESS_COUNT, capped at the list length. With
        // PROCESS_COUNT 100 and 250 entries the calls read 0..100, 100..200 and 200..250 (which
        // returns up to position 249); on the next call the cursor 250 equals end and 0 is
        // returned.
        long end = lastPos + Integer.parseInt(PROCESS_COUNT);
        if (end > length) {
            end = length;
        }
        log.debug("[persistentMsg]key:{},lastPos:{},end:{}", recallKey, lastPos, end);
        if (lastPos == end) {
            return 0;
        }
        // The range is inclusive, so the entry at each batch boundary (100 and 200 in that
        // example) is read by two consecutive batches.
        List<String> ids = redisTemplate.opsForList().range(recallKey, lastPos, end);
        Set<String> uniqueIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(ids)) {
            for (String index : ids) {
                String queueKey = areaTypeEnums.getPrefix() + lessonId;
                String message = redisTemplate.opsForList().index(queueKey, Long.valueOf(index) - 1);
                MessageVO vo;
                try {
                    vo = JacksonUtil.str2Obj(message, MessageVO.class);
                    uniqueIds.add(vo.getUniqueId());
                } catch (Exception e) {
                    log.error("convert error! message:{}, recallKey:{}, queueKey:{}, index:{}, e:{}", message, recallKey, queueKey, index, e);
                }
            }
            txVZhiBoMessageDao.deleteByUniqueIdsAndAreaType(lessonId, uniqueIds, areaTypeEnums.getCode());
            // The cursor moves only after the delete returns, so a failing delete leaves it in
            // place and the same batch is read again on the next call.
            redisTemplate.opsForValue().set(recallKey + MSG_QUEUE_POS, end + "");
            return ids.size();
        }
        return 0;
    }

    /**
     * Saves one batch of the Redis message list to the database with the same cursor scheme and
     * boundary overlap as doPersistentRecall, keeping the cursor under queueKey + MSG_QUEUE_POS.
     * Entries that fail to parse are dropped from the batch; if a boundary entry's second save
     * raises DuplicateKeyException, batchSave logs it and goes on.
     */
    private int doPersistentMsg(RedisTemplate<String, String> redisTemplate, AreaTypeEnums areaTypeEnums, int lessonId) {
        String queueKey = areaTypeEnums.getPrefix() + lessonId;
        String pos = redisTemplate.opsForValue().get(queueKey + MSG_QUEUE_POS);
        long lastPos = StringUtils.isBlank(pos) ? 0 : Long.parseLong(pos);
        long length = redisTemplate.opsForList().size(queueKey);
        long end = lastPos + Integer.parseInt(PROCESS_COUNT);
        if (end > length) {
            end = length;
        }
        log.debug("[persistentMsg]key:{},lastPos:{},end:{}", queueKey, lastPos, end);
        if (lastPos == end) {
            return 0;
        }
        List<String> messages = redisTemplate.opsForList().range(queueKey, lastPos, end);
        if (CollectionUtils.isNotEmpty(messages)) {
            List<MessageVO> messagesList = convert2Message(messages);
            batchSave(messagesList);
            // Stored only after batchSave returns, so an exception other than a duplicate key
            // leaves the cursor in place and the batch is retried.
            redisTemplate.opsForValue().set(queueKey + MSG_QUEUE_POS, end + "");
            return messages.size();
        }
        return 0;
    }

    /**
     * Parses stored JSON strings; any entry that throws is logged and omitted, so the list can be
     * shorter than the input.
     */
    private List<MessageVO> convert2Message(List<String> messages) {
        List<MessageVO> messagesList =
                Lists.newArrayListWithExpectedSize(messages.size());
        MessageVO message;
        for (String messageStr : messages) {
            try {
                message = JacksonUtil.str2Obj(messageStr, MessageVO.class);
                messagesList.add(message);
            } catch (Exception e) {
                log.error("error to parse Object ,message :{}", messageStr);
            }
        }
        return messagesList;
    }

    /**
     * Resolves the uniqueId to its stored row and returns the descending history relative to that
     * row's id; a blank or unknown uniqueId returns null rather than an empty list.
     */
    @Override
    public List<MessageVO> historyByUniqueId(Integer lessonId, String uniqueId, Integer count, Integer areaType) {
        TxVZhiBoMessage boMessage = getByUniqueId(uniqueId);
        if (boMessage == null) {
            return null;
        }
        return history(lessonId, boMessage.getId(), count, areaType);
    }

    /**
     * A blank uniqueId returns null without querying the database.
     */
    @Override
    public TxVZhiBoMessage getByUniqueId(String uniqueId) {
        if (StringUtils.isBlank(uniqueId)) {
            return null;
        }
        return txVZhiBoMessageDao.getByUniqueId(uniqueId);
    }

    /**
     * Same as the other history overload, but the sort order is passed through to the DAO.
     */
    @Override
    public List<MessageVO> history(Long lessonId, Long id, Integer count, Integer areaType, Integer order) {
        List<TxVZhiBoMessage> messages = txVZhiBoMessageDao.history(lessonId, id, count, areaType, order);
        if (CollectionUtils.isEmpty(messages)) {
            return Lists.newArrayList();
        }
        List<MessageVO> messageVOs = convertMsg2MessageVO(messages);

        return messageVOs;
    }

    /**
     * Looks up the row by uniqueId, then delegates to the order-aware history; returns null when
     * no row matches.
     */
    @Override
    public List<MessageVO> historyByUniqueId(Long lessonId, String uniqueId, Integer count, Integer areaType, Integer order) {
        TxVZhiBoMessage boMessage = getByUniqueId(uniqueId);
        if (boMessage == null) {
            return null;
        }
        return history(lessonId, boMessage.getId(), count, areaType, order);
    }
}
