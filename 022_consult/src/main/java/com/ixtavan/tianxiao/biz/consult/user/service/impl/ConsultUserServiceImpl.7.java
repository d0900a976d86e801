package com.ixtavan.tianxiao.biz.consult.user.service.impl;
import com.ixtavan.tianxiao.biz.consult.enums.ConsulterOutLineType;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.OutLineDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ConsultUserServiceImpl implements ConsultUserService {

    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

    @Resource
    private TxConsultUserDao consultUserDao;

    @Resource
    private OrgStudentService orgStudentService;

    @Autowired
    protected ConsultMessageService consultMessageService;

    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;

    @Autowired
    private ConsultUserQuery consultUserQuery;

    @Autowired
    private TXSaleClueRuleService txSaleClueRuleService;

    @Autowired
    private TxCascadeCredentialService credentialService;

    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private TXCustomOptionDao txCustomOptionDao;

    @Autowired
    private ConsulterAPIService consulterAPIService;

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
            Long ownerCascadeId = cascadeId;
            TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
            if (txSaleClueRule.getClueTransValid() == 0) {//领取
                txConsultUsers = batchPull(orgId, ownerCascadeId, consulterIds, true, confirm);
            } else {//待领取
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

    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeStatus(Long orgId, Long cascadeId, Long consulterId, Integer status, String reason) {
        Date now = new Date();
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        if (status == Flag.FALSE.getInt()) {//标记为有效
            Long ownerCascadeId = cascadeId;

            TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
            if (txSaleClueRule.getClueTransValid() == 0) {//领取
                txConsultUser = pull(orgId, ownerCascadeId, consulterId, true);
            } else {//待领取
                txConsultUser.setCascadeId(Flag.NULL.getLong());
                String content = NoticeType.getTips(txConsultUser.getName());
                NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
                        ActionUtil.getClueDetailAction(txConsultUser.getId()), content);
                notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
                notice.setPushTitle("线索待领");
                consultMessageService.sendNotice(orgId, -1, notice);
            }

            txConsultUser.setIsInvalid(status);
            txConsultUser.setReasonForInvalid("");
            txConsultUser.setUpdateTime(now);
            consultUserDao.update(txConsultUser, new String[] {});
            String content = NoticeType.getTips(txConsultUser.getName());
            NoticeMsgContent notice = NoticeMsgContent
                    .createNoticeContent(NoticeType.PUBLIC_CLUE, ActionUtil.getClueDetailAction(txConsultUser.getId()),
                            content);
            notice.setTip(PushTipFactory.getNewClueTip(txConsultUser.getName(), txConsultUser.getMobile()));
            notice.setPushTitle("线索待领");
            consultMessageService.sendNotice(orgId, -1, notice);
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
        updateSolr(txConsultUser);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeSource(Long orgId, Long cascadeId, Long consulterId, Integer source) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        txConsultUser.setConsultSource(source);
        txConsultUser.setUpdateTime(new Date());
        consultUserDao.update(txConsultUser, new String[] {});
    }

    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeConsultStatus(Long orgId, Long cascadeId, Long consulterId, Integer consultStatus) {
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        txConsultUser.setConsultStatus(consultStatus);
        txConsultUser.setUpdateTime(new Date());
        consultUserDao.update(txConsultUser, new String[] {});
    }

    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void changeNextRemindTime(Long orgId, Long cascadeId, Long consulterId, Long nextRemindTime) {
        boolean isValidate = DateUtil.validateTimestamp(nextRemindTime);
        if (!isValidate) {
            throw new ParameterException(CommonErrorCode.PARAM_ERROR, "下次提醒时间超过最大范围(2038-1-1)了");
        }
        TxConsultUser txConsultUser = consultUserDao.getById(consulterId, new String[] {});
        txConsultUser.setUpdateTime(new Date());
        if (nextRemindTime != null && nextRemindTime > 0) {
            txConsultUser.setNextRemindTime(new Date(nextRemindTime));
        } else {
            txConsultUser.setNextRemindTime(null);
        }
        consultUserDao.updateWithDefaultVal(txConsultUser, new String[] {});
        orgStudentService.updateSysBacklogForConsulter(orgId, txConsultUser);
    }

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

                cascadeIds = listCascadeIdsByOutLineType(orgId, cascadeId, type, accountType);
                fillParamByOutLineType(type, param);
                int count = 0;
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

    @Override
    public List<ConsulterListDto> listConsulter(Long orgId, Long cascadeId, ConsulterListQueryParam param,
            PageDto pageDto) {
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
        if (param.getConsulterType().intValue() != ConsulterOutLineType.ALL.getValue() &&
                !typeList.contains(ConsulterOutLineType.getEnum(param.getConsulterType()))) {
            log.info(" has no permission for resource with accountType: {} , orgId {} , cascadeId : {} ", accountType,
                    orgId, cascadeId);
            return Collections.emptyList();
        }
        //处理cascadeIds
        Set<Integer> cascadeIds = null;
        Set<Integer> cascadeIdsByOutLine = listCascadeIdsByOutLineType(orgId, cascadeId, outLineType, accountType);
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
            String idStr = param.getKeyFieldName().replace("customField", "");
            Long fieldId = Long.parseLong(idStr);
            CustomField field = customFieldDao.getCustomFieldById(orgId, fieldId);
            String queryValue = "";
            if (field != null) {
                if (field.getType().intValue() == 1) {//文本
                    if (StringUtils.isNotBlank(param.getKeyword())) {
                        queryValue = idStr + "#*" + param.getKeyword() + "*";
                    }
                } else if (field.getType().intValue() == 4) {//日期
                    queryValue = idStr + "#" + param.getKeyword() + "*";
                } else if (field.getType().intValue() == 2 || field.getType().intValue() == 3) {//单选，下拉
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
}
