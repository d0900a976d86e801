/*
 * Keeps a per-organization table of unified activity rows (TxActivityCommon) filled from four
 * sources: draws, votes, referrals, and generic activities with their config records. Private
 * setters map each source entity onto a common row. Both the single save path and the bulk sync
 * use these setters. The sync inserts rows only for activity ids not yet stored under the
 * requested template type. Listing resolves the filter's template type to type ids and wraps each
 * stored row in a merge DTO. A separate consultation flow looks up the org, checks a mail quota,
 * sends a notification mail and then records or refreshes the consult date, while a limit check
 * compares an org's activity total with the free-version ceiling.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityConfDao;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxOrgVersionConsultDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.Activity;
import com.ixtavan.tianxiao.dal.activity.po.ActivityConf;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.TxOrgVersionConsult;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.ActivityAmountDto;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityCommonFilterParams;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityMergeDto;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ActivityMailSender;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.Mail;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton whose only state is the injected DAOs and services plus the static logger and
 * subject constant, so calls share no per-request data.
 */
@Service
public class TxActivityCommonServiceImpl implements TxActivityCommonService {

    private static final Logger log = LoggerFactory.getLogger(TxActivityCommonServiceImpl.class);

    @Autowired
    private TxActivityCommonDao txActivityCommonDao;

    @Autowired
    private DrawActivityDao drawActivityDao;
    @Autowired
    private ActivityAccessLogDao activityAccessLogDao;
    @Autowired
    private VoteInfoDao voteInfoDao;
    @Autowired
    private ReferralInfoDao referralInfoDao;
    @Autowired
    private ActivityDao activityDao;
    @Autowired
    private ActivityConfDao activityConfDao;
    
    @Autowired
	private TXAccountService txAccountService;
    
    @Autowired
	private OrgInfoService orgInfoService;
    
    @Autowired
    private RedisService redisService;
    
    @Autowired
    private TxOrgVersionConsultDao txOrgVersionConsultDao;
    
    /**
     * Subject of the consultation mail built in saveConsultBaiJinInfo; static and non-final, so
     * every instance reads the same value.
     */
    private static String CONSULT_BAIJIN_SUBJECT = "大众版天校机构咨询升级白金版";

    /**
     * Queries every template type id when the filter has no type, otherwise just the resolved one.
     * Paging, popularity sort and status go straight to the DAO; status is also handed to each DTO
     * builder. A null or empty DAO result returns an empty list.
     */
    @Override
    public List<TxActivityMergeDto> getTxActivityMergeDtoList(Long orgId, PageDto pageDto, TxActivityCommonFilterParams filterParams) {
        List<Integer> typeIds = new ArrayList<>();
        Integer templateType = filterParams.getTemplateType();
        if (templateType == null) {
            // 不指定模板类型的话，获取所有模板信息
            typeIds = TemplateTypeCategory.getTypeIdList();
        } else {
            // A single type still produces a list, so the DAO receives the same argument shape in
            // both branches.
            typeIds.add(TemplateTypeCategory.getTemplateTypeCategoryByType(templateType).getTypeId());
        }
        log.info("[ActivityMerge] typeIds param:{}", typeIds);
        List<TxActivityMergeDto> activityMergeDtoList = new ArrayList<>();
        List<TxActivityCommon> txActivityCommonList = txActivityCommonDao.getTxActivityList(orgId, typeIds, pageDto, filterParams.getIsSortedByPopular(), filterParams.getStatus());
        if (GenericsUtils.notNullAndEmpty(txActivityCommonList)) {
            for (TxActivityCommon conf : txActivityCommonList) {
                TxActivityMergeDto dto = TxActivityMergeDto.buildInstanceByTxAcitivityConf(conf, filterParams.getStatus());
                activityMergeDtoList.add(dto);
            }
            return activityMergeDtoList;
        }
        // Collections.EMPTY_LIST is immutable and raw, so callers must not add to the result in
        // the empty case.
        return Collections.EMPTY_LIST;
    }

