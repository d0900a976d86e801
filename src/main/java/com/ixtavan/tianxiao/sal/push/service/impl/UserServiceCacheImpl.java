/*
 * Process-local Guava caches for push handling: consult-user details, org data by org number, org
 * number by org id, and a kefu id per consult user. The caches are static, so all instances in the
 * JVM share them; each is bounded by size and expires entries after a period without access.
 * Misses are filled lazily from the DAOs. getOrg also fills orgNumberCache, so a later
 * getOrgNumber for that org id skips the database. getUserIdFromDb goes through getConsultUser and
 * so populates userCache, and getStudentIdFromDb relies on that.
 */
package com.ixtavan.tianxiao.sal.push.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.sal.push.dto.ConsultUserCacheDto;
import com.ixtavan.tianxiao.sal.push.dto.OrgCacheDto;
import com.ixtavan.tianxiao.sal.push.service.UserCacheService;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用于push消息处理 需要的一些基本数据的获取及缓存 如机构信息，用户信息
 */
@Service
public class UserServiceCacheImpl implements UserCacheService {
    private final static Logger log = LoggerFactory.getLogger(UserServiceCacheImpl.class);

    @Autowired
    private OrgAccountDao accountDao;

    @Autowired
    private TxConsultUserDao userDao;

    @Autowired
    private AuthorizationInfoDao orgWechatDao;

    @Autowired
    private OrgStudentDao orgStudentDao;
    
    @Autowired
    private OrgStudentDao studentDao;
    
    /**
     * Keyed by TxConsultUser id, with at most 10000 entries, each dropped after an hour without
     * reads or writes.
     */
    private static Cache<Long, ConsultUserCacheDto> userCache = CacheBuilder.newBuilder().maximumSize(10000)
                    .expireAfterAccess(1, TimeUnit.HOURS).build();

    /**
     * Keyed by org number and filled only by getOrg.
     */
    private static Cache<Long, OrgCacheDto> orgCache = CacheBuilder.newBuilder().maximumSize(1000)
                    .expireAfterAccess(1, TimeUnit.DAYS).build();
    private static Cache<Long, Integer> orgNumberCache = CacheBuilder.newBuilder().maximumSize(1000)
                    .expireAfterAccess(1, TimeUnit.DAYS).build();
    /**
     * Written only by setKefuId. An entry vanishes after one minute without access, after which
     * getKefuId returns null.
     */
    private static Cache<Long, Integer> consultUserKefu = CacheBuilder.newBuilder().maximumSize(1000)
                    .expireAfterAccess(1, TimeUnit.MINUTES).build();

    /**
     * 从cache中获取用户信息
     */
    @Override
    public ConsultUserCacheDto getConsultUser(TxConsultUser consultUser) {
        if (consultUser == null) {
            return null;
        }
        // A hit returns the stored dto as is, even if consultUser's fields have changed since it
        // was cached.
        ConsultUserCacheDto user = userCache.getIfPresent(consultUser.getId());
        log.info("getConsultUser---------ConsultUserCacheDto user={}",user);
        if (user == null) {
            user = new ConsultUserCacheDto();
            if (consultUser.getUserNumber() != null) {
                user.setNumber(consultUser.getUserNumber().intValue());
            }
            user.setWechatOpenId(consultUser.getWeixinOpenId());
            user.setUserId(consultUser.getUserId());
            OrgStudent orgStudent = orgStudentDao.getById(consultUser.getStudentId());
            log.info("[StudentId]"+orgStudent);
            // Only a student with NORMAL delete status sets studentId and replaces userId with the
            // student's userId. A missing or deleted student leaves studentId unset.
            if(orgStudent != null && orgStudent.getDelStatus()==DeleteStatus.NORMAL.getValue()){
            	user.setStudentId(orgStudent.getId());
            	user.setUserId(orgStudent.getUserId());
            	log.info("[StudentId]"+orgStudent.getId());
            }
            userCache.put(consultUser.getId(), user);
        }
        return user;
    }

