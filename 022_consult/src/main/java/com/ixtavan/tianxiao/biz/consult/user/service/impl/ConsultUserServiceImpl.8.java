package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.biz.consult.enums.ConsulterOutLineType;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.callservice.constant.ConsultCallRecordManner;
import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.ApplicationType;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConsultUserServiceImpl implements ConsultUserService {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

    @Resource
    private TxConsultUserDao consultUserDao;

    @Resource
    private OrgStudentDao orgStudentDao;

    @Resource
    private OrgInfoDao orgInfoDao;

    @Autowired
    protected ConsultMessageService consultMessageService;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;

    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;

    @Autowired
    private ConsultCallRecordDao consultCallRecordDao;

    @Autowired
    private OrgStorageDao orgStorageDao;

    @Autowired
    private TxStudentCommentDao txStudentCommentDao;

    @Autowired
    private TxAccountPermissionService txAccountPermissionService;

    @Autowired
    private TxCascadeCredentialService credentialService;

    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;

    /**
     * 86,400,000 milliseconds.
     */
    private static final Long ONE_DAY_TIME = 24 * 3600 * 1000L;

    private List<ConsulterListDto> buildConsultUserDto(List<TxConsultUser> txConsultUsers, Integer consulterType) {
        if (GenericsUtils.isNullOrEmpty(txConsultUsers)) {
            return GenericsUtils.emptyList();
        }
        List<ConsulterListDto> dtos = Lists.newArrayList();
        Date now = new Date();
        for (TxConsultUser txConsulter : txConsultUsers) {
            ConsulterListDto dto = new ConsulterListDto();
            dto.setName(txConsulter.getName());
            dto.setMobile(txConsulter.getMobile());
            dto.setPortrait(txConsulter.getPortrait());
            dto.setId(txConsulter.getId());
            dto.setStudentId(txConsulter.getStudentId());
            dto.setWenxinOpenId(txConsulter.getWeixinOpenId());
            Date finallyHoldTime = txConsulter.getFinallyHoldTime();
            Integer lessDayNum = 0;
            // Remaining days are counted only for a hold time in the future. A null or past hold
            // time leaves 0.
            if (finallyHoldTime != null && finallyHoldTime.after(now)) {
                if (DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime)
                        .equals(DateUtil.getStartOfDayAccurateToMillSeconde(now))) {
                    //如果在同一天，dayLess认为为1；
                    lessDayNum = 1;
                } else {
                    // This counts whole calendar days between midnights, truncated. For example,
                    // now is 15:00 on day D and the hold ends at 09:00 on D+2, which gives
                    // 172,800,000 / 86,400,000 = 2.
                    lessDayNum = (int) ((DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime).getTime() - DateUtil
                            .getStartOfDayAccurateToMillSeconde(now).getTime()) / (ONE_DAY_TIME));
                }
                //还是计算为0，则赋值为1
                if (lessDayNum == 0) {
                    lessDayNum = 1;
                }
            }
            log.info("lessDayNum is : {} for finallyHoldTime : {} ", lessDayNum, finallyHoldTime);
            dto.setTimeRemaining(lessDayNum);

            String inital = txConsulter.getPinyin();
            if (GenericsUtils.notNullAndEmpty(inital)) {
                // Only the first pinyin character is used, upper-cased. A leading "~", or a null
                // or empty pinyin, is grouped under "#".
                inital = inital.substring(0, 1).toUpperCase();
                if (inital.equals("~")) {
                    inital = "#";
                }
            } else {
                inital = "#";
            }
            dto.setInitial(inital);
            dto.setIsInvalid(txConsulter.getIsInvalid());
            // Narrowing to int keeps only the low 32 bits of the cascade id.
            dto.setCascadeId(txConsulter.getCascadeId() == null ? null
                    : txConsulter.getCascadeId().intValue());
            dto.setConsulterType(consulterType);
            dto.setBirthday(txConsulter.getBirthday());
            dto.setConsultSource(txConsulter.getConsultSource());
            dto.setConsultStatus(txConsulter.getConsultStatus());
            dto.setDegreeClass(txConsulter.getDegreeClass());
            dto.setIntensionLevel(txConsulter.getIntensionLevel());
            dto.setMail(txConsulter.getMail());
            dto.setQq(txConsulter.getQq());
            dto.setAddress(txConsulter.getAddress());
            dto.setRelatives(txConsulter.getRelatives());
            dto.setSchool(txConsulter.getSchool());
            dto.setSex(txConsulter.getSex());
            dto.setParentName(txConsulter.getParentName());
            dto.setParentMobile(txConsulter.getParentMobile());
            dto.setNextRemindTime(txConsulter.getNextRemindTime());
            dto.setCreateTime(txConsulter.getCreateTime());
            dto.setLastRemindTime(txConsulter.getLastRemindTime());
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Builds the set of owner cascade ids that a list view may include. Being a set, ids that are
     * added more than once collapse into one.
     */
    public Set<Integer> listCascadeIdsByOutLineType(Long orgId, Long cascadeId, ConsulterOutLineType type,
            CampusAccountType accountType) {
        Set<Integer> cascadeIds = new HashSet<>();
        boolean fillPublish = false; //发布的
        boolean fillDirector = false; //主管
        boolean fillStaff = false; //员工
        boolean fillSelfInfo = false; //自己的员工信息
        boolean fillZeroInfo = false; //0的员工信息
        switch (type){
            case ALL:
                fillPublish = true; //发布的
                fillSelfInfo = true; //自己的员工信息
                // Principals get ALL plus every director and staff account of the org. Directors
                // additionally get id 0. Staff get only the published ids and their own.
                if (CampusAccountType.SLAVE_PRINCIPAL == accountType || CampusAccountType.MASTER_PRINCIPAL == accountType) {
                    fillDirector = true; //主管
                    fillStaff = true; //员工
                } else if (CampusAccountType.DIRECTOR == accountType) {
                    fillZeroInfo = true; //0的员工信息
                    fillDirector = true; //主管
                    fillStaff = true; //员工
                }
                break;
            case MINE:
                fillSelfInfo = true; //自己的员工信息
                break;
            case PUBLISH:
                fillPublish = true; //发布的
                break;
            case INVALID:
                fillPublish = true; //发布的
                break;
            case NOT_FOLLOW_UP:
                fillSelfInfo = true; //自己的员工信息
                break;
            case SUBORDINATE:
                fillZeroInfo = true; //0的员工信息
                fillDirector = true; //主管
                fillStaff = true; //员工
                break;
            default:
                break;
        }
        if (fillPublish) {
            // Flag.NULL's int value is used as the owner id for published clues.
            cascadeIds.add(Flag.NULL .getInt());
        }
        if (fillDirector) {
            cascadeIds.addAll(
                    txCascadeAccountDao.listIdByAccountType(orgId.intValue(), CampusAccountType.DIRECTOR.getCode()));
        }
        if (fillStaff) {
            cascadeIds
                    .addAll(txCascadeAccountDao.listIdByAccountType(orgId.intValue(), CampusAccountType.STAFF.getCode()));
        }
        if (fillSelfInfo) {
            // cascadeId must be non-null whenever the self id is filled, or unboxing throws.
            cascadeIds.add(cascadeId.intValue());
        }
        if (fillZeroInfo) {
            cascadeIds.add(0);
        }
        return cascadeIds;
    }

    public void fillParamByOutLineType(ConsulterOutLineType type, ConsulterListQueryParam param) {
        switch (type){
            case NOT_FOLLOW_UP:
                // Only NOT_FOLLOW_UP and INVALID add filters. Every other type leaves param
                // unchanged.
                param.setUnRemindDayNum(ConsulterOutLineType.getDayNumForNotFollowUp());
                break;
            case INVALID:
                param.setIsInvalid(Flag.TRUE.getInt());
                break;
            default:
                break;
        }
    }

    /**
     * Maps each type's value to the type the account may see. An account type not listed here gets
     * an empty map.
     */
    public Map<Integer, ConsulterOutLineType> getConsulterOutLineMap(Long cascadeId, CampusAccountType accountType) {
        Map<Integer, ConsulterOutLineType> typeMap = new HashMap<>();
        Set<ConsulterOutLineType> typeList = new HashSet<>();
        if (CampusAccountType.SLAVE_PRINCIPAL == accountType || CampusAccountType.MASTER_PRINCIPAL == accountType) {
            typeList.add(ConsulterOutLineType.MINE); //自己的
            typeList.add(ConsulterOutLineType.PUBLISH); //未分配的
            typeList.add(ConsulterOutLineType.SUBORDINATE);//下属的
            typeList.add(ConsulterOutLineType.INVALID); //无效
        } else if (CampusAccountType.DIRECTOR == accountType) {
            typeList.add(ConsulterOutLineType.MINE); //自己的
            typeList.add(ConsulterOutLineType.PUBLISH); //未分配的
            typeList.add(ConsulterOutLineType.INVALID);//无效
            // A director sees the SUBORDINATE view only with the SEE_ALL_CLUES app permission.
            if(txAccountPermissionService.hasPermission(cascadeId, ApplicationType.APP,
                    TXPermissionConst.SEE_ALL_CLUES)){
                typeList.add(ConsulterOutLineType.SUBORDINATE);   //下属的；
            }
        } else if (CampusAccountType.STAFF == accountType) {
            typeList.add(ConsulterOutLineType.MINE); //自己的；
            typeList.add(ConsulterOutLineType.PUBLISH); //未分配的
            typeList.add(ConsulterOutLineType.INVALID);//无效
        }
        for(ConsulterOutLineType type : typeList){
            typeMap.put(type.getValue(), type);
        }
        return typeMap;
    }

    public void addSysConsulterCom1ment(Long orgId, Long consulterId,String content) {
        TxStudentComment po = new TxStudentComment();
        po.setOrgId(orgId);
        po.setConsultUserId(consulterId);
        // Marks the comment as system-generated, not written by a user.
        po.setIsSystem(Flag.TRUE .getInt());
        po.setContent(content);
        txStudentCommentDao.save(po);
    }

    public String getAccountName(Long orgId, Long cascadeId) {
        String shortName = "未知";
        // A positive cascadeId resolves to the sub-account's credential name. Zero or negative
        // falls back to the org contact. A null cascadeId throws on unboxing.
        if (cascadeId > 0) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
            TXCascadeCredential credential = txCascadeCredentialDao.getById(txCascadeAccount.getCredentialId());
            shortName = credential.getName();
        } else {
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
            shortName = orgInfo.getContacts();
        }
        return shortName;
    }

    @Override
    public List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long cascadeId, Long studentId,
            Long consulterId) {
        List<ConsultCallRecordDto> dtoList = new ArrayList<ConsultCallRecordDto>();
        // With no records, an empty list is returned, never null.
        List<ConsultCallRecord> list = consultCallRecordDao.listBy(orgId, studentId, consulterId);
        if (!CollectionUtils.isEmpty(list)) {
            ConsultCallRecordDto dto = null;
            for (ConsultCallRecord record : list) {
                dto = new ConsultCallRecordDto();
                dto.setCallStatus(record.getCallStatus());
                dto.setCreateTime(record.getCreateTime().getTime());
                dto.setId(record.getId());
                dto.setSeconds(record.getDuringTime());
                // 图标
                if (record.getIsCallByOrg() == Flag.TRUE .getInt()) {
                    // 我打
                    dto.setCallManner(ConsultCallRecordManner.CALL .getCode());
                } else {
                    dto.setCallManner(ConsultCallRecordManner.ANSWER .getCode());
                }
                // A sound URL is built only when the record references a positive storage id.
                if (record.getStorageId() != null && record.getStorageId() > 0) {
                    dto.setSoundId(record.getStorageId());
                    OrgStorage orgStorage = orgStorageDao.getById(record.getStorageId());
                    dto.setSoundUrl(StorageUtil.constructUrl(orgStorage));
                }
                dtoList.add(dto);
            }
        }
        return dtoList;
    }

    @Override
    public TxConsultUser getConsultUserByStudetnId(Long orgId, Long studentId) {
        List<TxConsultUser> userList = consultUserDao.lookByStudentId(orgId, studentId);
        if (!CollectionUtils.isEmpty(userList)) {
            // Only the first matching consulter is returned. Null is returned when none match.
            TxConsultUser user = userList.get(0);
            //判断加密
            boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
            if (!isShow) {
                //显示加密
                user.setMobile(MaskUtil.maskMobile(user.getMobile()));
                user.setParentMobile(MaskUtil.maskMobile(user.getParentMobile()));
            }
            return user;
        }
        return null;
    }

    @Override
    public TxConsultUser getConsultUser(Long consulterId) {
        return consultUserDao.getById(consulterId);
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public boolean changeLastBrowseTime(Long consulterId, Date time) {
        TxConsultUser consultUser = consultUserDao.getById(consulterId);
        // Returns false without writing when the consulter does not exist.
        if (consultUser == null) {
            return false;
        }
        // A null time defaults to now. The same value is stored as the update time.
        if (time == null) {
            time = new Date();
        }
        consultUser.setLastBrowseTime(time);
        consultUser.setUpdateTime(time);
        consultUserDao.update(consultUser);
        return true;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public int release() {
        int rows = 0;
        Date now = new Date();
        List<Long> consulterIds = null;
        String lock = RedisKeyEnums.CRM.CONSULTER_RELEASE_LOCK.getRedisKey();
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
        try {
            connection.select(WechatProperties.getRedisDB());
            // Only the caller that creates the lock key runs the release. The key lives in the
            // Redis database selected just above, and its value is the start time in milliseconds.
            if (connection.setNX(lock.getBytes(), (String.valueOf(now.getTime())).getBytes())) {
                // The 240-second expiry frees the lock if this process dies before the finally
                // block deletes the key.
                connection.expire(lock.getBytes(), 240L);
                // All rows are selected against the same `now` that release() later uses, so the
                // selection and the update agree on the cut-off.
                consulterIds = consultUserDao.listConsulterUserIdsNeedToRelease(now);
                log.info("consulter - Release - consulterIds:{}, size:{},time:{}", consulterIds, consulterIds.size(),
                        now.getTime());
                if (CollectionUtils.isNotEmpty(consulterIds)) {
                    rows = consultUserDao.release(consulterIds, now);
                    //消息推送
                    List<TxConsultUser> userList = consultUserDao.getByIds(consulterIds, "id", "orgId", "name");
                    for (TxConsultUser consultUser : userList) {
                        String content = NoticeType.getTips(consultUser.getName());
                        // One notice is sent per released consulter, with a link action to that
                        // clue's detail.
                        consultMessageService.sendNotice(consultUser.getOrgId(), -1,
                                NoticeMsgContent
                                        .createNoticeContent(NoticeType.PUBLIC_CLUE,
                                                ActionUtil.getClueDetailAction(consultUser.getId()), content));
                    }
                    //保存系统备注
                    txStudentCommentAPIService.batchSaveByRelease(consulterIds);
                    List<TxConsulterOperationLog> manualLogs = new ArrayList<>();
                    for (int i = 0; i < consulterIds.size(); i++) {
                        TxConsulterOperationLog log = new TxConsulterOperationLog(consulterIds.get(i), Flag.NULL.getLong(),
                                Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
                        manualLogs.add(log);
                        // Operation logs are flushed when i is 0, every hundredth index, and at
                        // the last index. For example, 250 ids are saved in batches of 1, 100, 100
                        // and 49.
                        if (i % 100 == 0 || i == consulterIds.size() - 1) {
                            txConsulterOperationLogDao.saveAll(manualLogs, false);
                            manualLogs = new ArrayList<>();
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("consulter - Release - consulterIds:{},time:{}", consulterIds, now.getTime());
            log.error("consulter - Release - Exception - e", e);
            // An exception is logged and reported as 0 released rows. It does not propagate to the
            // caller.
            return 0;
        } finally {
            // The finally block deletes the key on every exit path, including when setNX returned
            // false.
            connection.del(lock.getBytes());
            RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
        }
        return rows;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public int syncStudentId(PageDto pageDto) {
        List<TxConsultUser> users = consultUserDao.getUsersByPage(pageDto);
        if (users != null) {
            for (TxConsultUser user : users) {
                // Users are matched to students by org and mobile. Users without a match are left
                // unchanged.
                OrgStudent student = orgStudentDao.getStudentByMobileAndOrgId(user.getOrgId(), user.getMobile());
                if (student != null) {
                    user.setStudentId(student.getId());
                    consultUserDao.update(user, false);
                }
            }
            // Returns how many users the page held, not how many were updated.
            return users.size();
        }
        return 0;
    }

    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public TxConsultUser testTransaction(Integer vaule, Integer throwsException) {
        if (vaule == null) {
            return null;
        }
        // Always works on the consulter with id 1.
        TxConsultUser user = consultUserDao.getById(1);
        if (vaule .equals(1)) {
            user.setName("name1");
            consultUserDao.update(user);
        } else if (vaule .equals(2)) {
            user.setName("name2");
            consultUserDao.update(user);
        } else if (vaule .equals(3)) {
            user.setName("name3");
            consultUserDao.update(user);
            // Value 3 updates and then throws, so the update is rolled back. Values other than 1
            // to 3 change nothing.
            throw new RuntimeException();
        }
        // A throwsException of 1 rolls back the update made for value 1 or 2.
        if (throwsException != null && throwsException .equals(1)) {
            throw new RuntimeException();
        }
        return user;
    }

}