    /**
     * Fills conf from activityInfo by category, casting activityInfo to the matching entity, so
     * passing the wrong object type throws ClassCastException. blackboardActivityConfInfo is read
     * only for COMMON_TYPE. With a null category, conf is saved as given. saveProp is forwarded to
     * the DAO unchanged.
     */
    @Override
    public void saveOrUpdateTxActivityCommon(TxActivityCommon conf, TemplateTypeCategory templateTypeCategory, Object activityInfo, ActivityConf blackboardActivityConfInfo, String... saveProp) {
        log.info("[ActivityMerge] conf param:{}, activityInfo param:{}", conf, activityInfo);
        if (templateTypeCategory != null) {
            switch (templateTypeCategory) {
                case DRAW_TYPE:
                    setTxActivityCommonByDrawInfo(conf, (DrawInfo) activityInfo);
                    break;
                case VOTE_TYPE:
                    setTxActivityCommonByVoteInfo(conf, (VoteInfo) activityInfo);
                    break;
                case REFERRAL_TYPE:
                    setTxActivityCommonByReferralInfo(conf, (ReferralInfo) activityInfo);
                    break;
                case COMMON_TYPE:
                    setTxActivityCommonByBlackboardActivityInfo(conf, (Activity) activityInfo, blackboardActivityConfInfo);
                    break;
            }
        }
        // Stamped after mapping so that any updateTime copied from the source entity by BeanUtils
        // is replaced with the current time.
        conf.setUpdateTime(new Date());
        log.info("[ActivityMerge] conf param:{}", conf);
        log.info("[ActivityMerge] templateTypeCategory param:{}, activityInfo param:{}, blackboardActivityConfInfo param:{}", templateTypeCategory, activityInfo, blackboardActivityConfInfo);
        txActivityCommonDao.saveOrUpdate(conf, saveProp);
    }


    /**
     * Loads every stored row, groups activity ids by template type id, then syncs only the
     * requested type. Example: stored rows (type 1, id 10), (1, 11), (2, 10) give {1:[10,11],
     * 2:[10]}; syncing type 1 then skips 10 and 11 but not other ids. Ids are compared per type
     * because the same id can appear under different types. Categories not listed in the switch do
     * nothing.
     */
    @Override
    @Transactional("yunyingTransactionManager")
    public void synchronousActivityData(Integer type) {
        TemplateTypeCategory templateTypeCategory = TemplateTypeCategory.getTemplateTypeCategoryByType(type);
        List<TxActivityCommon> existConfs = txActivityCommonDao.getAll();
        Map<Integer, List<Long>> activityIdsMapByTypeId = new HashMap<>();
        if (existConfs != null && existConfs.size() > 0) {
            for (TxActivityCommon conf : existConfs) {
                Integer typeId = conf.getTemplateTypeId();
                Long activityId = conf.getActivityId();
                List<Long> activityIds = activityIdsMapByTypeId.get(typeId);
                if (activityIds == null) {
                    activityIds = new ArrayList<>();
                    activityIdsMapByTypeId.put(typeId, activityIds);
                }
                activityIds.add(activityId);
            }
        }
        // Page size 100 from page 1 is consumed only by sysnActivity; the other three syncs ignore
        // pageDto and read their whole table at once.
        PageDto pageDto = new PageDto();
        pageDto.setPageSize(100);
        pageDto.setPageNum(1);
        // Null when no row of this type exists yet; every sync method treats null as "insert all".
        List<Long> existActivityIds = activityIdsMapByTypeId.get(templateTypeCategory.getTypeId());
        log.info("[TxActivityCommon] existActivityIds param:{}, templateTypeCategory param:{}, size param:{}",
                existActivityIds, templateTypeCategory);

        switch (templateTypeCategory) {
            case DRAW_TYPE:
                sysnDraw(pageDto, existActivityIds);
                break;
            case VOTE_TYPE:
                sysnVote(pageDto, existActivityIds);
                break;
            case REFERRAL_TYPE:
                sysnReferral(pageDto, existActivityIds);
                break;
            case COMMON_TYPE:
                sysnActivity(pageDto, existActivityIds);
                break;
            default:
                break;
        }
    }

