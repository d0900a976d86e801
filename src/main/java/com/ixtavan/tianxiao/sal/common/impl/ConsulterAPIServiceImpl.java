package com.ixtavan.tianxiao.sal.common.impl;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.RedisDefaultService;
import com.ixtavan.tianxiao.sal.common.constant.DBOperation;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Consult users (clues) of the orgs: saving, merging by mobile / WeChat open id / user id, avatars.
 */
@Service
public class ConsulterAPIServiceImpl implements ConsulterAPIService {

    private static final Logger log = LoggerFactory.getLogger(ConsulterAPIServiceImpl.class);

    /** Redis lock of a consult user's locked update, and how long it is held at most. */
    static final String LOCK_KEY = "consult_user_update_lock_%s";
    private static final long LOCK_SECONDS = 10;

    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private FansDao fansDao;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private OrgStudentApiService orgStudentApiService;
    @Autowired
    private RedisDefaultService redisDefaultService;

    /** Inserts the consult user (its id is set); unset ids count 0, times default to now, not deleted. */
    @Override
    public void saveConsultUser(TxConsultUser consultUser) {
        Date now = new Date();
        if (consultUser.getUserId() == null) {
            consultUser.setUserId(0L);
        }
        if (consultUser.getStudentId() == null) {
            consultUser.setStudentId(0L);
        }
        if (consultUser.getDelStatus() == null) {
            consultUser.setDelStatus(0);
        }
        if (consultUser.getCreateTime() == null) {
            consultUser.setCreateTime(now);
        }
        consultUser.setUpdateTime(now);
        consultUserDao.save(consultUser);
    }

    /**
     * Writes the consult user's set (non-null) fields. withLock: only one locked update of the same consult user
     * runs at a time (a Redis lock, waited for up to its hold time).
     */
    @Override
    public void updateConsultUser(TxConsultUser consultUser, boolean withLock) {
        if (consultUser.getUpdateTime() == null) {
            consultUser.setUpdateTime(new Date());
        }
        if (!withLock) {
            consultUserDao.update(consultUser);
            return;
        }
        String key = String.format(LOCK_KEY, consultUser.getId());
        long deadline = System.currentTimeMillis() + LOCK_SECONDS * 1000;
        while (redisDefaultService.setIfExistsWithExpire(key, new byte[0], LOCK_SECONDS)) {
            if (System.currentTimeMillis() > deadline) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "客户正在被修改,请稍后重试");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
            }
        }
        try {
            consultUserDao.update(consultUser);
        } finally {
            redisDefaultService.del(key);
        }
    }

    @Override
    public DBResultDto<TxConsultUser> saveOrUpdateByMobile(TxConsultUser consultUser) {
        return saveOrMerge(consultUser, consultUserDao.lookByMobile(consultUser.getOrgId(), consultUser.getMobile()));
    }

    @Override
    public DBResultDto<TxConsultUser> saveOrUpdateByWechatOpenId(TxConsultUser consultUser) {
        return saveOrMerge(consultUser,
            consultUserDao.lookByWeixinOpenId(consultUser.getOrgId(), consultUser.getWeixinOpenId()));
    }

    @Override
    public DBResultDto<TxConsultUser> saveOrUpdateByUserId(TxConsultUser consultUser) {
        return saveOrMerge(consultUser, consultUserDao.lookByUserId(consultUser.getOrgId(), consultUser.getUserId()));
    }

    /**
     * No match: the consult user is inserted. Else the first match keeps its values and gets those of the given
     * consult user only where it has none (null, blank or 0), and is returned as updated.
     */
    private DBResultDto<TxConsultUser> saveOrMerge(TxConsultUser consultUser, List<TxConsultUser> matches) {
        if (matches == null || matches.isEmpty()) {
            saveConsultUser(consultUser);
            return new DBResultDto<>(DBOperation.INSERT, consultUser);
        }
        TxConsultUser exist = matches.get(0);
        for (Field field : TxConsultUser.class.getDeclaredFields()) {
            if (field.getAnnotation(com.ixtavan.tianxiao.sqlbuilder.annotation.Column.class) == null
                || "id".equals(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(consultUser);
                if (value != null && isEmpty(field.get(exist))) {
                    field.set(exist, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        exist.setUpdateTime(new Date());
        consultUserDao.update(exist);
        return new DBResultDto<>(DBOperation.UPDATE, exist);
    }

    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && StringUtils.isBlank((String) value))
            || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    @Override
    public void updateLastRemindTime(Long consultUserId, Date lastRemindTime) {
        TxConsultUser consultUser = new TxConsultUser();
        consultUser.setId(consultUserId);
        consultUser.setLastRemindTime(lastRemindTime);
        consultUser.setUpdateTime(new Date());
        consultUserDao.update(consultUser, "lastRemindTime", "updateTime");
    }

    @Override
    public void updateKefuId(TxConsultUser consultUser, Long newKefuId) {
        consultUser.setKefuId(newKefuId);
        consultUser.setUpdateTime(new Date());
        consultUserDao.update(consultUser, "kefuId", "updateTime");
    }

    /** The consult user linked to the student, else the first one of the student's mobile, or null. */
    @Override
    public TxConsultUser getConsultUserByStudent(OrgStudent student) {
        List<TxConsultUser> list = consultUserDao.lookByStudentId(student.getOrgId(), student.getId());
        if ((list == null || list.isEmpty()) && StringUtils.isNotBlank(student.getMobile())) {
            list = consultUserDao.lookByMobile(student.getOrgId(), student.getMobile());
        }
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Sets each consult user's portrait to its picture: the head image of its WeChat fan (weixin open id), else the
     * avatar of its student; without either the portrait stays as it is.
     */
    @Override
    public void batchSetConsultAvatarUrl(Collection<TxConsultUser> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        Set<String> openIds = new HashSet<>();
        Set<Long> studentIds = new HashSet<>();
        for (TxConsultUser user : users) {
            if (StringUtils.isNotBlank(user.getWeixinOpenId())) {
                openIds.add(user.getWeixinOpenId());
            }
            if (user.getStudentId() != null && user.getStudentId() > 0) {
                studentIds.add(user.getStudentId());
            }
        }
        Map<String, Fans> fans = openIds.isEmpty() ? new HashMap<String, Fans>()
            : fansDao.mapKeyOpenIdValueFans(new ArrayList<>(openIds));
        Map<Long, String> studentAvatars = new HashMap<>();
        if (!studentIds.isEmpty()) {
            List<OrgStudent> students = orgStudentDao.getByIds(studentIds, "id", "avatar", "weixin");
            studentAvatars = orgStudentApiService.batchGetStudentAvatarUrl(students);
        }
        for (TxConsultUser user : users) {
            Fans fan = user.getWeixinOpenId() == null ? null : fans.get(user.getWeixinOpenId());
            String url = fan == null ? null : StringUtils.trimToNull(fan.getHeadImgUrl());
            if (url == null && user.getStudentId() != null) {
                url = studentAvatars.get(user.getStudentId());
            }
            if (url != null) {
                user.setPortrait(url);
            }
        }
        log.debug("consult avatars of {} users set", users.size());
    }

    /** The picture of the consult user, or null for an unknown one. */
    @Override
    public String getConsultAvatarUrl(Long uid) {
        TxConsultUser user = consultUserDao.getById(uid);
        if (user == null) {
            return null;
        }
        List<TxConsultUser> users = new ArrayList<>();
        users.add(user);
        batchSetConsultAvatarUrl(users);
        return user.getPortrait();
    }
}
