/*
 * Manages live-stream lessons: creating, listing, describing, updating, ending and soft-deleting
 * lesson rows through TxVZhiBoLessonDao, and deciding who a caller is for a given lesson. Listing
 * methods fetch rows, and buildTxVZhiBoLessonListVO turns them into view objects. It fills teacher
 * names from cascade credentials or a cached org summary, and live links from getLiveLessonUrl,
 * which wraps a configured template in a WeChat web-auth link. Redis ties several flows together:
 * create pushes an invite-card task, end deletes the lesson's message-queue keys, and
 * getDetailById and listAll treat a LIVE lesson whose queue key is gone as finished and write DONE
 * back. Two in-memory Guava caches hold org summaries and lessons, and end and delete keep the
 * lesson cache in step with the status that checkLessonIsLiving reads.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.commons.lang.utils.PropertiesReader;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.vzhibo.constant.MessageTypeEnums;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoRoom;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.dto.InviteCardTaskDto;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.BusinessException;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.TxCascadeCredentialDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.vzhibo.constant.AreaTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.InviteCardStatus;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OwnerTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoEventType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoLessonFieldEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoLessonListTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoUserType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.UserTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.service.AudienceService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoEventLogService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoInviteCardService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonStudentService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoMessageService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoRoomService;
import com.ixtavan.tianxiao.sal.vzhibo.vo.AudienceDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.FieldUpdateVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.LessonDetailVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ListRequestDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.MessageInfo;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ShareDataVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoLessonListVO;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;
import com.ixtavan.tianxiao.sal.wechat.validator.WechatApiValidator;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring singleton. The two LoadingCache fields are built at construction, but their loaders touch
 * injected services only when first queried, by which point field injection has finished.
 */
@Service
public class TxVZhiBoLessonServiceImpl implements TxVZhiBoLessonService {
    private static final Logger log = LoggerFactory.getLogger(TxVZhiBoLessonServiceImpl.class);
    @Autowired(required = false)
    private TxVZhiBoInviteCardService txVZhiBoInviteCardService;
    @Autowired
    private AudienceService audienceService;

    @Autowired
    private AuthorizerInfoService authorizerInfoService;
    @Autowired
    AuthorizationInfoService authorizationInfoService;
    @Autowired
    OrgAccountService orgAccountService;
    @Autowired
    TxVZhiBoLessonDao txVZhiBoLessonDao;
    @Autowired
    TxVZhiBoLessonStudentService txVZhiBoLessonStudentService;
    @Autowired
    TxVZhiBoEventLogService txVZhiBoEventLogService;
    @Autowired
    TxVZhiBoRoomService txVZhiBoRoomService;
    /**
     * Prefix to which a lesson id is appended to form the detail page URL, both in getDetailUrl
     * and in the share URL built by convert2DetailVO.
     */
    @Value("${lesson_detail_url}")
    private String LESSON_DETAIL_URL;
    /**
     * Prefix to which an org number is appended to form the room URL in convert2DetailVO.
     */
    @Value("${room_detail_url}")
    private String ROOM_DETAIL_URL;
    /**
     * Number of days, kept as text and parsed with Integer.parseInt in getExpireTime, so a
     * non-numeric value makes that method throw NumberFormatException.
     */
    @Value("${room_expire_time}")
    private String roomExpireTime;
    /**
     * WeChat app id that getLiveLessonUrl uses whenever the org has no usable authorized app of
     * its own.
     */
    @Value("${tianxiaojia_app_id}")
    private String tianXiaoJiaAppId;
    @Autowired
    TxCascadeCredentialService txCascadeCredentialService;
    @Autowired
    OrgInfoService orgInfoService;
    @Autowired
    TxVZhiBoMessageService txVZhiBoMessageService;

    @Autowired
    StringRedisTemplate redisTemplate;
    /**
     * Suffix appended to a message-queue key to name its companion position key;
     * removeMessageQuque deletes both forms.
     */
    @Value("${msg_queue_pos}")
    String MSG_QUEUE_POS;

    /**
     * Share-title templates for getShareData(int, long). The not-yet-started one takes the lesson
     * name and the formatted start time, the many-people one takes the name and the student count,
     * and the few-people one takes only the name.
     */
    private static final String YET_START_SHARE_TITLE = "微直播 | %s将于%s开课，别忘记上课哦~";
    private static final String ONGOING_MANY_PEOPLE_SHARE_TITLE = "直播中 | %s%s人正在听课，马上进入教室吧！";
    private static final String ONGOING_FEW_PEOPLE_SHARE_TITLE = "直播中 | %s正在上课，马上进入教室吧！";
    /**
     * Student counts below this use the few-people title, so a count of 4 gives the title without
     * a number and a count of 5 shows the count.
     */
    private static final int MANY_FEW_THRESHOLD = 5;