    /**
     * Reads one page of activities, batch-fetches configs and access totals for that page, and
     * inserts a row for each activity not already stored. It then recurses with the next page
     * number until a page comes back empty. pageDto is mutated in place, so the call depth equals
     * the number of non-empty pages plus one, all within the caller's transaction.
     */
    private void sysnActivity(PageDto pageDto, List<Long> existActivityIds) {

        List<Activity> activityList = activityDao.getActivityList(pageDto);
        log.info("[TxActivityCommon] activityList param:{}", activityList.size());
        if (activityList != null && activityList.size() > 0) {
            List<TxActivityCommon> confs = new ArrayList<>();
            List<Long> activityIds = new ArrayList<>();
            for (Activity activity : activityList) {
                activityIds.add(activity.getId());
            }
            // Keyed by activity id; the setter reads the entry's template id and times without a
            // null check, so each activity on the page is expected to have a config.
            Map<Long, ActivityConf> activityConfMap = activityConfDao.getConfigMapByActivityIds(activityIds);
            Map<Long, Integer> map = activityAccessLogDao.selectTotalByActivityId(activityIds, TemplateTypeCategory.COMMON_TYPE.getType());
            List<Long> sysnActivityIds = new ArrayList<>();
            for (Activity activity : activityList) {
                // existActivityIds is a List, so each contains call scans it; cost per page is
                // page size times the number of stored ids for this type.
                if(existActivityIds == null || !existActivityIds.contains(activity.getId())){
                    TxActivityCommon conf = new TxActivityCommon();
                    sysnActivityIds.add(activity.getId());
                    ActivityConf blackboardActivityConfInfo = activityConfMap.get(activity.getId());
                    setTxActivityCommonByBlackboardActivityInfo(conf, activity, blackboardActivityConfInfo);
                    Integer accessCount = map.get(activity.getId());
                    // Activities with no access log get a count of 0 instead of null.
                    conf.setAccessCount(accessCount== null?0:accessCount);
                    // Generic activities carry times as strings in this pattern, unlike the other
                    // three types, whose Date values are copied directly.
                    conf.setCreateTime(DateUtil.getStrToDate("yyyy-MM-dd HH:mm:ss", activity.getCreateTime()));
                    conf.setUpdateTime(DateUtil.getStrToDate("yyyy-MM-dd HH:mm:ss", activity.getUpdateTime()));
                    confs.add(conf);
                }
            }

            log.info("[TxActivityCommon]  同步的活动 activityIds param:{}, sysnActivityIds param:{} , type:{}",
                    activityIds, sysnActivityIds, "发活动");
            // Skips saveAll when every activity on the page already exists, so no empty batch is
            // written.
            if(confs.size() > 0) {
                txActivityCommonDao.saveAll(confs);
            }
            // 逐页同步，直到查询结果为空
            pageDto.setPageNum(pageDto.getPageNum()+1);
            log.info("[TxActivityCommon] pageDto :{}", pageDto);
            // Recurses only after the current page is saved; an empty page ends the recursion
            // without a save.
            sysnActivity(pageDto, existActivityIds);
        }
    }

    /**
     * Loads every draw in one call, batch-fetches access totals keyed by the draw's activityId,
     * and inserts rows only for activity ids not yet stored for the draw type. Source create and
     * update times are kept rather than the current time.
     */
    private void sysnDraw(PageDto pageDto, List<Long> existActivityIds) {
        List<TxActivityCommon> confs = new ArrayList<>();
        List<DrawInfo> drawInfoList = drawActivityDao.getAll();
        if (drawInfoList != null && drawInfoList.size() > 0) {
            List<Long> activityIds = new ArrayList<>();
            for (DrawInfo drawInfo : drawInfoList) {
                activityIds.add(drawInfo.getActivityId());
            }
            log.info("[TxActivityCommon]  同步的活动 activityIds param:{}, type:{}",
                    activityIds, "抽奖");
            Map<Long, Integer> map = activityAccessLogDao.selectTotalByActivityId(activityIds, TemplateTypeCategory.DRAW_TYPE.getType());

            for (DrawInfo drawInfo : drawInfoList) {
                if(existActivityIds == null || !existActivityIds.contains(drawInfo.getActivityId())) {
                    Integer accessCount = map.get(drawInfo.getActivityId());
                    TxActivityCommon conf = new TxActivityCommon();
                    setTxActivityCommonByDrawInfo(conf, drawInfo);
                    conf.setCreateTime(drawInfo.getCreateTime());
                    conf.setUpdateTime(drawInfo.getUpdateTime());
                    conf.setAccessCount(accessCount == null ? 0 : accessCount);
                    confs.add(conf);
                }
            }
        }
        // Sits outside the null check, but confs stays empty when there are no draws, so nothing
        // is saved then.
        if(confs.size()>0) {
            txActivityCommonDao.saveAll(confs);
        }
    }

