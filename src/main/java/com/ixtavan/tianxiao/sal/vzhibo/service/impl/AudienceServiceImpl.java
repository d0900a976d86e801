/*
 * Builds and manages the audience of a live lesson for one organization by joining WeChat fan
 * profiles, consult records and org student records on the viewer's openId. getAudienceDetail
 * resolves a single viewer when they enter. It logs an ENTER event, and on the first entry to a
 * lesson it stores a lesson-student row, queues an invite-card task in Redis and pushes the new
 * head count to the lesson's websocket devices. The two list builders read lesson-student rows and
 * label each viewer in a fixed order: student matched by openId first, then student matched by the
 * consult record's mobile, then the consult record itself. The trans methods pass the first
 * consult record for an openId to ConsultUserService for conversion, while the remaining methods
 * fill blank mobiles, count viewers and change a lesson-student status.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.vzhibo.constant.MessageTypeEnums;
import com.ixtavan.tianxiao.dal.vzhibo.constant.TxVZhiBoLessonStudentStatus;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.image.AvatarUtil;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;
import com.ixtavan.tianxiao.sal.common.dto.InviteCardTaskDto;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OrgFieldTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoEventType;
import com.ixtavan.tianxiao.sal.vzhibo.constant.TxVZhiBoUserType;
import com.ixtavan.tianxiao.sal.vzhibo.service.AudienceService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoEventLogService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonStudentService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoRoomService;
import com.ixtavan.tianxiao.sal.vzhibo.util.WebSocketUtil;
import com.ixtavan.tianxiao.sal.vzhibo.vo.AudienceDto;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomDetailVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.WsBaseMessage;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 观众接口
 * 
 * @command 需要处理 观众，客户，学生之间的状态转换；需要获取到观众的openid,mobile
 */
@Service
public class AudienceServiceImpl implements AudienceService {

    private static final Logger log = LoggerFactory.getLogger(AudienceServiceImpl.class);

    @Autowired
    private ConsulterAPIService consultAPIService;

    @Autowired
    private TxConsultUserDao consultUserDao;

    @Autowired
    private FansDao fansDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Autowired
    private OrgStorageDao orgStorageDao;

    /**
     * Holds the lesson-student rows, one per openId and lesson, that record who has entered a
     * lesson; read and written here.
     */
    @Autowired
    private TxVZhiBoLessonStudentService txVZhiBoLessonStudentService;

    @Autowired
    private ConsultUserService consultUserService;

    @Autowired
    private TxVZhiBoEventLogService txVZhiBoEventLogService;

    @Autowired
    private TxVZhiBoRoomService txVZhiBoRoomService;

