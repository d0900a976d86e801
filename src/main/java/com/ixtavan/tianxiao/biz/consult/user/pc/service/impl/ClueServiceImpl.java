/*
 * Manages sales clues (consulting-user records) for one organisation: it loads one clue for
 * display, creates or merges clues, edits them, soft-deletes them and lists them from the
 * consulter search. Every write goes the same way. clueDto2Po copies the request DTO onto the
 * persistent TxConsultUser, the DAO saves or updates it, a comment entry is recorded through
 * commentAPIService, and updateSolr runs last. Both list methods get rows from
 * consultUserService.listConsulter and then add owner names, source labels and masked mobiles. An
 * owner cascadeId of -1 is treated throughout as the shared pool, labelled "公共池".
 */
package com.ixtavan.tianxiao.biz.consult.user.pc.service.impl;

import com.ixtavan.tianxiao.biz.consult.enums.ConsulterOutLineType;
import com.ixtavan.tianxiao.biz.consult.enums.GenderStatus;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultListResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.pc.service.ClueService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constant.Relatives;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.NoticeType;
import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsulterOperationLogDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxConsulterOperationLog;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dal.solr.query.ConsultUserQuery;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.field.FieldOption;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultSourceService;
import com.ixtavan.tianxiao.sal.display.dto.response.crm.DefaultClueField;
import com.ixtavan.tianxiao.sal.display.service.FieldShowInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXSaleClueRuleService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;
import com.ixtavan.tianxiao.sal.student.pc.StudentUserService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClueServiceImpl implements ClueService {
    private static final Logger log = LoggerFactory.getLogger(ClueServiceImpl.class);
    /**
     * Property names that getPcClueList looks for in the org's header. Each one found switches on
     * one batch lookup before rows are built: owner names, source labels or tags.
     */
    private static final String CASCADE_ID_STR = "cascadeIdStr";
    private static final String CONSULT_SOURCES_TR = "consultSourceStr";
    private static final String TAGS_STR = "tagsStr";

    @Resource
    private TxConsultUserDao txConsultUserDao;
    @Autowired
    private TxStudentCommentDao txStudentCommentDao;
    @Autowired
    private ConsultUserService consultUserService;
    @Autowired
    private TxCascadeCredentialService txCascadeCredentialService;
    @Autowired
    private TXSaleClueRuleService txSaleClueRuleService;
    @Autowired
    private OrgStudentTagService orgStudentTagService;
    @Autowired
    private TxConsulterOperationLogDao txConsulterOperationLogDao;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private ConsultSourceService consultSourceService;
    @Autowired
    private ConsultUserQuery consultUserQuery;
    @Autowired
    private ConsultMessageService consultMessageService;
    @Autowired
    private FieldShowInfoService fieldShowInfoService;
    @Autowired
    private CustomFieldValueService customFieldValueService;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private StudentUserService studentUserService;
    @Autowired
    private TXStudentCommentAPIService commentAPIService;


    /**
     * Rejects a null or non-positive org or clue id with PARAM_ERROR. Throws CONSULTER_NOT_EXISTS
     * when the DAO finds no clue for that org and id. Otherwise it converts the clue with
     * cluePo2Dto and may mask the two mobile numbers.
     */
    @Override
    public ConsultInfoResponseDto getBaseInfo(Long orgId, Long consulterId) throws Exception {
        if (null == orgId || orgId <= 0 || null == consulterId || consulterId <= 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        TxConsultUser consulter = txConsultUserDao.getOrgConsultUser(orgId, consulterId);
        if (null == consulter) {
            throw new BussinessException(CrmErrorCode.CONSULTER_NOT_EXISTS);
        }
        ConsultInfoResponseDto baseInfoDto = new ConsultInfoResponseDto();
        cluePo2Dto(consulter, baseInfoDto);

        // The mask decision uses the cascade id of the current PC session from TianxiaoPCContext,
        // not the clue's owner, so two viewers can see the same clue differently.
        boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoPCContext.getTXCascadeId());
        if (!isShowMobile) {
            baseInfoDto.setMobile(MaskUtil.maskMobile(baseInfoDto.getMobile()));
            baseInfoDto.setParentMobile(MaskUtil.maskMobile(baseInfoDto.getParentMobile()));
        }

        log.info("getBaseInfo---------baseInfoDto={}", baseInfoDto);
        return baseInfoDto;
    }


    /**
     * Calls the full overload with updateRepeat false, so a mobile already used by another clue is
     * rejected, and with sendNotice true.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public Long addClueInfo(Long orgId, ConsultListResponseDto clueInfo) throws Exception {
        return addClueInfo(orgId, clueInfo, false, true);
    }
    
    /**
     * With updateRepeat true, a clue whose mobile already exists is merged into the stored one;
     * with false, vaildateConsult rejects it. After the insert or update, a "pull" step runs when
     * the clue lands on a real owner (cascadeId >= 0) and was new or came from the pool. That step
     * sets the hold deadline and timestamps and logs a PULL operation. Tags, indexing and the pool
     * notice follow.
     */
    @Override
	@Transactional(rollbackFor = {Exception.class, BussinessException.class})
	public Long addClueInfo(Long orgId, ConsultListResponseDto clueInfo, boolean updateRepeat, boolean sendNotice) throws Exception {
        if (null == orgId || orgId <= 0 || null == clueInfo) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

		TxConsultUser consulter = null;
        Long preOnwerCascadeId = null;
		
		// Only the first clue found for the mobile is used. Putting its id on clueInfo matters:
		// clueDto2Po copies that id onto the persistent object, which sends it down the update
		// branch below instead of inserting a duplicate.
		if(updateRepeat){
	        List<TxConsultUser> consulters = txConsultUserDao.lookByMobile(orgId, clueInfo.getMobile());
	        if(CollectionUtils.isNotEmpty(consulters)){
	        	consulter = consulters.get(0);
	        	preOnwerCascadeId = consulter.getCascadeId();
	        	clueInfo.setId(consulter.getId());
	        }else{
	        	consulter = new TxConsultUser();
	        }
		}else{
	        // check if exists
	        vaildateConsult(orgId, clueInfo);
	        consulter = new TxConsultUser();
		}

        // The org's clue rule is read only for its maxClueDelay, which the pull step uses.
        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        
        // 默认为咨询者
        consulter.setIsConsulter(Flag.TRUE.getInt());
        clueDto2Po(clueInfo, consulter, orgId);
        // The id left after copying picks the branch. A merged clue (for example id 42) is
        // updated. A new one is saved, and every later step reads consulter.getId(), so they rely
        // on save filling in the id.
        if (consulter.getId() != null && consulter.getId() > 0) {
            txConsultUserDao.updateWithDefaultVal(consulter);
        } else {
            txConsultUserDao.save(consulter, false);
            log.info("addClueInfo---------consulter={}", consulter.toString());
            commentAPIService.saveByConsultUserManualAdd(consulter);
        }

        Date now = new Date();
        // Pull only when the requested owner is not negative and the earlier owner was unknown
        // (new clue) or -1. Example: merging into a clue owned by 7 skips this, so its deadline is
        // unchanged; merging into a pool clue with owner 15 requested pulls it. An owner of 0
        // passes this check even though clueDto2Po leaves the stored owner untouched for 0.
        if ((clueInfo.getCascadeId() >= 0) && (preOnwerCascadeId == null || preOnwerCascadeId.equals(-1L))) {
            // The hold deadline comes from now plus the org rule's maxClueDelay, as computed by
            // DateUtil.getDiffDateTime.
            consulter.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
            consulter.setLastPullTime(now);
            consulter.setLastRemindTime(now);
            consulter.setUpdateTime(now);
            txConsultUserDao.update(consulter);
            // 新增拉去记录
            TxConsulterOperationLog colog = new TxConsulterOperationLog(consulter.getId(), consulter.getCascadeId(), consulter.getCascadeId(), ConsulterOperation.PULL);
            txConsulterOperationLogDao.save(colog);
            // getAccountName supplies the display name of the owner, or of the org contact, for
            // the comment entry.
            commentAPIService.saveByConsultUserPull(consulter, getAccountName(orgId, consulter.getCascadeId()));
        }

        // save tags
        setUserTags(orgId, consulter.getId(), clueInfo.getTagsStr());

		// Runs after all database writes. updateSolr swallows its own exceptions, so it cannot
		// roll back the transaction.
		updateSolr(consulter);
		
		// 公共池通知，sendNotice为false时不发送
		if(sendNotice && consulter.getCascadeId().intValue() == Flag.NULL.getInt()){
			String content = NoticeType.getTips(consulter.getName());
			consultMessageService.sendNotice(orgId, -1, NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE, ActionUtil.getClueDetailAction(consulter.getId()), content));
		}

        return consulter.getId();
    }

    /**
     * Deletes every tag of the clue before parsing the JSON list of TagInfoDto, so "[]" clears all
     * tags. A parse or DAO failure is turned into BUSINESS_ERROR, which the transactional callers
     * roll back on.
     */
    private void setUserTags(Long orgId, Long consulterId, String tags) {
        if (StringUtils.isNotBlank(tags)) { // 更新标签
            log.debug("save tags :{} into db", tags);
            try {
                orgStudentTagService.delTagsByConsulterId(consulterId, orgId);
                List<TagInfoDto> tagDtos = JacksonUtil.str2List(tags, TagInfoDto.class);
                if (!CollectionUtils.isEmpty(tagDtos)) {
                    orgStudentTagService.addStudentTag(tagDtos, StudentType.CONSULT_USER.getCode(), consulterId, orgId);
                }
            } catch (Exception e) {
                log.error("save tags:{} catch error:{}", tags, e);
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "保存标签失败");
            }
        }
    }

    /**
     * Needs a positive clue id and a clue that exists in the org. The mobile must not belong to
     * another clue. Unlike the add methods, it does no pull step, tag update or notice.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class, BussinessException.class})
    public void editClueInfo(Long orgId, ConsultListResponseDto clueInfo) throws Exception {
        if (null == orgId || orgId <= 0 || null == clueInfo || null == clueInfo.getId() || clueInfo.getId() <= 0) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        TxConsultUser consulter = txConsultUserDao.getOrgConsultUser(orgId, clueInfo.getId());
        if (null == consulter) {
            throw new BussinessException(CrmErrorCode.CONSULTER_NOT_EXISTS);
        }
        // check if exists
        vaildateConsult(orgId, clueInfo);
        // The page shows masked numbers such as "1xx****xxxx". When one comes back unchanged, the
        // stored number is put back so the mask is never saved over the real value.
        if (clueInfo.getMobile() != null && clueInfo.getMobile().contains("****")) {  // 页面展示的隐藏号码
            clueInfo.setMobile(consulter.getMobile());
        }
        if (clueInfo.getParentMobile() != null && clueInfo.getParentMobile().contains("****")) {  // 页面展示的隐藏号码
            clueInfo.setParentMobile(consulter.getParentMobile());
        }
        clueDto2Po(clueInfo, consulter, orgId);
        txConsultUserDao.updateWithDefaultVal(consulter);
        log.info("editClueInfo---------consulter={}", consulter.toString());
        commentAPIService.saveByConsultUserUpdate(consulter);

        // 更新solr
		updateSolr(consulter);
    }

    /**
     * Uses commons BeanUtils.copyProperties(dest, orig), so the clue's same-named properties are
     * copied onto the DTO first. Dates become epoch milliseconds and codes become labels.
     * consultSourceStr is set twice, and the consultSourceService value written later is the one
     * kept.
     */
    private void cluePo2Dto(TxConsultUser po, ConsultInfoResponseDto dto) throws IllegalAccessException, InvocationTargetException {
        log.info("cluePo2Dto---------po={}", po);
        BeanUtils.copyProperties(dto, po);
        dto.setConsultSourceStr(MessageSource.getByType(po.getConsultSource()).getDesc());
        if (po.getBirthday() != null) {
            dto.setBirthday(po.getBirthday().getTime());
        }
        if (po.getNextRemindTime() != null) {
            dto.setNextRemindTime(po.getNextRemindTime().getTime());
            dto.setNextRemindTimeStr(po.getNextRemindTime());
        }
        dto.setConsultSourceStr(consultSourceService.getConsultSourceStr(Long.parseLong(dto.getConsultSource() + "")));
        dto.setConsultStatusStr(ConsultUserStatus.getLabel(dto.getConsultStatus()));
        dto.setRelativesStr(Relatives.getLabel(dto.getRelatives()));
        dto.setId(dto.getId());
        dto.setCascadeIdStr(dto.getCascadeId() + "");
        dto.setSexStr(GenderStatus.getGenderStr(dto.getSex()));
        dto.setIntensionLevelStr(IntentionLevel.getLabel(Integer.valueOf(dto.getIntensionLevel())));

        // Area names are filled only for a positive areaId, from the "province", "city" and
        // "county" keys returned by AreaUtils.
        if (null != dto.getAreaId() && dto.getAreaId() > 0) {
            Map<String, String> areaMap = AreaUtils.getAreaNameByCode(dto.getAreaId());
            dto.setProvince(areaMap.get("province"));
            dto.setCity(areaMap.get("city"));
            dto.setCounty(areaMap.get("county"));
        }

        // An owner with no entry in the org's cascade map gets a null cascadeIdStr.
        if (dto.getCascadeId() == -1) {
            dto.setCascadeIdStr("公共池");
        } else {
            Map<Long, String> casCadeMaps = txCascadeCredentialService.getByTxCasCadeIds(po.getOrgId());
            log.debug("cluePo2Dto casCadeMaps={},caid={}", casCadeMaps, dto.getCascadeId());
            dto.setCascadeIdStr(casCadeMaps.get(dto.getCascadeId()));
        }
    }

    /**
     * Copies the DTO onto the persistent object and then fixes up fields. A nextRemindTime <= 0
     * clears the reminder. Org and create time are set only for a new record (id null or 0), so
     * edits never move a clue to another org. An owner of 0 keeps the current owner. Example:
     * editing a clue owned by 15 with cascadeId 0 keeps 15, and because 15 >= 0 lastRemindTime is
     * reset to now.
     */
    private void clueDto2Po(ConsultListResponseDto dto, TxConsultUser po, Long orgId) throws IllegalAccessException, InvocationTargetException {
        log.info("clueDto2Po---------dto={}", dto);
        BeanUtils.copyProperties(po, dto);
        if (dto.getNextRemindTime() != null && dto.getNextRemindTime() > 0) {
            po.setNextRemindTime(new Date(dto.getNextRemindTime()));
        } else {
            po.setNextRemindTime(null);
        }
        if (null == po.getId() || 0 == po.getId()) {
            po.setOrgId(orgId);
            po.setCreateTime(new Date());
        }
        if (null != dto.getBirthday()) {
            po.setBirthday(new Date(dto.getBirthday()));
        }
        if (dto.getCascadeId() != 0) {
            po.setCascadeId(dto.getCascadeId());
        }
        po.setUpdateTime(new Date());

        if ((po.getCascadeId() != null) && po.getCascadeId() >= 0) {
            po.setLastRemindTime(new Date());
        }
    }

    /**
     * Skips a blank or masked mobile. For a new clue (id null or <= 0), any existing match rejects
     * it. For an existing clue, the only match must be the clue itself. Example: editing id 42, a
     * lookup of [42] passes, while [57] or [42, 57] throws CUSTOM_HAS_EXISTS.
     */
    @Override
    public void vaildateConsult(Long orgId, ConsultListResponseDto clueInfo) {
        if (StringUtils.isNoneBlank(clueInfo.getMobile()) && !clueInfo.getMobile().contains("****")) {  // 页面展示的隐藏号码不需要检查
            List<TxConsultUser> targets = txConsultUserDao.lookByMobile(orgId, clueInfo.getMobile());
            log.info("doSaveBefore---------clueInfo={},targets={}", clueInfo, targets);
            if (targets != null && !targets.isEmpty()) {
                if (clueInfo.getId() == null || clueInfo.getId() <= 0) {
                    throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "该手机号已对应其他线索");
                } else if (targets.size() > 1 || targets.get(0).getId().longValue() != clueInfo.getId().longValue()) {
                    throw new BussinessException(CrmErrorCode.CUSTOM_HAS_EXISTS, "该手机号已对应其他线索");
                }
            }
        }
    }

    /**
     * 根据查询列表查询solr
     *
     * @param request
     */
    @Override
    public List<ConsultListResponseDto> getClueList(long orgId, CommonSearchRequestDto request, PageDto pageDto) throws Exception {
        // Builds fixed-shape list rows. Unlike getPcClueList, the mask decision here uses the
        // cascadeId from the request, and source labels and owner names are always loaded.
        Integer cascadeId = request.getCascadeId();

        ConsulterListQueryParam consulterListQueryParam = new ConsulterListQueryParam();
        consulterListQueryParam.setKeyFieldName(request.getName());
        consulterListQueryParam.setKeyword(request.getQuery());
        consulterListQueryParam.setConsulterType(request.getStatus());
        consulterListQueryParam.setOrgId(orgId);
        consulterListQueryParam.setPropName(request.getOrderName());
        consulterListQueryParam.setSortType(request.getOrderType());

        // A missing cascadeId in the request is sent to listConsulter as 0.
        Long cascadeId_ = cascadeId == null ? 0L : cascadeId.longValue();
        List<ConsulterListDto> solrList = consultUserService.listConsulter(orgId, cascadeId_, consulterListQueryParam, pageDto);

        Map<Long, String> casCadeMaps = txCascadeCredentialService.getByTxCasCadeIds(orgId);
        boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, cascadeId);
        log.info("needShowMobile : {} ", isShowMobile);

        List<ConsultListResponseDto> result = Lists.newArrayList();
        Map<Long, ConsultCustomSourceDto> sourceMap = consultSourceService.mapConsultSourceDto(orgId, null);
        ConsultCustomSourceDto sourceDto = null;

        log.info("[Consult] solrList:{}", solrList);

        for (ConsulterListDto consultUser : solrList) {
            // The source code is turned into a Long map key by going through a string. A source
            // with no entry gets an empty label.
            sourceDto = sourceMap.get(Long.parseLong(consultUser.getConsultSource() + ""));
            ConsultListResponseDto dto = ConsultListResponseDto.convertToDto(consultUser, sourceDto != null ? sourceDto.getLabel() : "");
            if (!isShowMobile) {
                dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
                dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
            }

            if (consultUser.getCascadeId() == -1) {
                dto.setCascadeIdStr("公共池");
            } else {
                dto.setCascadeIdStr(casCadeMaps.get(consultUser.getCascadeId().longValue()));
            }

            // When the request asks for invalid clues, every row's owner text is blanked.
            if (request.getStatus() == ConsulterOutLineType.INVALID.getValue()) {
                dto.setCascadeIdStr("");  // 无效数据, 重置所属者为空
            }
            result.add(dto);
        }

        return result;
    }

    /**
     * Soft delete: it sets delStatus to DELETE and updates the row instead of removing it, then
     * records a deletion comment and runs updateSolr.
     */
    @Override
    public void delClueInfo(Long clueInfoId) throws Exception {
        TxConsultUser consultUser = txConsultUserDao.getById(clueInfoId);
        consultUser.setDelStatus(DataStatus.DELETE.getValue());
        txConsultUserDao.update(consultUser);
        String contentFmt = "删除线索 %s";
        contentFmt = String.format(contentFmt, consultUser.getName());
        commentAPIService.saveByConsultUserDel(consultUser);
        // 更新solr
		updateSolr(consultUser);
    }

    /**
     * Each clue returned for the ids is soft-deleted, commented on and indexed one at a time. Ids
     * with no row are skipped without notice.
     */
    @Override
    public void delClueInfo(List<Long> clueInfoIds) throws Exception {
        List<TxConsultUser> consultUsers = txConsultUserDao.getByIds(clueInfoIds);
        for (TxConsultUser txConsultUser : consultUsers) {
            txConsultUser.setDelStatus(DataStatus.DELETE.getValue());
            txConsultUserDao.update(txConsultUser);
            String contentFmt = "删除线索 %s";
            contentFmt = String.format(contentFmt, txConsultUser.getName());
            commentAPIService.saveByConsultUserDel(txConsultUser);
            // 更新solr
    		updateSolr(txConsultUser);
        }
    }

    /**
     * A positive cascadeId resolves account, then credential, then the credential's name. Zero or
     * negative, such as -1 for the pool, falls back to the org's contacts field.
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

    public static void main(String[] args) {
        Date startOfDay = DateUtil.getStartOfDay(DateUtil.getDayDiff(-6));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println(format.format(startOfDay));
    }
    
    /**
     * Only calls toSolrMap on the clue and logs. Any exception is logged and swallowed.
     */
    void updateSolr(TxConsultUser txConsultUser) {
		try {
			txConsultUser.toSolrMap();
			log.info("solr - consult user - update - end - txConsultUser:{}", txConsultUser);
		} catch (Exception e) {
			log.error("solr - consult user - update - exception", e);
		}
	}
    
    /**
     * 根据查询条件查询线索列表
     */
	@Override
    public Map<String, Object> getPcClueList(Long orgId, CommonSearchRequestDto request, PageDto pageDto) {
		// Returns a map with "header" (the org's configured columns) and "result" (one map per
		// clue, keyed by header field names). Lookups are loaded only for the columns the header
		// contains.
		if (orgId == null || orgId <= 0) {
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构id错误");
		}
		
		// 获取表头
		List<FieldOption> header = fieldShowInfoService.getHeader(orgId, DataProcType.CONSULT, null);
		// Without a header no row can be shaped, so an empty one is an error.
		if (CollectionUtils.isEmpty(header)) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "获取列表显示属性失败");
		}
		
        Integer cascadeId = request.getCascadeId();

        ConsulterListQueryParam consulterListQueryParam = new ConsulterListQueryParam();
        consulterListQueryParam.setKeyFieldName(request.getName());
        consulterListQueryParam.setKeyword(request.getQuery());
        consulterListQueryParam.setConsulterType(request.getStatus());
        consulterListQueryParam.setOrgId(orgId);
        
        // Filters beyond getClueList: consult status, plus a date field with an optional range
        // given as epoch milliseconds.
        consulterListQueryParam.setConsultStatus(request.getConsultStatus());
        consulterListQueryParam.setDateFieldKey(request.getDateFieldKey());
        if (request.getStart() != null) {
            consulterListQueryParam.setStart(new Date(request.getStart()));
        }
        if (request.getEnd() != null) {
            consulterListQueryParam.setEnd(new Date(request.getEnd()));
        }
        
        consulterListQueryParam.setPropName(request.getOrderName());
        consulterListQueryParam.setSortType(request.getOrderType());
        
        // 无效线索和其它查询条件一起查询
        if (request.getStatus() == 0) {
        	// Status 0 clears the invalid filter, so invalid clues are returned along with the
        	// other matches.
        	consulterListQueryParam.setIsInvalid(null); 
        }

        Long cascadeId_ = cascadeId == null ? 0L : cascadeId.longValue();
        List<ConsulterListDto> solrList = consultUserService.listConsulter(orgId, cascadeId_, consulterListQueryParam, pageDto);

        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("header", header); // 表头
        data.put("result", result); // 表体
        
        // No matches still returns the header, with an empty result list.
        if (CollectionUtils.isEmpty(solrList)) {
        	return data;
        }
        
        // 是否展示真实手机号
        boolean isShowMobile = txCascadeCredentialService.isShowMobile(orgId, TianxiaoPCContext.getTXCascadeId());
        
        // The clue ids collected here feed the batch tag lookup and the custom field lookup.
        Set<Long> clueIds = BaseUtils.getPropertiesList(solrList, "id");
        
        // Lookups start as empty maps. Columns not in the header therefore produce empty or
        // missing values instead of needing null checks.
        Map<Long, String> casCadeMaps = new HashMap<>();
        Map<Long, ConsultCustomSourceDto> sourceMap = new HashMap<>();
        Map<Long, String> tagsMap = new HashMap<>();
        Map<Long, Map<Long, String>> clueFieldsMap = new HashMap<>();
        
        // 表头过滤
        Set<String> sysNames = new HashSet<>();
        Set<Long> customIds = new HashSet<>();
        // A header option with a positive customId is a custom field. Any other option is a system
        // column, matched by name against DefaultClueField's fields.
        for (FieldOption option : header) {
        	if (option.getCustomId() != null && option.getCustomId() > 0) {
        		customIds.add(option.getCustomId());
        	} else {
        		sysNames.add(option.getName());
        	}
        }
        
        // 需要所属的
		if (sysNames.contains(CASCADE_ID_STR)) {
			casCadeMaps = txCascadeCredentialService.getByTxCasCadeIds(orgId);
		}
		
		// 需要来源的
		if (sysNames.contains(CONSULT_SOURCES_TR)) {
			sourceMap = consultSourceService.mapConsultSourceDto(orgId, null);
		}
		
		// 需要标签的
		if (sysNames.contains(TAGS_STR)) {
			tagsMap = orgStudentTagService.getTagsMap(orgId, clueIds, StudentType.CONSULT_USER);
		}
		
		// 需要自定义属性
		if (CollectionUtils.isNotEmpty(customIds)) {
			clueFieldsMap = customFieldValueService.batchGetFieldValue(orgId, false, clueIds, customIds);
		}

        // Row steps in order: copy and format, mask, owner text, invalid override, tags, source
        // label, then build the map for the header.
        for (ConsulterListDto consultUser : solrList) {
        	DefaultClueField dto = getFromConsultUser(consultUser);
        	
            if (!isShowMobile) {
                dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
                dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
            }
            
            if (consultUser.getCascadeId() == -1) {
                dto.setCascadeIdStr("公共池");
            } else {
                dto.setCascadeIdStr(casCadeMaps.get(consultUser.getCascadeId().longValue()));
            }
            
            // Invalid clues show no owner, even when they sit in the pool.
            if (consultUser.getIsInvalid() == 1) {
                dto.setCascadeIdStr("");  // 无效数据, 重置所属者为空
            }

            if (tagsMap.containsKey(dto.getId())) {
            	dto.setTagsStr(tagsMap.get(dto.getId()));
            } else {
            	dto.setTagsStr("");
            }
            
            // The source label is overwritten only when the source exists in the map. Otherwise
            // the copied value stays.
            if (sourceMap.containsKey(consultUser.getConsultSource().longValue())) {
                ConsultCustomSourceDto sourceDto = sourceMap.get(consultUser.getConsultSource().longValue());
                dto.setConsultSourceStr(sourceDto != null ? sourceDto.getLabel() : "");
            }
            
            // 生成表体
            Map<String, Object> item = getItemMap(header, dto, clueFieldsMap.get(dto.getId()));
            // isValid and status are added outside the header. Example: with request cascadeId 15,
            // a clue owned by 15 is MINE, one owned by 9 is SUBORDINATE, one owned by -1 is
            // PUBLISH, and an invalid clue is INVALID whatever its owner.
            item.put("isValid", consultUser.getIsInvalid());
            if (consultUser.getIsInvalid() == 1) {
            	item.put("status", ConsulterOutLineType.INVALID.getValue());
            } else {
            	item.put("status", getStatus(cascadeId_.intValue(), consultUser.getCascadeId()));
            }
            result.add(item);
        }

        return data;
    }

	/**
	 * Checks the pool first, so a -1 owner is PUBLISH even if the caller's id is also -1. Any
	 * other non-matching owner counts as subordinate.
	 */
	private int getStatus(int loginCascadeId, int clueCascadeId) {
		if (clueCascadeId == -1) {
			return ConsulterOutLineType.PUBLISH.getValue();
		}
		
		if (clueCascadeId == loginCascadeId) {
			return ConsulterOutLineType.MINE.getValue();
		}
		
		return ConsulterOutLineType.SUBORDINATE.getValue();
	}

	/**
	 * Copies the search row onto DefaultClueField and adds display strings for birthday, status,
	 * relatives, sex, intention, create time and last remind time. A copy failure becomes
	 * BUSINESS_ERROR.
	 */
	private DefaultClueField getFromConsultUser(ConsulterListDto consultUser) {
		DefaultClueField dto = new DefaultClueField();
		try {
			BeanUtils.copyProperties(dto, consultUser);
		} catch (Exception e) {
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "copy properties failed!"); 
		}
		if (consultUser.getBirthday() != null) {
			dto.setBirthdayStr(DateUtil.getStrByDate(consultUser.getBirthday()));
		}
		dto.setConsultStatusStr(ConsultUserStatus.getLabel(consultUser.getConsultStatus()));
		dto.setRelativesStr(Relatives.getLabel(consultUser.getRelatives()));
		dto.setSexStr(GenderStatus.getGenderStr(consultUser.getSex()));
		dto.setIntensionLevelStr(IntentionLevel.getLabel(consultUser.getIntensionLevel()));
		dto.setCreateTimeStr(DateUtil.getStrByDate(consultUser.getCreateTime()));
		if (consultUser.getLastRemindTime() != null) {
			dto.setLastRemindTimeStr(DateUtil.getStrByDate(consultUser.getLastRemindTime()));
		}
		
		return dto;
	}
	
	/**
	 * Reads values by reflection from fields declared on the runtime class of t only. Custom
	 * columns take values from customMap by customId. System columns take the field whose name
	 * matches the option. Either kind is left out when nothing matches. A reflection failure
	 * becomes SYSTEM_ERROR.
	 */
	private <T> Map<String, Object> getItemMap(List<FieldOption> header, T t, Map<Long, String> customMap) {
		Map<String, Object> map = new HashMap<>();
		Field[] fields = t.getClass().getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			return map;
		}
		Map<String, Field> sysFieldMap = Maps.uniqueIndex(Lists.newArrayList(fields), Field::getName);
		for (FieldOption option : header) {
			if (option.getCustomId() != null && option.getCustomId() > 0) {
				if (customMap != null && customMap.containsKey(option.getCustomId())) {
					map.put(option.getName(), customMap.get(option.getCustomId()));
				}
			} else {
				Field field = sysFieldMap.get(option.getName());
				if (field != null) {
					Object ret = null;
					try {
						field.setAccessible(true);
						ret  = field.get(t);
					} catch (Exception e) {
						e.printStackTrace();
						throw new BussinessException(CommonErrorCode.SYSTEM_ERROR);
					} 
					map.put(option.getName(), ret);
				}
			}
		}
		return map;
	}

	// Nested: when the import's row transaction catches a failure here, only this clue's writes
	// roll back and the row's failure result still reaches the caller.
	@Override
	@Transactional(propagation = Propagation.NESTED, rollbackFor = {Exception.class, BussinessException.class})
	public Long addClueInfo(Long orgId, ConsultListResponseDto clueInfo, List<CustomFieldValue> valueList, boolean updateRepeat, boolean sendNotice) throws Exception {
        // Runs the same steps as the four-argument overload, except that updateSolr is not called.
        // After the tags it also stores a search value built from the custom field values, and the
        // pool notice also carries a tip and a push title.
        if (null == orgId || orgId <= 0 || null == clueInfo) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }

		TxConsultUser consulter = null;
        Long preOnwerCascadeId = null;
		
		if(updateRepeat){
	        List<TxConsultUser> consulters = txConsultUserDao.lookByMobile(orgId, clueInfo.getMobile());
	        if(CollectionUtils.isNotEmpty(consulters)){
	        	consulter = consulters.get(0);
	        	preOnwerCascadeId = consulter.getCascadeId();
	        	clueInfo.setId(consulter.getId());
	        }else{
	        	consulter = new TxConsultUser();
	        }
		}else{
	        // check if exists
	        vaildateConsult(orgId, clueInfo);
	        consulter = new TxConsultUser();
		}

        TXSaleClueRule txSaleClueRule = txSaleClueRuleService.getByOrgId(orgId.intValue());
        log.debug("txSaleClueRule={}", txSaleClueRule);
        
        // 默认为咨询者
        consulter.setIsConsulter(Flag.TRUE.getInt());
        clueDto2Po(clueInfo, consulter, orgId);
        if (consulter.getId() != null && consulter.getId() > 0) {
            txConsultUserDao.updateWithDefaultVal(consulter);
        } else {
            txConsultUserDao.save(consulter, false);
            log.info("addClueInfo---------consulter={}", consulter.toString());
            commentAPIService.saveByConsultUserManualAdd(consulter);
        }

        Date now = new Date();
        if ((clueInfo.getCascadeId() >= 0) && (preOnwerCascadeId == null || preOnwerCascadeId.equals(-1L))) {
            consulter.setFinallyHoldTime(DateUtil.getDiffDateTime(now, txSaleClueRule.getMaxClueDelay()));
            consulter.setLastPullTime(now);
            consulter.setLastRemindTime(now);
            consulter.setUpdateTime(now);
            txConsultUserDao.update(consulter);
            // 新增拉去记录
            TxConsulterOperationLog colog = new TxConsulterOperationLog(consulter.getId(), consulter.getCascadeId(), consulter.getCascadeId(), ConsulterOperation.PULL);
            txConsulterOperationLogDao.save(colog);
            commentAPIService.saveByConsultUserPull(consulter, getAccountName(orgId, consulter.getCascadeId()));
        }

        // save tags
        setUserTags(orgId, consulter.getId(), clueInfo.getTagsStr());
        
		Long consulterId = consulter.getId();
		
		// A blank result is stored as null instead of an empty string.
		String customSearchValue = studentUserService.buildCustomSearchValue(valueList, true, true, orgId, consulterId, false);
		// The update uses a new TxConsultUser that holds only the id and the search value, with
		// the property name passed to update, rather than the fully loaded consulter.
		TxConsultUser user = new TxConsultUser();
		user.setId(consulterId);
		if (StringUtils.isBlank(customSearchValue)) {
			customSearchValue = null;
		}
		user.setCustomSearchValue(customSearchValue);

		txConsultUserDao.update(user, true, "customSearchValue");

		// 公共池通知，sendNotice为false时不发送
		if (sendNotice && consulter.getCascadeId().intValue() == Flag.NULL.getInt()) {
			String content = NoticeType.getTips(consulter.getName());
			NoticeMsgContent notice = NoticeMsgContent.createNoticeContent(NoticeType.PUBLIC_CLUE,
					ActionUtil.getClueDetailAction(consulter.getId()), content);
			// The tip is built from the clue's name and mobile. "线索待领" is the push title.
			notice.setTip(PushTipFactory.getNewClueTip(consulter.getName(), consulter.getMobile()));
			notice.setPushTitle("线索待领");
			consultMessageService.sendNotice(orgId, -1, notice);
		}
        return consulterId;
    	
	}

}