    /**
     * Same flow as sysnDraw for votes: load all, batch access totals, insert rows for unseen
     * activity ids keeping the source timestamps.
     */
    private void sysnVote(PageDto pageDto, List<Long> existActivityIds) {
        List<TxActivityCommon> confs = new ArrayList<>();
        List<VoteInfo> voteInfoList = voteInfoDao.getAll();
        if (voteInfoList != null && voteInfoList.size() > 0) {
            List<Long> activityIds = new ArrayList<>();
            for (VoteInfo voteInfo : voteInfoList) {
                activityIds.add(voteInfo.getActivityId());
            }
            log.info("[TxActivityCommon]  同步的活动 activityIds param:{}, type:{}",
                    activityIds, "投票");

            Map<Long, Integer> map = activityAccessLogDao.selectTotalByActivityId(activityIds, TemplateTypeCategory.VOTE_TYPE.getType());

            for (VoteInfo voteInfo : voteInfoList) {
                if(existActivityIds == null || !existActivityIds.contains(voteInfo.getActivityId())) {
                    Integer accessCount = map.get(voteInfo.getActivityId());
                    TxActivityCommon conf = new TxActivityCommon();
                    setTxActivityCommonByVoteInfo(conf, voteInfo);
                    conf.setCreateTime(voteInfo.getCreateTime());
                    conf.setUpdateTime(voteInfo.getUpdateTime());
                    conf.setAccessCount(accessCount == null ? 0 : accessCount);
                    confs.add(conf);
                }
            }
            if(confs.size()>0) {
                txActivityCommonDao.saveAll(confs);
            }
        }
    }

    /**
     * Same flow for referrals. Access totals are queried with the referral type code so counts of
     * other types with the same activity id are not mixed in.
     */
    private void sysnReferral(PageDto pageDto, List<Long> existActivityIds) {
        List<TxActivityCommon> confs = new ArrayList<>();
        List<ReferralInfo> referralInfoList = referralInfoDao.getAll();
        if (referralInfoList != null && referralInfoList.size() > 0) {
            List<Long> activityIds = new ArrayList<>();
            for (ReferralInfo referralInfo : referralInfoList) {
                activityIds.add(referralInfo.getActivityId());
            }
            log.info("[TxActivityCommon]  同步的活动 activityIds param:{}, type:{}, size:{}",
                    activityIds, "转介绍", activityIds.size());

            Map<Long, Integer> map = activityAccessLogDao.selectTotalByActivityId(activityIds, TemplateTypeCategory.REFERRAL_TYPE.getType());

            for (ReferralInfo referralInfo : referralInfoList) {
                if(existActivityIds == null || !existActivityIds.contains(referralInfo.getActivityId())) {
                    Integer accessCount = map.get(referralInfo.getActivityId());
                    TxActivityCommon conf = new TxActivityCommon();
                    setTxActivityCommonByReferralInfo(conf, referralInfo);
                    conf.setCreateTime(referralInfo.getCreateTime());
                    conf.setUpdateTime(referralInfo.getUpdateTime());
                    conf.setAccessCount(accessCount == null ? 0 : accessCount);
                    confs.add(conf);
                }
            }
            if(confs.size() > 0) {
                txActivityCommonDao.saveAll(confs);
            }
        }
    }

    /**
     * copyProperties copies same-named properties whose types are assignable. The explicit sets
     * come after it so they win: the type id is fixed to the draw category and the title comes
     * from the draw's name.
     */
    private void setTxActivityCommonByDrawInfo(TxActivityCommon conf, DrawInfo drawInfo){
        BeanUtils.copyProperties(drawInfo, conf);

        conf.setTemplateTypeId(TemplateTypeCategory.DRAW_TYPE.getTypeId());
        conf.setTitle(drawInfo.getName());
    }

