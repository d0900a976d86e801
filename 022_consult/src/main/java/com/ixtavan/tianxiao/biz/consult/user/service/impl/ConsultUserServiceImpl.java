package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.dto.response.OrgMsgUser;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultCustomSourceService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.TianXiaoConstant;
import com.ixtavan.tianxiao.dal.advisory.dao.OrgCallRecorderDao;
import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.dal.todo.dao.TxBacklogDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.dao.OrgWechatOpenIdRecordDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.callservice.service.CallService;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXCommonRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.StudentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgStudentAddresponseDto;
import com.ixtavan.tianxiao.sal.student.pc.StudentUserService;
import com.ixtavan.tianxiao.sal.wechat.util.EmojiUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that saves consult records (clues) entered by hand for an org, and keeps tags,
 * backlog, Solr and push notices in step with each save.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService{
    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);
    @Resource
    private TxConsultUserDao consultUserDao;
    @Resource
    private OrgStudentService orgStudentService;
    @Resource
    private OrgStudentTagService orgStudentTagService;
    @Resource
    private OrgStudentCommentService orgStudentCommentService;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCallRecorderDao orgCallRecorderDao;
    @Resource
    private CallService callService;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private UserDao userDao;
    @Resource
    private FansDao fansDao;
    @Autowired
    protected ConsultMessageService consultMessageService;
    @Autowired
    private TxBacklogDao txBacklogDao;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;
    @Autowired
    private ConsultUserQuery consultUserQuery;
    @Autowired
    private ConsultCallRecordDao consultCallRecordDao;
    @Autowired
    private OrgStorageDao orgStorageDao;
    @Autowired
    private TxStudentCommentDao txStudentCommentDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private TXSaleClueRuleService txSaleClueRuleService;
    @Autowired
    private TXCommonRuleService   txCommonRuleService;
    @Autowired
    private TxAccountPermissionService txAccountPermissionService;
    @Autowired
    private TxCascadeCredentialService credentialService;
    @Autowired
    private ConsultCustomSourceService consultSourceService;
    @Autowired
    private CustomFieldValueService customFieldValueService;
    @Autowired(required = false)
    private RedisTemplate<String, String> redisTemplate;
    
    @Autowired
    private ConsultCustomSourceService consultCustomSourceService;
    @Autowired
    private OrgWechatOpenIdRecordDao orgWechatOpenIdRecordDao;
    @Autowired
    private AuthorizationInfoDao authorizationInfoDao;
    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private TXCustomOptionDao txCustomOptionDao;
    @Autowired
    private StudentUserService studentUserService;
    @Autowired
    private TxConsultUserDao txConsultUserDao;
    @Autowired
    private ConsulterAPIService    consulterAPIService;
    @Autowired
    private AccountApiService  accountApiService;
    
    
    /**
     * Saves a manually entered consult record for an org, either by inserting it or by updating an
     * existing one. Returns the record id. Rolling back on Exception also covers the checked
     * BussinessException. Any failure after the save, including in pull, Solr or the notice,
     * undoes the insert or update.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public Long saveConsultUser(Long orgId, ConsulterRequestDto consulterParam, Boolean keepConsultSource)
            throws BussinessException {
          // 保存表单信息
        if (StringUtils.isBlank(consulterParam.getMobile())) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "学员手机号不能为空");
        }
        if (StringUtils.isBlank(consulterParam.getName())) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "学员名称不能为空");
        }

        // nextRemindTime is in epoch milliseconds and must not exceed
        // TianXiaoConstant.MAX_TIMESTAMP_CALEN.
        if (consulterParam.getNextRemindTime() != null
                && consulterParam.getNextRemindTime() > TianXiaoConstant.MAX_TIMESTAMP_CALEN.getTime().getTime()) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2037-1-1)了");
        }
        
        // A birthday later than the current time is rejected.
        if (consulterParam.getBirthday() != null
                && consulterParam.getBirthday() > System.currentTimeMillis()) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "未来的您还未出生吧");
        }

        if (consulterParam.getAddressDetail() != null && EmojiUtil.containsEmoji(consulterParam.getAddressDetail().getUnit())) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "地址不能包含表情符号");
        }

        consulterParam.setOrgId(orgId);
        consulterParam.setCampusOrgId(-1);//该方法用于手动录入
        consulterParam.setIsConsulter(Flag.TRUE.getInt());
        // Hyphens are stripped before lookup and storage, for example "138-0013-8000" becomes
        // "13800138000". This lets duplicate checks by mobile match regardless of formatting.
        if (StringUtils.isNoneBlank(consulterParam.getMobile())) {
            String mobile = consulterParam.getMobile();
            mobile = mobile.replaceAll("-", "");
            consulterParam.setMobile(mobile);
        }
        if (StringUtils.isNoneBlank(consulterParam.getParentMobile())) {
            String parentMobile = consulterParam.getParentMobile();
            parentMobile = parentMobile.replaceAll("-", "");
            consulterParam.setParentMobile(parentMobile);
        }
        // Values above LEVEL_3 are clamped. A value of exactly 3 is mapped to LEVEL_2, and any
        // other out-of-range value becomes LEVEL_3.
        if (consulterParam.getIntensionLevel() > IntentionLevel.LEVEL_3.getValue()) {
            if (consulterParam.getIntensionLevel() == 3) {
                consulterParam.setIntensionLevel(IntentionLevel.LEVEL_2.getValue());
            } else {
                consulterParam.setIntensionLevel(IntentionLevel.LEVEL_3.getValue());
            }
        }

        if (consulterParam.getCascadeId() != null && consulterParam.getCascadeId() > 0) {
            // A cascade account that is not found for this org is reset to 0 instead of being
            // rejected.
            TXCascadeAccount account = txCascadeAccountDao.getByIdAndOrgId(consulterParam.getCascadeId().intValue(), orgId.intValue());
            if (account == null) {
                consulterParam.setCascadeId(0l);
            }
        }
        Boolean isNewConsultUser = true;
        TxConsultUser consultUser = null;
        if (consulterParam.getConsulterId() != null && consulterParam.getConsulterId() > 0) {
            // 更新学员信息
            Long consultId = consulterParam.getConsulterId();
            // An existing consulter id must belong to the calling org. If the stored record has no
            // orgId, the check is skipped.
            Long orgIdExit = txConsultUserDao.getById(consultId).getOrgId();
            if (!GenericsUtils.isNullOrEmpty(orgIdExit)) {
                Preconditions.checkArgument(orgIdExit.longValue() == orgId.longValue(), "错误的机构Id");
            }
            isNewConsultUser = false;
        }
        if (isNewConsultUser) {
            // For a new entry, an existing record with the same mobile is reused only if there is
            // exactly one, it is not already a clue, and it is not linked to a student whose
            // delStatus is Flag.FALSE. The save then continues on the update path with that
            // record's id.
            List<TxConsultUser> targets = consultUserDao.lookByMobile(orgId, consulterParam.getMobile());
            log.info("doSaveBefore---------consulter={},targets={}", consulterParam, targets);
            if (!CollectionUtils.isEmpty(targets)) {
                if (targets.size() > 1) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号已对应多条记录，操作失败");
                } else {
                    TxConsultUser dbConsultUser = targets.get(0);
                    if (Flag.getBoolean(dbConsultUser.getIsConsulter())) {
                        throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号码对应的线索已存在");
                    }
                    // 已转为正式学员的记录不允许在此处修改
                    if(dbConsultUser.getStudentId() != null && dbConsultUser.getStudentId() > 0){
                        OrgStudent student = orgStudentDao.getById(dbConsultUser.getStudentId());
                        if(student != null && student.getDelStatus().intValue() == Flag.FALSE.getInt()){
                            throw new PermissionException("该记录已转为正式学员,不允许在此处操作。");
                        }
                    }
                    consulterParam.setConsulterId(dbConsultUser.getId());
                    isNewConsultUser = false;
                }
            }
        } 
        
        // On update, a changed mobile must not match any record in the org. This runs before
        // masked numbers are restored below, so a mobile containing "*" is looked up exactly as
        // sent.
        if (!isNewConsultUser) {
            consultUser = consultUserDao.getById(consulterParam.getConsulterId());
            if (!consulterParam.getMobile().equals(consultUser.getMobile())) {
                List<TxConsultUser> targets = consultUserDao.lookByMobile(orgId, consulterParam.getMobile());
                if (CollectionUtils.isNotEmpty(targets)) {
                    throw new PermissionException("操作失败，手机号已存在。");
                }
            }
        }
        // 新增或更新
        if (isNewConsultUser) {
            consultUser = ConsulterDto.convertToConsultUser(consulterParam);
            consultUser.setManually(Flag.TRUE.getInt()); //手动录入
            // New records are always saved without an owner. pull assigns the requested cascadeId
            // afterwards, so the ownership change goes through the same path as a manual pull.
            consultUser.setCascadeId(Flag.NULL.getLong());
            consultUserDao.save(consultUser);
            
            // The comment is written after save so consultUser already has its id.
            txStudentCommentAPIService.saveByConsultUserManualAdd(consultUser);
            
            //拉去继续跟进
            if (consulterParam.getCascadeId() != null && consulterParam.getCascadeId().intValue() != Flag.NULL.getInt()) {
                consultUser = pull(orgId, consulterParam.getCascadeId(), consultUser.getId(), false);
            }
        } else {
            // The old mobile and name are captured before copyFrom overwrites them, so the change
            // comments below can record both values.
            String oldMobile = consultUser.getMobile();
            String oldName = consultUser.getName();
            boolean needManualAddComment = false;
            boolean needPull = false;
            if(Flag.getBoolean(consultUser.getIsConsulter())){
                // An existing clue's owner cannot change here. A request with a null cascadeId
                // also counts as a change, because equals(null) is false, and is rejected.
                if(consultUser.getCascadeId().equals(consulterParam.getCascadeId())){
                    //do nothing
                }else{
                    throw new PermissionException("不允许直接修改线索所属人");
                }
            }else{
                needManualAddComment = true;
                // A non-clue record that becomes a clue with a different owner is first saved
                // without an owner. pull then assigns the requested cascadeId after the update.
                if(consulterParam.getCascadeId() != null && !consultUser.getCascadeId().equals(consulterParam.getCascadeId())){
                    needPull = true;
                    consultUser.setCascadeId(Flag.NULL.getLong());
                }
            }

            // 带*的脱敏手机号保留原值
            if (StringUtils.isNotBlank(consulterParam.getMobile())) {
                if (consulterParam.getMobile().contains("*")) {
                    consulterParam.setMobile(consultUser.getMobile());
                }
            }
            if (StringUtils.isNotBlank(consulterParam.getParentMobile())) {
                if (consulterParam.getParentMobile().contains("*")) {
                    consulterParam.setParentMobile(consultUser.getParentMobile());
                }
            }

            // copyFrom overwrites consultSource, so the stored value is read first and put back
            // afterwards.
            if (keepConsultSource != null && keepConsultSource) {
                Integer oldSource = consultUser.getConsultSource();
                copyFrom(consultUser, consulterParam);
                consultUser.setConsultSource(oldSource);
            } else {
                copyFrom(consultUser, consulterParam);
            }
            consultUser.setUpdateTime(new Date());

            consultUserDao.updateWithDefaultVal(consultUser);
            if (needManualAddComment) {//非线索记录转为线索，记录手动添加
                txStudentCommentAPIService.saveByConsultUserManualAdd(consultUser);
            }else{//其他状态改变
                // In the update path without a clue conversion, mobile and name changes are logged
                // from the captured old values to the values now stored.
                txStudentCommentAPIService.saveByMobileChange(consultUser,oldMobile,consultUser.getMobile());
                txStudentCommentAPIService.saveByNameChange(consultUser,oldName,consultUser.getName());
            }
            if(needPull){
                consultUser = pull(orgId, consulterParam.getCascadeId(), consultUser.getId(), false);
            }
        }

        // These run after every save and pull, so they see the final owner and field values.
        orgStudentService.updateSysBacklogForConsulter(orgId, consultUser); // 更新待办信息
      
        setUserTags(orgId, consultUser.getId(), consulterParam.getTags());
        updateSolr(consultUser);
        
        // 线索待领取数量增加，发送推送通知
        //公海线索
        if(consultUser.getCascadeId().intValue()==Flag.NULL.getInt()){
            String content = NoticeType.getTips(consulterParam.getName());
            NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE, ActionUtil.getClueDetailAction(consultUser.getId()), content);
            notice.setTip(PushTipFactory.getNewClueTip(consulterParam.getName(), consulterParam.getMobile()));
            notice.setPushTitle("线索待领");
            consultMessageService.sendNotice(orgId, -1, notice);
        }
        
        log.info("success save consulter :{} into db,return id:{}", consulterParam.getName(), consultUser.getId());
        return consultUser.getId();
    }
    
    
    
    /**
     * Copies request fields onto the stored record. Most fields are overwritten even when the
     * request holds null. Sex is kept when the request has none.
     */
    private void copyFrom(TxConsultUser user, ConsulterDto dto) {
        // Every request must carry a known consult source, even when keepConsultSource later
        // discards it. A null source becomes the text "null", and Long.parseLong throws on it.
        if (consultSourceService.getConsultSourceStr(Long.parseLong(dto.getConsultSource() + "")) == null) {
            throw new PermissionException("线索来源不合法");
        }
        // Without addressDetail, the flat address and coordinates are used. Otherwise the detail
        // is stored as JSON and the address becomes name, a space, then unit. For example, name
        // "Sunshine Plaza" and unit "Room 3" give "Sunshine Plaza Room 3".
        if (GenericsUtils.isNullOrEmpty(dto.getAddressDetail())) {
            user.setAddress(dto.getAddress());
            user.setLatitude(dto.getLatitude());
            user.setLongitude(dto.getLongitude());
        } else {
            TXAddressBookDto txAddressBookDto = dto.getAddressDetail();
            user.setAddressDetail(JacksonUtil.obj2Str(txAddressBookDto));
            user.setAddress(txAddressBookDto.getName() + " " + txAddressBookDto.getUnit());
            user.setLatitude(txAddressBookDto.getLatitude());
            user.setLongitude(txAddressBookDto.getLongitude());
        }
        // A null or non-positive birthday is stored as null.
        user.setBirthday(dto.getBirthday() != null && dto.getBirthday() > 0 ? new Date(dto.getBirthday()) : null);
        user.setConsultSource(dto.getConsultSource());
        user.setConsultStatus(dto.getConsultStatus());
        user.setDegreeClass(dto.getDegreeClass());
        user.setMail(dto.getMail());
        user.setIntensionLevel(dto.getIntensionLevel());
        user.setMobile(dto.getMobile());
        
        // A null or non-positive reminder clears any stored reminder.
        if (dto.getNextRemindTime() != null && dto.getNextRemindTime() > 0) {
            user.setNextRemindTime(new Date(dto.getNextRemindTime()));
        } else {
            user.setNextRemindTime(null);
        }
        user.setNickName(dto.getNickName());

        user.setParentMobile(dto.getParentMobile());
        user.setParentName(dto.getParentName());
        user.setQq(dto.getQq());
        user.setSchool(dto.getSchool());
        user.setName(dto.getStudentName());
        user.setPortrait(dto.getPortrait());
        user.setRelatives(dto.getRelatives());
        if (dto.getSex() != null) {
            user.setSex(dto.getSex());
        }
        user.setCampusOrgId(dto.getCampusOrgId());
        user.setIsConsulter(dto.getIsConsulter());
        user.setAreaId(dto.getAreaId());
    }
    
    private void sendConsultMessage(TxConsultUser consulterUser, Long orgId) {
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "number");
        ConsultMessage message = new ConsultMessage();
        message.setConsultType(MessageSource.INPUT.getValue());
        message.setMsgType(MsgType.TEXT.getValue());
        message.setContent("提醒时间:" + TianXiaoConstant.DAY_TIME_FORMAT.format(consulterUser.getNextRemindTime()));
        log.info("send to add consulter msg");
        consultMessageService.sendConsultMessage(ConsulterDto.convertToDto(consulterUser), new OrgMsgUser(orgId, orgAccount.getNumber().longValue()), message);
    }
    
    private OrgStudentAddresponseDto saveStudent(TxConsultUser consulterUser, Integer confirm, Long orgId, Long cascadeId) {
        log.info("save consulter user:{} into org student", consulterUser);
        StudentInfoDto dto = buildStudentInfoDto(consulterUser, confirm);
        dto.setAddCascadeId(cascadeId == null ? 0 : cascadeId.intValue());
        OrgStudentAddresponseDto result = orgStudentService.addStudent(dto, null, null, orgId);
        return result;
    }
}
