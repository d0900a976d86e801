/*
 * Manages an organization's consult users (clues): manual saving, detail and list views with
 * masking and permission flags, merging two records, holder changes, conversion to formal
 * students, and counting by outline type. Loaded TxConsultUser rows are checked against the
 * caller's orgId, changed in memory, then written back through the DAO. State-changing methods
 * then usually record an operation log and a system comment through txStudentCommentAPIService and
 * finish with updateSolr. A clue's holder is its cascadeId: the Flag.NULL marker stands for the
 * public pool and 0 for the organization's own account. The class keeps no mutable state of its
 * own beyond the injected collaborators; release additionally takes a Redis lock so that
 * concurrent runs do not overlap.
 */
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
import com.ixtavan.tianxiao.biz.consult.enums.ConsulterOutLineType;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CampusDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.ConsulterResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OwnerDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NonConsultUserException;
import com.ixtavan.tianxiao.constants.org.BizConf;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.org.po.TXCommonRule;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatOpenIdRecord;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgCommentsListReponse;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgTagListResopnseDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import com.ixtavan.tianxiao.biz.consult.enums.CallUserType;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ListConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CallStudentInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.GetConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.SimpleConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NoAvailableMobileException;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.MakeCallDto;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import com.ixtavan.tianxiao.biz.consult.dto.request.MergeConsulterRequestDto;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import java.util.ArrayList;
import org.apache.commons.collections4.MapUtils;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.todo.po.TxBacklog;
import com.ixtavan.tianxiao.util.date.DateUtil;
import java.util.Collection;
import java.util.Iterator;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import java.util.HashMap;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OutLineDto;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.dal.callservice.constant.ConsultCallRecordManner;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.ApplicationType;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserInfo;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsultUserResponse;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.PauseStatus;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldDto;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueRequest;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldValueResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldOption;
import com.ixtavan.tianxiao.sal.student.dto.customFields.fieldTypes.SingleChoiceFieldType;
import com.ixtavan.tianxiao.sal.student.enums.ConsultFieldEnum;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.sal.student.enums.RequireStatus;
import com.ixtavan.tianxiao.assignment.common.util.ParamValidateUtils;
import com.google.gson.Gson;
import java.util.Comparator;
import org.springframework.beans.BeanUtils;