    /**
     * The vote's name becomes the title, and the type id is fixed to the vote category after the
     * bulk copy.
     */
    private void setTxActivityCommonByVoteInfo(TxActivityCommon conf, VoteInfo voteInfo){
        BeanUtils.copyProperties(voteInfo, conf);

        conf.setTitle(voteInfo.getName());
        conf.setTemplateTypeId(TemplateTypeCategory.VOTE_TYPE.getTypeId());
    }

    private void setTxActivityCommonByReferralInfo(TxActivityCommon conf, ReferralInfo referralInfo){
        BeanUtils.copyProperties(referralInfo, conf);

        // Set explicitly because Spring's copyProperties skips a property whose getter type is not
        // assignable to the setter type, and the referral's template id is narrowed here with
        // intValue.
        conf.setTemplateId(referralInfo.getTemplateId().intValue());
        conf.setTemplateTypeId(TemplateTypeCategory.REFERRAL_TYPE.getTypeId());
    }

    /**
     * Maps field by field without a bean copy: the activity supplies id, title, org id (widened to
     * Long), switcher as status and isdel as delStatus. The config supplies the template id and
     * the start and end window. Both arguments must be non-null.
     */
    private void setTxActivityCommonByBlackboardActivityInfo(TxActivityCommon conf, Activity activity, ActivityConf blackboardActivityConfInfo){
        conf.setActivityId(activity.getId());
        conf.setTitle(activity.getTitle());
        conf.setOrgId(Long.valueOf(activity.getOrgId().longValue()));
        conf.setTemplateId(blackboardActivityConfInfo.getTemplateId());
        conf.setTemplateTypeId(TemplateTypeCategory.COMMON_TYPE.getTypeId());
        conf.setStartTime(blackboardActivityConfInfo.getStartTime());
        conf.setEndTime(blackboardActivityConfInfo.getEndTime());
        conf.setStatus(activity.getSwitcher());
        conf.setDelStatus(activity.getIsdel());
    }


	/**
	 * A null total from the DAO becomes 0. Both version ceilings from Config are attached so
	 * callers can compare the total themselves.
	 */
	@Override
	public ActivityAmountDto getActivityAmountDto(Long orgId) {
		Integer activityTotal=txActivityCommonDao.getActivityTotal(orgId);
		ActivityAmountDto dto=new ActivityAmountDto();
		dto.setActivityTotal(activityTotal==null?0:activityTotal);
		dto.setMostActivityTotalForFreeVersion(Config.MOST_ACTIVITY_TOTAL_FOR_FREE_VERSION);
		dto.setMostActivityTotalForPayVersion(Config.MOST_ACTIVITY_TOTAL_FOR_PAY_VERSION);
		return dto;
	}

	/**
	 * Steps run in order: org lookup, where any exception becomes a business error; mail quota
	 * check; mail send; consult record. A failed send returns an error tuple before any write,
	 * while a failure in the later DB write rolls back only the record, since the mail is already
	 * sent. The over-quota case returns the same success tuple as a real send.
	 */
	@Override
	@Transactional
	public TwoTuple<Integer, String> saveConsultBaiJinInfo(Long orgId) {
		OrgInfoSimpleDto simple = null;
		try{
			simple = orgInfoService.getOrgInfo(orgId);
		}catch(Exception e){
			log.info("can not find an org with org_ID {}", orgId);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "机构不存在");
		}

		// A false result is treated as the quota being used up for this org and the consult email
		// type.
		boolean isNotLimited = redisService.addOrgEmailCount(orgId, 0L, 0, EmailType.CONSULT_BAIJIN_VERSION);

		// 超出发送次数时不再发邮件，但对用户仍提示提交成功
		if(!isNotLimited){
			log.info("机构最多每天可以发5封邮件");
			return TupleUtil.tuple(TupleUtil.OK, "提交咨询成功，天校顾问将尽快与您联系");
		}
		
		// The recipient comes from a fixed enum constant, not from the org, so every consult goes
		// to the same mailbox.
		String email = ConstantEnums.MAILBOX_CONTACTS_CONSULT_VERSION.value();
		String content = getContent(simple);
		String subject = CONSULT_BAIJIN_SUBJECT;
		
		Mail mail = ActivityMailSender.createMail(email, null, subject, content);
		
