/*
 * Enrols WeChat users as students of live lessons and reports how many students each lesson has.
 * changeStudentNoNeedPwd needs a fans row for the openId, retrying once after a three-second
 * pause. It then creates a consult-user record for the lesson's org when none exists and either
 * inserts a new student row or updates the existing row's no-password flag. A new row also queues
 * an invite-card task in a Redis list and pushes the new total over WebSocket to devices listed in
 * a per-lesson Redis hash. Counts come from the student DAO: live lessons are counted one by one,
 * other lessons through a single grouped query.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.TxVZhiBoLessonStatusEnums;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.vzhibo.constant.MessageTypeEnums;
import com.ixtavan.tianxiao.dal.vzhibo.constant.TxVZhiBoLessonStudentStatus;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonStudentDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;
import com.ixtavan.tianxiao.sal.common.dto.InviteCardTaskDto;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonStudentService;
import com.ixtavan.tianxiao.sal.vzhibo.util.WebSocketUtil;
import com.ixtavan.tianxiao.sal.vzhibo.vo.WsBaseMessage;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TxVZhiBoLessonStudentServiceImpl implements TxVZhiBoLessonStudentService {

    private static final Logger log = LoggerFactory.getLogger(TxVZhiBoLessonStudentServiceImpl.class);
    @Autowired
    TxVZhiBoLessonStudentDao txVZhiBoLessonStudentDao;
    /**
     * Injected as a lazy proxy, so the lesson service bean is resolved on first use rather than
     * when this bean is constructed.
     */
    @Autowired
    @Lazy
    TxVZhiBoLessonService txVZhiBoLessonService;
    
    @Autowired
    private TxConsultUserDao consultUserDao;
    
    @Autowired
    private ConsulterAPIService consulterAPIService;
    
    @Autowired
    private FansDao fansDao;
    
    /**
     * Used for two keys: the invite-card task list that new students are pushed onto, and the
     * per-lesson hash whose keys are the connected device ids.
     */
    @Autowired
    RedisTemplate<String, String> redisTemplate;

    /**
     * Runs in one transaction, so the consult-user save and the student save commit together.
     * Throws BussinessException when the fans row is still missing after the retry.
     */
    @Override
    @Transactional
    public void changeStudentNoNeedPwd(@NonNull Integer roomId, @NonNull Integer lessonId,
            @NonNull String openId, int noNeedPwd) {
        TxVZhiBoLesson lesson = txVZhiBoLessonService.getById(lessonId);
        
        Fans fans = fansDao.getByOpenId(openId);
        // fans data may not be saved yet; wait once and retry
        if (fans == null) {
            // Blocks the calling thread for three seconds while the transaction is open. A second
            // miss fails the whole call rather than waiting again.
            try {
                TimeUnit.SECONDS.sleep(3);
                fans = fansDao.getByOpenId(openId);
                if (fans == null) {
                    throw new BussinessException(CommonErrorCode.BUSINESS_ERROR,"部分信息加载超时，请刷新当前页面");
                }
            } catch (InterruptedException e) {
                log.error("wait fans data save to db error!", e);
                // Restores the interrupt flag before converting the interruption into the same
                // business error the timeout path uses.
                Thread.currentThread().interrupt();
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR,"部分信息加载超时，请刷新当前页面");
            }
        }
        
        // The lookup is scoped to the lesson's org. The same openId in another org does not count,
        // so a new consult user is created per org.
        List<TxConsultUser> consultUsers = consultUserDao.lookByWeixinOpenId(lesson.getOrgId().longValue(), openId);
        if (CollectionUtils.isEmpty(consultUsers)) {
            // Name and WeChat nickname are both filled from the fans nickname, and the source is
            // tagged as the live-lesson channel.
            TxConsultUser consult = new TxConsultUser();
            consult.setOrgId(lesson.getOrgId().longValue());
            consult.setWeixinOpenId(openId);
            consult.setWeixinNickName(fans.getNick());
            consult.setName(fans.getNick());
            consult.setConsultSource(MessageSource.VZHIBO.getValue());
            DBResultDto<TxConsultUser> resultDto = consulterAPIService.saveOrUpdateByWechatOpenId(consult);
            consult.setId(resultDto.getData().getId());
        }
        
        // An existing row for this openId and lesson decides between insert and update, so
        // repeated calls do not create duplicate students.
        TxVZhiBoLessonStudent txVZhiBoLessonStudent = getByOpenId(openId, lessonId);
        if (txVZhiBoLessonStudent == null) {
            // The count is read before the new row is saved, which is why the notice adds one:
            // with five existing rows the pushed total is six.
            Long studentCount = getStudentCountbyLessonId(lessonId);
            txVZhiBoLessonStudent = new TxVZhiBoLessonStudent();
            txVZhiBoLessonStudent.setCreateTime(new Date());
            txVZhiBoLessonStudent.setLessonId(lessonId);
            txVZhiBoLessonStudent.setRoomId(roomId);
            txVZhiBoLessonStudent.setOpenId(openId);
            txVZhiBoLessonStudent.setUpdateTime(new Date());
            txVZhiBoLessonStudent.setStatus(TxVZhiBoLessonStudentStatus.NORMAL.getCode());
            txVZhiBoLessonStudent.setNoNeedPwd(noNeedPwd);
            txVZhiBoLessonStudent.setInvitePicUrl("");
            // The invite picture starts empty and not ready. The queued task below is what is
            // expected to fill it.
            txVZhiBoLessonStudent.setInvitePicReady(Flag.FALSE.getInt());
            saveStudent(txVZhiBoLessonStudent);
            
            // 加入邀请卡生成任务队列
            InviteCardTaskDto taskDto = new InviteCardTaskDto(lessonId,openId,false);         
            // Appends to the tail of the list, so tasks are kept in arrival order. The third
            // constructor argument is passed as false for every new student.
            redisTemplate.opsForList().rightPush(RedisKeyEnums.VZB.VZHIBO_INVITE_CARD_TASK_QUEUE.getRedisKey(), taskDto.toJson());
            
            //向所有学生推送总人数,判断当前是否存在用户
            Set<Object> deviceIds =
                    redisTemplate.opsForHash().keys(RedisKeyEnums.VZB.LESSON_DEVICEID_PREFIX.getRedisKey() + lessonId);
            //发通知：人数
            WsBaseMessage studentCountNotice = new WsBaseMessage();
            studentCountNotice.setMsgType(MessageTypeEnums.STUDENTCOUNT.getCode());
            studentCountNotice.setStudentCount(studentCount + 1);
            studentCountNotice.setLessonId(lessonId);
            // Skips the broadcast when no device is registered for the lesson.
            if (deviceIds != null && deviceIds.size() > 0) {
                WebSocketUtil.sendBatchWsMessage(studentCountNotice, deviceIds);
            }
        } else {
            // An existing student only gets the new no-password flag. No invite task is queued and
            // no count is pushed, since the total is unchanged.
            txVZhiBoLessonStudent.setNoNeedPwd(noNeedPwd);
            saveStudent(txVZhiBoLessonStudent);
        }
    }

    /**
     * Returns a map from lesson id to student count for every lesson in the room. It returns an
     * empty map for a null roomId or a room with no lessons.
     */
    @Override
    public Map<Integer, Integer> statStudentCountByRoomId(Integer roomId) {
        log.info("[statStudentCountByRoomId]roomId:{}", roomId);

        Map<Integer, Integer> resutlMap = Maps.newHashMap();
        // 参数校验
        if (roomId == null) {
            return resutlMap;
        }

        List<TxVZhiBoLesson> lessons = txVZhiBoLessonService.getByRoomId(roomId);
        if (CollectionUtils.isEmpty(lessons)) {
            return resutlMap;
        }

        List<Long> doneLessonIds = Lists.newArrayList();
        // 直播中的课程单独统计人数
        for (TxVZhiBoLesson boLesson : lessons) {
            // Live lessons are counted individually through getStudentCountbyLessonId, and all
            // other lessons are collected for one grouped query.
            if (TxVZhiBoLessonStatusEnums.LIVE.getCode() == boLesson.getStatus()) {
                long count = this.getStudentCountbyLessonId(boLesson.getId().intValue());
                resutlMap.put(boLesson.getId().intValue(), (int) count);
            } else {
                doneLessonIds.add(boLesson.getId());
            }
        }

        // 从课程【非直播中】openid 表（收听表）中统计
        if (CollectionUtils.isNotEmpty(doneLessonIds)) {
            // 设置查询条件
            Map<String, Object> countCondition = Maps.newHashMap();
            countCondition.put("lessonId", doneLessonIds);
            // Counts rows for all collected lesson ids in one DAO call, using the open_id and
            // lesson_id column names. The result is keyed by lesson id.
            Map<Integer, Integer> resutlMapDone =
                    txVZhiBoLessonStudentDao.groupCount(countCondition, "open_id", "lesson_id", true,
                            Integer.class);
            if (resutlMap != null && resutlMapDone.size() > 0) {
                // The live and non-live id sets are disjoint, so merging never overwrites a count
                // already put for a live lesson.
                resutlMap.putAll(resutlMapDone);
            }
        }

        return resutlMap;
    }

    @Override
    public List<TxVZhiBoLessonStudent> getAllByLessonId(Integer lessonId) {
        return txVZhiBoLessonStudentDao.getAllByLessonId(lessonId);
    }

    @Override
    public TxVZhiBoLessonStudent getByOpenId(String openId, Integer lessonId) {
        TxVZhiBoLessonStudent data = txVZhiBoLessonStudentDao.getByOpenId(openId, lessonId);
        return data;
    }

    @Override
    public void saveStudent(TxVZhiBoLessonStudent student) {
        // 数据库更新
        txVZhiBoLessonStudentDao.saveOrUpdate(student);
    }

    @Override
    public long getStudentCountbyLessonId(Integer lessonId) {
        // A null id and a null DAO result both come back as 0, so callers always get a number.
        if (lessonId == null) {
            return 0;
        }
        Integer count = txVZhiBoLessonStudentDao.queryStudentOpenIdCountByLessonId(lessonId);
        return null == count ? 0 : count;
    }

    /**
     * 进入课程，返回课程当前的学生人数；课程不存在时返回0。
     * 
     * @param lessonId
     * @param openid
     * @return
     */
    @Override
    public long entryLesson(Integer lessonId, String openid) {
        if (lessonId == null) {
            return 0;
        }

        // The lesson is looked up first so an unknown lesson id yields 0 instead of a count of
        // stray student rows.
        TxVZhiBoLesson lesson = txVZhiBoLessonService.getById(lessonId);
        if (lesson == null) {
            return 0;
        }

        return getStudentCountbyLessonId(lessonId);
    }

    @Override
    public List<TxVZhiBoLessonStudent> getByLessonId(Integer lessonId, Integer lastId, Integer pageSize) {
        return txVZhiBoLessonStudentDao.getByLessonId(lessonId, lastId, pageSize);
    }

    @Override
    public List<TxVZhiBoLessonStudent> listLatestByLessonId(Integer lessonId, Integer pageSize) {
        return txVZhiBoLessonStudentDao.listLatestByLessonId(lessonId, pageSize);
    }
    
    /**
     * Speaking is allowed only for a user who has a student row for the lesson and whose status is
     * not NO_SPEAK. A user with no row gets false.
     */
    @Override
    public boolean canSpeakCheck(Integer lessonId,String openid) {
        TxVZhiBoLessonStudent txVZhiBoLessonStudent = getByOpenId(openid, lessonId);
        if(null!=txVZhiBoLessonStudent && txVZhiBoLessonStudent.getStatus() !=TxVZhiBoLessonStudentStatus.NO_SPEAK.getCode()) {
            return true;
        }
        return false;
    }
}