@Service
public class ConsultUserServiceImpl implements ConsultUserService{
    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);
    /**
     * consultUserDao and txConsultUserDao below have the same type; most methods go through
     * consultUserDao, and saveConsultUser reads through both.
     */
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
    /**
     * Has the same type as consultCustomSourceService; copyFrom validates sources through this
     * field, while getCustomFieldValueResponse builds labels and options through the other.
     */
    @Autowired
    private ConsultCustomSourceService consultSourceService;
    @Autowired
    private CustomFieldValueService customFieldValueService;
    /**
     * Not required, so it stays null when no such bean is present; release dereferences it
     * immediately and therefore needs a configured Redis connection factory.
     */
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
     * Saves a clue from a manual form, either creating a row or updating the one named by
     * consulterId or found by mobile. Validation runs first, then the mobile numbers are
     * normalized, the target row is resolved, and finally tags, the backlog and a public-pool
     * notice are handled. Runs in one transaction, so a failure in tag saving or in pull rolls
     * back the row changes. Returns the id of the saved row.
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

        // nextRemindTime and birthday are epoch milliseconds; the remind time is compared against
        // the millisecond value of the MAX_TIMESTAMP_CALEN calendar constant.
        if (consulterParam.getNextRemindTime() != null
                && consulterParam.getNextRemindTime() > TianXiaoConstant.MAX_TIMESTAMP_CALEN.getTime().getTime()) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2037-1-1)了");
        }
        
        if (consulterParam.getBirthday() != null
                && consulterParam.getBirthday() > System.currentTimeMillis()) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "未来的您还未出生吧");
        }

        // Only the unit part of a structured address is checked for emoji; the flat address field
        // is not inspected here.
        if (consulterParam.getAddressDetail() != null && EmojiUtil.containsEmoji(consulterParam.getAddressDetail().getUnit())) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "地址不能包含表情符号");
        }

        // The orgId argument overrides whatever the DTO carried. The isConsulter flag forced below
        // is later copied onto the row by copyFrom, so every save through this method leaves the
        // record marked as a clue.
        consulterParam.setOrgId(orgId);
        consulterParam.setCampusOrgId(-1);//该方法用于手动录入
        consulterParam.setIsConsulter(Flag.TRUE.getInt());
        // Dashes are stripped before any lookup, so "138-1234-5678" is stored and searched as
        // "13812345678"; duplicate detection by mobile therefore sees normalized numbers.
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
        // Levels above LEVEL_3's value are remapped: a raw 3 becomes LEVEL_2, and any other larger
        // value becomes LEVEL_3. A null level fails on unboxing here.
        if (consulterParam.getIntensionLevel() > IntentionLevel.LEVEL_3.getValue()) {
            if (consulterParam.getIntensionLevel() == 3) {
                consulterParam.setIntensionLevel(IntentionLevel.LEVEL_2.getValue());
            } else {
                consulterParam.setIntensionLevel(IntentionLevel.LEVEL_3.getValue());
            }
        }

        // A cascade account id that does not belong to this org is replaced by 0 rather than
        // rejected; 0 is then treated later as the org account for the pull.
        if (consulterParam.getCascadeId() != null && consulterParam.getCascadeId() > 0) {
            TXCascadeAccount account = txCascadeAccountDao.getByIdAndOrgId(consulterParam.getCascadeId().intValue(), orgId.intValue());
            if (account == null) {
                consulterParam.setCascadeId(0l);
            }
        }
        Boolean isNewConsultUser = true;
        TxConsultUser consultUser = null;
        // An explicit consulterId marks an update; the stored row must belong to the same org when
        // its orgId is set.
        if (consulterParam.getConsulterId() != null && consulterParam.getConsulterId() > 0) {
            // 更新学员信息
            Long consultId = consulterParam.getConsulterId();
            Long orgIdExit = txConsultUserDao.getById(consultId).getOrgId();
            if (!GenericsUtils.isNullOrEmpty(orgIdExit)) {
                Preconditions.checkArgument(orgIdExit.longValue() == orgId.longValue(), "错误的机构Id");
            }
            isNewConsultUser = false;
        }
        // Without an id, the mobile decides: no match creates a new row, two or more matches
        // reject the save, and a single match is reused as the update target unless it is already
        // a clue or is tied to a live formal student.
        if (isNewConsultUser) {
            List<TxConsultUser> targets = consultUserDao.lookByMobile(orgId, consulterParam.getMobile());
            log.info("doSaveBefore---------consulter={},targets={}", consulterParam, targets);
            if (!CollectionUtils.isEmpty(targets)) {
                if (targets.size() > 1) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号已对应多条记录，操作失败");
                } else {
                    TxConsultUser dbConsultUser = targets.get(0);
                    // A single match that already is a clue is reported as a duplicate instead of
                    // being overwritten, so manual entry never silently merges two clues.
                    if (Flag.getBoolean(dbConsultUser.getIsConsulter())) {
                        throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号码对应的线索已存在");
                    }
                    // 已转为正式学员的记录不允许在此处修改
                    if(dbConsultUser.getStudentId() != null && dbConsultUser.getStudentId() > 0){
                        // The match is only blocked when its linked student still exists with
                        // delStatus FALSE; a deleted student lets the consult record become a clue
                        // again.
                        OrgStudent student = orgStudentDao.getById(dbConsultUser.getStudentId());
                        if(student != null && student.getDelStatus().intValue() == Flag.FALSE.getInt()){
                            throw new PermissionException("该记录已转为正式学员,不允许在此处操作。");
                        }
                    }
                    // The found row becomes the update target, so, for example, a non-clue record
                    // that arrived through chat with the same mobile is upgraded into this clue.
                    consulterParam.setConsulterId(dbConsultUser.getId());
                    isNewConsultUser = false;
                }
            }
        } 
        
        // Reached for both the id and the mobile-match paths; in the latter the mobiles are equal,
        // so the uniqueness check only runs when an update really changes the number.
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
            // New rows start in the public pool (Flag.NULL holder) even when an owner was
            // requested; the pull below then moves them to that owner and writes the pull log and
            // comment.
            consultUser = ConsulterDto.convertToConsultUser(consulterParam);
            consultUser.setManually(Flag.TRUE.getInt()); //手动录入
            consultUser.setCascadeId(Flag.NULL.getLong());
            consultUserDao.save(consultUser);
            
            txStudentCommentAPIService.saveByConsultUserManualAdd(consultUser);
            
            //拉去继续跟进
            if (consulterParam.getCascadeId() != null && consulterParam.getCascadeId().intValue() != Flag.NULL.getInt()) {
                // checkRule false skips the clue-allotment and maximum-count rules, so a manual
                // entry can exceed the owner's limit; pull also reloads the row and returns the
                // updated entity.
                consultUser = pull(orgId, consulterParam.getCascadeId(), consultUser.getId(), false);
            }
        } else {
            String oldMobile = consultUser.getMobile();
            String oldName = consultUser.getName();
            boolean needManualAddComment = false;
            boolean needPull = false;
            // For a row that already is a clue the holder cannot change here: any cascadeId
            // different from the stored one, including null, throws; changes go through pull, push
            // or passto.
            if(Flag.getBoolean(consultUser.getIsConsulter())){
                if(consultUser.getCascadeId().equals(consulterParam.getCascadeId())){
                    //do nothing
                }else{
                    throw new PermissionException("不允许直接修改线索所属人");
                }
            }else{
                needManualAddComment = true;
                // A non-clue record becoming a clue may take an owner: it is first put into the
                // pool and pulled after the update, mirroring the new-row path.
                if(consulterParam.getCascadeId() != null && !consultUser.getCascadeId().equals(consulterParam.getCascadeId())){
                    needPull = true;
                    consultUser.setCascadeId(Flag.NULL.getLong());
                }
            }

            // 带*的脱敏手机号保留原值
            if (StringUtils.isNotBlank(consulterParam.getMobile())) {
                // Masked numbers such as "138****5678" come back from views that hid the digits;
                // the stored value is kept so masking never overwrites a real number.
                if (consulterParam.getMobile().contains("*")) {
                    consulterParam.setMobile(consultUser.getMobile());
                }
            }
            if (StringUtils.isNotBlank(consulterParam.getParentMobile())) {
                if (consulterParam.getParentMobile().contains("*")) {
                    consulterParam.setParentMobile(consultUser.getParentMobile());
                }
            }

            // Even when the old source is restored, copyFrom still validates the submitted source
            // and throws if it is unknown.
            if (keepConsultSource != null && keepConsultSource) {
                Integer oldSource = consultUser.getConsultSource();
                copyFrom(consultUser, consulterParam);
                consultUser.setConsultSource(oldSource);
            } else {
                copyFrom(consultUser, consulterParam);
            }
            consultUser.setUpdateTime(new Date());

            // Name and mobile are captured before copyFrom so that the change comments below can
            // report old and new values.
            consultUserDao.updateWithDefaultVal(consultUser);
            if (needManualAddComment) {//非线索记录转为线索，记录手动添加
                txStudentCommentAPIService.saveByConsultUserManualAdd(consultUser);
            }else{//其他状态改变
                txStudentCommentAPIService.saveByMobileChange(consultUser,oldMobile,consultUser.getMobile());
                txStudentCommentAPIService.saveByNameChange(consultUser,oldName,consultUser.getName());
            }
            if(needPull){
                consultUser = pull(orgId, consulterParam.getCascadeId(), consultUser.getId(), false);
            }
        }

        // The backlog is synchronized after the row is final, so a changed next remind time moves
        // or creates the follow-up entry.
        orgStudentService.updateSysBacklogForConsulter(orgId, consultUser); // 更新待办信息
      
        // Blank tags clear all existing tags of this clue; see setUserTags.
        setUserTags(orgId, consultUser.getId(), consulterParam.getTags());
        updateSolr(consultUser);
        
        // 线索待领取数量增加，发送推送通知
        //公海线索
        if(consultUser.getCascadeId().intValue()==Flag.NULL.getInt()){
            // Only clues still in the pool after saving trigger the notice; a pulled clue has its
            // holder set and sends none. Receiver -1 addresses the org as a whole, as in the other
            // pool notices.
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
     * Copies form fields onto the entity, overwriting most columns including with nulls; only sex
     * is kept when the form leaves it null. The consult source must resolve to a label, otherwise
     * the save is refused; a null source fails already in Long.parseLong.
     */
    private void copyFrom(TxConsultUser user, ConsulterDto dto) {
        if (consultSourceService.getConsultSourceStr(Long.parseLong(dto.getConsultSource() + "")) == null) {
            throw new PermissionException("线索来源不合法");
        }
        // Without a structured address the flat address and coordinates are taken as given; with
        // one, the JSON is stored and the flat address is name plus a space plus unit, e.g.
        // "Garden Court" and "3-201" give "Garden Court 3-201".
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
        // Zero or null birthday and remind time clear the column instead of storing the epoch.
        user.setBirthday(dto.getBirthday() != null && dto.getBirthday() > 0 ? new Date(dto.getBirthday()) : null);
        user.setConsultSource(dto.getConsultSource());
        user.setConsultStatus(dto.getConsultStatus());
        user.setDegreeClass(dto.getDegreeClass());
        user.setMail(dto.getMail());
        user.setIntensionLevel(dto.getIntensionLevel());
        user.setMobile(dto.getMobile());
        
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
        // The entity name comes from the DTO's studentName, not from its name property.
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
    
    /**
     * Sends a text message carrying the next remind time, addressed from the org account's number.
     * The remind time must be set, since it is formatted without a null check.
     */
    private void sendConsultMessage(TxConsultUser consulterUser, Long orgId) {
        OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue(), "number");
        ConsultMessage message = new ConsultMessage();
        message.setConsultType(MessageSource.INPUT.getValue());
        message.setMsgType(MsgType.TEXT.getValue());
        message.setContent("提醒时间:" + TianXiaoConstant.DAY_TIME_FORMAT.format(consulterUser.getNextRemindTime()));
        log.info("send to add consulter msg");
        consultMessageService.sendConsultMessage(ConsulterDto.convertToDto(consulterUser), new OrgMsgUser(orgId, orgAccount.getNumber().longValue()), message);
    }
    
    /**
     * Creates a formal student from the clue through orgStudentService; a null cascadeId is passed
     * as 0 for the adding account.
     */
    private OrgStudentAddresponseDto saveStudent(TxConsultUser consulterUser, Integer confirm, Long orgId, Long cascadeId) {
        log.info("save consulter user:{} into org student", consulterUser);
        StudentInfoDto dto = buildStudentInfoDto(consulterUser, confirm);
        dto.setAddCascadeId(cascadeId == null ? 0 : cascadeId.intValue());
        OrgStudentAddresponseDto result = orgStudentService.addStudent(dto, null, null, orgId);
        return result;
    }
	
	
	
	/**
	 * Blank tags clear every tag of the consulter. Otherwise the old tags are deleted before
	 * parsing, so text that parses to an empty list also leaves the consulter with no tags.
	 * Parse and save errors are logged and rethrown, so the enclosing save rolls back.
	 */
	private void setUserTags(Long orgId, Long consulterId, String tags) {
		if (StringUtils.isNotBlank(tags)) {
			log.debug("save tags :{} into db", tags);
			try {
				orgStudentTagService.delTagsByConsulterId(consulterId, orgId);
				List<TagInfoDto> tagDtos = JacksonUtil.str2List(tags, TagInfoDto.class);
				if (!CollectionUtils.isEmpty(tagDtos)) {
					orgStudentTagService.addStudentTag(tagDtos, StudentType.CONSULT_USER.getCode(), consulterId, orgId);
				}
			} catch (Exception e) {
				log.error("save tags:{} catch error:{}", tags, e);
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "标签保存失败");
			}
		} else { //清除掉之前的tag信息
			orgStudentTagService.delTagsByConsulterId(consulterId, orgId);
		}

	}
	
	/**
	 * Maps a clue onto the student creation DTO, carrying its id and number as the link to the old
	 * record. campusOrgId must be non-null because it is unboxed for the branch id.
	 */
	private StudentInfoDto buildStudentInfoDto(TxConsultUser user, Integer confirm) {
		StudentInfoDto dto = new StudentInfoDto();
		// set new info
		dto.setAddress(user.getAddress());
		dto.setBirthdayDate(user.getBirthday());
		dto.setDegreeClass(user.getDegreeClass());
		dto.setFatherOccupation(user.getFatherOccupation());
		dto.setMail(user.getMail());
		dto.setMatherOccupation(user.getMatherOccupation());
		dto.setMobile(user.getMobile());
		dto.setName(user.getName());
		dto.setNextRemindTimeDate(user.getNextRemindTime());
		dto.setParentMobile(user.getParentMobile());
		dto.setParentName(user.getParentName());
		dto.setQq(user.getQq());
		dto.setSchool(user.getSchool());
		dto.setStudentId(user.getStudentId());
		dto.setWeixin(user.getWeixinOpenId());
		// old data
		dto.setConsultUserId(user.getId());
		dto.setStudentNumber(user.getUserNumber());
		dto.setGender(user.getSex());
		dto.setSource(user.getConsultSource());
		dto.setConfirm(confirm);
		dto.setGender(user.getSex());
		dto.setBranchId(user.getCampusOrgId().longValue());
		dto.setRelationship(user.getRelatives());
		//设置区域信息
		dto.setAreaId(user.getAreaId());
		//设置经纬度
		if (StringUtils.isNotBlank(user.getLatitude())) {
			// Coordinates are stored as strings; a non-numeric value throws NumberFormatException
			// and aborts the conversion.
			dto.setLatitude(Double.parseDouble(user.getLatitude()));
		}
		if (StringUtils.isNotBlank(user.getLongitude())) {
			dto.setLongitude(Double.parseDouble(user.getLongitude()));
		}
		//设置头像
		if(StringUtils.isNotBlank(user.getPortrait())){
			String portrait = user.getPortrait();
			// The portrait string is split into file id, serial and mime type; when all three
			// parse, the first matching storage row supplies the student's storage id, otherwise
			// no avatar is set.
			String fid = OrgStorage.parseFid(portrait);
			String sn = OrgStorage.parseSn(portrait);
			Integer mimeType = OrgStorage.parseMimetype(portrait);
			if(StringUtils.isNotBlank(fid) && StringUtils.isNotBlank(sn) && mimeType != null){
				List<OrgStorage> list = orgStorageDao.list(fid, sn, mimeType);
				if(CollectionUtils.isNotEmpty(list)){
					dto.setStorageId(list.get(0).getId().longValue());
				}
			}
		}
		//设置通讯录
		if(!GenericsUtils.isNullOrEmpty(user.getAddressDetail())) {
			String strJson = user.getAddressDetail();
			// A malformed address JSON is only logged; the flat address set above still reaches
			// the student.
			try {
				TXAddressBookDto txAddressBookDto = JacksonUtil.str2Obj(strJson, TXAddressBookDto.class);
				dto.setAddressDetail(txAddressBookDto);
			} catch (IOException e) {
				log.error(e.getMessage(),e);
			}
		}
		return dto;
	}
	/**
	 * Builds the detail view of one clue for the account cascadeId. Deleted rows, rows of other
	 * orgs and rows already converted to students are refused with PermissionException. The result
	 * carries tags, optional comments, campus, owner, a consulter type, rule flags from
	 * fillByRule, masked numbers and area names.
	 */
	@Override
	public ConsulterResponseDto getConsultUser(Long orgId, Long cascadeId, Long consulterId, Integer showComments)
			throws NonConsultUserException {
		Preconditions.checkNotNull(orgId, "org id can not be null");
		Preconditions.checkNotNull(consulterId, "consult user id can not be null");
		TxConsultUser consultUser = consultUserDao.getById(consulterId);
		// A missing row and a foreign org are reported the same way, so callers cannot tell
		// whether the id exists.
		if (consultUser == null 
				|| !consultUser.getOrgId().equals(orgId)) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_NO_PERMISSON);
		}
		if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_NO_PERMISSON);
		}
		if (consultUser.getStudentId()!=null && consultUser.getStudentId()>0) {
			throw new PermissionException(CrmErrorCode.CONSULTER_INFO_IS_STUDENT);
		}
		//兼容consult user中没有student name的情况
		ConsulterResponseDto dto = ConsulterDto.convertToDto(consultUser);
		// Blank names get the fixed placeholder used across this class for anonymous online leads.
		if (StringUtils.isBlank(dto.getName())) {
			dto.setStudentName("在线留单学生");
		}else {
			dto.setStudentName(dto.getName());
		}

		if (consultUser.getStudentId()!=null && consultUser.getStudentId()>0) {
			setOrigin(consultUser.getStudentId(), dto);
		} else if (consultUser.getConsultSource() == MessageSource.ONLINE_IM.getValue()) { //招生通
			dto.setOrigin(0);
		} else {
			dto.setOrigin(1);
		}
		OrgTagListResopnseDto tagDto = orgStudentTagService.getTags(StudentType.CONSULT_USER.getCode(), consulterId, orgId);
		if (tagDto != null) {
			List<TagInfoDto> tags = tagDto.getTags();
			dto.setTags(tags);
		}
		// Comments are fetched only on request and are filtered by the viewing account; a null
		// cascadeId is passed through as null.
		if (Flag.getBoolean(showComments)) {
			OrgCommentsListReponse commentsDto = orgStudentCommentService.getComments(StudentType.CONSULT_USER.getCode(), consulterId, orgId, (cascadeId==null?null:cascadeId.intValue()), null);
			if (commentsDto != null) {
				dto.setComments(commentsDto.getComments());
			}
		}
		//所对应的校区信息
		if(consultUser.getCampusOrgId() != null && consultUser.getCampusOrgId() != Flag.NULL.getInt()){
			// The campus lookup runs only for a real campus id; both the account and the info row
			// must exist, as neither is null-checked.
			Integer campusOrgId = Integer.parseInt(consultUser.getCampusOrgId()+"");
			OrgAccount orgAccount = orgAccountDao.getAccountById(campusOrgId);
			OrgInfo orgInfo = orgInfoDao.getOrgInfo(campusOrgId);
			CampusDto campusDto = new CampusDto();
			campusDto.setOrgNumber(orgAccount.getNumber());
			campusDto.setShortName(orgInfo.getShortName());
			dto.setCampus(campusDto);
		}
		//设置拥有者
		if(consultUser.getCascadeId()!=null && consultUser.getCascadeId() != Flag.NULL.getInt()){
			// Owner resolution: holder 0 is the org itself, named by its show name, and reported
			// as master or slave principal depending on the sub-account's pid; any other positive
			// holder is named by its credential.
			OwnerDto ownerDto = new OwnerDto();
			if(consultUser.getCascadeId() == 0){
				OrgSubAccount orgSubAccount = orgSubAccountDao.getByOrgId(orgId.intValue());
				OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
				ownerDto.setName(orgInfo.getShowName());
				ownerDto.setCascadeId(Integer.parseInt(consultUser.getCascadeId() +""));
				if(orgSubAccount == null){
					ownerDto.setUserType(CampusAccountType.MASTER_PRINCIPAL.getCode());
				}else{
					ownerDto.setUserType(orgSubAccount.getPid().equals(0)?CampusAccountType.MASTER_PRINCIPAL .getCode():CampusAccountType.SLAVE_PRINCIPAL.getCode());//pid 0：主校长  其他: 次校长
				}
			}else{
				TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(consultUser.getCascadeId());
				TXCascadeCredential txCascadeCredential  = txCascadeCredentialDao.getById(txCascadeAccount.getCredentialId());
				ownerDto.setName(txCascadeCredential.getName());
				ownerDto.setCascadeId(Integer.parseInt(consultUser.getCascadeId() +""));
				ownerDto.setUserType(txCascadeAccount.getAccountType());
			}
			dto.setOwner(ownerDto);
		}
		dto.setIsInvalid(consultUser.getIsInvalid());
		// The type is decided in order: invalid first, then pool, then MINE when the holder equals
		// the viewer, otherwise SUBORDINATE. cascadeId must be non-null on the last comparison.
		if (consultUser.getIsInvalid() == Flag.TRUE.getInt()) {
			dto.setConsulterType(ConsulterOutLineType.INVALID.getValue());		
		} else {
			if(consultUser.getCascadeId() == Flag.NULL.getInt()){
				dto.setConsulterType(ConsulterOutLineType.PUBLISH.getValue());
			} else if (consultUser.getCascadeId() == cascadeId.intValue()) {
				dto.setConsulterType(ConsulterOutLineType.MINE.getValue());
			} else {
				dto.setConsulterType(ConsulterOutLineType.SUBORDINATE.getValue());
			}
		}
		//前端属性的规则
		fillByRule(dto, cascadeId);
		//判断是否可以查看手机号，不能查看变成138****888元
		boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
		if(!isShow){
			dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
			dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
		}
		// 查询出微信头像
		consulterAPIService.batchSetConsultAvatarUrl(Arrays.asList(consultUser));
		// batchSetConsultAvatarUrl writes the resolved avatar into consultUser's portrait, which
		// is why the portrait is read back from the entity after the call.
		dto.setPortrait(consultUser.getPortrait());
		
		// 设置地址信息
		if(null != dto.getAreaId() && dto.getAreaId() > 0L) {
			// Area names are looked up only for positive area codes; the map is read by the
			// province, city and county keys.
			Map<String,String> areaMap = AreaUtils.getAreaNameByCode(dto.getAreaId());
			log.info("区域信息areaMap {}",areaMap);
			dto.setProvince(areaMap.get("province"));
			dto.setCity(areaMap.get("city"));
			dto.setCounty(areaMap.get("county"));
		}
		
		return dto;
	}
	/**
	 * 咨询用户增加来源渠道origin
	 * @param studentId
	 * @param dto
	 */
	private void setOrigin(Long studentId, ConsulterResponseDto dto) {
		// A missing student leaves origin unset rather than failing.
		OrgStudent student = orgStudentDao.getById(studentId);
		if (student != null) {
			dto.setOrigin(student.getOrigin());
		}
	}

	/**
	 * Sets the chat, pull and SMS permission flags of a detail DTO for the viewer cascadeId. It
	 * also masks the mobile of pool clues for staff accounts. Requires dto.getConsulterType() to
	 * be set already, as getConsultUser does before calling it.
	 */
	private void fillByRule(ConsulterResponseDto dto, Long cascadeId) {
		Long orgId = dto.getOrgId();
		// The open-id record is looked up under the org's own authorized app when it has one other
		// than the free-version app, and under the free-version app otherwise.
		AuthorizationInfo authorizationInfo = authorizationInfoDao.getByOrgId(orgId.intValue());
		OrgWechatOpenIdRecord record = null;
		//判断收费或者免费
		if (authorizationInfo != null && !authorizationInfo.getAuthorizerAppId().equals(WechatProperties.getWechatAppidForFreeVersion())) {
			record = orgWechatOpenIdRecordDao.getBy(authorizationInfo.getAuthorizerAppId(), orgId, dto.getConsulterId(),
					WechatOpenIdEntityType.CONSULT);
		} else {
			record = orgWechatOpenIdRecordDao.getBy(WechatProperties.getWechatAppidForFreeVersion(), orgId,
					dto.getConsulterId(), WechatOpenIdEntityType.CONSULT);
		}
		dto.setChat(BizConf.FALSE);
		// Chat is allowed only when a record exists and the fan is still subscribed.
		if (record != null) {
			Fans fans = fansDao.getByOpenId(record.getOpenId());
			if (fans != null && fans.isSubscribed()) {
				dto.setChat(BizConf.TRUE);
			}
		}
		//公海线索对员工隐藏手机号中间四位并关闭聊天
		if (dto.getConsulterType() == ConsulterOutLineType.PUBLISH.getValue() && cascadeId!=0) {
			TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId);
			if (CampusAccountType.STAFF.getCode().intValue() == txCascadeAccount.getAccountType().intValue()) {
				if (StringUtils.isNotBlank(dto.getMobile())) {//150****8888
					String fmt = "%s****%s";
					dto.setMobile(String.format(fmt, dto.getMobile().substring(0,3),dto.getMobile().substring(7,11)));
				}
				dto.setChat(BizConf.FALSE);
			}
		}
		Integer consulterType = dto.getConsulterType();
		Integer allowToPull = Flag.FALSE.getInt();
		Integer allowToSms = Flag.FALSE.getInt();
		TXCascadeAccount loginer = null;
		// loginer stays null for the org account (0) and for a null viewer, which skips both staff
		// and director rules below.
		if(cascadeId != null && cascadeId > 0){
			loginer = txCascadeAccountDao.getById(cascadeId);
		}
		// Only pool clues, or a null type, can be pulled; the viewer then needs the
		// personal-clue-management permission, checked for the org itself when there is no
		// positive account id.
		if (consulterType != null && consulterType != ConsulterOutLineType.PUBLISH.getValue()) {
			allowToPull = Flag.FALSE.getInt(); //非公海线索不能拉取
		} else { //1.公海 可以拉取
			allowToPull = Flag.TRUE.getInt();
			boolean permission = false;
			if (cascadeId != null && cascadeId > 0) {
				permission = txAccountPermissionService.checkPermission(orgId, cascadeId.intValue(),
						DeviceType.APP, TXPermissionConst.PERSONAL_CLUES_MANAGEMENT.getPCode());
			} else { //组织用户
				permission = txAccountPermissionService.checkPermission(orgId, null,
						DeviceType.APP, TXPermissionConst.PERSONAL_CLUES_MANAGEMENT.getPCode());
			}
			//登录人没有个人线索权限
			if (!permission) {
				allowToPull = Flag.FALSE.getInt();
			}
			// 2. 登录人是员工
			else if (loginer != null && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF) {
				//获取线索分配的规则 0-可以拉取  1-不可以拉取
				TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
				if (txSaleClueRule.getClueAllot() != 0) {
					allowToPull = Flag.FALSE.getInt();
				} 
			}
		}
		dto.setAllowToPull(allowToPull);
		// SMS is off for pool and invalid clues; for others it is on unless a director or staff
		// viewer works under a studentMobileRule of 1.
		if (consulterType != null
				&& (consulterType == ConsulterOutLineType.PUBLISH.getValue()
						|| consulterType == ConsulterOutLineType.INVALID.getValue())) { //公海或无效线索不能发短信
			allowToSms = Flag.FALSE.getInt();
		} else {
			allowToSms = Flag.TRUE.getInt();
			// 登录人是校长或员工时按规则判断
			if (loginer != null
					&& (CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.DIRECTOR
							|| CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF)) {

				TXCommonRule txCommonRule = txCommonRuleService.getByOrgId(orgId.intValue());
				if (txCommonRule.getStudentMobileRule() == 1) { //0-可以查看手机号 1-不可以查看手机号
					allowToSms = Flag.FALSE.getInt();
				}
			}
		}
		dto.setAllowToSms(allowToSms);
	}
	




    /**
     * 根据consultId或userNumber查询对应的学员id、咨询用户id和用户角色
     */
    @Override
    @Transactional(readOnly = true)
    public GetConsulterInfoResponseDto getExistStudentId(Long orgId, Long consulterId, Long userNumber) throws NonConsultUserException {
        // Exactly one lookup path runs: consulterId takes precedence, and userNumber is used only
        // when the id is null.
        Preconditions.checkNotNull(orgId, "org id can not be null");
        Preconditions.checkArgument(consulterId != null || userNumber != null, "user number");
        GetConsulterInfoResponseDto result = new GetConsulterInfoResponseDto();
        if (consulterId != null) {
            // Only the listed columns are loaded; isConsulter and orgId are needed later by
            // getUserRole, and orgId by the scope check below.
            TxConsultUser consultUser = consultUserDao.getById(consulterId, "orgId", "userId",
                    "mobile", "delStatus", "studentId", "isConsulter");
            log.debug("consultUser:{}", consultUser);
            if (consultUser == null || !orgId.equals(consultUser.getOrgId())
                    || consultUser.getDelStatus() != DeleteStatus.NORMAL.getValue()) {
                throw new NonConsultUserException(consulterId);
            }
            //先看看这个用户是否是已经导入的用户（是否包含有studentId）
            if (null != consultUser.getStudentId() && consultUser.getStudentId() > 0) {
                // An already linked studentId wins without further lookups.
                result.setStudentId(consultUser.getStudentId());
            } else {
                //如果包含有userId但是不包含studentId,则按userId查询机构学员
                Long userId = consultUser.getUserId();
                // Without a link, a live org student of the same platform user is taken as the
                // student; the link is set on the in-memory object only, so getUserRole sees it,
                // but nothing is written back.
                if (userId != null && userId > 0) {
                    OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, userId,
                            "id", "userId", "delStatus");
                    log.info("getExistStudentId-----orgStudent={}", orgStudent);
                    //若找到包含userId的orgStudent并且该数据未被删除，则将其ID作为studentId
                    if (null != orgStudent && orgStudent.getDelStatus() == DeleteStatus.NORMAL.getValue()) {
                        result.setStudentId(orgStudent.getId());
                        consultUser.setStudentId(orgStudent.getId());
                    }
                }
            }
            result.setConsultUserId(consulterId);
            result.setUserRole(getUserRole(consultUser));

        } else if (userNumber != null) {
            // Unknown user numbers are reported as a parameter error rather than
            // NonConsultUserException.
            User user = userDao.getByNumber(userNumber, 
                    "id",
                    "mobile");
            if (user == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "无法查询到平台用户,用户表示:" + userNumber);
            }
            //先去咨询用户中查询是否存在相同学生
            List<TxConsultUser> list = consultUserDao.lookByUserId(orgId, user.getId(), "id", "studentId");
            log.info("getExistStudentId------List<TxConsultUser> list={}", list);
            // The first consult user of that platform user supplies the consult id and, if linked,
            // the student id; userRole is left unset on this path.
            if (CollectionUtils.isNotEmpty(list)) {
                TxConsultUser consulter = list.get(0);
                if (null != consulter.getStudentId() && consulter.getStudentId() > 0) {
                    result.setStudentId(consulter.getStudentId());
                }
                result.setConsultUserId(consulter.getId());
            } else {
                //再去机构学员中查询是否存在相同的用户信息
                OrgStudent orgStudent = orgStudentDao.getStudent(orgId, user.getId(), DeleteStatus.NORMAL.getValue(), "id", "userId", "delStatus");
                log.info("getExistStudentId-----orgStudent={}", orgStudent);
                // With no consult user at all, a live org student of the user is reported with the
                // STUDENT role and no consult id.
                if (null != orgStudent) {
                    result.setStudentId(orgStudent.getId());
                    result.setUserRole(MsgUserRole.STUDENT.getValue());
                }
            }
        }
        return result;
    }


    /**
     * Decides the message role: STUDENT when a student id is linked or a live org student exists
     * for the platform user, else CLUE when isConsulter is 1, else CONSULT. Needs orgId, userId,
     * studentId and isConsulter loaded on the entity.
     */
    public Integer getUserRole(TxConsultUser user) {
        MsgUserRole userType = null;

        if (user.getStudentId() != null && user.getStudentId() > 0) {
            userType = MsgUserRole.STUDENT;       //按studentId
        } else if (user.getUserId() != null && user.getUserId() > 0) {        //再按userId   + 重置studentId
            OrgStudent orgStudent = orgStudentDao.getStudent(user.getOrgId(), user.getUserId(), DeleteStatus.NORMAL.getValue());
            if (orgStudent != null) {
                userType = MsgUserRole.STUDENT;
                // Side effect: the found student id is written onto the passed entity in memory;
                // nothing is persisted.
                user.setStudentId(orgStudent.getId());
            }
        }

        if (userType == null) {
            if (user.getIsConsulter() == 1) {
                userType = MsgUserRole.CLUE;
            } else {
                userType = MsgUserRole.CONSULT;
            }
        }
        return userType.getValue();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SimpleConsulterInfoResponseDto> searchConsulterInfos(Integer type, Long orgId, ListConsulterRequestDto request, PageDto pageDto) {
        Preconditions.checkNotNull(orgId, "org id can not be null");
        // A null request searches with empty criteria.
        if (request == null) {
            request = new ListConsulterRequestDto();
        }
        // Computed once per call and applied only in the student overlay below.
        boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        List<TxConsultUser> users = queryResult(type, orgId, request, pageDto);
        if (CollectionUtils.isNotEmpty(users)) {
            List<SimpleConsulterInfoResponseDto> result = Lists.newArrayList();
            // Student ids are collected so that all linked students load in one batch query.
            Set<Long> studentIds = new HashSet<>();
            for (TxConsultUser user : users) {
                if (user.getStudentId() != null && user.getStudentId() > 0) {
                    studentIds.add(user.getStudentId());
                }
                result.add(buildSimpleConsultInfo(user));
            }
            // Student data overlays the rows only when type is null or 1; for other types rows
            // keep the consult user's own name and mobile.
            if (null == type || (null != type && 1 == type)) {
                Map<Long, OrgStudent> cache = getAndCacheStudents(studentIds);
                for (SimpleConsulterInfoResponseDto dto : result) {
                    Long studentId = dto.getStudentId();
                    if (studentId != null && studentId > 0) {
                        OrgStudent stu = cache.get(studentId);
                        if (stu != null) {
                            //处理学生名称以及学生id
                            dto.setStudentId(stu.getId());
                            // When the student has no name, the row name becomes the nickname, or
                            // else the masked mobile; otherwise the student name goes into
                            // studentName and the row name keeps the consult user's name.
                            if (StringUtils.isBlank(stu.getName())) {
                                if (StringUtils.isNotEmpty(stu.getNickName())) {
                                    dto.setName(stu.getNickName());
                                } else {
                                    dto.setName(MaskUtil.maskMobile(stu.getMobile()));
                                }
                            } else {
                                dto.setStudentName(stu.getName());
                            }

                            //展示权限
                            String mobile = stu.getMobile();
                            if (!isShow) {
                                dto.setMobile(MaskUtil.maskMobile(mobile));
                            } else {
                                dto.setMobile(mobile);
                            }

                        }
                    }

                }
            }
            return result;
        }

        return Collections.emptyList();
    }


    /**
     * Builds the filter for consultUserDao.search and runs it with the given page.
     */
    @DataAuthority(resourceTypes = RequestSourceDesc.CONSULT_LIST)
    private List<TxConsultUser> queryResult(Integer type, Long orgId, ListConsulterRequestDto request, PageDto pageDto) {
        log.info("ListConsulterRequestDto is : {} ", request);
        Set<Integer> consultSources = Sets.newHashSet();
        // A comma list of sources takes precedence over the single source; non-numeric entries are
        // skipped with a warning, so "3,x,5" filters on sources 3 and 5.
        if (StringUtils.isNoneBlank(request.getConsultSources())) {
            for (String consultSource : StringUtils.splitByWholeSeparator(request.getConsultSources(), ",")) {
                if (!StringUtils.isNumeric(consultSource)) {
                    log.warn("error consult course :{},ignore condition", consultSource);
                } else {
                    consultSources.add(Integer.parseInt(consultSource));
                }
            }
        } else if (request.getConsultSource() != null) {
            consultSources.add(request.getConsultSource());
        }

        Integer txCascadeId = TianxiaoMContext.getTXCascadeId();
        // When canAccess returns true, null is passed instead of the context account id, so the
        // search is not limited to one holder.
        if (RequestSourceDesc.CONSULT_LIST.canAccess("queryResult", getClass(), Integer.class,
                Long.class, ListConsulterRequestDto.class, PageDto.class)) {
            txCascadeId = null;
        }

        List<TxConsultUser> users = consultUserDao.search(type, request.getKey(), orgId, txCascadeId, request.getIntensionLevel(),
                consultSources, request.getStartTime(), request.getEndTime(), pageDto);
        log.info("query size is : {} ", users.size());
        return users;
    }


    /**
     * Loads the given students in one query with only the columns needed for display and returns
     * them keyed by id; empty input or no rows gives an empty map.
     */
    private Map<Long, OrgStudent> getAndCacheStudents(Set<Long> studentIds) {
        Map<Long, OrgStudent> studentMap = Maps.newHashMap();
        if (studentIds == null || studentIds.isEmpty()) {
            return studentMap;
        }
        List<OrgStudent> students = orgStudentDao.getByIds(studentIds,
                "id",
                "name",
                "nickName",
                "mobile",
                "showMobile");
        if (students == null || students.isEmpty()) {
            return studentMap;
        }
        studentMap = CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent input) {
                return input.getId();
            }
        });
        return studentMap;
    }

    /**
     * MARKING-source users are reported as ONLINE_IM; other sources map through getByType.
     */
    private SimpleConsulterInfoResponseDto buildSimpleConsultInfo(TxConsultUser user) {
        SimpleConsulterInfoResponseDto dto = new SimpleConsulterInfoResponseDto();
        if (user.getConsultSource() == MessageSource.MARKING.getValue()) {
            dto.setConsultType(MessageSource.ONLINE_IM);
        } else {
            dto.setConsultType(MessageSource.getByType(user.getConsultSource()));
        }
        dto.setConsultUserId(user.getId());
        dto.setIntensionLevel(user.getIntensionLevel());
        dto.setMobile(user.getMobile());
        dto.setName(StringUtils.isNotBlank(user.getName()) ? user.getName() : "在线留单学生");
        dto.setNumber(user.getUserNumber());
        dto.setStudentId(user.getStudentId());
        return dto;
    }


    /**
     * Gathers call statistics and comments for a call screen. The mobile argument is only echoed
     * back; statistics use the stored mobile of the consult user together with the org's
     * extension, which must be assigned.
     */
    @Override
    @Transactional(readOnly = true)
    public CallStudentInfoResponseDto getCallStudentInfoByMobile(Long consulterId, String mobile, Long orgId, Integer cascadeId) throws NonConsultUserException {
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile is illegal");
        Preconditions.checkArgument(orgId != null && orgId > 0, "org id is illegal");
        Preconditions.checkArgument(consulterId != null && consulterId > 0, "consulter id is illegal");
        CallStudentInfoResponseDto result = new CallStudentInfoResponseDto();
        result.setMobile(mobile);
        TxConsultUser user = consultUserDao.getById(consulterId, "id", "name", "weixinNickName",
                "mobile", "orgId", "studentId");
        if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
            throw new NonConsultUserException(consulterId);
        }
        result.setConsulterId(user.getId());
        mobile = user.getMobile();
        result.setStudentName(user.getName());
        //通话信息
        OrgInfo info = orgInfoDao.getOrgInfo(orgId.intValue(), "extension");
        Preconditions.checkArgument(info != null && StringUtils.isNoneBlank(info.getExtension()), "机构分机号未分配");

        OrgCommentsListReponse commentResp = null;
        Map<String, Object> callInfo = orgCallRecorderDao.queryCallCountAndTime(mobile, info.getExtension());
        log.debug("query call info by mobile:{},orgId:{},result:{}", mobile, orgId, callInfo);
        if (callInfo != null) {
            // The statistics map is read by the keys "CNT_id" for the count and "MAX_TIME" for the
            // last call; a missing count leaves the default.
            String cntKey = "CNT_id";
            Number count = (Number) callInfo.get(cntKey);
            if (count != null) {
                result.setCallCount(count.intValue());
            }
            result.setLastCallTime((Date) callInfo.get("MAX_TIME"));
        }
        OrgStudent orgStudent = null;
        // A student linked but deleted or in another org is ignored, and the consult user's own
        // comments are shown instead.
        if (user.getStudentId() != null && user.getStudentId() > 0) {
            orgStudent = orgStudentDao.getById(user.getStudentId());
            if (orgStudent == null || orgStudent.getOrgId().longValue() != orgId.longValue()
                    || orgStudent.getDelStatus().intValue() == DeleteStatus.DELETED.getValue()) {
                orgStudent = null;
            }
        }
        if (orgStudent != null) {
            result.setStudentId(orgStudent.getId());
            if (StringUtils.isNoneBlank(orgStudent.getName())) {
                result.setStudentName(orgStudent.getName());
            } else if (StringUtils.isNoneBlank(orgStudent.getNickName())) {
                result.setStudentName(orgStudent.getNickName());
            }
            commentResp = orgStudentCommentService.getComments(StudentType.ORG_STUDENTS.getCode(), orgStudent.getId(), orgId, cascadeId, Flag.FALSE.getInt());
            if (commentResp != null && CollectionUtils.isNotEmpty(commentResp.getComments())) {
                log.debug("student comment info:{}", commentResp);
                result.setComments(commentResp.getComments());
            }
        } else {
            // Without a usable student, comments are read for the consult user under the viewer's
            // cascade id.
            commentResp = orgStudentCommentService.getComments(StudentType.CONSULT_USER.getCode(), consulterId, orgId, cascadeId, Flag.FALSE.getInt());
            if (commentResp != null && CollectionUtils.isNotEmpty(commentResp.getComments())) {
                log.debug("consulter comment info:{}", commentResp);
                result.setComments(commentResp.getComments());
            }
        }
        return result;
    }

    /**
     * Starts a two-way call from the org to a consult user or a roster student. consulterId takes
     * precedence when both ids are given. CallUserType.Parent selects the parent number, which
     * must exist; any other type uses the own number if present. The org id is sent as the
     * subscriber id.
     */
    @Override
    @Transactional(readOnly = true)
    public BidirectionalCallResponse callStudent(Long consulterId, Long studentId, String subscriberTel, CallUserType userType, Long orgId)
            throws NonConsultUserException {
        Preconditions.checkArgument((consulterId != null && consulterId > 0) ||
                studentId != null && studentId > 0, "consulter user id or student id at least have one value");
        Preconditions.checkArgument(userType != null, "user type is illegal");
        Preconditions.checkArgument(orgId != null && orgId > 0, "org id is illegal.");

        MakeCallDto makeCall = new MakeCallDto();
        if (consulterId != null) {
            TxConsultUser user = consultUserDao.getById(consulterId, "userId", "id",
                    "orgId", "mobile", "parentMobile");
            if (user == null || !user.getOrgId().equals(orgId)) {
                throw new NonConsultUserException(consulterId);
            }
            // Fails only when there is neither a mobile nor a platform user; userId must be
            // non-null for this check.
            if (StringUtils.isBlank(user.getMobile()) && user.getUserId() == 0) {
                log.warn("no cdb user exist and no consulter mobile:{}", user);
                throw new NoAvailableMobileException(consulterId);
            }
            // Consult users without a platform account are called under
            // CallService.ANONYMOUS_USER_ID.
            if (user.getUserId() != null && user.getUserId() > 0) {
                makeCall.setCalledUserId(user.getUserId());
            } else {
                //没有平台用户时使用匿名用户id
                makeCall.setCalledUserId(CallService.ANONYMOUS_USER_ID);
            }

            //按呼叫对象选择号码
            if (userType.equals(CallUserType.Parent)) {
                if (StringUtils.isBlank(user.getParentMobile())) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未设置咨询客户家长联系电话");
                } else {
                    makeCall.setCalledUserMobile(user.getParentMobile());
                }
            } else {
                // A blank own mobile leaves the called number unset instead of failing.
                if (StringUtils.isNoneBlank(user.getMobile())) {
                    makeCall.setCalledUserMobile(user.getMobile());
                }
            }
        } else {
            // Roster students are checked against the org as well; a mismatch is reported with the
            // student id in NonConsultUserException.
            OrgStudent orgStudent = orgStudentDao.getById(studentId, "userId", "orgId", "mobile", "parentMobile");
            if (orgStudent == null || !orgStudent.getOrgId().equals(orgId)) {
                throw new NonConsultUserException(studentId);
            }
            makeCall.setCalledUserId(orgStudent.getUserId());
            if (userType.equals(CallUserType.Parent)) {
                if (StringUtils.isBlank(orgStudent.getParentMobile())) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未设置花名册学生家长联系电话");
                } else {
                    makeCall.setCalledUserMobile(orgStudent.getParentMobile());
                }
            } else {
                String mobile = orgStudent.getStudentMobile();
                if (StringUtils.isNoneBlank(mobile)) {
                    makeCall.setCalledUserMobile(mobile);
                }
            }
        }

        makeCall.setSubscriberUserId(orgId);
        if (StringUtils.isNoneBlank(subscriberTel)) {
            makeCall.setSubscriberMobile(subscriberTel);
        }
        log.info("submit call student request:{}", makeCall);
        BidirectionalCallResponse res = callService.bidirectionalCall(makeCall);
        return res;
    }

    /**
     * Returns the plain DTO of a consult user with the placeholder name and masking rules of the
     * detail view, without tags, owner or permission flags.
     */
    @Override
    @Transactional(readOnly = true)
    public ConsulterDto getConsultUserBaseInfo(Long orgId, Long consulterId) throws NonConsultUserException {
        Preconditions.checkNotNull(orgId, "org id can not be null");
        Preconditions.checkNotNull(consulterId, "consult user id can not be null");
        TxConsultUser consultUser = consultUserDao.getById(consulterId);
        if (consultUser == null || !consultUser.getOrgId().equals(orgId)) {
            throw new NonConsultUserException(consulterId);
        }
        ConsulterDto dto = ConsulterDto.convertToDto(consultUser);
        if (StringUtils.isBlank(dto.getName())) {
            dto.setStudentName("在线留单学生");
        } else {
            dto.setStudentName(dto.getName());
        }
        boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        if (!isShow) {
            dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
            dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
        }
        return dto;
    }


    /**
     * Merges the source consult user into the destination: tags, comments, custom fields and
     * profile fields move to the destination, the source is soft-deleted, and the destination is
     * given to cascadeId. A null cascadeId becomes 0, so the destination goes to the org account.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mergeCosulter(MergeConsulterRequestDto param, Long orgId, Long cascadeId) throws BussinessException {
        if (cascadeId == null) {
            cascadeId = 0L;
        }
        Preconditions.checkNotNull(orgId, "org id can not be null");
        this.paramValidator(param);
        TxConsultUser sourceConsultUser = consultUserDao.getOrgConsultUser(orgId, param.getSourceConsulter());
        log.info("ConsultUserServiceImpl:mergeCosulter-------sourceConsultUser={}", sourceConsultUser);
        if (sourceConsultUser == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "原始咨询用户不存在");
        }
        TxConsultUser destConsultUser = consultUserDao.getOrgConsultUser(orgId, param.getDestConsulter());
        log.info("ConsultUserServiceImpl:mergeCosulter-------destConsultUser={}", destConsultUser);
        if (destConsultUser == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "目标咨询用户不存在");
        }

        // Links the destination to the requested student in memory first; updateDestConsultUser
        // later persists the link with its full update.
        OrgStudent student = getAndSetStudentId(param, orgId, destConsultUser);
        log.info("ConsultUserServiceImpl:mergeCosulter-------student={}", student);

        //////////////////////////////// 消除冲突 ///////////////////////////////
        //3. merge tags
        orgStudentTagService.mergeTags(sourceConsultUser, destConsultUser, orgId);
        //4. merge comments
        orgStudentCommentService.mergeCommentRecord(sourceConsultUser, destConsultUser, orgId);
        // The source is soft-deleted before its fields are read again below; only delStatus and
        // updateTime are written, so the in-memory source still holds all values.
        this.deleteSourceConsult(sourceConsultUser);
        //来源
        this.updateConsultSouce(sourceConsultUser, destConsultUser);
        //5. save TxStudent, TxConsultUser
        this.mergeStudentInfo(param, sourceConsultUser, destConsultUser, orgId, student, cascadeId);

        //solr for source
        this.updateSolr(sourceConsultUser);
        //solr for destination
        this.updateSolr(destConsultUser);
    }

    /**
     * Acts only for a positive studentId: the student must exist in this org, and its user and
     * student ids are copied onto the destination in memory.
     */
    private OrgStudent getAndSetStudentId(MergeConsulterRequestDto param, Long orgId, TxConsultUser destConsultUser) throws BussinessException {
        OrgStudent student = null;
        Long studentId = param.getStudentId();
        if (param.getStudentId() != null && param.getStudentId() > 0) {
            if (studentId == null || studentId == 0L) {
                throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "无权合并该学生");
            }
            student = orgStudentDao.getById(studentId);
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(CommonErrorCode.UNKNOW, "学生不存在");
            }
            destConsultUser.setUserId(student.getUserId());
            destConsultUser.setStudentId(student.getId());
        }
        return student;
    }

    /**
     * Updates the student only when one was requested, then the destination consult user, then its
     * custom fields.
     */
    private void mergeStudentInfo(MergeConsulterRequestDto param, TxConsultUser sourceConsultUser, TxConsultUser destConsultUser, Long orgId, OrgStudent student, Long cascadeId) {
        if (param.getStudentId() != null && param.getStudentId() > 0) {
            this.getAndSetStudent(param, orgId, destConsultUser.getUserId(), student, sourceConsultUser, destConsultUser.getConsultSource());
        }
        //更新目标咨询用户
        this.updateDestConsultUser(destConsultUser, param, sourceConsultUser, cascadeId);
        //更新目标咨询用户的自定义字段
        this.updateDestConsultUserCustomFiled(orgId, destConsultUser, sourceConsultUser);
    }

    /**
     * Fills blanks of the student from the source consult user and writes the student back. String
     * fields keep the student's non-blank value, dates keep the later one, and numeric fields are
     * filled only when null or negative.
     */
    private void getAndSetStudent(MergeConsulterRequestDto param, Long orgId, Long userId, OrgStudent student, TxConsultUser sourceConsultUser, Integer consultSource) {
        if (student != null) {
            log.debug("from student:{}", student);

            student.setAddress(mergeProperties(sourceConsultUser.getAddress(), student.getAddress()));
            student.setDegreeClass(mergeProperties(sourceConsultUser.getDegreeClass(), student.getDegreeClass()));
            student.setFatherOccupation(mergeProperties(sourceConsultUser.getFatherOccupation(), student.getFatherOccupation()));
            student.setMatherOccupation(mergeProperties(sourceConsultUser.getMatherOccupation(), student.getMatherOccupation()));
            student.setName(mergeProperties(sourceConsultUser.getName(), student.getName()));
            // Dates resolve to the later value, e.g. a source remind time of the 12th against the
            // student's 10th leaves the 12th.
            student.setNextRemindTime(mergeProperties(sourceConsultUser.getNextRemindTime(), student.getNextRemindTime()));
            student.setParentName(mergeProperties(sourceConsultUser.getParentName(), student.getParentName()));
            student.setParentMobile(mergeProperties(sourceConsultUser.getParentMobile(), student.getParentMobile()));
            student.setBirthday(mergeProperties(sourceConsultUser.getBirthday(), student.getBirthday()));
            student.setSchool(mergeProperties(sourceConsultUser.getSchool(), student.getSchool()));
            // showMobile is merged from the source mobile and the student's mobile, not from the
            // student's showMobile.
            student.setShowMobile(mergeProperties(sourceConsultUser.getMobile(), student.getMobile()));
            if (((student.getGender() == null) || student.getGender() < 0) && sourceConsultUser.getSex() != null) {
                student.setGender(sourceConsultUser.getSex());
            }
            student.setQq(mergeProperties(sourceConsultUser.getQq(), student.getQq()));
            if (((student.getRelationship() == null) || student.getRelationship() < 0) && sourceConsultUser.getRelatives() != null) {
                student.setRelationship(sourceConsultUser.getRelatives());
            }
            student.setMail(mergeProperties(sourceConsultUser.getMail(), student.getMail()));
            // Branch and avatar are filled only when the student has none (null or 0); the avatar
            // needs a portrait that resolves to a storage row.
            if (((student.getBranchId() == null) || student.getBranchId() == 0L)
                    && sourceConsultUser.getCampusOrgId() != null && sourceConsultUser.getCampusOrgId() > 0) {
                student.setBranchId(sourceConsultUser.getCampusOrgId().longValue());
            }
            //头像
            if (((student.getAvatar() == null) || student.getAvatar() == 0L)
                    && StringUtils.isNotBlank(sourceConsultUser.getPortrait())
                    && StringUtils.isNotBlank(sourceConsultUser.getPortrait())) {
                String portrait = sourceConsultUser.getPortrait();
                String fid = OrgStorage.parseFid(portrait);
                String sn = OrgStorage.parseSn(portrait);
                Integer mimeType = OrgStorage.parseMimetype(portrait);
                if (StringUtils.isNotBlank(fid) && StringUtils.isNotBlank(sn) && mimeType != null) {
                    List<OrgStorage> list = orgStorageDao.list(fid, sn, mimeType);
                    if (CollectionUtils.isNotEmpty(list)) {
                        student.setAvatar(list.get(0).getId().longValue());
                    }
                }
            }
            //weixin
            if (StringUtils.isBlank(student.getWeixin()) && StringUtils.isNotBlank(sourceConsultUser.getWeixinOpenId())) {
                student.setWeixin(sourceConsultUser.getWeixinOpenId());
            }

            //output
            log.debug("to student:{}", student);

            //来源
            if (consultSource != null) {
                // consultSource is the destination's source after updateConsultSouce; ONLINE_IM
                // sets origin 0, any other or a null source sets origin 1.
                student.setSource(consultSource);
                //org渠道录入
                if (consultSource.intValue() == MessageSource.ONLINE_IM.getValue()) {
                    student.setOrigin(0);
                }
                else {
                    student.setOrigin(1);
                }
            }
            else {
                //org渠道录入
                student.setOrigin(1);
            }
            orgStudentDao.update(student, false);

        }
    }

    /**
     * The older record's source wins: when the source was created first, the destination takes its
     * source. Both createTime values must be set.
     */
    private void updateConsultSouce(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser) {
        if (sourceConsultUser.getCreateTime().before(destConsultUser.getCreateTime())) {
            destConsultUser.setConsultSource(sourceConsultUser.getConsultSource());
        }
    }

    /**
     * Merges the source's profile into the destination and saves it with a full update. Strings
     * keep the destination's non-blank value, both blank gives "", dates keep the later value, and
     * numeric codes are filled only when null or negative. The merged clue is always marked valid
     * and handed to cascadeId.
     */
    void updateDestConsultUser(TxConsultUser destConsultUser, MergeConsulterRequestDto param, TxConsultUser sourceConsultUser, Long cascadeId) {
        destConsultUser.setAddress(mergeProperties(sourceConsultUser.getAddress(), destConsultUser.getAddress()));
        if (destConsultUser.getBirthday() == null && sourceConsultUser.getBirthday() != null) {
            destConsultUser.setBirthday(sourceConsultUser.getBirthday());
        }
        if (((destConsultUser.getConsultStatus() == null) || destConsultUser.getConsultStatus() < 0)
                && sourceConsultUser.getConsultStatus() != null) {
            destConsultUser.setConsultStatus(sourceConsultUser.getConsultStatus());
        }
        destConsultUser.setDegreeClass(mergeProperties(sourceConsultUser.getDegreeClass(), destConsultUser.getDegreeClass()));
        destConsultUser.setFatherOccupation(mergeProperties(sourceConsultUser.getFatherOccupation(), destConsultUser.getFatherOccupation()));
        if (((destConsultUser.getIntensionLevel() == null) || destConsultUser.getIntensionLevel() < 0)
                && sourceConsultUser.getIntensionLevel() != null) {
            destConsultUser.setIntensionLevel(sourceConsultUser.getIntensionLevel());
        }
        destConsultUser.setMatherOccupation(mergeProperties(sourceConsultUser.getMatherOccupation(), destConsultUser.getMatherOccupation()));
        destConsultUser.setMobile(mergeProperties(sourceConsultUser.getMobile(), destConsultUser.getMobile()));
        destConsultUser.setNextRemindTime(mergeProperties(sourceConsultUser.getNextRemindTime(), destConsultUser.getNextRemindTime()));
        destConsultUser.setParentName(mergeProperties(sourceConsultUser.getParentName(), destConsultUser.getParentName()));
        destConsultUser.setParentMobile(mergeProperties(sourceConsultUser.getParentMobile(), destConsultUser.getParentMobile()));
        destConsultUser.setSchool(mergeProperties(sourceConsultUser.getSchool(), destConsultUser.getSchool()));
        destConsultUser.setName(mergeProperties(sourceConsultUser.getName(), destConsultUser.getName()));
        destConsultUser.setWeixin(mergeProperties(sourceConsultUser.getWeixin(), destConsultUser.getWeixin()));
        destConsultUser.setWeixinAppId(mergeProperties(sourceConsultUser.getWeixinAppId(), destConsultUser.getWeixinAppId()));
        destConsultUser.setWeixinNickName(mergeProperties(sourceConsultUser.getWeixinNickName(), destConsultUser.getWeixinNickName()));
        destConsultUser.setWeixinOpenId(mergeProperties(sourceConsultUser.getWeixinOpenId(), destConsultUser.getWeixinOpenId()));
        destConsultUser.setPortrait(mergeProperties(sourceConsultUser.getPortrait(), destConsultUser.getPortrait()));
        if (((destConsultUser.getSex() == null) || destConsultUser.getSex() < 0) && sourceConsultUser.getSex() != null) {
            destConsultUser.setSex(sourceConsultUser.getSex());
        }
        // The merged result is marked valid with an empty reason, whatever the invalid state of
        // either input was.
        destConsultUser.setIsInvalid(Flag.FALSE.getInt());
        destConsultUser.setReasonForInvalid("");

        // Hold, pull, push, invalid, browse and remind times keep the later of the two dates.
        destConsultUser.setFinallyHoldTime(mergeProperties(sourceConsultUser.getFinallyHoldTime(), destConsultUser.getFinallyHoldTime()));
        destConsultUser.setLastPullTime(mergeProperties(sourceConsultUser.getLastPullTime(), destConsultUser.getLastPullTime()));
        destConsultUser.setLastPushTime(mergeProperties(sourceConsultUser.getLastPushTime(), destConsultUser.getLastPushTime()));
        destConsultUser.setLastInvalidTime(mergeProperties(sourceConsultUser.getLastInvalidTime(), destConsultUser.getLastInvalidTime()));
        destConsultUser.setLastBrowseTime(mergeProperties(sourceConsultUser.getLastBrowseTime(), destConsultUser.getLastBrowseTime()));
        destConsultUser.setLastRemindTime(mergeProperties(sourceConsultUser.getLastRemindTime(), destConsultUser.getLastRemindTime()));

        destConsultUser.setQq(mergeProperties(sourceConsultUser.getQq(), destConsultUser.getQq()));
        if (((destConsultUser.getRelatives() == null) || destConsultUser.getRelatives() < 0)
                && sourceConsultUser.getRelatives() != null) {
            destConsultUser.setRelatives(sourceConsultUser.getRelatives());
        }
        if (((destConsultUser.getConsultSource() == null) || destConsultUser.getConsultSource() < 0)
                && sourceConsultUser.getConsultSource() != null) {
            destConsultUser.setConsultSource(sourceConsultUser.getConsultSource());
        }
        destConsultUser.setMail(mergeProperties(sourceConsultUser.getMail(), destConsultUser.getMail()));
        //cascade Id
        destConsultUser.setCascadeId(cascadeId);
        // A full update also persists the student link and source set earlier in mergeCosulter.
        consultUserDao.update(destConsultUser);
    }

    /**
     * Copies custom field values that exist only on the source onto the destination as new rows;
     * fields the destination already has keep their value.
     */
    void updateDestConsultUserCustomFiled(Long orgId, TxConsultUser destConsultUser, TxConsultUser sourceConsultUser) {
        Date now = new Date();
        Map<Long, CustomFieldValue> destMap = customFieldValueService.mapFieldValues(orgId, false, destConsultUser.getId());
        Map<Long, CustomFieldValue> sourceMap = customFieldValueService.mapFieldValues(orgId, false, sourceConsultUser.getId());
        if (MapUtils.isNotEmpty(sourceMap)) {
            List<CustomFieldValue> listAdd = new ArrayList<>();
            CustomFieldValue destValue = null;
            CustomFieldValue sourceValue = null;
            for (Long fieldId : sourceMap.keySet()) {
                destValue = destMap.get(fieldId);
                sourceValue = sourceMap.get(fieldId);
                if (destValue == null && sourceValue != null) {
                    //新增
                    destValue = new CustomFieldValue();
                    destValue.setId(null);
                    destValue.setCreateTime(now);
                    destValue.setUpdateTime(now);
                    destValue.setConsultUserId(destConsultUser.getId());
                    // The new rows take the destination's student id, which getAndSetStudentId may
                    // have just set.
                    destValue.setStudentId(destConsultUser.getStudentId());
                    destValue.setOrgId(orgId);
                    destValue.setFieldId(fieldId);
                    destValue.setFieldType(sourceValue.getFieldType());
                    destValue.setValue(sourceValue.getValue());
                    listAdd.add(destValue);
                }
            }
            if (CollectionUtils.isNotEmpty(listAdd)) {
                customFieldValueDao.saveAll(listAdd);
            }
        }
    }

    /**
     * Resolves two strings keeping the non-blank one and preferring dest: ("a","b") gives "b",
     * ("a"," ") gives "a", and two blanks give "" rather than null.
     */
    private String mergeProperties(String source, String dest) {
        if (StringUtils.isNotBlank(source) && StringUtils.isNotBlank(dest)) {
            return dest;
        }
        if (StringUtils.isNotBlank(source) && StringUtils.isBlank(dest)) {
            return source;
        }
        if (StringUtils.isBlank(source) && StringUtils.isNotBlank(dest)) {
            return dest;
        }
        return "";
    }

    /**
     * Returns the later of two dates, or whichever is non-null, or null when both are null.
     */
    private Date mergeProperties(Date source, Date dest) {
        if (source != null && dest != null) {
            return source.getTime() > dest.getTime() ? source : dest;
        }
        if (dest != null) {
            return dest;
        }
        if (source != null) {
            return source;
        }
        return null;
    }

    /**
     * Soft-deletes the merge source after detaching or deleting its backlog entries.
     */
    void deleteSourceConsult(TxConsultUser sourceConsultUser) {
        sourceConsultUser.setDelStatus(DeleteStatus.DELETED.getValue());
        sourceConsultUser.setUpdateTime(new Date());
        //del backlog
        delSysBacklog(sourceConsultUser.getOrgId(), sourceConsultUser);
        log.info("deleteSourceConsult.sourceConsultUser:{}", sourceConsultUser);
        consultUserDao.update(sourceConsultUser, "delStatus", "updateTime");
    }

    /**
     * Both consult user ids are required; null raises NullPointerException from Preconditions.
     */
    private void paramValidator(MergeConsulterRequestDto param) {
        Preconditions.checkNotNull(param.getSourceConsulter(), "source consulter id can not be null");
        Preconditions.checkNotNull(param.getDestConsulter(), "destination consulter id can not be null");
    }

    /**
     * Passes paging and the format and value filters straight to the DAO.
     */
    @Transactional(readOnly = true)
    @Override
    public List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String format, String value) {
        List<TxConsultUser> consulters = consultUserDao.searchHasMobileConsulter(pageDto, format, value);
        log.debug("consulters:{}", consulters);
        return consulters;
    }
    
    /**
     * Finds or creates the consult user for an open id, linking it to a student when one can be
     * determined. A blank open id or "0" skips the lookup and is stored as "". The student is
     * taken from studentId when it belongs to this org, otherwise from the first student found by
     * open id.
     */
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
	@Override
	public Long regConsulter(Long orgId, String openId, String showName, Long studentId) {
		List<TxConsultUser> consulters = null;
		if (StringUtils.isNotBlank(openId) && !openId.equals("0")) {
			consulters = consultUserDao.lookByParams(orgId, openId);
		} else {
			openId = "";
		}
		// 直接根据studentID取学生信息
		OrgStudent student = null;
		if (studentId != null && studentId > 0) {
			student = orgStudentDao.getById(studentId);
			if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
				student = null;
			}
		}
		// 2. 根据openid 判断是否存在学生,获得学生id
		if (student == null) {
			List<OrgStudent> orgStudents = orgStudentDao.getStudentByOpenIdAndOrgId(orgId, openId);
			if (orgStudents != null && orgStudents.size() > 0) {
				student = orgStudents.get(0);
				studentId = student.getId();
			}
		}
		// 3. 如果之前注册过咨询用户，则更新咨询用户信息，并返回咨询用户的id
		if (consulters != null && !consulters.isEmpty()) {
			TxConsultUser consulter = consulters.get(0);
			// An existing record is relinked only when a student was found and its id differs from
			// the stored link.
			if (student != null && !studentId.equals(consulter.getStudentId())) {
				consulter.setStudentId(studentId);
				consulter.setUpdateTime(new Date());
				consulter.setMobile(student.getMobile());
				consulter.setUserId(student.getUserId());
				consultUserDao.update(consulter, "studentId", "updateTime", "userId");
			}
			return consulters.get(0).getId();
		}
		// No record for the open id: a new one is saved.
		return saveAndReturnId(orgId, openId, showName, student);
	}

	/**
	 * Creates a consult user for an open id, copying identity, mobile, remind time and source from
	 * the student when given; otherwise the source is WECHAT.
	 */
	private Long saveAndReturnId(Long orgId, String openId, String showName, OrgStudent student) {
		TxConsultUser consultUser = new TxConsultUser();
		consultUser.setWeixinOpenId(openId);
		// The app id comes from the fan record of that open id and stays unset when no fan exists.
		if (StringUtils.isNotBlank(openId) && !"0".equals(openId)) {
			Fans fans = fansDao.getByOpenId(openId);
			if (fans != null) {
				consultUser.setWeixinAppId(fans.getAuthorizerAppId());
			}
		}
		consultUser.setName(showName);
		consultUser.setNickName(showName);
		consultUser.setOrgId(orgId);
		if (student != null) {
			consultUser.setStudentId(student.getId());
			consultUser.setUserId(student.getUserId());
			consultUser.setMobile(student.getMobile());
			consultUser.setNextRemindTime(student.getNextRemindTime());
			consultUser.setConsultSource(student.getSource());
		} else {
			consultUser.setConsultSource(MessageSource.WECHAT.getValue());
		}
		consultUserDao.save(consultUser);
		// A remind time inherited from the student immediately creates a system backlog entry for
		// the new record.
		if (consultUser.getNextRemindTime() != null) {
			addSysBacklog(orgId, consultUser.getId());
		}
		return consultUser.getId();
	}








    /**
     * Soft-deletes a consult user of this org, first detaching or deleting its backlog; a missing
     * or already filtered-out row raises a business error.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void delConsulter(Long consulterId, Long orgId) {
        Preconditions.checkArgument(orgId != null, "orgId can not be null");
        Preconditions.checkArgument(consulterId != null && consulterId > 0, "consulterId is illegal");

        TxConsultUser consultUser = consultUserDao.getOrgConsultUser(orgId, consulterId);
        log.info("delConsulter---------consulterId={},orgId={},consultUser={}", consulterId, orgId, consultUser);
        if (null != consultUser) {
            delSysBacklog(orgId, consultUser);

            consultUser.setDelStatus(DeleteStatus.DELETED.getValue());
            consultUser.setUpdateTime(new Date());
            consultUserDao.update(consultUser, "delStatus", "updateTime");

            updateSolr(consultUser); //同步solr
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "咨询用户不存在或已被删除");
        }
    }

    /**
     * Creates the system follow-up backlog entry for a consult user with a next remind time,
     * unless one already exists. Its end and remind time both equal the next remind time, and its
     * holder is the clue's cascadeId, which must be non-null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addSysBacklog(Long orgId, Long consulterId) {
        if (null != consulterId && consulterId > 0) {
            TxConsultUser consulter = consultUserDao.getOrgConsultUser(orgId, consulterId);
            if (null != consulter && consulter.getNextRemindTime() != null) {
                log.info("addSysBacklog-------orgId={},consulter={}", orgId, consulter);
                List<TxBacklog> list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulter.getId(), orgId, false, "id");
                if (CollectionUtils.isEmpty(list)) {
                    TxBacklog txBacklog = new TxBacklog();
                    if (null != consulter.getStudentId() && consulter.getStudentId() > 0) {
                        txBacklog.setStudentId(consulter.getStudentId());
                    }
                    txBacklog.setOrgId(orgId);
                    txBacklog.setConsultUserId(consulter.getId());
                    // The content prefixes the name, or the anonymous placeholder when the name is
                    // blank.
                    txBacklog.setContent("跟进客户: " + (StringUtils.isNotBlank(consulter.getName()) ? consulter.getName() : "在线留单学生"));
                    txBacklog.setIsSys(BizConf.TRUE);
                    txBacklog.setCascadeId(consulter.getCascadeId().intValue());
                    txBacklog.setEndTime(consulter.getNextRemindTime());
                    txBacklog.setRemindTime(consulter.getNextRemindTime());
                    txBacklog.setCreateTime(new Date());
                    txBacklog.setUpdateTime(new Date());
                    txBacklogDao.save(txBacklog, false);
                    log.info("addSysBacklog:save--------txBacklog={}", txBacklog);
                }
            }
        }
    }

    /**
     * Keeps the system backlog of an unconverted consult user in step with its remind time: it
     * adjusts the first existing entry or creates one when none exists.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateSysBacklog(Long orgId, Long consulterId) {
        if (null != consulterId && consulterId > 0) {
            TxConsultUser consulter = consultUserDao.getOrgConsultUser(orgId, consulterId);
            log.info("updateSysBacklog------orgId={},consulter={}", orgId, consulter);
            if (null != consulter && (null == consulter.getStudentId() || consulter.getStudentId() <= 0)) {
                List<TxBacklog> list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consulter.getId(), orgId, false);
                if (CollectionUtils.isNotEmpty(list)) {
                    TxBacklog txBacklog = list.get(0);
                    // The entry changes only when the remind time is set and differs by even a
                    // millisecond; a cleared remind time leaves the entry untouched.
                    if (consulter.getNextRemindTime() != null
                            && consulter.getNextRemindTime().getTime() != txBacklog.getEndTime().getTime()) {
                        txBacklog.setEndTime(consulter.getNextRemindTime());
                        txBacklog.setRemindTime(consulter.getNextRemindTime());
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, "endTime", "remindTime", "updateTime");
                    }
                } else {
                    addSysBacklog(orgId, consulter.getId());
                }

            }
        }
    }

    /**
     * Detaches backlog entries from a consult user that is going away. For a converted user,
     * entries of the student that point to this user only lose the link and stay active; otherwise
     * every entry of the user is unlinked and soft-deleted.
     */
    private void delSysBacklog(Long orgId, TxConsultUser consultUser) {
        log.info("delSysBacklog-------orgId={}, consultUser={}", orgId, consultUser);
        List<TxBacklog> list = null;
        if (null != consultUser.getStudentId() && consultUser.getStudentId() > 0) {
            list = txBacklogDao.getBacklogByStudentIdAndOrgId(consultUser.getStudentId(),
                    consultUser.getOrgId(), null);
            if (CollectionUtils.isNotEmpty(list)) {
                for (TxBacklog txBacklog : list) {
                    if (null != txBacklog && txBacklog.getConsultUserId().longValue() == consultUser.getId().longValue()) {
                        txBacklog.setConsultUserId(0L);
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, false);
                    }
                }
            }
        } else {
            list = txBacklogDao.getBacklogByConsulterIdAndOrgId(consultUser.getId(),
                    consultUser.getOrgId(), null);
            if (CollectionUtils.isNotEmpty(list)) {
                for (TxBacklog txBacklog : list) {
                    if (null != txBacklog) {
                        txBacklog.setConsultUserId(0L);
                        txBacklog.setDelStatus(DeleteStatus.DELETED.getValue());
                        txBacklog.setUpdateTime(new Date());
                        txBacklogDao.update(txBacklog, false);
                    }
                }
            }
        }
    }

    /**
     * Assigns a clue to cascadeId without limit checks. Only a positive holder other than the
     * target blocks it, so pool clues and clues held by the org account can be assigned. A
     * clueAllot of 2 forbids assignment.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void assign(Long orgId, Long cascadeId, Long consulterId) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        log.info("consult-assign id= ={},txconsultuser={}", consulterId, txConsultUser);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (!Flag.getBoolean(txConsultUser.getIsConsulter())) {
            throw new PermissionException("线索已转为学员或已失效，禁止操作。");
        }

        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }

        if (txConsultUser.getCascadeId().intValue() > 0 && !txConsultUser.getCascadeId().equals(cascadeId)) {
            throw new PermissionException(CrmErrorCode.CONSULTER_PULL_BY_OTHER);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        if (txSaleClueRule.getClueAllot().intValue() == 2) {
            throw new BussinessException(CrmErrorCode.CONSULTER_ASSIGN_FAIL_BY_SETTING_CLUE_ALLOT);
        }

        Date now = new Date();
        // The hold deadline starts now and extends by the rule's maxClueDelay through
        // DateUtil.getDiffDateTime.
        txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
        txConsultUser.setCascadeId(cascadeId);//线索进入私海
        txConsultUser.setLastPullTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        // The log records the same account as source and target holder.
        TxConsulterOperationLog txlog = new TxConsulterOperationLog(consulterId, cascadeId, cascadeId, ConsulterOperation.ASSIGN);
        txConsulterOperationLogDao.save(txlog);

        //记录日志
        txStudentCommentAPIService.saveByConsultUserAssign(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);
    }

    /**
     * Moves a clue from the pool to cascadeId, or refreshes it for its current holder. Any other
     * holder blocks the pull. With checkRule, staff need clueAllot 0 and the holder must stay
     * within maxClueCount. Returns the updated entity.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public TxConsultUser pull(Long orgId, Long cascadeId, Long consulterId, boolean checkRule) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        log.info("consult-pull id= ={},txconsultuser={}", consulterId, txConsultUser);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (!Flag.getBoolean(txConsultUser.getIsConsulter())) {
            throw new PermissionException("线索已转为学员或已失效，禁止操作。");
        }

        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }

        if (txConsultUser.getCascadeId().intValue() != Flag.NULL.getInt() && !txConsultUser.getCascadeId().equals(cascadeId)) {
            throw new PermissionException(CrmErrorCode.CONSULTER_PULL_BY_OTHER);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        if (checkRule) {
            // The count check adds this clue: holding 50 with a maximum of 50 gives 51, which is
            // rejected.
            Integer holdNum = consultUserDao.countConsulter(orgId, cascadeId);
            TXCascadeAccount loginer = txCascadeAccountDao.getById(cascadeId);
            // 只有员工端才有配置项
            if (cascadeId != null && cascadeId > 0 && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF
                    && txSaleClueRule.getClueAllot() != 0) {
                throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_CLUE_ALLOT);
            }

            if ((holdNum + 1) > txSaleClueRule.getMaxClueCount()) {
                String msg = "线索数已达上限(最多%s条), 无法领取";
                msg = String.format(msg, txSaleClueRule.getMaxClueCount());
                throw new BussinessException(CrmErrorCode.CONSULTER_PULL_FAIL_BY_SETTING_MAX_CLUE_COUNT, msg);
            }
        }

        Date now = new Date();
        txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
        txConsultUser.setCascadeId(cascadeId);
        txConsultUser.setLastPullTime(now);
        // Unlike assign, a pull also resets lastRemindTime to now.
        txConsultUser.setLastRemindTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        TxConsulterOperationLog colog = new TxConsulterOperationLog(consulterId, cascadeId, cascadeId, ConsulterOperation.PULL);
        txConsulterOperationLogDao.save(colog);
        //记录日志
        txStudentCommentAPIService.saveByConsultUserPull(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);
        return txConsultUser;
    }

    /**
     * Pull for several ids at once. A foreign org aborts the whole batch, while deleted rows and
     * non-clues are dropped silently. The limit check counts the remaining rows: holding 48 and
     * pulling 3 against a maximum of 50 gives 51, so the whole batch is refused. Returns the rows
     * that were pulled.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public List<TxConsultUser> batchPull(Long orgId, Long cascadeId, Collection<Long> consulterIds, boolean checkRule, Integer confirm) {

        List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
        if (txConsultUsers == null || txConsultUsers.isEmpty()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }

        Set<Long> delIds = new HashSet<>();
        Set<Long> toStudentIds = new HashSet<>();
        Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
        while (iterator.hasNext()) {
            TxConsultUser consultUser = iterator.next();
            if (!consultUser.getOrgId().equals(orgId)) { // 机构id不匹配，抛错
                throw new PermissionException("线索机构 id不匹配");
            }

            if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
                delIds.add(consultUser.getId());
                iterator.remove(); //已经删除的去除
                continue;
            }

            if (!Flag.getBoolean(consultUser.getIsConsulter())) {
                toStudentIds.add(consultUser.getId());
                iterator.remove();
            }

        }

        // 上面已经处理，只剩下已经确认权限的
        if (txConsultUsers.isEmpty()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        if (checkRule) {
            Integer holdNum = consultUserDao.countConsulter(orgId, cascadeId);
            TXCascadeAccount loginer = txCascadeAccountDao.getById(cascadeId);
            // 只有员工端才有配置项
            if (cascadeId != null && cascadeId > 0 && CampusAccountType.getTypeByCode(loginer.getAccountType()) == CampusAccountType.STAFF
                    && txSaleClueRule.getClueAllot() != 0) {
                throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_CLUE_ALLOT);
            }

            if ((holdNum + txConsultUsers.size()) > txSaleClueRule.getMaxClueCount()) {
                String msg = "线索数已达上限(最多%s条), 无法领取";
                msg = String.format(msg, txSaleClueRule.getMaxClueCount());
                throw new BussinessException(CrmErrorCode.CONSULTER_PULL_FAIL_BY_SETTING_MAX_CLUE_COUNT, msg);
            }
        }

        Date now = new Date();
        // Each remaining row gets the same now-based deadline and its own log and comment; no
        // notice is sent.
        for (TxConsultUser txConsultUser : txConsultUsers) {
            txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
            txConsultUser.setCascadeId(cascadeId);
            txConsultUser.setLastPullTime(now);
            txConsultUser.setLastRemindTime(now);
            txConsultUser.setUpdateTime(now);
            consultUserDao.update(txConsultUser);

            TxConsulterOperationLog colog = new TxConsulterOperationLog(txConsultUser.getId(), cascadeId, cascadeId, ConsulterOperation.PULL);
            txConsulterOperationLogDao.save(colog);
            //记录日志
            txStudentCommentAPIService.saveByConsultUserPull(txConsultUser, getAccountName(orgId, cascadeId));
        }

        return txConsultUsers;
    }

    /**
     * Returns a clue held by some account to the public pool and notifies the org. The org's
     * returnClue rule of TRUE forbids it; a clue already in the pool is refused.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public void push(Long orgId, Long cascadeId, Long consulterId) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
        if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (txConsultUser.getIsConsulter() != Flag.TRUE.getInt() || !txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException();
        }

        if (txConsultUser.getCascadeId().intValue() == Flag.NULL.getInt()) {
            throw new PermissionException();
        }

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        if (txSaleClueRule.getReturnClue() == Flag.TRUE.getInt()) {
            throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_RETURN_CLUE);
        }

        Date now = new Date();
        // The holder moves to the pool marker and the operation log keeps the previous account as
        // source.
        txConsultUser.setCascadeId(Flag.NULL.getLong());
        txConsultUser.setLastPushTime(now);
        txConsultUser.setUpdateTime(now);
        consultUserDao.update(txConsultUser);

        String content = NoticeType.getTips(txConsultUser.getName());
        NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
                ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
        notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
        notice.setPushTitle("线索待领");
        consultMessageService.sendNotice(txConsultUser.getOrgId(), -1, notice);

        TxConsulterOperationLog log = new TxConsulterOperationLog(consulterId, cascadeId, Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
        txConsulterOperationLogDao.save(log);

        //记录日志
        txStudentCommentAPIService.saveByConsultUserPush(txConsultUser, getAccountName(orgId, cascadeId));

        updateSolr(txConsultUser);

    }














	/**
	 * Batch version of push. The returnClue rule is checked before any rows load. Deleted rows,
	 * converted records and clues not held by cascadeId are dropped silently; if none remain, the
	 * call fails. Each remaining clue gets the same update, notice, log and comment as in push.
	 */
	@Override
	public void batchPush(Long orgId, Long cascadeId, Collection<Long> consulterIds, Integer confirm) {
		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		if (txSaleClueRule.getReturnClue().intValue() == Flag.TRUE.getInt()) {
			// 拒绝推送公海
			throw new BussinessException(CrmErrorCode.CONSULTER_PUSH_FAIL_BY_SETTING_RETURN_CLUE);
		}

		List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		Set<Long> unPulledIds = new HashSet<Long>();
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();

		while (iterator.hasNext()) {
			TxConsultUser consultUser = iterator.next();
			if (consultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}
			if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(consultUser.getId());
				iterator.remove();
			} else if (Flag.getBoolean(consultUser.getIsConsulter()) == false) {
				// 已转化为正式学员
				toStudentIds.add(consultUser.getId());
				iterator.remove();
			} else if (consultUser.getCascadeId().intValue() == Flag.NULL.getInt()
					|| consultUser.getCascadeId().equals(cascadeId) == false) {
				unPulledIds.add(consultUser.getId());
				iterator.remove();
			}
		}

		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Date now = new Date();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();

			txConsultUser.setCascadeId(Flag.NULL.getLong());
			txConsultUser.setLastPushTime(now);
			txConsultUser.setUpdateTime(now);
			consultUserDao.update(txConsultUser);

			String content = NoticeType.getTips(txConsultUser.getName());
			NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
					ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
			notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
			notice.setPushTitle("线索待领");
			consultMessageService.sendNotice(txConsultUser.getOrgId(), -1, notice);

			TxConsulterOperationLog log = new TxConsulterOperationLog(txConsultUser.getId(), cascadeId,
					Flag.NULL.getLong(), ConsulterOperation.PUSH_MANUAL);
			txConsulterOperationLogDao.save(log);
			txStudentCommentAPIService.saveByConsultUserPush(txConsultUser, getAccountName(orgId, cascadeId));

		}

	}

	/**
	 * Hands a clue to cascadeIdTo, where 0 means the org account and any other id must be a
	 * cascade account of this org. No count or allotment rules apply; the deadline, pull and
	 * remind times restart at now.
	 */
	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public void passto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Long consulterId) {
		TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
		if (txConsultUser == null || txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}
		if (txConsultUser.getIsConsulter() != Flag.TRUE.getInt() || !txConsultUser.getOrgId().equals(orgId)) {
			throw new PermissionException();
		}
		if (cascadeIdTo.intValue() == 0) {
			if (orgId.intValue() != txConsultUser.getOrgId().intValue()) {
				throw new PermissionException();
			}
		} else {
			TXCascadeAccount cascadeTo = txCascadeAccountDao.getById(cascadeIdTo);
			if (cascadeTo == null || !cascadeTo.getOrgId().equals(orgId.intValue())) {
				throw new PermissionException();
			}
		}

		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		Date now = new Date();
		txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
		txConsultUser.setCascadeId(cascadeIdTo);
		txConsultUser.setLastPullTime(now);
		txConsultUser.setLastRemindTime(now);
		txConsultUser.setUpdateTime(now);
		consultUserDao.update(txConsultUser);

		// The operation log and the comment keep both the giving and the receiving account.
		TxConsulterOperationLog operationLog = new TxConsulterOperationLog(consulterId, cascadeIdFrom, cascadeIdTo,
				ConsulterOperation.PASSTO);
		txConsulterOperationLogDao.save(operationLog);
		txStudentCommentAPIService.saveByConsultUserPassTo(txConsultUser, getAccountName(orgId, cascadeIdFrom),
				getAccountName(orgId, cascadeIdTo));

		log.info("[Notice] Pass to notice");
		Map<String, Object> param = new HashMap<>();
		param.put("clue_id", txConsultUser.getId());
		NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.RECEIVE_CLUE,
				ActionUtil.getAction("action_to_crm_clue_detail", param));
		// By now getCascadeId() already returns cascadeIdTo, so the receiver below is the new
		// holder; the sender name is read from cascadeIdFrom, the previous holder.
		String senderName = accountApiService.getAccountName(orgId, cascadeIdFrom);
		notice.setTip(PushTipFactory.getClueTransferTip(senderName, txConsultUser.getName(), txConsultUser.getMobile()));
		notice.setPushTitle("线索分配");
		consultMessageService.sendNotice(orgId, txConsultUser.getCascadeId().intValue(), notice);
		updateSolr(txConsultUser);
	}

	/**
	 * Batch version of passto. Rows of another org abort the whole batch, while deleted and
	 * converted rows are dropped. The target account is validated while scanning the remaining
	 * rows. One summary notice is sent instead of one per clue.
	 */
	@Override
	public void batchPassto(Long orgId, Long cascadeIdFrom, Long cascadeIdTo, Collection<Long> consulterIds,
			Integer confirm) {
		List<TxConsultUser> txConsultUsers = this.consultUserDao.getByIds(consulterIds);
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();

		while (iterator.hasNext()) {
			TxConsultUser consultUser = iterator.next();
			if (consultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}
			if (consultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(consultUser.getId());
				iterator.remove();
			} else if (Flag.getBoolean(consultUser.getIsConsulter()) == false) {
				// 已转化为正式学员
				toStudentIds.add(consultUser.getId());
				iterator.remove();
			} else {

				if (cascadeIdTo.intValue() == 0) {
					if (orgId.intValue() != consultUser.getOrgId().intValue()) {
						throw new PermissionException();
					}
				} else {
					TXCascadeAccount cascadeTo = txCascadeAccountDao.getById(cascadeIdTo);
					if (cascadeTo == null || !cascadeTo.getOrgId().equals(orgId.intValue())) {
						throw new PermissionException();
					}
				}
			}
		}

		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());

		Date now = new Date();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();
			txConsultUser.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
			txConsultUser.setCascadeId(cascadeIdTo);
			txConsultUser.setLastPullTime(now);
			txConsultUser.setLastRemindTime(now);
			txConsultUser.setUpdateTime(now);
			consultUserDao.update(txConsultUser);

			TxConsulterOperationLog operationLog = new TxConsulterOperationLog(txConsultUser.getId(), cascadeIdFrom,
					cascadeIdTo, ConsulterOperation.PASSTO);
			txConsulterOperationLogDao.save(operationLog);
			txStudentCommentAPIService.saveByConsultUserPassTo(txConsultUser, getAccountName(orgId, cascadeIdFrom),
					getAccountName(orgId, cascadeIdTo));

		}
		// send notice
		log.info("[Notice] Pass to notice");
		// The summary notice counts the handed-over clues and is addressed to the org taken from
		// TianxiaoPCContext with receiver -1, so the call needs a PC request context.
		Map<String, Object> param = new HashMap<>();
		param.put("clue_category", 1);
		String accountName = accountApiService.getAccountName(orgId, cascadeIdFrom);
		NoticeMsgContent content = NoticeMsgContent.createNoticeContent(NoticeType.BATCH_RECEIVE_CLUE,
				ActionUtil.getAction("action_to_crm_clue_list", param));
		content.setTip(PushTipFactory.getBatchPassToTip(accountName, txConsultUsers.size()));
		content.setPushTitle("线索分配");
		content.setText(String.format(NoticeType.BATCH_RECEIVE_CLUE.getContent(), txConsultUsers.size()));
		consultMessageService.sendNotice(TianxiaoPCContext.getOrgId().longValue(), -1, content);

	}

	/**
	 * Converts a clue into a formal student and links the two. Refused when the clue belongs to
	 * another org or is already linked, when isConsulter is negative, or when mobile or name is
	 * blank. Returns the new student id, or null when student creation produced none.
	 */
	@Override
	@Transactional(rollbackFor = { Exception.class, BussinessException.class })
	public Long convertToStudent(Long orgId, Long cascadeId, Long consulterId, Integer confirm) {
		log.info("--------orgId:{}, cascadeId:{}, confirm:{}, consulterId:{}", orgId, cascadeId, confirm, consulterId);

		TxConsultUser txConsultUser = consultUserDao.getById(consulterId);
		if (txConsultUser.getOrgId().equals(orgId) == false) {
			throw new PermissionException("线索机构 id不匹配");
		}
		if (txConsultUser.getStudentId() != null && txConsultUser.getStudentId() > 0) {
			throw new PermissionException("该线索已对应正式学员记录");
		}
		if (txConsultUser.getIsConsulter() < 0) {
			throw new PermissionException("指定对象不是线索");
		}
		if (StringUtils.isBlank(txConsultUser.getMobile())) {
			throw new ParameterException("线索的手机号为空,不可转成学员");
		}
		if (StringUtils.isBlank(txConsultUser.getName())) {
			throw new ParameterException("线索的名称为空,不可转成学员");
		}

		Long studentId = null;

		// Student creation goes through orgStudentService with the caller as adding account;
		// confirm is passed through unchanged.
		OrgStudentAddresponseDto orgStudentAddresponseDto = saveStudent(txConsultUser, confirm, orgId, cascadeId);

		if (orgStudentAddresponseDto != null && orgStudentAddresponseDto.getStudentId() > 0) {
			studentId = orgStudentAddresponseDto.getStudentId();
			OrgStudent student = orgStudentDao.getById(studentId);
			// Platform identity is copied only from a live student of the same org that has a
			// platform user.
			if (student != null && student.getOrgId().longValue() == orgId.longValue()
					&& student.getDelStatus() == DeleteStatus.NORMAL.getValue() && student.getUserId() != null
					&& student.getUserId() > 0) {
				User user = userDao.getById(student.getUserId());
				txConsultUser.setUserId(user.getId());
				txConsultUser.setUserNumber(user.getNumber());
			}

			// After the link, custom field values and backlog entries are moved from the consult
			// user to the new student.
			txConsultUser.setStudentId(studentId);
			consultUserDao.update(txConsultUser, "studentId");

			// 更新拓展字段的studentId
			customFieldValueService.updateStudentId(orgId, txConsultUser.getId(), studentId);

			txBacklogDao.consultConvertToStu(consulterId, studentId);
		}
		// Runs even when no student was created.
		updateSolr(txConsultUser);
		return studentId;
	}

	/**
	 * Converts several clues. Any row of another org, or with blank mobile or name, aborts the
	 * whole call before skipping, even when that row is deleted. Deleted and already converted
	 * rows are dropped. Returns the ids of the students actually created.
	 */
	@Override
	public List<Long> batchConvertToStudent(Long orgId, Long cascadeId, Collection<Long> consulterIds, Integer confirm) {
		List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds);
		if (txConsultUsers == null || txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		Set<Long> delIds = new HashSet<Long>();
		Set<Long> toStudentIds = new HashSet<Long>();
		Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
		while (iterator.hasNext()) {
			TxConsultUser txConsultUser = iterator.next();
			if (txConsultUser.getOrgId().equals(orgId) == false) {
				throw new PermissionException("线索机构 id不匹配");
			}

			if (StringUtils.isBlank(txConsultUser.getMobile())) {
				throw new ParameterException("线索的手机号为空,不可转成学员");
			}
			if (StringUtils.isBlank(txConsultUser.getName())) {
				throw new ParameterException("线索的名称为空,不可转成学员");
			}
			if (txConsultUser.getDelStatus() == DeleteStatus.DELETED.getValue()) {
				// 已逻辑删除
				delIds.add(txConsultUser.getId());
				iterator.remove();
			} else if (txConsultUser.getStudentId() != null && txConsultUser.getStudentId() > 0) {
				// 已转化为正式学员
				toStudentIds.add(txConsultUser.getId());
				iterator.remove();
			}
		}

		if (txConsultUsers.isEmpty()) {
			throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
		}

		List<Long> studentIds = new ArrayList<>();
		Iterator<TxConsultUser> it = txConsultUsers.iterator();
		while (it.hasNext()) {
			TxConsultUser txConsultUser = it.next();
			Long studentId = null;

			OrgStudentAddresponseDto orgStudentAddresponseDto = saveStudent(txConsultUser, confirm, orgId, cascadeId);

			// A row whose creation yields no id is skipped without an error and is missing from
			// the returned list.
			if (orgStudentAddresponseDto != null && orgStudentAddresponseDto.getStudentId() > 0) {
				studentId = orgStudentAddresponseDto.getStudentId();
				studentIds.add(studentId);
				OrgStudent student = orgStudentDao.getById(studentId);
				if (student != null && student.getOrgId().longValue() == orgId.longValue()
						&& student.getDelStatus() == DeleteStatus.NORMAL.getValue() && student.getUserId() != null
						&& student.getUserId() > 0) {
					User user = userDao.getById(student.getUserId());
					txConsultUser.setUserId(user.getId());
					txConsultUser.setUserNumber(user.getNumber());
				}

				txConsultUser.setStudentId(studentId);
				consultUserDao.update(txConsultUser, "studentId");

				// 更新拓展字段的studentId
				customFieldValueService.updateStudentId(orgId, txConsultUser.getId(), studentId);
				txBacklogDao.consultConvertToStu(txConsultUser.getId(), studentId);
			}
		}
		return studentIds;
	}















    /**
     * Marks several clues valid (status FALSE) or invalid. The org's clueTransValid rule decides
     * where revalidated clues go: 0 pulls them to cascadeId with rule checks, any other value puts
     * them in the pool. Invalidation requires a reason and always moves clues to the pool.
     */
    @Override
    public void batchChangeStatus(Long orgId, Long cascadeId, Collection<Long> consulterIds, Integer status, String reason, Integer confirm) {
        Date now = new Date();
        //校验待操作的咨询者是否存在
        List<TxConsultUser> txConsultUsers = consultUserDao.getByIds(consulterIds, new String[] {});
        if (txConsultUsers == null || txConsultUsers.isEmpty()) {
            log.info("txConsultUsers is null.consulterIds={}", consulterIds);
            throw new PermissionException(CrmErrorCode.CONSULTER_IS_DELETED);
        }
        if (status == Flag.FALSE.getInt()) {//批量标记为有效
            TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
            if (txSaleClueRule.getClueTransValid() == 0) {//领取
                // batchPull replaces the list with the rows it actually pulled, so deleted rows
                // and non-clues are excluded from the status update; the rule checks may reject
                // the whole call.
                txConsultUsers = batchPull(orgId, cascadeId, consulterIds, true, confirm);
            } else {//待领取
                // In this branch the holder is only changed in memory; the update in the loop
                // below writes it.
                Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
                while (iterator.hasNext()) {
                    TxConsultUser txConsultUser = iterator.next();
                    txConsultUser.setCascadeId(Flag.NULL.getLong());
                }
            }

            Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
            while (iterator.hasNext()) {
                TxConsultUser txConsultUser = iterator.next();
                txConsultUser.setIsInvalid(status);
                txConsultUser.setReasonForInvalid("");
                txConsultUser.setUpdateTime(now);
                consultUserDao.update(txConsultUser, new String[] {});
                txStudentCommentAPIService
                        .saveByConsultUserChangeStatus(txConsultUser, getAccountName(orgId, cascadeId), reason);
            }
        } else {//批量标记为无效
            if (StringUtils.isBlank(reason)) {
                throw new ParameterException("请填写标记无效原因。");
            }
            Iterator<TxConsultUser> iterator = txConsultUsers.iterator();
            while (iterator.hasNext()) {
                TxConsultUser txConsultUser = iterator.next();

                // Held clues get a PUSH_AUTO log because invalidation takes them from their
                // holder.
                if (txConsultUser.getCascadeId().intValue() != Flag.NULL.getInt()) {
                    TxConsulterOperationLog log = new TxConsulterOperationLog(txConsultUser.getId(),
                            cascadeId, Flag.NULL.getLong(), ConsulterOperation.PUSH_AUTO);
                    txConsulterOperationLogDao.save(log, new String[] {});
                }
                txConsultUser.setIsInvalid(status);
                txConsultUser.setReasonForInvalid(reason);
                txConsultUser.setCascadeId(Flag.NULL.getLong());
                txConsultUser.setLastPushTime(now);
                txConsultUser.setUpdateTime(now);
                txConsultUser.setLastInvalidTime(now);
                consultUserDao.update(txConsultUser, new String[] {});
                txStudentCommentAPIService
                        .saveByConsultUserChangeStatus(txConsultUser, getAccountName(orgId, cascadeId), reason);
            }
        }
    }

    /**
     * Marks one clue valid (status FALSE) or invalid. A valid clue is either pulled to cascadeId
     * with rule checks or put into the pool with a notice, depending on clueTransValid.
     * Invalidation needs a reason, moves the clue to the pool and stamps the push and invalid
     * times.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeStatus(Long orgId, Long cascadeId, Long consulterId, Integer status, String reason) {
        Date now = new Date();
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        if (status == Flag.FALSE.getInt()) {//标记为有效
            TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
            if (txSaleClueRule.getClueTransValid() == 0) {//领取
                // pull performs the org, deletion and holder checks and writes the pull log; its
                // returned entity is then updated further.
                txConsultUser = pull(orgId, cascadeId, consulterId, true);
            } else {//待领取
                txConsultUser.setCascadeId(Flag.NULL.getLong());
                String content = NoticeType.getTips(txConsultUser.getName());
                NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
                        ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
                notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
                notice.setPushTitle("线索待领");
                consultMessageService.sendNotice(orgId, -1, notice);
            }

            // Both valid paths write the flag and clear the reason, after which a status comment
            // is saved.
            txConsultUser.setIsInvalid(status);
            txConsultUser.setReasonForInvalid("");
            txConsultUser.setUpdateTime(now);
            consultUserDao.update(txConsultUser, new String[] {});
            txStudentCommentAPIService
                    .saveByConsultUserChangeStatus(txConsultUser, getAccountName(orgId, cascadeId), reason);
        } else {//标记为无效
            if (StringUtils.isBlank(reason)) {
                throw new ParameterException("请填写标记无效原因。");
            }

            if (txConsultUser.getCascadeId().intValue() != Flag.NULL.getInt()) {
                TxConsulterOperationLog log = new TxConsulterOperationLog(consulterId,
                        cascadeId, Flag.NULL.getLong(), ConsulterOperation.PUSH_AUTO);
                txConsulterOperationLogDao.save(log, new String[] {});
            }

            txConsultUser.setIsInvalid(status);
            txConsultUser.setReasonForInvalid(reason);
            txConsultUser.setCascadeId(Flag.NULL.getLong());
            txConsultUser.setLastPushTime(now);
            txConsultUser.setUpdateTime(now);
            txConsultUser.setLastInvalidTime(now);
            consultUserDao.update(txConsultUser, new String[] {});
            txStudentCommentAPIService
                    .saveByConsultUserChangeStatus(txConsultUser, getAccountName(orgId, cascadeId), reason);
        }
        // Runs for both outcomes.
        updateSolr(txConsultUser);
    }

    /**
     * Overwrites the source of a clue of this org; the value is not validated against known
     * sources.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeSource(Long orgId, Long cascadeId, Long consulterId, Integer source) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }
        txConsultUser.setConsultSource(source);
        txConsultUser.setUpdateTime(new Date());
        consultUserDao.update(txConsultUser, new String[] {});
    }

    /**
     * Overwrites the consult status of a clue of this org.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeConsultStatus(Long orgId, Long cascadeId, Long consulterId, Integer consultStatus) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }
        txConsultUser.setConsultStatus(consultStatus);
        txConsultUser.setUpdateTime(new Date());
        consultUserDao.update(txConsultUser, new String[] {});
    }

    /**
     * Sets or clears the next remind time and synchronizes the system backlog.
     * DateUtil.validateTimestamp is applied before the row is loaded, and a null or non-positive
     * value clears the time.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeNextRemindTime(Long orgId, Long cascadeId, Long consulterId, Long nextRemindTime) {
        boolean isValidate = DateUtil.validateTimestamp(nextRemindTime);
        if (!isValidate) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2038-1-1)了");
        }
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        if (!txConsultUser.getOrgId().equals(orgId)) {
            throw new PermissionException("线索机构 id不匹配");
        }
        txConsultUser.setUpdateTime(new Date());
        if (nextRemindTime != null && nextRemindTime > 0) {
            txConsultUser.setNextRemindTime(new Date(nextRemindTime));
        } else {
            txConsultUser.setNextRemindTime(null);
        }
        consultUserDao.updateWithDefaultVal(txConsultUser, new String[] {});
        orgStudentService.updateSysBacklogForConsulter(orgId, txConsultUser);
    }

    /**
     * Counts clues per outline type visible to the account: one OutLineDto for each type from
     * getConsulterOutLineMap except ALL. Account 0 is treated as a slave principal. The list order
     * follows HashMap iteration, not a fixed order.
     */
    @Override
    public List<OutLineDto> getOutLine(Long orgId, Long cascadeId) {
        OutLineDto dto;
        List<OutLineDto> list = new ArrayList<>();
        CampusAccountType accountType = null;
        if (cascadeId == 0) {//园区主账号
            accountType = CampusAccountType.SLAVE_PRINCIPAL;
        } else {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId, new String[] {});
            accountType = CampusAccountType.getTypeByCode(txCascadeAccount.getAccountType());
        }
        Collection<ConsulterOutLineType> typeList = getConsulterOutLineMap(cascadeId, accountType).values();
        if (!CollectionUtils.isEmpty(typeList)) {
            Set<Integer> cascadeIds = null;
            ConsulterListQueryParam param = null;
            for (ConsulterOutLineType type : typeList) {
                if (type == ConsulterOutLineType.ALL) {
                    continue;
                }
                dto = new OutLineDto();
                param = new ConsulterListQueryParam();
                param.setConsulterType(type.getValue());
                param.setOrgId(orgId);

                // Each type gets its own holder set and filter, e.g. INVALID counts pool-marked
                // rows with isInvalid TRUE.
                cascadeIds = listCascadeIdsByOutLineType(orgId, cascadeId, type, accountType);
                fillParamByOutLineType(type, param);
                int count = 0;
                // Any failure of the query service falls back to a database count with the same
                // holder set and flags, so a count is still returned.
                try {
                    count = consultUserQuery.countConsulter(cascadeIds, param);
                } catch (Exception e) {
                    log.error("[GetOutLine] {}", e);
                    log.info("error to get the data with solr server and will replace with db ,requestParam is : {} ",
                            orgId + ":" + cascadeId);
                    count = consultUserDao
                            .countOutLine(cascadeIds, orgId, param.getConsulterType(), param.getIsConsulter(),
                                    param.getIsInvalid());
                }
                dto.setName(type.getLabel());
                dto.setType(type.getValue());
                dto.setCount(count);
                list.add(dto);
            }

        }
        return list;
    }

    /**
     * Lists clues of one outline type for the account, with paging. It checks access, resolves
     * holder ids, translates custom-field searches, then queries the search service when filters
     * need it or the database otherwise. Finally it fills types, masks mobiles and sets avatars.
     */
    @Override
    public List<ConsulterListDto> listConsulter(Long orgId, Long cascadeId, ConsulterListQueryParam param,
            PageDto pageDto) {
        // From the merge screen the type is MINE, or SUBORDINATE when the account may see
        // subordinates.
        if (param.getFromMerge() != null && param.getFromMerge() == Flag.TRUE.getInt()) {
            List<OutLineDto> outLine = getOutLine(orgId, cascadeId);
            param.setConsulterType(ConsulterOutLineType.MINE.getValue());
            for (OutLineDto dto : outLine) {
                if (dto.getType().intValue() == ConsulterOutLineType.SUBORDINATE.getValue()) {
                    param.setConsulterType(ConsulterOutLineType.SUBORDINATE.getValue());
                }
            }
        }
        CampusAccountType accountType = null;
        if (cascadeId == 0) {//园区主账号
            accountType = CampusAccountType.SLAVE_PRINCIPAL;
        } else {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId, new String[] {});
            accountType = CampusAccountType.getTypeByCode(txCascadeAccount.getAccountType());
        }
        //查询线索是否在可查范围内
        Collection<ConsulterOutLineType> typeList = getConsulterOutLineMap(cascadeId, accountType).values();
        ConsulterOutLineType outLineType = ConsulterOutLineType.getEnum(param.getConsulterType());
        // ALL is always allowed; any other type not in the account's outline map yields an empty
        // list instead of an error.
        if (param.getConsulterType().intValue() != ConsulterOutLineType.ALL.getValue() &&
                !typeList.contains(ConsulterOutLineType.getEnum(param.getConsulterType()))) {
            log.info(" has no permission for resource with accountType: {} , orgId {} , cascadeId : {} ", accountType,
                    orgId, cascadeId);
            return Collections.emptyList();
        }
        //处理cascadeIds
        Set<Integer> cascadeIds = null;
        Set<Integer> cascadeIdsByOutLine = listCascadeIdsByOutLineType(orgId, cascadeId, outLineType, accountType);
        // Explicit holder ids narrow the allowed set and must each be inside it, e.g. "12,15"
        // passes only if both are visible; a non-numeric entry throws NumberFormatException.
        if (StringUtils.isNotBlank(param.getCascadeIds())) {
            String[] cascadeIdArray = param.getCascadeIds().split(",");
            cascadeIds = new HashSet<>();
            Integer cid = null;
            for (String cascadeIdStr : cascadeIdArray) {
                cid = Integer.parseInt(cascadeIdStr);
                if (!cascadeIdsByOutLine.contains(cid)) {
                    throw new ParameterException("您指定的账号不在可查询范围内。");
                }
                cascadeIds.add(cid);
            }
        } else {
            cascadeIds = cascadeIdsByOutLine;
        }
        fillParamByOutLineType(outLineType, param);
        param.setOrgId(orgId);

        if (StringUtils.isNotBlank(param.getKeyFieldName()) && param.getKeyFieldName().startsWith("customField")) {
            // A key such as "customField42" targets custom field 42; the search is rewritten as a
            // customSearchValue pattern.
            String idStr = param.getKeyFieldName().replace("customField", "");
            Long fieldId = Long.parseLong(idStr);
            CustomField field = customFieldDao.getCustomFieldById(orgId, fieldId);
            String queryValue = "";
            if (field != null) {
                // Type 1 (text) becomes "42#*kw*", but only for a non-blank keyword; type 4 (date)
                // becomes "42#kw*" as a prefix match.
                if (field.getType().intValue() == 1) {//文本
                    if (StringUtils.isNotBlank(param.getKeyword())) {
                        queryValue = idStr + "#*" + param.getKeyword() + "*";
                    }
                } else if (field.getType().intValue() == 4) {//日期
                    queryValue = idStr + "#" + param.getKeyword() + "*";
                } else if (field.getType().intValue() == 2 || field.getType().intValue() == 3) {//单选，下拉
                    // For single choice and dropdown the keyword must equal an option label
                    // exactly; the match becomes "42#" followed by that option's id.
                    List<TXCustomOption> customOptionList = txCustomOptionDao.getTXCustomOptionList(fieldId);
                    if (customOptionList != null && customOptionList.size() > 0) {
                        Long optionId = null;
                        for (TXCustomOption customOption : customOptionList) {
                            if (StringUtils.equals(customOption.getLabel(), param.getKeyword())) {
                                optionId = customOption.getId();
                                break;
                            }
                        }
                        if (optionId != null && optionId > 0) {
                            queryValue = idStr + "#" + optionId;
                        }
                    }
                }
            }
            // A missing field, an unknown type or an unmatched option returns an empty list
            // without querying.
            if (!StringUtils.isNotBlank(queryValue)) {
                return Lists.newArrayList();
            }
            param.setKeyFieldName("customSearchValue");
            param.setKeyword(queryValue);
        }

        log.info("call queryConsulter cascadeIds:{}, param:{}, pageDto:{}", cascadeIds, param, pageDto);
        List<ConsulterListDto> list = null;
        if (param.needFilter()) {
            log.info("query with solr");
            list = consultUserQuery.queryConsulter(cascadeIds, param, pageDto);
        } else {
            log.info("query with db");
            List<TxConsultUser> txConsultUsers = consultUserDao
                    .queryConsulters(cascadeIds, param.getOrgId(), param.getConsulterType(), param.getIsConsulter(),
                            param.getIsInvalid(), pageDto, param.isPinyinSort());
            list = buildConsultUserDto(txConsultUsers, param.getConsulterType());
        }
        boolean isShowMobile = true;
        // Staff always see masked mobiles in the pool; everyone else follows the credential
        // setting.
        if (outLineType == ConsulterOutLineType.PUBLISH && cascadeId > 0) {
            TXCascadeAccount txCascadeAccount = txCascadeAccountDao.getById(cascadeId, new String[] {});
            if (CampusAccountType.STAFF.getCode().intValue() == txCascadeAccount.getAccountType().intValue()) {
                isShowMobile = false;
            }
        }
        //查看手机号权限
        if (isShowMobile) {
            isShowMobile = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        }

        List<ConsulterListDto> consulterListDtoList = new ArrayList<>();
        List<TxConsultUser> consultUsers = new ArrayList<>();
        //填充consulterType
        for (ConsulterListDto dto : list) {
            // For ALL the type is derived per row in the same order as in getConsultUser: invalid,
            // pool, mine, subordinate.
            if (param.getConsulterType().intValue() != ConsulterOutLineType.ALL.getValue()) {
                dto.setConsulterType(param.getConsulterType());
            } else {
                if (dto.getIsInvalid().intValue() == Flag.TRUE.getInt()) {//无效
                    dto.setConsulterType(ConsulterOutLineType.INVALID.getValue());
                } else if (dto.getCascadeId().intValue() == Flag.NULL.getInt()) {//公海
                    dto.setConsulterType(ConsulterOutLineType.PUBLISH.getValue());
                } else if (dto.getCascadeId().intValue() == cascadeId.longValue()) {
                    dto.setConsulterType(ConsulterOutLineType.MINE.getValue());
                } else {
                    dto.setConsulterType(ConsulterOutLineType.SUBORDINATE.getValue());
                }
            }

            if (!isShowMobile) {
                dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
            }
            // Stub entities carry only the fields the avatar lookup needs; their portraits are
            // copied back by id afterwards.
            TxConsultUser consultUser = new TxConsultUser();
            consultUser.setId(dto.getId());
            consultUser.setPortrait(dto.getPortrait());
            consultUser.setStudentId(dto.getStudentId());
            consultUser.setWeixinOpenId(dto.getWenxinOpenId());
            consultUsers.add(consultUser);
        }
        if (CollectionUtils.isNotEmpty(consultUsers)) {
            consulterAPIService.batchSetConsultAvatarUrl(consultUsers);
            Map<Long, TxConsultUser> consultUserMap = CollectionHelper.toIdMap(consultUsers);
            for (ConsulterListDto dto : list) {
                if (consultUserMap.get(dto.getId()) != null) {
                    dto.setPortrait(consultUserMap.get(dto.getId()).getPortrait());
                }
            }
        }
        return GenericsUtils.isNullOrEmpty(list) ? Collections.emptyList() : list;
    }
















    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final Long ONE_DAY_TIME = 24 * 3600 * 1000L;

    /**
     * Converts database rows into list DTOs, computing the days left to hold each clue and its
     * index initial.
     */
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
            // Only a future hold deadline counts; a past or missing one gives 0 days.
            if (finallyHoldTime != null && finallyHoldTime.after(now)) {
                if (DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime)
                        .equals(DateUtil.getStartOfDayAccurateToMillSeconde(now))) {
                    //如果在同一天，dayLess认为为1；
                    lessDayNum = 1;
                } else {
                    // Whole days between the two day starts: deadline day 13 at 09:00 seen on day
                    // 10 at 15:00 gives 3. The same day counts as 1.
                    lessDayNum = (int) ((DateUtil.getStartOfDayAccurateToMillSeconde(finallyHoldTime).getTime() - DateUtil
                            .getStartOfDayAccurateToMillSeconde(now).getTime()) / (ONE_DAY_TIME));
                }
                //还是计算为0，则赋值为1
                if (lessDayNum == 0) {
                    // A truncated difference of 0 is raised to 1, so a future deadline never shows
                    // 0.
                    lessDayNum = 1;
                }
            }
            log.info("lessDayNum is : {} for finallyHoldTime : {} ", lessDayNum, finallyHoldTime);
            dto.setTimeRemaining(lessDayNum);

            // The initial is the upper-cased first pinyin character; "~" and an empty pinyin both
            // show as "#".
            String inital = txConsulter.getPinyin();
            if (GenericsUtils.notNullAndEmpty(inital)) {
                inital = inital.substring(0, 1).toUpperCase();
                if (inital.equals("~")) {
                    inital = "#";
                }
            } else {
                inital = "#";
            }
            dto.setInitial(inital);
            dto.setIsInvalid(txConsulter.getIsInvalid());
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
     * Resolves which holder ids an outline type covers for this account. For example, a director
     * viewing ALL gets the pool marker, its own id, 0, and every director and staff id of the org.
     * A staff account viewing ALL gets only the pool marker and its own id.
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
            // SUBORDINATE covers the org account 0 and all directors and staff of the org whatever
            // the caller's type; getConsulterOutLineMap decides whether the caller may use it.
            case SUBORDINATE:
                fillZeroInfo = true; //0的员工信息
                fillDirector = true; //主管
                fillStaff = true; //员工
                break;
            default:
                break;
        }
        if (fillPublish) {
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
            cascadeIds.add(cascadeId.intValue());
        }
        if (fillZeroInfo) {
            cascadeIds.add(0);
        }
        return cascadeIds;
    }

    /**
     * Adds the extra filter an outline type needs: NOT_FOLLOW_UP limits on days without a remind,
     * and INVALID requires isInvalid TRUE. Other types leave param unchanged.
     */
    public void fillParamByOutLineType(ConsulterOutLineType type, ConsulterListQueryParam param) {
        switch (type){
            case NOT_FOLLOW_UP:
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
     * Lists the outline types an account type may see, keyed by type value. Principals see mine,
     * pool, subordinate and invalid. Directors see subordinate only with the SEE_ALL_CLUES
     * permission. Staff see mine, pool and invalid. Any other type gets an empty map. ALL and
     * NOT_FOLLOW_UP are never included.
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

    /**
     * Stores a system comment for a consult user with the given text.
     */
    public void addSysConsulterCom1ment(Long orgId, Long consulterId,String content) {
        TxStudentComment po = new TxStudentComment();
        po.setOrgId(orgId);
        po.setConsultUserId(consulterId);
        po.setIsSystem(Flag.TRUE .getInt());
        po.setContent(content);
        txStudentCommentDao.save(po);
    }

    /**
     * Names an account: positive ids use the cascade credential name, and 0 or the pool marker use
     * the org's contact name. The account and its credential must exist.
     */
    public String getAccountName(Long orgId, Long cascadeId) {
        String shortName = "未知";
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

    /**
     * Lists call records of a student or consult user. The manner is CALL when the org placed the
     * call and ANSWER otherwise; a recording gets its storage id and URL.
     */
    @Override
    public List<ConsultCallRecordDto> listConsultCallRecord(Long orgId, Long cascadeId, Long studentId,
            Long consulterId) {
        List<ConsultCallRecordDto> dtoList = new ArrayList<ConsultCallRecordDto>();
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

    /**
     * Returns the first consult user linked to the student, or null. Masking changes the returned
     * entity's fields directly.
     */
    @Override
    public TxConsultUser getConsultUserByStudetnId(Long orgId, Long studentId) {
        List<TxConsultUser> userList = consultUserDao.lookByStudentId(orgId, studentId);
        if (!CollectionUtils.isEmpty(userList)) {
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

    /**
     * Plain lookup by id without org check or masking.
     */
    @Override
    public TxConsultUser getConsultUser(Long consulterId) {
        return consultUserDao.getById(consulterId);
    }

    /**
     * Stamps the last browse time, defaulting to now; returns false when the row does not exist.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public boolean changeLastBrowseTime(Long consulterId, Date time) {
        TxConsultUser consultUser = consultUserDao.getById(consulterId);
        if (consultUser == null) {
            return false;
        }
        if (time == null) {
            time = new Date();
        }
        consultUser.setLastBrowseTime(time);
        consultUser.setUpdateTime(time);
        consultUserDao.update(consultUser);
        return true;
    }

    /**
     * Returns to the pool every clue whose hold has expired, then sends a notice, a system comment
     * and a PUSH_MANUAL log for each. A Redis lock keeps concurrent runs out; a run that cannot
     * take it returns 0. Any exception marks the transaction for rollback and returns 0. Returns
     * the number of released rows.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public int release() {
        int rows = 0;
        Date now = new Date();
        List<Long> consulterIds = null;
        boolean locked = false;
        String lock = RedisKeyEnums.CRM.CONSULTER_RELEASE_LOCK.getRedisKey();
        RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
        try {
            // The lock lives in the Redis database configured in WechatProperties, so every
            // instance must use the same one to see it.
            connection.select(WechatProperties.getRedisDB());
            // setNX succeeds only for the first caller; the stored value is the start time in
            // milliseconds.
            locked = connection.setNX(lock.getBytes(), (String.valueOf(now.getTime())).getBytes());
            if (locked) {
                // The 240-second expiry releases the lock even when the holder dies before its
                // finally block runs.
                connection.expire(lock.getBytes(), 240L);
                consulterIds = consultUserDao.listConsulterUserIdsNeedToRelease(now);
                log.info("consulter - Release - consulterIds:{}, size:{},time:{}", consulterIds, consulterIds.size(),
                        now.getTime());
                if (CollectionUtils.isNotEmpty(consulterIds)) {
                    // Rows are released in one statement with the same now used for selecting
                    // them.
                    rows = consultUserDao.release(consulterIds, now);
                    //消息推送
                    List<TxConsultUser> userList = consultUserDao.getByIds(consulterIds, "id", "orgId", "name");
                    for (TxConsultUser consultUser : userList) {
                        String content = NoticeType.getTips(consultUser.getName());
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
                        // Logs are saved in batches: flushes at i = 0, every multiple of 100 and
                        // the last index, so 250 ids are saved as 1, 100, 100 and 49.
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
            // setRollbackOnly undoes the row updates while the method still returns normally with
            // 0.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return 0;
        } finally {
            // The finally block deletes the key on every exit path once setNX has taken it.
            if (locked) {
                connection.del(lock.getBytes());
            }
            RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
        }
        return rows;
    }

    /**
     * Links one page of consult users to the org student with the same mobile and returns the page
     * size, not the number of rows linked.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
    public int syncStudentId(PageDto pageDto) {
        List<TxConsultUser> users = consultUserDao.getUsersByPage(pageDto);
        if (users != null) {
            for (TxConsultUser user : users) {
                OrgStudent student = orgStudentDao.getStudentByMobileAndOrgId(user.getOrgId(), user.getMobile());
                if (student != null) {
                    user.setStudentId(student.getId());
                    consultUserDao.update(user, false);
                }
            }
            return users.size();
        }
        return 0;
    }

    /**
     * Renames the consult user with id 1 depending on vaule (1, 2 or 3) and throws a
     * RuntimeException for vaule 3 or throwsException 1, which rolls the update back under the
     * transaction. Null vaule returns null without touching the row.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public TxConsultUser testTransaction(Integer vaule, Integer throwsException) {
        if (vaule == null) {
            return null;
        }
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
            throw new RuntimeException();
        }
        if (throwsException != null && throwsException .equals(1)) {
            throw new RuntimeException();
        }
        return user;
    }









    /**
     * Builds the form view of a clue: the base detail, its custom field values sorted by
     * descending order key, then the four base fields as single-choice entries, plus the last
     * follow-up time. A non-positive consultId yields an empty form for a new clue.
     */
    @Override
    public ConsultUserResponse getConsultUserInfo(Long consultId, Long cascadeId, Long orgId, Integer showComments) {
    	ConsulterResponseDto consultDto = null;
        ConsultUserInfo consultInfo = new ConsultUserInfo();
        consultInfo.setIsStudent(false);
        consultInfo.setConsulterId(consultId);
        if (consultId > 0) {
            try {
                consultDto = getConsultUser(orgId, cascadeId, consultId, showComments);
                consultInfo = buildConsultUserInfo(consultDto);
            } catch (NonConsultUserException e) {
                // Only NonConsultUserException is caught; the form then uses the empty info.
                // PermissionException from getConsultUser still propagates.
                log.error("[Consulter] NonConsultUserException param:{}", e);
            }
        }
        customFieldValueService.setCustomFieldValues(consultInfo, orgId, false, consultId);
        // Higher sorted values come first, e.g. 5 before 2; the four base fields are appended
        // after sorting, so they always end the list.
        Collections.sort(consultInfo.getFields(), new Comparator<CustomFieldDto>() {
            @Override
            public int compare(CustomFieldDto o1, CustomFieldDto o2) {
                return -(o1.getSorted() - o2.getSorted());
            }
        });
        //add four base field
        if (consultId > 0) {
        	// For an existing clue the holder shown is its stored cascadeId; for a new form it is
        	// the caller's.
        	consultInfo.getFields().addAll(getFourConsultFieldValueResponses(orgId, consultInfo, Long.valueOf(consultInfo.getCascadeId())));
        } else {
        	consultInfo.getFields().addAll(getFourConsultFieldValueResponses(orgId, consultInfo, cascadeId));
        }
        ConsultUserResponse reponse =  buildConsultUserResponse(consultInfo);
        // The most recent comment's update time becomes the last follow-up date.
        TxStudentComment lastComment = txStudentCommentDao.getRecentComment(orgId, consultId, StudentType.CONSULT_USER.getCode());
        if(lastComment != null) {
            reponse.setLastFollowDate(lastComment.getUpdateTime().getTime());
        }
        return reponse;
    }
    /**
     * Copies same-named properties via Spring BeanUtils; differently named properties are left
     * empty.
     */
    private ConsultUserResponse buildConsultUserResponse(ConsultUserInfo consultUserInfo) {
    	ConsultUserResponse response = new ConsultUserResponse();
        BeanUtils.copyProperties(consultUserInfo, response);
        return response;
    }
    /**
     * Copies the detail DTO and maps renamed properties: studentName to name, portrait to
     * avatarUrl, relatives to relationship. Coordinates are parsed to doubles, and a structured
     * address is serialized back to JSON.
     */
    private ConsultUserInfo buildConsultUserInfo(ConsulterResponseDto consultDto) {
        ConsultUserInfo consultUserInfo = new ConsultUserInfo();
        BeanUtils.copyProperties(consultDto, consultUserInfo);
        consultUserInfo.setTagsResp(consultDto.getTags());
        consultUserInfo.setName(consultDto.getStudentName());
        consultUserInfo.setAvatarUrl(consultDto.getPortrait());
        consultUserInfo.setRelationship(consultDto.getRelatives());
        consultUserInfo.setAllowToPull(consultDto.getAllowToPull());
        consultUserInfo.setAllowToSms(consultDto.getAllowToSms());
        if (null != consultDto.getAreaId() && consultDto.getAreaId() > 0) {
            Map<String, String> areaMap = AreaUtils.getAreaNameByCode(consultDto.getAreaId());
            consultUserInfo.setProvince(areaMap.get("province"));
            consultUserInfo.setCity(areaMap.get("city"));
            consultUserInfo.setCounty(areaMap.get("county"));
        }

        if (GenericsUtils.isNullOrEmpty(consultDto.getAddressDetail())) {
            if (StringUtils.isNotBlank(consultDto.getLatitude())) {
                consultUserInfo.setLatitude(Double.parseDouble(consultDto.getLatitude()));
            }
            if (StringUtils.isNotBlank(consultDto.getLongitude())) {
                consultUserInfo.setLongitude(Double.parseDouble(consultDto.getLongitude()));
            }
        } else {
            TXAddressBookDto txAddressBookDto = consultDto.getAddressDetail();
            String addressDetail = JacksonUtil.obj2Str(txAddressBookDto);
            consultUserInfo.setAddressDetail(addressDetail);
            if (StringUtils.isNotBlank(consultDto.getLatitude())) {
                consultUserInfo.setLatitude(Double.parseDouble(consultDto.getLatitude()));
            }
            if (StringUtils.isNotBlank(consultDto.getLongitude())) {
                consultUserInfo.setLongitude(Double.parseDouble(consultDto.getLongitude()));
            }
        }
        return consultUserInfo;
    }

    /**
     * Saves the form of a clue. The order matters: custom field values are saved first, the base
     * field values are then taken from the four reserved keys, and the clue itself is saved. The
     * saved values are finally re-pointed to the clue's id and the search string is rebuilt.
     */
    @Override
    @Transactional
    public Long saveConsultUserInfoAndCustomFieldValues(ConsultUserInfo consultUserInfo, Long orgId,
            Boolean keepConsultSource) {
        consultUserInfo.setIsStudent(false);
        log.info("consultId param:{}", consultUserInfo.getConsulterId());
        // The values are saved before the clue may exist; their ids are kept so they can be
        // attached to the resulting clue id below.
        List<Long> fieldValueIds = customFieldValueService.saveOrUpdateCustomFieldValues(consultUserInfo, consultUserInfo.getConsulterId(),
                orgId);
        // Reads status, source, intension level and holder from the reserved entries of the field
        // list into the info before the request DTO is built.
        setFourConsultFieldValue(consultUserInfo.getFields(), consultUserInfo);
        ConsulterRequestDto consulter = buildConsulterRequestDto(consultUserInfo);
        Long consultId = null;
        // Runs before saveConsultUser so that badly formatted numbers fail before anything is
        // written; masked numbers are accepted.
        preConsulterValid(consulter);
        // keepConsultSource is unboxed here and must be non-null.
        if (keepConsultSource) {
            consultId = saveConsultUser(orgId, consulter, true);
        } else {
            consultId = saveConsultUser(orgId, consulter, false);
        }
        // Each saved value is rewritten with only its consultUserId column, so new clues own the
        // values saved before they had an id.
        if (GenericsUtils.notNullAndEmpty(fieldValueIds)) {
            List<CustomFieldValue> customFieldValues = customFieldValueDao.getByIds(fieldValueIds);
            for (CustomFieldValue fieldValue : customFieldValues) {
                fieldValue.setConsultUserId(consultId);
                customFieldValueDao.update(fieldValue, new String[] { "consultUserId" });
            }
        }
        //查询consultUser下个性字段值
        List<CustomFieldValue> allCustomFieldValues = customFieldValueDao.searchValuesByConfig(orgId,false,consultId,null);
        //组装搜索串
        String customSearchValue = studentUserService.buildCustomSearchValue(allCustomFieldValues,false,false,null,null,null);
        //更新 consultUser user表
        TxConsultUser user = new TxConsultUser();
        user.setId(consultId);

        // A blank search string is stored as null rather than empty, and only that column is
        // written.
        if(StringUtils.isBlank(customSearchValue)){
            customSearchValue = null;
        }
        user.setCustomSearchValue(customSearchValue);

        txConsultUserDao.update(user, true, new String[] { "customSearchValue" });
        return consultId;
    }
    /**
     * Every field in the list must be a CustomFieldValueRequest, since each is cast to it; only
     * keys known to ConsultFieldEnum are applied.
     */
    private void setFourConsultFieldValue(List<CustomFieldDto> fields, ConsultUserInfo consultUserInfo) {
    	for (CustomFieldDto dto : fields) {
        	CustomFieldValueRequest request = (CustomFieldValueRequest)(Object)dto;
        	ConsultFieldEnum consultFieldEnum = ConsultFieldEnum.getConsultFieldEnum(request.getKey());
        	if (consultFieldEnum != null) {
        		setFourConsultFieldValueByKey(consultFieldEnum, request.getValues(), consultUserInfo);
        	}
        }
    }
    /**
     * Reads the chosen option id from the "id" entry of the value map. Status, source and level
     * must arrive as Integer because they are cast directly, while the holder is parsed from its
     * text, so {"id": 12} gives cascadeId 12.
     */
    private void setFourConsultFieldValueByKey(ConsultFieldEnum consultFieldEnum, Map<String, Object> values, ConsultUserInfo consultUserInfo) {
    	log.info("[CustomField] Map<String, Object> values param:{}", values);
    	switch (consultFieldEnum) {
		case CONSULT_STATUS:
			if (values != null && values.get("id") != null) {
				consultUserInfo.setConsultStatus((Integer)values.get("id"));
			}
			break;
		case CONSULT_SOURCE:
			if ( values != null && values.get("id") != null) {
				consultUserInfo.setConsultSource((Integer)values.get("id"));
			}
			break;
		case INTENSION_LEVEL:
			if (values != null && values.get("id") != null) {
				consultUserInfo.setIntensionLevel((Integer)values.get("id"));
			}
			break;
		case CASCADE_ID:
			if (values != null && values.get("id") != null) {
				consultUserInfo.setCascadeId(Long.parseLong(values.get("id").toString()));
			}
			break;
		default:
			break;
		}
    }
    /**
     * Builds the request DTO for saveConsultUser from the form info. Tags go out as a JSON string,
     * coordinates as strings, name as studentName and avatarUrl as portrait; an address that fails
     * to parse is skipped.
     */
    private ConsulterRequestDto buildConsulterRequestDto(ConsultUserInfo consultUserInfo) {
        ConsulterRequestDto dto = new ConsulterRequestDto();
        BeanUtils.copyProperties(consultUserInfo, dto);
        if (GenericsUtils.notNullAndEmpty(consultUserInfo.getTagsResp())) {
            Gson gson = new Gson();
            String tagsStr = gson.toJson(consultUserInfo.getTagsResp());
            dto.setTags(tagsStr);
        }
        if(consultUserInfo.getLatitude() != null){
            dto.setLatitude(consultUserInfo.getLatitude().toString());
        }
        if(consultUserInfo.getLongitude() != null) {
            dto.setLongitude(consultUserInfo.getLongitude().toString());
        }

        dto.setStudentName(consultUserInfo.getName());
        dto.setPortrait(consultUserInfo.getAvatarUrl());
        dto.setRelatives(consultUserInfo.getRelationship());
        String str = consultUserInfo.getAddressDetail();
        try {
            if (!GenericsUtils.isNullOrEmpty(str)) {
                TXAddressBookDto txAddressBookDto = (TXAddressBookDto) JacksonUtil.str2Obj(str,TXAddressBookDto.class);
                dto.setAddressDetail(txAddressBookDto);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dto;
    }

    /**
     * Always returns four entries in the order status, source, intension level, holder.
     */
    private List<CustomFieldValueResponse> getFourConsultFieldValueResponses(Long orgId, ConsultUserInfo consultUserInfo,Long cascadeId) {
    	List<CustomFieldValueResponse> reponseList = new ArrayList<CustomFieldValueResponse>();
    	CustomFieldValueResponse  consultStatusReponse= getCustomFieldValueResponse(ConsultFieldEnum.CONSULT_STATUS, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  consultSourceReponse= getCustomFieldValueResponse(ConsultFieldEnum.CONSULT_SOURCE, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  intensionLevelReponse= getCustomFieldValueResponse(ConsultFieldEnum.INTENSION_LEVEL, orgId, consultUserInfo, cascadeId);
    	CustomFieldValueResponse  cascadeReponse= getCustomFieldValueResponse(ConsultFieldEnum.CASCADE_ID, orgId, consultUserInfo, cascadeId);
    	reponseList.add(consultStatusReponse);
    	reponseList.add(consultSourceReponse);
    	reponseList.add(intensionLevelReponse);
    	reponseList.add(cascadeReponse);
    	return reponseList;
    }
    /**
     * Builds one base field as a single-choice value with its option list; the chosen value comes
     * from the info, and unknown enum keys return null.
     */
    private CustomFieldValueResponse getCustomFieldValueResponse(ConsultFieldEnum consultFieldEnum, Long orgId, ConsultUserInfo consultUserInfo, Long cascadeId) {
    	List<FieldOption> optionList = new ArrayList<FieldOption>();
    	CustomFieldValueResponse reponse = null;
    	switch (consultFieldEnum) {
		case CONSULT_STATUS:
			Integer consultStatus = consultUserInfo.getConsultStatus();
			ConsultUserStatus status = ConsultUserStatus.getConsultUserStatus(consultStatus);
			SingleChoiceFieldType consultStatusSingle = new SingleChoiceFieldType(Integer.valueOf(status.getValue()), status.getLabel());
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),consultStatusSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			// Every consult status except WUXIAO is offered as an option; the current value may
			// still be any status.
			ConsultUserStatus[] enums = ConsultUserStatus.values();
			for (ConsultUserStatus consultStatusEnum : enums) {
				if (!consultStatusEnum.equals(ConsultUserStatus.WUXIAO)) {
					optionList.add(new FieldOption(Long.valueOf(consultStatusEnum.getValue()),consultStatusEnum.getLabel()));
				}
			}
			reponse.setOptions(optionList);
			break;
		case CONSULT_SOURCE:
			// The current source's label comes from the source service; options are the org's
			// sources that are not paused.
			Long sectionSourceId = Long.parseLong(consultUserInfo.getConsultSource() + "");
			FieldOption sectionOption = new FieldOption(sectionSourceId,consultCustomSourceService.getConsultSourceStr(sectionSourceId));
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),sectionOption,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			List<ConsultCustomSourceDto> consultCustomSourceDtos = consultCustomSourceService.selection(orgId, null, PauseStatus.NOT_PAUSE.getStatus());
			if(consultCustomSourceDtos != null && consultCustomSourceDtos.size() > 0) {
				for (ConsultCustomSourceDto consultCustomSourceDto : consultCustomSourceDtos) {
					FieldOption option = new FieldOption(consultCustomSourceDto.getId(),consultCustomSourceDto.getLabel());
					optionList.add(option);
				}
			}
			reponse.setOptions(optionList);
			break;
		case INTENSION_LEVEL:
			// All intention levels are offered; the current level must map to one, since its value
			// is read without a null check.
			IntentionLevel intentionEnum = IntentionLevel.getIntentionLevel(consultUserInfo.getIntensionLevel());
			SingleChoiceFieldType intentionSingle = new SingleChoiceFieldType(Integer.valueOf(intentionEnum.getValue()), 
					intentionEnum.getLabel());
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),intentionSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			IntentionLevel[] intentionEnums = IntentionLevel.values();
			for (IntentionLevel intensionEnum : intentionEnums) {
				optionList.add(new FieldOption(Long.valueOf(intensionEnum.getValue()), intensionEnum.getLabel()));
			}
			reponse.setOptions(optionList);
			break;
		case CASCADE_ID:
			String accountName = getAccountName(orgId, cascadeId);
    		SingleChoiceFieldType cascadeSingle = new SingleChoiceFieldType();
    		// Valid clues show the pool for a null or -1 holder, the self label on a new form
    		// (consulterId -1) and the account name otherwise; invalid clues show an empty -1
    		// entry except on a new form.
    		if(consultUserInfo.getIsInvalid() != null && consultUserInfo.getIsInvalid() == 0) {
    			if (cascadeId == null || cascadeId == -1) {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(-1), "公海");
				} else {
					if (consultUserInfo.getConsulterId() == -1) {
						cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), "自己");
					} else {
						cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), accountName);
					}
				}
    		} else {
    			if (consultUserInfo.getConsulterId() == -1) {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(cascadeId.intValue()), "自己");
				} else {
					cascadeSingle = new SingleChoiceFieldType(Integer.valueOf(-1), "");
				}
    		}
			reponse = new CustomFieldValueResponse(consultFieldEnum.getKey(),consultFieldEnum.getLabel(),
					consultFieldEnum.getSectionId(),cascadeSingle,RequireStatus.NOT_REQUIRE.getStatus(),CustomFieldType.SINGLE_CHOICE.getType());
			// Only new forms get options: the pool (-1) and the caller's own id, with a null
			// caller shown as 0.
			cascadeId = cascadeId == null ? 0 : cascadeId;
			log.info("consultUserInfo.getConsulterId() param:{}", consultUserInfo.getConsulterId());
			if (consultUserInfo.getConsulterId() == -1) {
				optionList.add(new FieldOption(Long.valueOf(-1), "公海"));
				optionList.add(new FieldOption(Long.valueOf(cascadeId), "自己"));
			}
			reponse.setOptions(optionList);
    		break;
		default:
			break;
		}
    	return reponse;
    }
    
    /**
     * Validates mobile numbers before saving a form: the student mobile is required and both
     * numbers must pass ParamValidateUtils. Values containing "****" are let through because
     * saveConsultUser restores the stored number for masked input.
     */
    private void preConsulterValid(ConsulterRequestDto consulter) {
        if (StringUtils.isBlank(consulter.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生手机号不能为空");
        }
        if (StringUtils.isBlank(consulter.getMobile()) && StringUtils.isBlank(consulter.getWeixinOpenId())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "学生手机号和微信OPENID不能同时为空");
        }
        if (StringUtils.isNoneBlank(consulter.getMobile()) && !consulter.getMobile().contains("****") && !ParamValidateUtils.validateMobile(consulter.getMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "手机号格式不正确:" + consulter.getMobile());
        }
        if (StringUtils.isNoneBlank(consulter.getParentMobile()) && !consulter.getParentMobile().contains("****") && !ParamValidateUtils.validateMobile(consulter.getParentMobile())) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "家长手机号格式不正确:" + consulter.getParentMobile());
        }
    }

    /**
     * Builds the entity's search-index map through toSolrMap and logs the entity; any exception is
     * logged and swallowed, so callers' transactions are never rolled back by this step.
     */
    void updateSolr(TxConsultUser txConsultUser) {
        try{
            txConsultUser.toSolrMap();
            log.info("solr - consult user - update - end - txConsultUser:{}", txConsultUser);
        }catch (Exception e){
            log.error("solr - consult user - update - exception", e);
        }
    }
    
}