    /**
     * Throws BussinessException when the lesson row is missing. A blank stored password means the
     * lesson is open, so any input passes, null included. Otherwise the comparison is exact and
     * null-safe, so a null input against a set password returns false.
     */
    @Override public boolean validateLessonPassword(Integer lessonId, String password) {
        TxVZhiBoLesson txVZhiBoLesson = txVZhiBoLessonDao.getById(lessonId);
        if (null == txVZhiBoLesson) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "直播课节不存在");
        }
        if (StringUtils.isBlank(txVZhiBoLesson.getPassword())) {
            return true;
        }
        return StringUtils.equals(txVZhiBoLesson.getPassword(), password);
    }

    /**
     * Returns an empty string when no org account has this number. The app id comes from the org's
     * own authorized WeChat account only when an authorization exists with a non-blank authorizer
     * app id and WechatApiValidator accepts it for USER_WEBAUTH. A missing authorization, a blank
     * app id or any validator exception falls back to tianXiaoJiaAppId. Each call does one account
     * lookup and two WeChat info lookups, and the list builder calls it once per lesson.
     */
    @Override public String getLiveLessonUrl(Integer OrgNumber, Integer lessonId) {
        log.info("[getLiveLessonUrl]OrgNumber:{},lessonId:{}", OrgNumber, lessonId);
        OrgAccount orgAccount = this.orgAccountService.getOrgAccountByNumber(OrgNumber);
        if (orgAccount == null) {
            return "";
        }
        AuthorizationInfo authorizationInfo = this.authorizationInfoService.getByOrgId(orgAccount.getId());
        AuthorizerInfo authorizerInfo = this.authorizerInfoService.getByOrgId(orgAccount.getId());
        String appId = "";
        if (authorizationInfo != null && !StringUtils.isBlank(authorizationInfo.getAuthorizerAppId())) {
            try {
                WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.USER_WEBAUTH);
                appId = authorizationInfo.getAuthorizerAppId();
            } catch (Exception e) {
                log.warn("orgId:{}, bind wechat no webauth permission. try to use tianxiaojia exception:{}",
                        orgAccount.getId(), e);
                appId = this.tianXiaoJiaAppId;
            }
        } else {
            appId = this.tianXiaoJiaAppId;
        }
        // The template read from the config properties is filled by plain string replacement of
        // {orgNumber} and {lessonId}, so a template lacking these placeholders yields the same URL
        // for every lesson.
        String lessonLiveUrl = PropertiesReader.getValue("config", "lesson_live_url");
        String redirectUrl =
                lessonLiveUrl.replace("{orgNumber}", orgAccount.getNumber().toString()).replace("{lessonId}", lessonId.toString());

        log.info("redirectUrl is:{} ", redirectUrl);
        // The redirect URL is wrapped in a base-scope web-auth link for the chosen app id, so
        // opening it passes through WeChat authorization before landing on the live page.
        return WechatWebAuthLinkBuilder.fansinfo(WebAuthScope.BASE, appId, redirectUrl);
    }

    /**
     * With all set, owner id and owner type go to the DAO as null, so the query covers every owner
     * in the room; status, hidden, key and the lastId/pageSize pair still apply. An empty or null
     * DAO result gives a new empty list rather than null.
     */
    @Override public List<TxVZhiBoLessonListVO> list(Integer roomId, Integer ownerId, Integer ownerType, Integer status,
                                                     Integer hidden, String key, ListRequestDto pageDto, boolean all) {
        log.info("[list]roomId:{},ownerId:{},pageDto:{}, all:{}", roomId, ownerId, pageDto, all);
        List<TxVZhiBoLesson> txVZhiBoLessons = null;
        if (all) {
            txVZhiBoLessons = this.txVZhiBoLessonDao
                    .list(roomId, null, null, status, hidden, key, pageDto.getLastId(), pageDto.getPageSize());
        } else {
            txVZhiBoLessons = this.txVZhiBoLessonDao
                    .list(roomId, ownerId, ownerType, status, hidden, key, pageDto.getLastId(), pageDto.getPageSize());
        }
        if (CollectionUtils.isEmpty(txVZhiBoLessons)) {
            return Lists.newArrayList();
        }
        return buildTxVZhiBoLessonListVO(txVZhiBoLessons, roomId, ownerId, ownerType);
    }

    /**
     * Gathers what the per-lesson builder needs: names for cascade-account owners, and student
     * counts for the whole room keyed by lesson id.
     */
    private List<TxVZhiBoLessonListVO> buildTxVZhiBoLessonListVO(List<TxVZhiBoLesson> txVZhiBoLessons, Integer roomId,
                                                                 Integer ownerId, Integer ownerType) {
        // Lists.transform returns a lazy view, so the function runs again whenever the list is
        // read. Lessons with other owner types contribute null entries, which are handed to the
        // credential service as they stand.
        List<Integer> cascadeIdList =
                Lists.transform(txVZhiBoLessons, new Function<TxVZhiBoLesson, Integer>() {
                    public Integer apply(TxVZhiBoLesson input) {
                        if (OwnerTypeEnums.CASCADE_ACCOUNT.getCode() == input.getOwnerType()) {
                            return input.getOwnerId();
                        }
                        return null;
                    }
                });
        Map<Integer, String> map = this.txCascadeCredentialService.getNameMapByAccountIds(cascadeIdList);

        // One room-wide query supplies counts for all lessons on the page instead of one query per
        // lesson. A lesson missing from the map is left without a count set.
        Map<Integer, Integer> studentStat = txVZhiBoLessonStudentService.statStudentCountByRoomId(roomId);
        return buildTxVZhiBoLessonListVO(txVZhiBoLessons, studentStat, map, ownerId, ownerType);
    }

    /**
     * Builds one view object per lesson, keeping the DAO order.
     */
    private List<TxVZhiBoLessonListVO> buildTxVZhiBoLessonListVO(List<TxVZhiBoLesson> txVZhiBoLessons,
                                                                 Map<Integer, Integer> studentStat,
                                                                 Map<Integer, String> teacherNameMap, Integer ownerId,
                                                                 Integer ownerType) {
        List<TxVZhiBoLessonListVO> lessonListVOs = Lists.newArrayListWithExpectedSize(txVZhiBoLessons.size());
        for (TxVZhiBoLesson txVZhiBoLesson : txVZhiBoLessons) {
            TxVZhiBoLessonListVO txVZhiBoLessonListVO = new TxVZhiBoLessonListVO();
            lessonListVOs.add(txVZhiBoLessonListVO);
            txVZhiBoLessonListVO.setOrgId(txVZhiBoLesson.getOrgId());
            txVZhiBoLessonListVO.setOrgNumber(txVZhiBoLesson.getOrgNumber());
            txVZhiBoLessonListVO.setHidden(txVZhiBoLesson.getHidden());
            txVZhiBoLessonListVO.setId(txVZhiBoLesson.getId());
            // The row must carry a room id, since intValue() is called on it.
            txVZhiBoLessonListVO.setRoomId(txVZhiBoLesson.getRoomId().intValue());
            txVZhiBoLessonListVO.setName(txVZhiBoLesson.getName());
            // A lesson without a start time leaves the view's start time unset instead of failing.
            if (txVZhiBoLesson.getStartTime() != null) {
                txVZhiBoLessonListVO.setStartTime(txVZhiBoLesson.getStartTime().getTime());
            }
            txVZhiBoLessonListVO.setCreateTime(txVZhiBoLesson.getCreateTime());
            txVZhiBoLessonListVO.setAvatar(txVZhiBoLesson.getAvatar());
            txVZhiBoLessonListVO.setDetailUrl(getDetailUrl(txVZhiBoLesson.getId()));
            // This live URL is wrapped for WeChat auth. listAll's fallback branch and listLessons
            // later overwrite it with the plain template URL through initWithoutAuthLiveUrl.
            String liveUrl = getLiveLessonUrl(txVZhiBoLesson.getOrgNumber(), txVZhiBoLesson.getId().intValue());
            txVZhiBoLessonListVO.setLiveUrl(liveUrl);
            txVZhiBoLessonListVO.setStatus(txVZhiBoLesson.getStatus());
            if (studentStat.containsKey(txVZhiBoLesson.getId().intValue())) {
                txVZhiBoLessonListVO.setStudentCount(studentStat.get(txVZhiBoLesson.getId().intValue()).intValue());
            }
            // The name map is keyed by owner id. When the owner has no entry there, the org's
            // short name from orgInfoSimpleDtoCache is used instead. Any failure in that lookup,
            // including a loader that returns null, is logged and leaves the teacher name unset.
            if (teacherNameMap.containsKey(txVZhiBoLesson.getOwnerId())) {
                txVZhiBoLessonListVO.setTeacherName(teacherNameMap.get(txVZhiBoLesson.getOwnerId()));
            } else {

                try {
                    OrgInfoSimpleDto simpleDto = this.orgInfoSimpleDtoCache.get(txVZhiBoLesson.getOrgId());
                    txVZhiBoLessonListVO.setTeacherName(simpleDto.getShortName());
                } catch (Exception e) {
                    log.error("Error in Get OrgInfoSimpleDto", e);
                }
            }
            // Marks the item as the caller's own only when both owner id and owner type were given
            // and both match the row. For example, owner 12 of type CASCADE_ACCOUNT matches a row
            // with owner 12 of the same type. listAll always passes a null owner type, so it never
            // gets this mark.
            if (null != ownerId && null != ownerType) {
                if (ownerId.intValue() == txVZhiBoLesson.getOwnerId().intValue() &&
                        ownerType.intValue() == txVZhiBoLesson.getOwnerType().intValue()) {
                    txVZhiBoLessonListVO.setOwnType(TxVZhiBoLessonListTypeEnums.OWN.getCode());
                }
            }
        }
        return lessonListVOs;
    }

    /**
     * Org summaries keyed by org id, at most 5000 entries, each dropped 120 minutes after it was
     * loaded. The loader rejects a null key and widens the id to Long for the org service. A null
     * result from the service makes Guava's get throw instead of caching null.
     */
    private LoadingCache<Integer, OrgInfoSimpleDto> orgInfoSimpleDtoCache = CacheBuilder.newBuilder().maximumSize(5000L)
            .expireAfterWrite(120L, TimeUnit.MINUTES)
            .build(new CacheLoader<Integer, OrgInfoSimpleDto>() {
                @Override
                public OrgInfoSimpleDto load(Integer orgId) throws Exception {
                    Preconditions.checkNotNull(orgId);
                    return TxVZhiBoLessonServiceImpl.this.orgInfoService.getOrgInfo(new Long(orgId));
                }
            });

    /**
     * Same flow as list, but rows come from the DAO's listOthers with owner id and type passed
     * through. The result keeps the web-auth live URLs built by buildTxVZhiBoLessonListVO; callers
     * that want plain URLs replace them afterwards.
     */
    @Override
    public List<TxVZhiBoLessonListVO> listOthers(Integer roomId, Integer ownerId, Integer ownerType, Integer status,
                                                 Integer hidden, String key, ListRequestDto pageDto) {
        log.info("[listOthers]roomId:{},ownerId:{},pageDto:{}", roomId, ownerId, pageDto);
        List<TxVZhiBoLesson> txVZhiBoLessons = this.txVZhiBoLessonDao
                .listOthers(roomId, ownerId, ownerType, status, hidden, key, pageDto.getLastId(), pageDto.getPageSize());
        if (CollectionUtils.isEmpty(txVZhiBoLessons)) {
            return Lists.newArrayList();
        }
        List<TxVZhiBoLessonListVO> boLessonListVOs = buildTxVZhiBoLessonListVO(txVZhiBoLessons, roomId, ownerId, ownerType);

        return boLessonListVOs;
    }

    /**
     * Replaces each item's live URL with the bare template URL, filled with the item's org number
     * and id and skipping the WeChat auth wrapper. The property is read again on every iteration.
     * The list is changed in place, so it must not be null.
     */
    private void initWithoutAuthLiveUrl(List<TxVZhiBoLessonListVO> boLessonListVOs) {
        for (TxVZhiBoLessonListVO lessonListVO : boLessonListVOs) {
            String lessonLiveUrl = PropertiesReader.getValue("config", "lesson_live_url");
            String liveUrl =
                    lessonLiveUrl.replace("{orgNumber}", lessonListVO.getOrgNumber().toString()).replace("{lessonId}", lessonListVO.getId() + "");
            lessonListVO.setLiveUrl(liveUrl);
        }
    }

    /**
     * Returns null without saving when the org id has no account. Org id and number are copied
     * from the account. Without a cascade id the org itself owns the lesson (owner id is the org
     * id, type MAIN); otherwise the cascade account owns it. The welcome message and the
     * invite-card task both use the id read after save, so save must fill it in.
     */
    @Override public Long create(Integer orgId, Integer txCascadeId, TxVZhiBoLesson txVZhiBoLesson) {
        OrgAccount orgAccount = this.orgAccountService.getOrgAccountById(orgId);
        if (orgAccount == null) {
            return null;
        }
        txVZhiBoLesson.setOrgId(orgId);
        txVZhiBoLesson.setOrgNumber(orgAccount.getNumber());
        if (txCascadeId == null) {
            txVZhiBoLesson.setOwnerId(orgId);
            txVZhiBoLesson.setOwnerType(OwnerTypeEnums.MAIN.getCode());
        } else {
            txVZhiBoLesson.setOwnerId(txCascadeId);
            txVZhiBoLesson.setOwnerType(OwnerTypeEnums.CASCADE_ACCOUNT.getCode());
        }
        this.txVZhiBoLessonDao.save(txVZhiBoLesson);

        // The first lesson message is sent after the save. If building or sending it fails, the
        // error is logged and rethrown as the marketing BusinessException, and the invite-card
        // task below is not queued.
        try {
            MessageInfo messageInfo = initLessonMessage(txVZhiBoLesson.getId(), orgAccount);
            this.txVZhiBoMessageService.send(messageInfo, null);
        } catch (Exception e) {
            log.info("Error in 初始化直播间消息失败", e);
            throw new BusinessException("初始化直播间消息失败!");
        }
        // Appends the task's JSON to the tail of the Redis list named by
        // VZHIBO_INVITE_CARD_TASK_QUEUE; the empty string and false are passed to the task as they
        // stand.
        InviteCardTaskDto taskDto =
                new InviteCardTaskDto(txVZhiBoLesson.getId().intValue(), "", false);
        this.redisTemplate.opsForList() 
                .rightPush(RedisKeyEnums.VZB.VZHIBO_INVITE_CARD_TASK_QUEUE.getRedisKey(), taskDto.toJson());
        return txVZhiBoLesson.getId();
    }

    /**
     * Builds a text message in the ZHIBO area of the new lesson, with content taken from the
     * lesson_init_msg key of the config-common properties.
     */
    private MessageInfo initLessonMessage(Long lessonId, OrgAccount orgAccount) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setAreaType(AreaTypeEnums.ZHIBO.getCode());
        messageInfo.setMsgType(MessageTypeEnums.TEXT.getCode());
        messageInfo.setLessonId(lessonId.intValue());
        messageInfo.setOrgId(orgAccount.getId());
        messageInfo.setContent(PropertiesReader.getValue("config-common", "lesson_init_msg"));
        return messageInfo;
    }

    /**
     * Returns -1 when the lesson or its start time is missing. Otherwise it returns the
     * milliseconds left until expiry, which turn negative once that moment has passed.
     */
    @Override public long getExpireTime(Integer lessonId) {
        TxVZhiBoLesson txVZhiBoLesson = this.txVZhiBoLessonDao.getById(lessonId);
        if (txVZhiBoLesson == null || txVZhiBoLesson.getStartTime() == null) {
            return -1L;
        }
        // the room expires the configured number of days plus two hours after the start time
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(txVZhiBoLesson.getStartTime());
        endTime.add(Calendar.DATE, Integer.parseInt(this.roomExpireTime));
        endTime.add(Calendar.HOUR_OF_DAY, 2);
        Calendar currentTime = Calendar.getInstance();
        // With roomExpireTime of 7 and a start at 10:00 on some day, the end is 12:00 seven days
        // later; at 11:00 on that seventh day the result is 3,600,000.
        return endTime.getTimeInMillis() - currentTime.getTimeInMillis();
    }

    /**
     * end uses this lookup, so only a lesson found for the given org id can be ended.
     */
    @Override public TxVZhiBoLesson getByOrgIdAndId(Integer orgId, int lessonId) {
        log.info("[getByOrgIdAndId]orgId:{},lessonId:{}", orgId, lessonId);
        return this.txVZhiBoLessonDao.getByOrgIdAndId(orgId, lessonId);
    }

    /**
     * Returns false when the lesson is not found for the org or when the status update changes no
     * row. On success the ending user is the cascade account when one is given, and otherwise the
     * org as JIGOU. The cached lesson is then replaced with a DONE copy, so checkLessonIsLiving
     * stops reporting it as live.
     */
    @Override public boolean end(Integer orgId, Integer txCascadeId, int lessonId) {
        TxVZhiBoLesson txVZhiBoLesson = getByOrgIdAndId(orgId, lessonId);
        if (txVZhiBoLesson != null) {
            int mod = this.txVZhiBoLessonDao
                    .updateColumnValueById(lessonId, "status",
                            TxVZhiBoLessonStatusEnums.DONE.getCode());
            if (mod > 0) {
                TxVZhiBoUserType userType = TxVZhiBoUserType.CASCADE_ACCOUNT;
                Integer uId = txCascadeId;
                if (txCascadeId == null) {
                    uId = orgId;
                    userType = TxVZhiBoUserType.JIGOU;
                }
                // persistMessage and persistRecallAll run, and the SELF_EXIT event is saved,
                // before removeMessageQuque deletes the lesson's queue keys below.
                this.txVZhiBoMessageService.persistMessage(lessonId);

                this.txVZhiBoEventLogService.saveEvent(lessonId, uId, userType, TxVZhiBoEventType.SELF_EXIT);
                this.txVZhiBoMessageService.persistRecallAll(lessonId);
                removeMessageQuque(lessonId);
                txVZhiBoLesson.setStatus(TxVZhiBoLessonStatusEnums.DONE.getCode());
                // put rather than invalidate keeps the entry present with the DONE status and
                // restarts its two-hour expiry.
                this.lessonCache.put(txVZhiBoLesson.getId().intValue(), txVZhiBoLesson);
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes eight Redis keys for the lesson. For both the ZHIBO and DISCUSS areas these are the
     * message key (prefix plus id), its position key (with MSG_QUEUE_POS appended), the
     * delete-index key and that key's position key. For lesson 42, the ZHIBO message key is the
     * ZHIBO prefix followed by 42. Once it is gone, getDetailById and listAll treat a LIVE lesson
     * as finished.
     */
    public void removeMessageQuque(int lessonId) {
        this.redisTemplate.delete(new StringBuilder().append(AreaTypeEnums.ZHIBO.getPrefix()).append(lessonId).toString());
        this.redisTemplate
                .delete(new StringBuilder().append(AreaTypeEnums.ZHIBO.getPrefix()).append(lessonId).append(this.MSG_QUEUE_POS).toString());
        this.redisTemplate.delete(
                new StringBuilder().append(AreaTypeEnums.ZHIBO.getDeleteIndexListPrefix()).append(lessonId).toString());
        this.redisTemplate.delete(new StringBuilder().append(AreaTypeEnums.ZHIBO.getDeleteIndexListPrefix()).append(lessonId)
                .append(this.MSG_QUEUE_POS).toString());
        this.redisTemplate.delete(
                new StringBuilder().append(AreaTypeEnums.DISCUSS.getPrefix()).append(lessonId).toString());
        this.redisTemplate.delete(new StringBuilder().append(AreaTypeEnums.DISCUSS.getPrefix()).append(lessonId)
                .append(this.MSG_QUEUE_POS).toString());
        this.redisTemplate.delete(new StringBuilder().append(AreaTypeEnums.DISCUSS.getDeleteIndexListPrefix())
                .append(lessonId).toString());
        this.redisTemplate.delete(new StringBuilder().append(AreaTypeEnums.DISCUSS.getDeleteIndexListPrefix())
                .append(lessonId).append(this.MSG_QUEUE_POS).toString());
    }

    /**
     * Reads straight from the DAO without the lesson cache; the cache's loader calls this method.
     */
    @Override public TxVZhiBoLesson getById(long lessonId) {
        log.info("[getById]id:{}", lessonId);
        return this.txVZhiBoLessonDao.getById(lessonId);
    }

    /**
     * The cutoff is now minus seven days and two hours, the same window checkLessonStatus uses.
     * The DAO receives the cutoff and the DONE code, and its result is passed back.
     */
    @Override public int syncLessonStatus() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        log.info("[syncLessonStatus]currentTime:{}", calendar.getTime());
        calendar.add(Calendar.DATE, -7);
        calendar.add(Calendar.HOUR_OF_DAY, -2);
        log.info("[syncLessonStatus]time before:{}", calendar.getTime());
        return this.txVZhiBoLessonDao.syncLessonStatus(calendar.getTime(),
                TxVZhiBoLessonStatusEnums.DONE.getCode());
    }

    /**
     * Plain share data: the lesson name as title, plus avatar, description and the web-auth live
     * URL. Returns null when the lesson does not exist.
     */
    @Override public ShareDataVO getShareData(int lessonId) {
        TxVZhiBoLesson txVZhiBoLesson =  txVZhiBoLessonDao.getById(lessonId);
        if (txVZhiBoLesson == null) {
            return null;
        }
        ShareDataVO shareDataVO = new ShareDataVO();
        shareDataVO.setTitle(txVZhiBoLesson.getName());
        shareDataVO.setImageUrl(txVZhiBoLesson.getAvatar());
        shareDataVO.setContent(txVZhiBoLesson.getDescription());
        String liveUrl = getLiveLessonUrl(txVZhiBoLesson.getOrgNumber(), lessonId);
        shareDataVO.setShareUrl(liveUrl);
        return shareDataVO;
    }

    /**
     * The title depends on timing and audience. A start time still in the future gives the
     * not-yet-started title, with the time as month, day and HH:mm. Otherwise a count below
     * MANY_FEW_THRESHOLD gives the title without a number, and a larger count includes it, so a
     * past start with studentCount 12 fills the many-people template with the name and 12. A null
     * start time counts as started.
     */
    @Override public ShareDataVO getShareData(int lessonId, long studentCount) {
        TxVZhiBoLesson txVZhiBoLesson =  txVZhiBoLessonDao.getById(lessonId);
        if (txVZhiBoLesson == null) {
            return null;
        }
        ShareDataVO shareDataVO = new ShareDataVO();
        shareDataVO.setImageUrl(txVZhiBoLesson.getAvatar());
        shareDataVO.setContent(txVZhiBoLesson.getDescription());
        String liveUrl = getLiveLessonUrl(txVZhiBoLesson.getOrgNumber(), lessonId);
        shareDataVO.setShareUrl(liveUrl);
        if (txVZhiBoLesson.getStartTime() != null && txVZhiBoLesson.getStartTime().after(new Date())) {
            String dateStr = DateUtil.getStrByDateFormate(txVZhiBoLesson.getStartTime(), "M月d日HH:mm");
            shareDataVO.setTitle(String.format(YET_START_SHARE_TITLE, txVZhiBoLesson.getName(), dateStr));
        } else {
            if (studentCount < MANY_FEW_THRESHOLD) {
                shareDataVO.setTitle(String.format(ONGOING_FEW_PEOPLE_SHARE_TITLE, txVZhiBoLesson.getName()));
            } else {
                shareDataVO.setTitle(String.format(ONGOING_MANY_PEOPLE_SHARE_TITLE, txVZhiBoLesson.getName(), studentCount));
            }
        }
        return shareDataVO;
    }

    /**
     * Loads the lesson without the cache and returns null for an unknown id. For a LIVE lesson it
     * checks the ZHIBO message-queue key in Redis. When the key is gone, the lesson is set to DONE
     * both in the returned copy and in the database before conversion.
     */
    @Override public LessonDetailVO getDetailById(Integer lessonId)
            throws BussinessException, NumberFormatException, Exception {
        TxVZhiBoLesson zhiBoLesson = getById(lessonId.intValue());
        if (zhiBoLesson == null) {
            return null;
        }
        if (zhiBoLesson.getStatus().intValue() == TxVZhiBoLessonStatusEnums.LIVE.getCode()) {
            String msgQuqueKey = AreaTypeEnums.ZHIBO.getPrefix() + lessonId;
            // Unlike listAll, there is no five-minute grace after creation here, so any LIVE
            // lesson without the key is closed on the first detail read, however recently it was
            // created.
            if (!this.redisTemplate.hasKey(msgQuqueKey).booleanValue()) {
                log.info("[getDetailById]lessonId:{} 消息队列已经不存在了，key:{}", lessonId, msgQuqueKey);
                zhiBoLesson.setStatus(TxVZhiBoLessonStatusEnums.DONE.getCode());

                this.txVZhiBoLessonDao.updateColumnValueById(zhiBoLesson.getId(), "status",
                        TxVZhiBoLessonStatusEnums.DONE.getCode());
            }
        }
        return convert2DetailVO(zhiBoLesson);
    }

    /**
     * Fills the detail view from the lesson, the org summary, the owner's credential, the room and
     * the audience service, and also calls getLiveLessonUrl, so each conversion makes several
     * service and database calls. The org id must be non-null, since it is turned into a long
     * through its string form.
     */
    private LessonDetailVO convert2DetailVO(TxVZhiBoLesson zhiBoLesson)
            throws BussinessException, NumberFormatException, Exception {
        LessonDetailVO lessonDetailVO = new LessonDetailVO();
        lessonDetailVO.setId(zhiBoLesson.getId());
        lessonDetailVO.setAvatar(zhiBoLesson.getAvatar());
        lessonDetailVO.setDescription(zhiBoLesson.getDescription());
        lessonDetailVO.setName(zhiBoLesson.getName());
        lessonDetailVO.setOrgNumber(zhiBoLesson.getOrgNumber());
        lessonDetailVO.setPassword(zhiBoLesson.getPassword());
        lessonDetailVO.setHidden(zhiBoLesson.getHidden());
        if (zhiBoLesson.getStartTime() != null) {
            lessonDetailVO.setStartTime(zhiBoLesson.getStartTime().getTime());
        }
        lessonDetailVO.setRoomId(zhiBoLesson.getRoomId());

        OrgInfoSimpleDto orgInfo =
                this.orgInfoService.getOrgInfo(Long.parseLong(zhiBoLesson.getOrgId().toString()));
        if (orgInfo != null) {
            lessonDetailVO.setOrgName(orgInfo.getShortName());
            lessonDetailVO.setOrgAvatar(orgInfo.getLogo());
        }
        // A MAIN owner with org info shows the org as teacher. In every other case, including a
        // MAIN owner whose org info is null, the credential service is queried with the org id and
        // owner id. A missing credential leaves teacher name and avatar unset, and a blank
        // credential avatar falls back to a fixed default image.
        if ((orgInfo != null) && (OwnerTypeEnums.MAIN.getCode() == zhiBoLesson.getOwnerType().intValue())) {
            lessonDetailVO.setOrgName(orgInfo.getShortName());
            lessonDetailVO.setTeacherName(orgInfo.getShortName());
            lessonDetailVO.setTeacherAvatar(orgInfo.getLogo());
        } else {
            TxCascadeCredentialDto credentialDto = this.txCascadeCredentialService.getByTxCasCade(
                    Long.parseLong(zhiBoLesson.getOrgId().toString()), zhiBoLesson.getOwnerId());
            if (credentialDto != null) {
                lessonDetailVO.setTeacherName(credentialDto.getName());
                if (StringUtils.isNotBlank(credentialDto.getAvatarUrl())) {
                    lessonDetailVO.setTeacherAvatar(credentialDto.getAvatarUrl());
                } else {
                    lessonDetailVO.setTeacherAvatar("https://images.example/default_avatar.png");
                }
            }
        }

        // Room name and avatar fall back to the org's when blank; if org info was null, those
        // fallbacks are null too.
        TxVZhiBoRoom txVZhiBoRoom = this.txVZhiBoRoomService.getById(zhiBoLesson.getRoomId());
        if (txVZhiBoRoom != null) {
            lessonDetailVO.setRoomName(StringUtils.isNotBlank(txVZhiBoRoom.getName()) ? txVZhiBoRoom.getName()
                    : lessonDetailVO.getOrgName());
            lessonDetailVO.setRoomAvatar(StringUtils.isNotBlank(txVZhiBoRoom.getAvatar()) ? txVZhiBoRoom.getAvatar()
                    : lessonDetailVO.getOrgAvatar());
        }
        lessonDetailVO.setStatus(zhiBoLesson.getStatus());

        String liveUrl = getLiveLessonUrl(zhiBoLesson.getOrgNumber(), zhiBoLesson.getId().intValue());

        lessonDetailVO.setLiveUrl(liveUrl);

        // The room URL is keyed by org number, not by room id.
        String roomUrl = this.ROOM_DETAIL_URL + zhiBoLesson.getOrgNumber();
        lessonDetailVO.setRoomUrl(roomUrl); 

        ShareDataVO shareDataVO = new ShareDataVO();
        shareDataVO.setTitle(lessonDetailVO.getName());
        shareDataVO.setImageUrl(lessonDetailVO.getAvatar());
        shareDataVO.setContent(lessonDetailVO.getDescription());
        // Unlike getShareData, the share link here is the detail page URL rather than the web-auth
        // live link, and the title carries no status or count.
        shareDataVO.setShareUrl(this.LESSON_DETAIL_URL + lessonDetailVO.getId());
        lessonDetailVO.setShareData(shareDataVO);
        // Only the five most recent audience members are loaded; the total comes from the student
        // service below.
        List<AudienceDto> audienceList =
                this.audienceService.latestAudienceByCourseId(zhiBoLesson.getId().intValue(), zhiBoLesson.getOrgId(), 5);

        // Refreshes the org's WeChat access token and checks USER_WEBAUTH permission only to
        // choose the card status. Any exception marks it WECHAT_NO_AUTH, while success leaves the
        // card status and its text unset.
        try {
            AuthorizationInfo authorizationInfo =
                    this.authorizationInfoService.refreshAccessToken(zhiBoLesson.getOrgId());
            AuthorizerInfo authorizerInfo = this.authorizerInfoService.getByOrgId(zhiBoLesson.getOrgId());
            WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.USER_WEBAUTH);
        } catch (Exception e) {
            log.info("lesson:{} find no auth wechat. no invite card! e:{}", zhiBoLesson, e.getMessage());
            lessonDetailVO.setCardStatus(InviteCardStatus.WECHAT_NO_AUTH.getCode());
            lessonDetailVO.setCardStatusStr(InviteCardStatus.WECHAT_NO_AUTH.getDesc());
        }
        lessonDetailVO
                .setAudienceNum(this.txVZhiBoLessonStudentService.getStudentCountbyLessonId(zhiBoLesson.getId().intValue()));
        lessonDetailVO.setAudienceList(audienceList);
        return lessonDetailVO;
    }

    /**
     * Returns -1 when no lesson with this id belongs to the org, or when the field name is not a
     * known TxVZhiBoLessonFieldEnums value. Otherwise it writes the one field (plus storageId for
     * an avatar) and returns the DAO's changed-row count. Bad input for a checked field throws
     * IllegalArgumentException from Preconditions instead of returning -1.
     */
    @Override public int update(Integer orgId, FieldUpdateVO updateVO) {
        Map<String, Object> countCondition = Maps.newHashMap();
        countCondition.put("orgId", orgId);
        countCondition.put("id", updateVO.getId());
        int count = this.txVZhiBoLessonDao.countByCondition(countCondition, "id", true);
        if (count < 1) {
            return -1;
        }
        TxVZhiBoLessonFieldEnums fieldEnums = TxVZhiBoLessonFieldEnums.parse(updateVO.getField());
        if (fieldEnums == null) {
            return -1;
        }

        Map<String, Object> updateCondtion = Maps.newHashMap();
        // A start time arrives as a millisecond count in text and is parsed with Long.parseLong,
        // so non-digit text throws NumberFormatException.
        if (TxVZhiBoLessonFieldEnums.STARTTIME.equals(fieldEnums))
            updateCondtion.put(fieldEnums.getName(), new Date(Long.parseLong(updateVO.getValue())));
        else if (TxVZhiBoLessonFieldEnums.HIDDEN.equals(fieldEnums)) {
            // hidden accepts only the exact strings "1" and "0"; "true" or " 1" fails the check.
            Preconditions.checkArgument(
                    (updateVO.getValue().toString().equals("1")) || (updateVO.getValue().equals("0")),
                    "hidden字段传值错误");
            updateCondtion.put(fieldEnums.getName(), updateVO.getValue());
        } else if (TxVZhiBoLessonFieldEnums.PASSWORD.equals(fieldEnums)) {
            String newPwd = updateVO.getValue();
            // A password passes when it is null, when it is empty (which clears it, so
            // validateLessonPassword admits anyone), or when it has exactly six characters and no
            // whitespace. "abc123" passes, while "abc 12" and "abc" fail.
            Preconditions.checkArgument((null == newPwd) || ((!(StringUtils.containsWhitespace(newPwd))) && (
                            (newPwd.length() == 6) || (newPwd.length() == 0))),
                    "请输入六位不含空格密码");
            updateCondtion.put(fieldEnums.getName(), updateVO.getValue());
        } else {
            updateCondtion.put(fieldEnums.getName(), updateVO.getValue());
        }
        List<String> updateProps = Lists.newArrayList();
        updateProps.add(fieldEnums.getName());

        // When the avatar field comes with an all-digit ext, that ext is also stored as storageId,
        // and the property list grows to two names so both columns are written.
        if ((TxVZhiBoLessonFieldEnums.AVATAR.equals(fieldEnums)) &&
                (updateVO != null) && (updateVO.getExt() != null) &&
                (NumberUtils.isDigits(updateVO.getExt()))) {
            updateCondtion.put("storageId", updateVO.getExt());
            updateProps.add("storageId");
        }
        // The id goes into the same map as the values but not into updateProps, which names the
        // columns written.
        updateCondtion.put("id", updateVO.getId());
        int mod = this.txVZhiBoLessonDao.update(updateCondtion, updateProps.toArray(new String[updateProps.size()]));
        return mod;
    }

    private void refreshCache(FieldUpdateVO updateVO, TxVZhiBoLessonFieldEnums fieldEnums) {
    }

    /**
     * Fetches one page by list type, with status ALL. ALL covers every owner, OWN passes the owner
     * id with a null owner type, and any other value goes to listOthers and has its live URLs
     * replaced with plain template URLs. Returns an empty map when there are no lessons, and
     * otherwise a map with "live" and "done" lists.
     */
    @Override public Map<String, List<TxVZhiBoLessonListVO>> listAll(Integer roomId, Integer ownerId, int lessonListType,
                                                                     Integer hidden, String key, ListRequestDto pageDto) {
        List<TxVZhiBoLessonListVO> boLessonListVOs = null;
        if (TxVZhiBoLessonListTypeEnums.ALL.getCode() == lessonListType) {
            boLessonListVOs =
                    list(roomId, null, null, TxVZhiBoLessonStatusEnums.ALL.getCode(), hidden, key, pageDto, true);
        } else if (TxVZhiBoLessonListTypeEnums.OWN.getCode() == lessonListType) {
            boLessonListVOs = list(roomId, ownerId, null, TxVZhiBoLessonStatusEnums.ALL.getCode(), hidden,
                    key, pageDto, false);
        } else {
            boLessonListVOs =
                    listOthers(roomId, ownerId, null, TxVZhiBoLessonStatusEnums.ALL.getCode(), hidden, key,
                            pageDto);

            initWithoutAuthLiveUrl(boLessonListVOs);
        }
        if (CollectionUtils.isEmpty(boLessonListVOs)) {
            return Maps.newHashMap();
        }
        List<TxVZhiBoLessonListVO> liveList = Lists.newArrayListWithExpectedSize(boLessonListVOs.size());
        List<TxVZhiBoLessonListVO> doneList = Lists.newArrayListWithExpectedSize(boLessonListVOs.size());
        for (TxVZhiBoLessonListVO listVO : boLessonListVOs) {
            // A LIVE item is closed when more than five minutes separate now from its creation
            // time and its ZHIBO queue key is missing. The status changes on the item and in the
            // database, so it lands in the done list of this same response.
            if (TxVZhiBoLessonStatusEnums.LIVE.getCode() == listVO.getStatus()) {
                String msgQuqueKey = new StringBuilder().append(AreaTypeEnums.ZHIBO.getPrefix())
                        .append(listVO.getId()).toString();
                if ((DateUtil.getMinuteDiff(new Date(), listVO.getCreateTime()) > 5) &&
                        (!(this.redisTemplate.hasKey(msgQuqueKey).booleanValue()))) {
                    log.info("[getDetailById]lessonId:{} 消息队列已经不存在了，key:{}", listVO.getId(), msgQuqueKey);
                    listVO.setStatus(TxVZhiBoLessonStatusEnums.DONE.getCode());
                    this.txVZhiBoLessonDao
                            .updateColumnValueById(listVO.getId(), "status", TxVZhiBoLessonStatusEnums.DONE.getCode());
                }
            }
            // Every item not LIVE after that check goes to the done list. For example, a LIVE item
            // with its queue, a stale LIVE item and a DONE item give one live and two done.
            if (TxVZhiBoLessonStatusEnums.LIVE.getCode() == listVO.getStatus())
                liveList.add(listVO);
            else {
                doneList.add(listVO);
            }
        }
        Map<String, List<TxVZhiBoLessonListVO>> statusGroupedMap = Maps.newHashMap();
        statusGroupedMap.put("live", liveList);
        statusGroupedMap.put("done", doneList);
        return statusGroupedMap;
    }

    /**
     * Like listAll, but keeps the caller's status filter and owner type, returns a flat list, and
     * replaces every result's live URL with the plain template URL whatever list type was asked
     * for. Only the ALL, OWN and OTHERS codes select a query.
     */
    @Override public List<TxVZhiBoLessonListVO> listLessons(int lessonListType, Integer ownerId, Integer ownerType,
                                                            Integer roomId, Integer hidden, Integer status, String key,
                                                            ListRequestDto pageDto) {
        List<TxVZhiBoLessonListVO> boLessonListVOs = null;
        if (TxVZhiBoLessonListTypeEnums.ALL.getCode() == lessonListType) {
            boLessonListVOs = list(roomId, ownerId, ownerType, status, hidden, key, pageDto, true);
        } else if (TxVZhiBoLessonListTypeEnums.OWN.getCode() == lessonListType) {
            boLessonListVOs = list(roomId, ownerId, ownerType, status, hidden, key, pageDto, false);
        } else if (TxVZhiBoLessonListTypeEnums.OTHERS.getCode() == lessonListType) {
            boLessonListVOs = listOthers(roomId, ownerId, ownerType, status, hidden, key, pageDto);
        }

        initWithoutAuthLiveUrl(boLessonListVOs);
        return boLessonListVOs;
    }

    /**
     * Appends the id to LESSON_DETAIL_URL; a null id gives the prefix followed by "null".
     */
    public String getDetailUrl(Long id) {
        return this.LESSON_DETAIL_URL + id;
    }

    /**
     * Derives status from the start time alone and ignores the stored status. A missing lesson or
     * a null start time gives DELETED, a start later than now minus seven days and two hours gives
     * LIVE, and an older start gives DONE. A start three days ago, or one still in the future, is
     * LIVE; one eight days ago is DONE.
     */
    @Override public int checkLessonStatus(long lessonId) {
        TxVZhiBoLesson detailVO =  txVZhiBoLessonDao.getById(lessonId);
        if (detailVO == null) {
            return TxVZhiBoLessonStatusEnums.DELETED.getCode();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, -7);
        calendar.add(Calendar.HOUR_OF_DAY, -2);
        Date startTime = detailVO.getStartTime();
        if (startTime != null) {
            Long startT = Long.valueOf(startTime.getTime());
            if (startT.longValue() > calendar.getTimeInMillis()) {
                return TxVZhiBoLessonStatusEnums.LIVE.getCode();
            }
            return TxVZhiBoLessonStatusEnums.DONE.getCode();
        }

        return TxVZhiBoLessonStatusEnums.DELETED.getCode();
    }

    /**
     * Soft delete: after the lesson is found for the org, the row stays and its status becomes
     * DELETED. On success the cached copy is dropped, so the next checkLessonIsLiving reloads the
     * row and sees DELETED.
     */
    public boolean delete(Integer orgId, Integer txCascadeId, int lessonId) {
        TxVZhiBoLesson detailVO =  txVZhiBoLessonDao.getByOrgIdAndId(orgId, lessonId);
        if (detailVO == null) {
            return false;
        }
        int mod = txVZhiBoLessonDao.updateColumnValueById(lessonId,
                "status", TxVZhiBoLessonStatusEnums.DELETED.getCode());
        if (mod > 0) {
            this.lessonCache.invalidate(lessonId);
        }
        return mod > 0;
    }

    /**
     * Counts visible lessons in the room (hidden equal to Flag.FALSE) grouped by status, and keeps
     * only LIVE and DONE, as "live" and "done". Other statuses are dropped, and a status with no
     * rows has no key. Grouped counts of LIVE 2, DONE 5 and DELETED 1 give {"live": 2, "done": 5}.
     */
    @Override public Map<String, Integer> countByStatus(Integer roomId) {
        Map<String, Object> countCondition = Maps.newHashMap();
        countCondition.put("roomId", roomId);
        countCondition.put("hidden", Flag.FALSE.getInt());
        Map<Integer, Integer> map = this.txVZhiBoLessonDao
                .groupCount(countCondition, "id", "status", true, Integer.class);
        Map<String, Integer> resultMap = Maps.newHashMap();
        if ((map == null) || (map.size() == 0)) {
            return resultMap;
        }
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (entry.getKey().intValue() == TxVZhiBoLessonStatusEnums.LIVE.getCode()) {
                resultMap.put("live", entry.getValue());
            } else if (entry.getKey().intValue() == TxVZhiBoLessonStatusEnums.DONE.getCode()) {
                resultMap.put("done", entry.getValue());
            }
        }
        return resultMap;
    }

    /**
     * Lessons keyed by id, at most 10000 entries, each expiring two hours after its last write.
     * Only checkLessonIsLiving reads it. end puts the DONE copy and delete invalidates the entry,
     * while other status writes, such as the DONE updates in getDetailById and listAll, show up
     * here only after expiry.
     */
    private LoadingCache<Integer, TxVZhiBoLesson> lessonCache = CacheBuilder.newBuilder().maximumSize(10000L)
            .expireAfterWrite(2L, TimeUnit.HOURS)
            .build(new CacheLoader<Integer, TxVZhiBoLesson>() {
                @Override
                public TxVZhiBoLesson load(Integer lessonId) throws Exception {
                    // A null result from getById makes Guava throw InvalidCacheLoadException,
                    // which checkLessonIsLiving treats as not found.
                    Preconditions.checkNotNull(lessonId);
                    return TxVZhiBoLessonServiceImpl.this.getById(lessonId);
                }
            });

    /**
     * Returns true for any cached lesson whose status is neither DONE nor DELETED, so LIVE and any
     * other status count as living. Because the lesson comes from lessonCache, the answer can lag
     * the database by up to two hours for changes that do not go through end or delete.
     */
    @Override public boolean checkLessonIsLiving(Integer lessonId) {
        try {
            TxVZhiBoLesson boLesson = this.lessonCache.get(lessonId);
            log.info("[send]boLesson:{}", boLesson);
            if ((boLesson == null) || (TxVZhiBoLessonStatusEnums.DONE.getCode() == boLesson.getStatus()) || (
                    TxVZhiBoLessonStatusEnums.DELETED.getCode() == boLesson.getStatus())) {
                log.info("[send]lesson status is illegel!");
                return false;
            }
        } catch (ExecutionException e) {
            log.error("Error In send msg", e);
            return false;
        } catch (CacheLoader.InvalidCacheLoadException e) {
            log.info("[send]lesson not found, lessonId:{}", lessonId);
            return false;
        }

        return true;
    }

    /**
     * Classifies the caller in this order. No lesson id gives HACKER, and no org id, cascade id or
     * open id also gives HACKER. An open id alone gives STUDENT without loading the lesson.
     * Otherwise the lesson is loaded, and a missing one gives HACKER.
     */
    @Override
    public UserTypeEnums checkUserType(Integer lessonId, Integer orgId, Integer txCascadeId, String openId) {
        log.info("[checkUserType]lessonId:{},orgId:{},txCascadeId:{},openId:{}", lessonId, orgId, txCascadeId,
                openId);
        if (lessonId == null) {
            return UserTypeEnums.HACKER;
        }
        if ((orgId == null) && (txCascadeId == null) && (StringUtils.isBlank(openId))) {
            return UserTypeEnums.HACKER;
        }
        if ((orgId == null) && (txCascadeId == null) &&
                (StringUtils.isNoneBlank(new CharSequence[]{openId}))) {
            return UserTypeEnums.STUDENT;
        }

        TxVZhiBoLesson lesson = null;
        try {
            lesson = getById(lessonId.intValue());
        } catch (Exception e) {
            log.info("Cann`t find lesson", e);
        }
        if (lesson == null) {
            return UserTypeEnums.HACKER;
        }

        // Inside the lesson's org, a MAIN-owned lesson makes the owning org, calling without a
        // cascade id, the TEACHER and anyone else OTHER_TEACHER; a cascade-owned lesson makes the
        // matching cascade id the TEACHER. Outside it, a non-null org id gives OTHER_TEACHER, and
        // a caller with a cascade id but no org id gives HACKER, because a null org id never
        // equals the lesson's org.
        if (lesson.getOrgId().equals(orgId)) {
            if (lesson.getOwnerType().intValue() == OwnerTypeEnums.MAIN.getCode()) {
                if ((txCascadeId == null) && (orgId.intValue() == lesson.getOwnerId().intValue())) {
                    return UserTypeEnums.TEACHER;
                }
                return UserTypeEnums.OTHER_TEACHER;
            }

            if (lesson.getOwnerId().equals(txCascadeId)) {
                return UserTypeEnums.TEACHER;
            }
            return UserTypeEnums.OTHER_TEACHER;
        }

        if (null != orgId) {
            return UserTypeEnums.OTHER_TEACHER;
        }
        return UserTypeEnums.HACKER;
    }

    /**
     * A null room id gives an empty list without touching the DAO.
     */
    @Override public List<TxVZhiBoLesson> getByRoomId(Integer roomId) {
        if (roomId == null) {
            return Lists.newArrayList();
        }
        return this.txVZhiBoLessonDao.getByRoomId(roomId);
    }

    /**
     * Same conversion as getDetailById but without the Redis queue check, so a LIVE lesson is
     * reported as stored and nothing is written back.
     */
    public LessonDetailVO getOnlyDetailById(Integer lessonId)
            throws BussinessException, NumberFormatException, Exception {
        TxVZhiBoLesson zhiBoLesson = getById(lessonId.intValue());
        if (zhiBoLesson == null) {
            return null;
        }
        return convert2DetailVO(zhiBoLesson);
    }

}