		try{
			ActivityMailSender.sendMail(email, mail, true);
		}catch(Exception e){
			log.info("发送邮件失败！e param:{}", e);
			return TupleUtil.tuple(CommonErrorCode.BUSINESS_ERROR.getSubsystemErrorCode(), "发送邮件失败，请稍候再试！");
		}
		
		// Keeps at most the one record this lookup returns per org. A new record gets create time,
		// apply date and the BAIJIN apply type. An existing one has only applyDate rewritten,
		// leaving its create time and apply type untouched.
		TxOrgVersionConsult versionConsult = txOrgVersionConsultDao.getTxOrgVersionConsultByOrgId(orgId);
		log.info("[TxActivityCommon] versionConsult:{}", versionConsult);
		if(versionConsult == null){
			versionConsult = new TxOrgVersionConsult();
			versionConsult.setOrgId(orgId);
			versionConsult.setApplyDate(new Date());
			versionConsult.setCreateTime(new Date());
			versionConsult.setApplyType(TXAccountType.BAIJIN.getCode());
			txOrgVersionConsultDao.save(versionConsult);
		}else{
			versionConsult.setApplyDate(new Date());
			txOrgVersionConsultDao.update(versionConsult, "applyDate");
		}
		
		return TupleUtil.tuple(TupleUtil.OK, "提交咨询成功，天校顾问将尽快与您联系");
	}

	/**
	 * Builds the mail body as labelled lines joined by "</br>" for HTML display. Null short name,
	 * contact, mobile or address become empty strings, so the literal text "null" never appears.
	 * The closing remark line is fixed text.
	 */
	private String getContent(OrgInfoSimpleDto simple) {
		StringBuffer sb = new StringBuffer();
		sb.append("机构名称：").append((simple.getShortName() == null) ? "" : simple.getShortName()).append("</br>");
		sb.append("联系人姓名：").append(simple.getContacts() == null ? "" : simple.getContacts()).append("</br>");
	    sb.append("联系电话：").append(simple.getMobile() == null ? "" : simple.getMobile()).append("</br>");
	    sb.append("地址：").append(simple.getAddress() == null ? "" : simple.getAddress()).append("</br>");
	    sb.append("备注：大众版天校机构咨询升级白金版");
		return sb.toString();
	}

	/**
	 * Standalone entry point that builds a sample body with CRLF separators and prints it; it uses
	 * no injected fields. On the contact line the CRLF is appended only when the contact is
	 * non-null.
	 */
	public static void main(String[] args) {
        OrgInfoSimpleDto simple = new OrgInfoSimpleDto();
        simple.setShortName("nihao");
        simple.setContacts("samplecontact");
		StringBuffer sb = new StringBuffer();
		sb.append("机构名称：").append((simple.getShortName() == null) ? "" : simple.getShortName()).append("\r\n");
		sb.append("联系人姓名：" + (simple.getContacts() == null ? "" : (simple.getContacts() + "\r\n")));
		System.out.println(sb.toString());

    }

	/**
	 * Checks only orgs whose account vip level equals the DAZHONG code; other levels pass without
	 * any count. The check throws when the total is already at or above the free ceiling, so with
	 * a ceiling of N an org holding N activities is refused and one holding N-1 may create one
	 * more.
	 */
	@Override
	public void checkoutOrgActivityVipLevelAndAmount(Long orgId) {
		// The org id is narrowed to int for the account lookup. A missing account makes the next
		// line fail when reading vip level.
		TXAccount txAccount= txAccountService.getTXAccountByOrgId(orgId.intValue());
		if((txAccount.getVipLevel()==TXAccountType.DAZHONG.getCode())){
			ActivityAmountDto dto=getActivityAmountDto(orgId);
			log.info("[TxActivityCommon] ActivityAmountDto param:{}", dto);
			if(dto.getActivityTotal()>=Config.MOST_ACTIVITY_TOTAL_FOR_FREE_VERSION){
				log.warn("This organization:{} is free version:{}, the most amount of activity is :{}",orgId, txAccount.getVipLevel(), Config.MOST_ACTIVITY_TOTAL_FOR_FREE_VERSION);
				throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "大众版天校用户最多可创建"+Config.MOST_ACTIVITY_TOTAL_FOR_FREE_VERSION+"个微活动");
			}
		}
		
	}

}