    /**
     * 从缓存中获取机构相关信息 包括授权的wechatAppId 等
     */
    @Override
    public OrgCacheDto getOrg(Long number) {
        // Returns null when no account has this number. The dto is cached only when an
        // authorization exists; otherwise it is returned without a wechat app id and the next call
        // queries again.
        OrgCacheDto org = orgCache.getIfPresent(number);
        if (org == null) {
            OrgAccount account = accountDao.getAccountByNumber(number.intValue(), new String[] {"id"});
            if (account != null) {
                org = new OrgCacheDto();
                org.setOrgId(account.getId().longValue());
                orgNumberCache.put(account.getId().longValue(), number.intValue());
                AuthorizationInfo auth = orgWechatDao.getByOrgId(account.getId());
                if (auth != null) {
                    org.setWechatAppId(auth.getAuthorizerAppId());
                    orgCache.put(number, org);
                }else{
                    log.warn("[Org] Authorization is invalidate.ID = "+ account.getId());
                }
            }else{
                log.warn("[Org] Org is not exist.number = "+ number);
            }
        }
        return org;
    }

    /**
     * 获取机构编号
     */
    @Override
    public Integer getOrgNumber(Long orgId) {
        // Returns null for a null id or an unknown org. Unknown orgs are not cached, so every call
        // for them queries again.
        if (orgId == null) {
            log.warn("[Org] OrgId is null");
            return null;
        }
        Integer number = orgNumberCache.getIfPresent(orgId);
        if (number == null) {
            OrgAccount account = accountDao.getAccountById(orgId.intValue(), new String[] {"number"});
            if (account != null) {
                number = account.getNumber();
                orgNumberCache.put(orgId, number);
            }else{
                log.warn("[Org] Org is not exist.orgId = "+ orgId);
            }
        }
        return number;
    }
    
    @Override
    public Long getUserIdFromDb(Long consultUserId){
        TxConsultUser consultUser = userDao.getById(consultUserId);
        if (consultUser != null) {
            ConsultUserCacheDto user = getConsultUser(consultUser);
            user.setUserId(consultUser.getUserId());
            if (consultUser.getUserNumber() != null) {
                user.setNumber(consultUser.getUserNumber().intValue());
            }
            return consultUser.getUserId();
        }
        return null;
    }
    
    @Override
    public Long getStudentIdFromDb(Long consultUserId,Long orgId){
        ConsultUserCacheDto user = userCache.getIfPresent(consultUserId);
        if(user == null || user.getUserId() == null){
            Long userId = getUserIdFromDb(consultUserId);
            if(userId != null){
                OrgStudent orgStudent = orgStudentDao.getStudent(orgId, userId, null, new String[0]);
                if(orgStudent != null){
                    if(user != null){
                        user.setStudentId(orgStudent.getId());
                    }
                    return orgStudent.getId();
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }
        return user.getStudentId();
    }
    
    
    /**
     * 获取客户角色
     */
    @Override
    public Integer getUserRole(TxConsultUser user) {
    	log.info("[UserRole] param user="+user);
        MsgUserRole userType = null;
        if (user.getStudentId()!=null && user.getStudentId()>0) {
            userType = MsgUserRole.STUDENT;
        } else if (user.getUserId()!=null && user.getUserId()>0) {
        	OrgStudent student = studentDao.getStudent(user.getOrgId(), user.getUserId(), DeleteStatus.NORMAL.getValue(), new String[]{});
        	
            if(student != null){
            	//有UserId
            	userType = MsgUserRole.STUDENT;
            	user.setStudentId(student.getId());
            	user.setUserId(student.getUserId());
            }
        }
        
        if(userType==null){
        	if(user.getIsConsulter()==1){
        		userType = MsgUserRole.CLUE;
        	}else{
        		userType = MsgUserRole.CONSULT;
        	}
        }
        	
        return userType.getValue();
    }

    /**
     * 获取当前用户关联的客服
     */
    @Override
    public Integer getKefuId(long consultUserId) {
        return consultUserKefu.getIfPresent(consultUserId);
    }

    /**
     * 更新客服Id信息
     */
    @Override
    public void setKefuId(long consultUserId, Integer kefuId) {
        consultUserKefu.put(consultUserId, kefuId);
    }

}