    /**
     * Used in two ways: as a list, for invite-card tasks appended to a queue, and as a hash per
     * lesson, whose keys are the device ids that receive websocket notices.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    
    /**
     * Resolves one viewer on entry. The returned id is the org student id when a student matches,
     * and otherwise the consult record id. The type is STUDENT, CONSULT or CLUE.
     */
    @Override
    public AudienceDto getAudienceDetail(final String openId, final Integer orgNumber, final Integer lessonId) {
        // orgNumber is the account number and not its id; the account id found here is the org id
        // used by every later lookup.
        OrgAccount orgAccount = orgAccountDao.getAccountByNumber(orgNumber);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "账号不存在");
        }
        Fans fans = fansDao.getByOpenId(openId);
        // The fan row may not be stored yet when the viewer first arrives. The code retries
        // exactly once after blocking this thread for 3 seconds, then fails with a
        // refresh-the-page error.
        if (fans == null) {
            try {
                TimeUnit.SECONDS.sleep(3); //等3秒重新查询一次
                fans = fansDao.getByOpenId(openId);
                if (fans == null) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "部分信息加载超时，请刷新当前页面");
                }
            } catch (InterruptedException e) {
                log.error("wait fans data save to db error!", e);
                // Re-sets the interrupt flag that sleep cleared, so code further up the thread can
                // still see the interrupt.
                Thread.currentThread().interrupt();
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "部分信息加载超时，请刷新当前页面");
            }
        }

        AudienceDto data = new AudienceDto();
        // The WeChat head image is the default icon. It is replaced below only when a matching
        // student has a stored avatar that resolves.
        data.setIcon(fans.getHeadImgUrl());
        data.setOpenId(openId);

        OrgStudent orgStudent = null;
        // If several students share this openId in the org, only the first one returned is used.
        List<OrgStudent> orgStudents = orgStudentDao.getStudentByOpenIdAndOrgId(orgAccount.getId().longValue(), openId);
        if (CollectionUtils.isNotEmpty(orgStudents)) {
            orgStudent = orgStudents.get(0);
        }

        if (orgStudent != null) {
            data.setId(orgStudent.getId());
            data.setMobile(orgStudent.getMobile());
            data.setName(orgStudent.getName());
            data.setType(TxVZhiBoUserType.STUDENT.getCode());
            data.setMobile(orgStudent.getMobile());

            Long storageId = orgStudent.getAvatar();
            // A null or non-positive avatar id means there is no stored image, so the fan head
            // image stays.
            if (storageId == null || storageId <= 0) {
                // @command 取不到头像
            } else {
                OrgStorage storage = orgStorageDao.getById(storageId);
                if (storage != null) {
                    // The icon URL is built from the storage record's fid, sn and mime type. If
                    // the storage row is missing, the fan image is kept.
                    data.setIcon(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                }
            }
        }

        TxConsultUser consult = null;
        // This lookup runs for students too, so after this block every viewer has a consult
        // record, either the first one found or a newly created one.
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(orgAccount.getId().longValue(), openId);
        if (CollectionUtils.isEmpty(consultUsers)) {
            // A new consult record uses the WeChat nickname as both its name and its nickname,
            // with source VZHIBO. Its id is taken from the data returned by the save call.
            consult = new TxConsultUser();
            consult.setOrgId(orgAccount.getId().longValue());
            consult.setWeixinOpenId(openId);
            consult.setWeixinNickName(fans.getNick());
            consult.setName(fans.getNick());
            consult.setConsultSource(MessageSource.VZHIBO.getValue());
            DBResultDto<TxConsultUser> resultDto = consultAPIService.saveOrUpdateByWechatOpenId(consult);
            consult.setId(resultDto.getData().getId());
        } else {
            consult = consultUsers.get(0);
        }

        // A matched student takes precedence; the consult record decides id, mobile, name and type
        // only when no student was found.
        if (orgStudent == null) {
            data.setId(consult.getId());
            data.setMobile(consult.getMobile());
            // Only an isConsulter equal to Flag.FALSE gives CONSULT with the WeChat nickname. Null
            // or any other value gives CLUE with the consult name; for example, isConsulter null
            // yields CLUE.
            if (consult.getIsConsulter() != null && consult.getIsConsulter() == Flag.FALSE.getInt()) {
                // @command 非线索，昵称为openId对应的nick
                data.setName(fans.getNick());
                data.setType(TxVZhiBoUserType.CONSULT.getCode());
            } else {
                // @command 线索，使用线索姓名
                data.setName(consult.getName());
                data.setType(TxVZhiBoUserType.CLUE.getCode());
            }
        }
        // 记录用户进入直播间事件
        txVZhiBoEventLogService.saveEvent(lessonId, data.getId().intValue(),
                TxVZhiBoUserType.getUserTypeByCode(data.getType()), TxVZhiBoEventType.ENTER);
        // 如果用户尚未进入直播间，则保存记录，并通知直播间人数变化
        TxVZhiBoLessonStudent txVZhiBoLessonStudent = txVZhiBoLessonStudentService.getByOpenId(openId, lessonId);
        // The lesson-student row is keyed by openId and lesson, so only a viewer's first entry
        // creates a row, queues a card and sends a count notice.
        if (txVZhiBoLessonStudent == null) {
            // The count is read before the new row is saved, which is why the notice sends count +
            // 1. For example, 10 existing rows produce a notice of 11.
            Long studentCount = txVZhiBoLessonStudentService.getStudentCountbyLessonId(lessonId);
            // The room is resolved from the org number, and its id is stored on the new row.
            TxVZhiBoRoomDetailVO txVZhiBoRoom = txVZhiBoRoomService.detail(orgNumber, OrgFieldTypeEnums.NUMBER, null);
            txVZhiBoLessonStudent  = new TxVZhiBoLessonStudent();
            txVZhiBoLessonStudent.setCreateTime(new Date());
            txVZhiBoLessonStudent.setLessonId(lessonId);
            txVZhiBoLessonStudent.setRoomId(txVZhiBoRoom.getId());
            txVZhiBoLessonStudent.setOpenId(openId);
            txVZhiBoLessonStudent.setUpdateTime(new Date());
            txVZhiBoLessonStudent.setStatus(TxVZhiBoLessonStudentStatus.NORMAL.getCode());
            // New rows need a password and start with an empty invite picture that is not ready.
            // The task queued below carries the lessonId and openId for that card.
            txVZhiBoLessonStudent.setNoNeedPwd(Flag.FALSE.getInt());
            txVZhiBoLessonStudent.setInvitePicUrl("");
            txVZhiBoLessonStudent.setInvitePicReady(Flag.FALSE.getInt());
            txVZhiBoLessonStudentService.saveStudent(txVZhiBoLessonStudent);
            //添加用户生成邀请卡任务到缓存队列中
            InviteCardTaskDto taskDto = new InviteCardTaskDto(lessonId, openId, false);
            // rightPush appends to the tail of the Redis list, so tasks stay in arrival order.
            redisTemplate.opsForList().rightPush(RedisKeyEnums.VZB.VZHIBO_INVITE_CARD_TASK_QUEUE.getRedisKey(), taskDto.toJson());
            //更新直播间总人数
            Set<Object> deviceIds = redisTemplate.opsForHash()
                    .keys(RedisKeyEnums.VZB.LESSON_DEVICEID_PREFIX.getRedisKey() + lessonId);
            WsBaseMessage studentCountNotice =  new WsBaseMessage();
            studentCountNotice.setMsgType(MessageTypeEnums.STUDENTCOUNT.getCode());
            studentCountNotice.setStudentCount(studentCount + 1l);
            studentCountNotice.setLessonId(lessonId.intValue());
            // The notice is sent only when at least one device is registered for the lesson.
            if(deviceIds != null && deviceIds.size() > 0){
                WebSocketUtil.sendBatchWsMessage(studentCountNotice, deviceIds);
            }

        }
        return data;
    }

    /**
     * Lists viewers with no mobile filter. With hasMobile false the helper neither reads nor fills
     * tempData.
     */
    @Override
    public List<AudienceDto> getAllAudienceByCourseId(Integer lessonId, Integer orgId, Integer lastId, Integer pageSize, List<AudienceDto> tempData) {

        List<AudienceDto> data = getAudienceByLessonId(lessonId, orgId, lastId, pageSize, false, tempData);

        return data;
    }
    
    /**
     * Returns the newest lesson rows, limited by pageSize, with the same labels but no cursor and
     * no mobile filter.
     */
    @Override
    public List<AudienceDto> latestAudienceByCourseId(Integer lessonId, Integer orgId, Integer pageSize) {
    	List<AudienceDto> data = latestAudienceByLessonId(lessonId, orgId, pageSize);
    	return data;
    }

    /**
     * Works on the first consult record for the openId and returns quietly if there is none.
     */
    @Override
    public void transConsultToClue(String openId, Integer orgId, Integer cascadeAccountId) {
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(orgId.longValue(), openId);
        if (CollectionUtils.isEmpty(consultUsers)) {
            return;
        }
        TxConsultUser consultUser = consultUsers.get(0);
        // The duplicate check runs only when the mobile is set and more than one record in the org
        // has it. For example, two records share a mobile and one has isConsulter TRUE, so the
        // call fails; a single match skips the check.
        if (StringUtils.isNotBlank(consultUser.getMobile())) {
            List<TxConsultUser> exists = consultUserDao.lookByMobile(orgId.longValue(), consultUser.getMobile());
            if (exists.size() > 1) {
                for (TxConsultUser exist : exists) {
                    if (exist.getIsConsulter() != null && exist.getIsConsulter() == Flag.TRUE.getInt()) {
                        throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "此手机号已经存在于线索中");
                    }
                }

            }
        }

        // The cascade id is set only when it is positive; otherwise the record keeps its current
        // value.
        if (cascadeAccountId != null && cascadeAccountId > 0) {
            consultUser.setCascadeId(cascadeAccountId.longValue());
        }
        consultUser.setConsultSource(MessageSource.VZHIBO.getValue());
        // The name is copied into studentName of the request built from the record, and then
        // saveConsultUser stores it for the org.
        ConsulterRequestDto consulterParam = ConsulterRequestDto.convertToRequestParam(consultUser);
        consulterParam.setStudentName(consultUser.getName());
        try {
            Long consultUserId = consultUserService.saveConsultUser(orgId.longValue(), consulterParam, null);
            log.info("TransConsultToClue success! openId:{},orgId:{},cascadeAccountId:{},consultUserId:{}", openId, orgId,
                    cascadeAccountId, consultUserId);
        } catch (ParameterException e) {
            // A ParameterException is rethrown as a BussinessException that keeps its error code
            // and message.
            throw new BussinessException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Converts the first consult record for the openId into a student and does nothing when there
     * is none.
     */
    @Override
    public void transConsultToStudent(String openId, Integer orgId, Integer cascadeAccountId) {
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(orgId.longValue(), openId);
        if (CollectionUtils.isEmpty(consultUsers)) {
            return;
        }
        TxConsultUser consultUser = consultUsers.get(0);
        try {
            // A null cascade id becomes 0 before it is widened to Long for convertToStudent.
            cascadeAccountId = cascadeAccountId == null ? 0 : cascadeAccountId;
            Long studentId =
                    consultUserService.convertToStudent(orgId.longValue(), Long.valueOf(cascadeAccountId), consultUser.getId(), 0);
            log.info("TransConsultToStudent success! openId:{},orgId:{},cascadeAccountId:{},studentId:{}", openId, orgId,
                    cascadeAccountId, studentId);
        } catch (ParameterException e) {
            throw new BussinessException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Has the same body and log text as transConsultToStudent, so clues and consults go through
     * the same convertToStudent call.
     */
    @Override
    public void transClueToStudent(String openId, Integer orgId, Integer cascadeAccountId) {
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(orgId.longValue(), openId);
        if (CollectionUtils.isEmpty(consultUsers)) {
            return;
        }
        TxConsultUser consultUser = consultUsers.get(0);
        try {
            cascadeAccountId = cascadeAccountId == null ? 0 : cascadeAccountId;
            Long studentId =
                    consultUserService.convertToStudent(orgId.longValue(), Long.valueOf(cascadeAccountId), consultUser.getId(), 0);
            log.info("TransConsultToStudent success! openId:{},orgId:{},cascadeAccountId:{},studentId:{}", openId, orgId,
                    cascadeAccountId, studentId);
        } catch (ParameterException e) {
            throw new BussinessException(e.getErrorCode(), e.getMessage());
        }
    }

    /**
     * Fills a blank mobile on both the first consult record and the first student for the openId.
     * A mobile that is already set is never overwritten.
     */
    @Override
    public void saveConsultMobile(String openId, String mobile, Integer orgId) {
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(orgId.longValue(), openId);
        List<OrgStudent> orgStudents = orgStudentDao.getStudentByOpenIdAndOrgId(orgId.longValue(), openId);
        // Dashes are removed before saving, so "138-0000-0000" becomes "13800000000". The lookups
        // above do not depend on the mobile.
        mobile = mobile.replaceAll("-", "");
        if (CollectionUtils.isNotEmpty(consultUsers)) {
            TxConsultUser consultUser = consultUsers.get(0);
            if (StringUtils.isBlank(consultUser.getMobile())) {
                consultUser.setMobile(mobile);
                consultUserDao.saveOrUpdate(consultUser);
            }
        }

        if (CollectionUtils.isNotEmpty(orgStudents)) {
            OrgStudent orgStudent = orgStudents.get(0);
            if (StringUtils.isBlank(orgStudent.getMobile())) {
                orgStudent.setMobile(mobile);
                orgStudentDao.saveOrUpdate(orgStudent);
            }

        }
    }
 

    /**
     * Same as getAllAudienceByCourseId, except that only viewers with a mobile are kept and short
     * pages pull in the next page.
     */
    @Override
    public List<AudienceDto> getAudienceHadMobileByCourseId(Integer lessonId, Integer orgId, Integer lastId, Integer pageSize, List<AudienceDto> tempData) {
        List<AudienceDto> data = getAudienceByLessonId(lessonId, orgId, lastId, pageSize, true, tempData);
        return data;
    }

    /**
     * 分页获取课节观众；hasMobile为true时只保留有手机号的观众，不足一页时继续向后查询
     * 
     * @param lessonId
     * @param orgId
     * @param lastId
     * @param pageSize
     * @param hasMobile
     * @param tempData
     * @return
     */
    private List<AudienceDto> getAudienceByLessonId(Integer lessonId, Integer orgId, Integer lastId, Integer pageSize, boolean hasMobile, List<AudienceDto> tempData) {
        // lastId acts as a cursor: the recursive call below passes the id of this page's last row,
        // and pageSize limits how many rows are read.
        List<TxVZhiBoLessonStudent> txVZhiBoLessonStudents = txVZhiBoLessonStudentService.getByLessonId(lessonId, lastId, pageSize);
        List<AudienceDto> list = Lists.newArrayList();
        if (CollectionUtils.isEmpty(txVZhiBoLessonStudents)) {
            return list;
        }
        List<String> openIds = Lists.newArrayList();
        Map<String, TxVZhiBoLessonStudent> lessonStudentMap = Maps.newHashMap();
        // The map keeps the last row for a repeated openId, while the list keeps every occurrence.
        // A repeated openId therefore gives several DTOs built from that one row.
        for (TxVZhiBoLessonStudent lessonStudent : txVZhiBoLessonStudents) {
            openIds.add(lessonStudent.getOpenId());
            lessonStudentMap.put(lessonStudent.getOpenId(), lessonStudent);
        }

        Map<String, Fans> fansMap = fansDao.mapKeyOpenIdValueFans(openIds);
        Map<String, TxConsultUser> consultUsersMap = consultUserDao.mapKeyOpenIdValueId(orgId, openIds);
        Map<String, OrgStudent> studentsMap = Maps.newHashMap();
        Map<String, OrgStudent> mobileStudentMap = Maps.newHashMap();
        // 根据openId获取已转化为学生的用户
        if (!consultUsersMap.isEmpty()) {
            studentsMap = orgStudentDao.getStudentByOpenIdAndOrgIdMap(orgId, new ArrayList<>(consultUsersMap.keySet()));
            // 根据手机号获取对应的学生
            List<String> mobiles = Lists.newArrayList();
            for (TxConsultUser txConsultUser : consultUsersMap.values()) {
                if (StringUtils.isNotBlank(txConsultUser.getMobile())) {
                    mobiles.add(txConsultUser.getMobile());
                }
            }
            if (CollectionUtils.isNotEmpty(mobiles)) {
                // Finds students whose mobile matches a consult record's mobile, for viewers not
                // linked to a student by openId.
                mobileStudentMap = orgStudentDao.getStudentByMobilesAndOrgIdMap(orgId, mobiles);
            }
        }

        for (String openId : openIds) {
            AudienceDto dto = new AudienceDto();
            Fans fans = fansMap.get(openId);
            TxConsultUser consultUser = consultUsersMap.get(openId);
            OrgStudent student = studentsMap.get(openId);
            // A viewer with no fan row is skipped entirely.
            if (fans == null) {
                continue;
            }
            if (StringUtils.isNotBlank(fans.getHeadImgUrl())) {
                dto.setIcon(fans.getHeadImgUrl());
            } else {
                // With no WeChat head image, a generated avatar based on the fan id is used.
                dto.setIcon(AvatarUtil.getUserAvatar(fans.getId().intValue()));
            }

            if (consultUser == null && student == null) {
                continue;
            }
            TxVZhiBoLessonStudent lessonStudent = lessonStudentMap.get(openId);

            dto.setOpenId(openId);

            // Here the id is the lesson-student row id, not the student or consult id that
            // getAudienceDetail returns.
            dto.setId(lessonStudent.getId().longValue());
            dto.setStatus(lessonStudent.getStatus());
            if (student != null) {
                dto.setMobile(student.getMobile());
                dto.setName(student.getName());
                dto.setType(TxVZhiBoUserType.STUDENT.getCode());
                Long storageId = student.getAvatar();
                if (storageId == null || storageId <= 0) {
                    // @command 取不到头像
                } else {
                    OrgStorage storage = orgStorageDao.getById(storageId);
                    if (storage != null) {
                        dto.setIcon(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                    }
                }
            } else if (StringUtils.isNotBlank(consultUser.getMobile()) && mobileStudentMap.get(consultUser.getMobile()) != null) {
                student = mobileStudentMap.get(consultUser.getMobile());
                dto.setMobile(student.getMobile());
                dto.setName(student.getName());
                dto.setType(TxVZhiBoUserType.STUDENT.getCode());
                Long storageId = student.getAvatar();
                if (storageId == null || storageId <= 0) {
                    // @command 取不到头像
                } else {
                    OrgStorage storage = orgStorageDao.getById(storageId);
                    if (storage != null) {
                        dto.setIcon(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                    }
                }
            } else {
                dto.setMobile(consultUser.getMobile());
                // Same labelling rule as getAudienceDetail: only Flag.FALSE means CONSULT with the
                // WeChat nickname, and everything else is CLUE.
                if (consultUser.getIsConsulter() != null && consultUser.getIsConsulter() == Flag.FALSE.getInt()) {
                    // @command 非线索，昵称为微信昵称
                    dto.setName(fans.getNick());
                    dto.setType(TxVZhiBoUserType.CONSULT.getCode());
                } else {
                    // @command 线索，使用线索姓名
                    dto.setName(consultUser.getName());
                    dto.setType(TxVZhiBoUserType.CLUE.getCode());
                }
            }

            // A blank mobile drops the viewer only in hasMobile mode.
            if (hasMobile) {
                if (StringUtils.isNotBlank(dto.getMobile())) {
                    list.add(dto);
                }
            } else {
                list.add(dto);
            }
        }

        // 只要有手机号码的观众时，不足一页则继续查询下一页
        if (hasMobile) {
            if (tempData != null) {// 使用参数中的tempData来暂存数据
                tempData.addAll(list);
                if (tempData.size() < pageSize) {
                    getAudienceByLessonId(lessonId, orgId, lessonStudentMap.get(openIds.get(openIds.size() - 1)).getId().intValue(), pageSize, hasMobile, tempData);
                }
            } else if (list.size() < pageSize) {
                getAudienceByLessonId(lessonId, orgId, lessonStudentMap.get(openIds.get(openIds.size() - 1)).getId().intValue(), pageSize, hasMobile, list);
            }
        }
        return list;
    }
    
    /**
     * Uses the same joins and labelling as getAudienceByLessonId over the newest rows, limited by
     * pageSize, with no mobile filter and no further pages.
     */
    private List<AudienceDto> latestAudienceByLessonId(Integer lessonId, Integer orgId, Integer pageSize) {
    	List<TxVZhiBoLessonStudent> txVZhiBoLessonStudents = txVZhiBoLessonStudentService.listLatestByLessonId(lessonId, pageSize);
    	List<AudienceDto> list = Lists.newArrayList();
    	if(CollectionUtils.isEmpty(txVZhiBoLessonStudents)) {
    		return list;
    	}
    	List<String> openIds = Lists.newArrayList();
    	Map<String, TxVZhiBoLessonStudent> lessonStudentMap = Maps.newHashMap();
    	for(TxVZhiBoLessonStudent lessonStudent : txVZhiBoLessonStudents) {
    		openIds.add(lessonStudent.getOpenId());
    		lessonStudentMap.put(lessonStudent.getOpenId(),lessonStudent);
    	}
    	
    	Map<String,Fans> fansMap = fansDao.mapKeyOpenIdValueFans(openIds);
    	Map<String, TxConsultUser> consultUsersMap = consultUserDao.mapKeyOpenIdValueId(orgId, openIds);
    	Map<String, OrgStudent> studentsMap = Maps.newHashMap();
    	Map<String, OrgStudent> mobileStudentMap = Maps.newHashMap();
        // As in the paged version, students are looked up by openId and by consult mobile only for
        // openIds that have a consult record.
        if (!consultUsersMap.isEmpty()) {
            studentsMap = orgStudentDao.getStudentByOpenIdAndOrgIdMap(orgId, new ArrayList<>(consultUsersMap.keySet()));
            // 根据手机号获取对应的学生
            List<String> mobiles = Lists.newArrayList();
            for (TxConsultUser txConsultUser : consultUsersMap.values()) {
                if (StringUtils.isNotBlank(txConsultUser.getMobile())) {
                    mobiles.add(txConsultUser.getMobile());
                }
            }
            if (CollectionUtils.isNotEmpty(mobiles)) {
                mobileStudentMap = orgStudentDao.getStudentByMobilesAndOrgIdMap(orgId, mobiles);
            }
        }
        for (String openId : openIds) {
            AudienceDto dto = new AudienceDto();
            Fans fans = fansMap.get(openId);
            TxConsultUser consultUser = consultUsersMap.get(openId);
            OrgStudent student = studentsMap.get(openId);
            if (fans == null) {
                continue;
            }
            if (StringUtils.isNotBlank(fans.getHeadImgUrl())) {
                dto.setIcon(fans.getHeadImgUrl());
            } else {
                dto.setIcon(AvatarUtil.getUserAvatar(fans.getId().intValue()));
            }

            if (consultUser == null && student == null) {
                continue;
            }
            TxVZhiBoLessonStudent lessonStudent = lessonStudentMap.get(openId);

            dto.setOpenId(openId);

            // The id is the lesson-student row id, as in the paged list.
            dto.setId(lessonStudent.getId().longValue());
            dto.setStatus(lessonStudent.getStatus());
            if (student != null) {
                dto.setMobile(student.getMobile());
                dto.setName(student.getName());
                dto.setType(TxVZhiBoUserType.STUDENT.getCode());
                Long storageId = student.getAvatar();
                if (storageId == null || storageId <= 0) {
                    // @command 取不到头像
                } else {
                    OrgStorage storage = orgStorageDao.getById(storageId);
                    if (storage != null) {
                        dto.setIcon(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                    }
                }
            } else if (StringUtils.isNotBlank(consultUser.getMobile()) && mobileStudentMap.get(consultUser.getMobile()) != null) {
                student = mobileStudentMap.get(consultUser.getMobile());
                dto.setMobile(student.getMobile());
                dto.setName(student.getName());
                dto.setType(TxVZhiBoUserType.STUDENT.getCode());
                Long storageId = student.getAvatar();
                if (storageId == null || storageId <= 0) {
                    // @command 取不到头像
                } else {
                    OrgStorage storage = orgStorageDao.getById(storageId);
                    if (storage != null) {
                        dto.setIcon(StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                    }
                }
            } else {
                dto.setMobile(consultUser.getMobile());
                if (consultUser.getIsConsulter() != null && consultUser.getIsConsulter() == Flag.FALSE.getInt()) {
                    // @command 非线索，昵称为微信昵称
                    dto.setName(fans.getNick());
                    dto.setType(TxVZhiBoUserType.CONSULT.getCode());
                } else {
                    // @command 线索，使用线索姓名
                    dto.setName(consultUser.getName());
                    dto.setType(TxVZhiBoUserType.CLUE.getCode());
                }
            }
            // Every viewer with a fan row and either a consult record or a student is added,
            // whatever its mobile.
            list.add(dto);
        }
    	return list;
    }

    /**
     * Returns an empty map, with neither key, when the lesson has no rows.
     */
    @Override
    public Map<String, Integer> getAudienceCountBylessonId(Integer lessonId, Integer orgId) {
        List<TxVZhiBoLessonStudent> txVZhiBoLessonStudents = txVZhiBoLessonStudentService.getAllByLessonId(lessonId);
        if (CollectionUtils.isEmpty(txVZhiBoLessonStudents)) {
            return Maps.newHashMap();
        }

        List<String> openIds = Lists.newArrayList();
        for (TxVZhiBoLessonStudent lessonStudent : txVZhiBoLessonStudents) {
            openIds.add(lessonStudent.getOpenId());
        }


        // Counts are based on these consult records, so viewers without a consult record in the
        // org are not counted.
        List<TxConsultUser> list = consultUserDao.getListByOpenids(orgId, openIds);

        int hasMobileCount = 0;
        List<Long> studentIds = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(list)) {
            // A consult mobile counts at once. Only records without a mobile fall back to their
            // linked student. For example, records with a mobile, with no mobile but a student 7
            // that has one, and with neither give a total of 3 and a mobile count of 2.
            for (TxConsultUser txConsultUser : list) {
                if (StringUtils.isNotBlank(txConsultUser.getMobile())) {
                    hasMobileCount++;
                    continue;
                }
                if (txConsultUser.getStudentId() != null && txConsultUser.getStudentId() > 0) {
                    studentIds.add(txConsultUser.getStudentId());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(studentIds)) {
            List<OrgStudent> orgStudents = orgStudentDao.getByIds(studentIds);
            if (CollectionUtils.isNotEmpty(orgStudents)) {
                for (OrgStudent orgStudent : orgStudents) {
                    if (StringUtils.isNotBlank(orgStudent.getMobile())) {
                        hasMobileCount++;
                    }
                }
            }
        }

        Map<String, Integer> countData = Maps.newHashMap();
        // The total is the number of consult records found, not the number of lesson-student rows.
        countData.put("all_audience_key", list.size());
        countData.put("has_mobile_audience_key", hasMobileCount);
        return countData;
    }

    /**
     * Checks that lessonId is set, openId is not blank and status is a known code before it looks
     * up the row. A missing row fails with PARAM_ERROR.
     */
    @Override
    public void updateStudentStatus(Integer lessonId, String openId, Integer status) {
        Preconditions.checkArgument(null != lessonId, "lessonId can not be null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId can not be empty!");
        Preconditions.checkArgument(null != TxVZhiBoLessonStudentStatus.getByCode(status), "wrong status!");
        
        TxVZhiBoLessonStudent txVZhiBoLessonStudent = txVZhiBoLessonStudentService.getByOpenId(openId, lessonId);
        if (null == txVZhiBoLessonStudent ) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR,"学生不存在");
        }
        txVZhiBoLessonStudent.setStatus(status);
        txVZhiBoLessonStudent.setUpdateTime(new Date());
        // The same saveStudent call that creates rows on entry also stores this updated row.
        txVZhiBoLessonStudentService.saveStudent(txVZhiBoLessonStudent);
    }
}
