/*
 * Spring service that builds referral-activity data for sharing and rendering, and emails exported
 * referral lists to an organization as spreadsheet attachments. Each export first resolves the org
 * short name through findOrg, then confirms that a referral record exists for the activity and org
 * pair, then loads the list. Only then does it call checkLimit, which counts the email against a
 * daily quota held by RedisService. Rows are built as ordered maps whose keys become column
 * headers, and the mail is sent through ActivityMailSender. If sending throws, the quota increment
 * is given back and a failure tuple is returned.
 */
package com.ixtavan.tianxiao.biz.marketing.referral.service.impl;

import com.ixtavan.tianxiao.biz.marketing.referral.service.BizReferralService;
import com.ixtavan.tianxiao.biz.marketing.utils.PictureUtil;
import com.ixtavan.tianxiao.dal.activity.dao.referral.GiftInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ActivityMailSender;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.Mail;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.BrokerDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionListDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralCustomer;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralOrgInfo;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralRequest;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralResponse;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralRecordService;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BizReferralServiceImpl implements BizReferralService {

	private static final Logger log = LoggerFactory.getLogger(BizReferralServiceImpl.class);
	
	@Autowired
	private ReferralService referralService;
	
	@Autowired
	private OrgInfoService orgInfoService;
	
	@Autowired
	private GiftInfoDao giftInfoDao;
	
	@Autowired
	private ReferralInfoDao referralInfoDao;
	
	@Autowired
	private ReferralRecordService referralRecordService;
	
	@Autowired
	private RedisService redisService;
	/**
	 * HTML line breaks, then a no-reply note, appended to the body of every export email built
	 * here.
	 */
	private static final String SUFFIX="<br/><br/> 此邮件由系统自动发送，不需要回复";
	
	/**
	 * Returns an empty ShareDto rather than null when the activity has no referral record for this
	 * org, so callers always get an object.
	 */
	@Override
	public ShareDto getShareInfo(Long activityId, Long orgId) {
		ShareDto dto = new ShareDto();
		ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
		if(referralInfo == null) {
    		return dto;
    	}
        
        dto.setTitle(referralInfo.getTitle());
        
        // The logo lookup is isolated so that an org-service failure only leaves the image URL
        // unset while title, content and share URL are still filled.
        try{
        	String logo = orgInfoService.getOrgInfo(orgId).getLogo(); 
        	dto.setImageUrl(PictureUtil.handlePictureSize(logo));
        }catch(Exception e){
        	log.error("[ActivityShareService ] ", e);
        }
        
       
        dto.setContent(ConstantEnums.REFERRAL_SLOGAN.value());
        dto.setShareUrl(getUrl(activityId));
		return dto;
	}
	
	/**
	 * Builds the public landing link: for activityId 42 the result is Config.DOMAIN followed by
	 * "/referral.html?activityId=42".
	 */
	private String getUrl(long activityId) {
        return Config.DOMAIN + "/referral.html?activityId=" + activityId;
    }

	/**
	 * Returns null only when findDetail finds nothing; otherwise rr is returned even if the
	 * enrichment below fails part way, with whatever fields were set before the exception.
	 */
	@Override
	public ReferralResponse renderActivity(ReferralRequest request) {
		ReferralResponse rr = referralService.findDetail(request);
		if(rr == null){
			return null;
		}
		try {
			OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(rr.getOrgId());
			// The trimmed ORG_WEI_PAGE prefix plus the org number; the same string is stored both
			// as the org page and as the QR code URL.
			String weiPage = ConstantEnums.ORG_WEI_PAGE.value().trim() + orgInfo.getOrgNumber();
			rr.setOrgWeiPage(weiPage);
			String logo = orgInfo.getLogo();
			String shortName = orgInfo.getShortName();
			orgInfo.getOrgNumber();
			rr.setOrgLogo(logo);
			rr.setOrgName(shortName);
			rr.setOrgQrCodeUrl(weiPage);
			rr.setOrgNumber(orgInfo.getOrgNumber());
			// Gifts are selected by the request's activityId, not by any id carried on rr.
			List<GiftInfo> giftInfos = giftInfoDao.selectGifts(request.getActivityId());
			rr.setGifts(giftInfos);
		} catch (Exception e) {
			log.error("[error while render ]", e);
		}
		
		return rr;
	}

	/**
	 * A missing or empty org short name answers 400 before any activity or record lookup;
	 * otherwise both month strings are passed on to build the settlement export.
	 */
	@Override
	public TwoTuple<Integer, String> exportToPayAmountList(ReferralRequest request) {
		Long activityId = request.getActivityId();
		String orgName = findOrg(request);
		Long orgId= request.getOrgId();
		if(GenericsUtils.isNullOrEmpty(orgName)){
			log.info("can not find an org with org_ID {}",request.getOrgId());
			return TupleUtil.tuple(400, "机构不存在");
		}
		String email = request.getEmail();

		String settleMentedMonth = request.getSettleMentedMonth();
		String needSettleMentedMonth = request.getNeedSettleMentedMonth();
		return createToPayAmountListMail(orgId,activityId,settleMentedMonth,needSettleMentedMonth,orgName,email); 
	}

	/**
	 * Two settlement lists are fetched: status 1 for settleMentedMonth and status 2 for
	 * needSettleMentedMonth. Each non-empty list becomes its own attachment, named after its month
	 * with a "_1_.xls" or "_2_.xls" suffix. The mail is refused only when both lists are empty.
	 */
	private TwoTuple<Integer, String> createToPayAmountListMail(Long orgId, Long activityId, String settleMentedMonth,
			String needSettleMentedMonth, String orgName, String email) {
		ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
		if(referralInfo == null) {
    		return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
    	}
		PageDto pageDto=new PageDto();
		// getReferralRecord advances this shared PageDto while it walks pages, so the page number
		// must be reset before each query.
		pageDto.setPageNum(1);
		List<CommissionDto> retListOver=getReferralRecord(activityId,settleMentedMonth,1,pageDto);
		// Without this reset the second query would start on the page after the last page of the
		// first list and skip rows.
		pageDto.setPageNum(1);
		List<CommissionDto> retListNotOver=getReferralRecord(activityId,needSettleMentedMonth,2,pageDto);
		log.info("retListOver is : {} ",retListOver);
		log.info("retListNotOver are :{} ",retListNotOver);
		if(GenericsUtils.isNullOrEmpty(retListOver)&&GenericsUtils.isNullOrEmpty(retListNotOver)){
			log.info("没有结果数据");
			 return TupleUtil.tuple(400, "暂无结果数据");
		}
		// The quota is counted only after data is known to exist, so an empty export does not use
		// up one of the day's sends.
		TwoTuple<Integer,String> checkLimit = checkLimit(orgId,activityId);
		if(checkLimit!=null){
			return checkLimit;
		}
		//发送邮件
		try {
			String subject = "转介绍佣金结算列表导出";
			String content = "HI "+orgName+"<br/> 附件里是您申请导出的转介绍佣金结算列表，请您查收 "+SUFFIX;
			Mail mail = ActivityMailSender.createMail(email, null,subject, content);
			if(GenericsUtils.notNullAndEmpty(retListOver)){
				List<Map<String,String>> rows = GetRows(retListOver);
				 ActivityMailSender.addAttache(mail, rows,new String[]{settleMentedMonth+"_1_.xls"}); 
			}
			if(GenericsUtils.notNullAndEmpty(retListNotOver)){
				List<Map<String,String>> rows2=GetRows(retListNotOver);
				ActivityMailSender.addAttache(mail, rows2,new String[]{needSettleMentedMonth+"_2_.xls"}); 
			}
			ActivityMailSender.sendMail(email, mail,true);
		} catch (Exception e) {
			// Gives back the count added by checkLimit, because no mail reached the recipient.
			redisService.decreaseEmailCountWhileError(orgId, activityId, TemplateTypeCategory.REFERRAL_TYPE.getType(), EmailType.BROKERS);
			log.error("[createToPayAmountListMail] send mail error", e);
			return TupleUtil.tuple(TupleUtil.NO_OK, "邮件发送失败");
		}
		 return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
	}

	//把记录转换成rows
	private List<Map<String, String>> GetRows(List<CommissionDto> retList) {
		List<Map<String,String>> rows=new ArrayList<Map<String,String>>();
		for(CommissionDto record :retList){
			Map<String,String> rowMap = new LinkedHashMap<String,String>();
			String brokerName = record.getBrokerName();
			String phone = record.getBrokerPhone();
			String amountNum = record.getAccountNum();
			String amount = record.getAmount();
			String settleStatus = record.getSettleTime()==null?"待结算":"已结算";
			rowMap.put("经纪人", brokerName);
			rowMap.put("电话", phone);
			rowMap.put("支付宝账户", amountNum);
			rowMap.put("待付金额", amount);
			rowMap.put("支付状态", settleStatus);
			rows.add(rowMap);
		}
		return rows;
	}

	//根据时间获翻页方式获取结算列表
	private List<CommissionDto> getReferralRecord(Long activityId, String month, Integer status, PageDto pageDto) {
		List<CommissionDto> retList = new ArrayList<CommissionDto>();
		CommissionListDto commissionListByMonth = referralRecordService.getCommissionListByMonth(activityId, month, status, pageDto);
		retList.addAll(commissionListByMonth.getList());
		while(commissionListByMonth.getHasMore()>0){
			pageDto.setPageNum(pageDto.getPageNum()+1);
			commissionListByMonth = referralRecordService.getCommissionListByMonth(activityId,month, status, pageDto);
			retList.addAll(commissionListByMonth.getList());
		}
		return retList;
	}

	/**
	 * Same org check as the other exports: no org short name means 400, otherwise the customer
	 * export mail is built.
	 */
	@Override
	public TwoTuple<Integer, String> exportCustomerList(ReferralRequest request) {
		Long activityId = request.getActivityId();
		String orgName = findOrg(request);
		Long orgId= request.getOrgId();
		if(GenericsUtils.isNullOrEmpty(orgName)){
			log.info("can not find an org with org_ID {}",request.getOrgId());
			return TupleUtil.tuple(400, "机构不存在");
		}
		String email = request.getEmail();
		return createCustomerListMail(orgId,activityId,orgName,email); 
	}

	//创建邮件并发送邮件
	private TwoTuple<Integer, String> createCustomerListMail(Long orgId, Long activityId, String orgName, String email) {
		ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
		if(referralInfo == null) {
    		return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
    	}
		// A null second argument is passed, so the customer list is requested by activity alone.
		List<ReferralCustomer> customerList = referralRecordService.getCustomerListByActivityId(activityId, null);
		// An empty customer list returns before checkLimit, leaving the daily count untouched.
		if(GenericsUtils.isNullOrEmpty(customerList)){
			return TupleUtil.tuple(TupleUtil.NO_OK, "暂无客户数据");
		}
		TwoTuple<Integer,String> checkLimit = checkLimit(orgId,activityId);
		if(checkLimit!=null){
			return checkLimit;
		}
		
		List<Map<String,String>> rows = new ArrayList<Map<String,String>>();
		for(ReferralCustomer customer : customerList){
			Map<String,String> rowMap = new LinkedHashMap<String,String>();
			String name = customer.getReferralName();
			String phone = customer.getReferralPhone();
			String brokerName = customer.getBrokerName();
			String brokerPhone = customer.getBrokerPhone();
			String desc = customer.getReferralDesc();
			
			rowMap.put("客户姓名", name);
			rowMap.put("客户电话", phone);
			rowMap.put("经纪人姓名", brokerName);
			rowMap.put("经纪人手机号", brokerPhone);
			// createTime is read as epoch milliseconds through new Date(long) and written as
			// year-month-day hour:minute:second.
			rowMap.put("推荐时间", DateFormatUtils.format(new Date(customer.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
			rowMap.put("推荐理由", desc);
			
			rows.add(rowMap);
		}
		
		String subject = "转介绍客户列表导出";
		String content = "HI "+orgName+"<br/> 附件里是您申请导出的转介绍客户列表，请您查收 "+SUFFIX;
		try {
			// This overload takes the rows directly, unlike the settlement export, which builds
			// the Mail and attaches files itself.
			ActivityMailSender.sendMail(email, subject, content, activityId, rows);
		} catch (Exception e) {
			// Refunds the quota slot taken in checkLimit, since the send failed.
			redisService.decreaseEmailCountWhileError(orgId, activityId, TemplateTypeCategory.REFERRAL_TYPE.getType(), EmailType.BROKERS);
			log.error("[createCustomerListMail] send mail error", e);
			return TupleUtil.tuple(TupleUtil.NO_OK, "邮件发送失败");
		}
		return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
	}

	//check限制 如果未达到上限则在次数上加1
	private TwoTuple<Integer, String> checkLimit(Long orgId, Long activityId) {
		boolean isNotLimited = redisService.addOrgEmailCount(orgId, activityId, TemplateTypeCategory.REFERRAL_TYPE.getType(), EmailType.BROKERS);
		if(!isNotLimited){
			log.info("次数已达上限，请明天再发");
			// The refusal message quotes the configured EMAIL_COUNT_LIMIT value.
			return TupleUtil.tuple(TupleUtil.NO_OK, "今日已发送"+ConstantEnums.EMAIL_COUNT_LIMIT.value()+"次，请明日再试");
		}
		return null;
	}

	/**
	 * The orgId passed to the mail builder comes straight from the request, which is the same id
	 * findOrg used.
	 */
	@Override
	public TwoTuple<Integer, String> exportBrokerList(ReferralRequest request) {
		Long activityId = request.getActivityId();
		String orgName = findOrg(request);
		if(GenericsUtils.isNullOrEmpty(orgName)){
			log.info("can not find an org with org_ID {}",request.getOrgId());
			return TupleUtil.tuple(400, "机构不存在");
		}
		String email = request.getEmail();
		return createBrokerListMail(request.getOrgId(),activityId,orgName,email); 
	}

	/**
	 * Returns null when the org lookup throws or finds no org. Callers treat a null or empty short name as a
	 * missing org and answer 400.
	 */
	public String findOrg(ReferralRequest request) {
			Long orgId = request.getOrgId();
			OrgInfoSimpleDto simple = null;
			try {
				simple = orgInfoService.getOrgInfo(orgId);
			} catch (Exception e) {
				return null;
			}
			if(simple == null){
				return null;
			}
			String orgName = simple.getShortName();
			return orgName;
	}

	//创建邮件列表并发送
	private TwoTuple<Integer, String> createBrokerListMail(Long orgId, Long activityId, String orgName, String email) {
		ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
		if(referralInfo == null) {
    		return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
    	}
		// The null second argument asks for brokers by activity alone.
		List<BrokerDto> result = referralRecordService.getBrokerList(activityId,null);
		if(GenericsUtils.isNullOrEmpty(result)){
			return TupleUtil.tuple(TupleUtil.NO_OK, "暂无经纪人数据");
		}
		
		TwoTuple<Integer,String> checkLimit = checkLimit(orgId,activityId);
		if(checkLimit!=null){
			return checkLimit;
		}
		
		List<Map<String,String>> rows = new ArrayList<Map<String,String>>();
		for(BrokerDto broker : result){
			Map<String,String> rowMap = new LinkedHashMap<String,String>();
			String name = broker.getBrokerName();
			String phone = broker.getBrokerPhone();
			String accountNum = broker.getAccountNum();
			rowMap.put("经纪人姓名", name);
			rowMap.put("经纪人手机号", phone);
			rowMap.put("经纪人支付宝账号", accountNum);
			rows.add(rowMap);
		}
		String subject = "转介绍经纪人列表导出";
		String content = "HI "+orgName+"<br/> 附件里是您申请导出的转介绍经纪人列表，请您查收 "+SUFFIX;
		try {
			ActivityMailSender.sendMail(email, subject, content, activityId, rows);
		} catch (Exception e) {
			// Undoes the quota increment, because the mail was not delivered.
			redisService.decreaseEmailCountWhileError(orgId, activityId, TemplateTypeCategory.REFERRAL_TYPE.getType(), EmailType.BROKERS);
			log.error("[createBrokerListMail] send mail error", e);
			return TupleUtil.tuple(TupleUtil.NO_OK, "邮件发送失败");
		}
		return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");

	}

	/**
	 * The activity is looked up without an org id, and the org then comes from the referral record
	 * itself. Null is returned when there is no record or no org. If the org service throws, the
	 * exception is logged and dto is returned as it stood at that point.
	 */
	@Override
	public ReferralOrgInfo findReferralOrgInfo(Long activityId) {
		ReferralOrgInfo dto = null;
		ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, null);
		if(referralInfo == null) {
    		return dto;
    	}
		try {
			OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(referralInfo.getOrgId());
			if(orgInfo == null){
				return null;
			}
			dto = new ReferralOrgInfo();
			String logo = orgInfo.getLogo();
			String name = orgInfo.getShortName();
			// Unlike renderActivity, the QR code here uses the trimmed ORG_HOME_PAGE_URL prefix
			// plus the org number.
			String qrCode = ConstantEnums.ORG_HOME_PAGE_URL.value().trim()+orgInfo.getOrgNumber();
			dto.setOrgLogo(logo);
			dto.setOrgName(name);
			dto.setOrgQrCode(qrCode);
		} catch (Exception e) {
			log.error("[BizReferralService ] ", e);
		}
		
		return dto;
	}

}
