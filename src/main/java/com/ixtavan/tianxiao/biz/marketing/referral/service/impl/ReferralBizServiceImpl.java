/*
 * Serves the referral marketing activity in two ways. It builds share data and a rendered activity
 * view, each enriched with the organization's logo, short name and home-page URL. It also emails
 * the commission, customer and broker lists as spreadsheet attachments to an address taken from
 * the request. Every export runs the same chain: findOrg resolves the org name, the activity must
 * exist for that org, the data must be non-empty, and checkLimit must allow a mail before rows are
 * built and sent. Results come back as a TwoTuple of a status code and a message for the caller.
 */
package com.ixtavan.tianxiao.biz.marketing.referral.service.impl;

import static com.ixtavan.tianxiao.util.GenericsUtils.isNullOrEmpty;
import static com.ixtavan.tianxiao.util.GenericsUtils.notNullAndEmpty;

import com.ixtavan.tianxiao.biz.marketing.referral.service.ReferralBizService;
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
public class ReferralBizServiceImpl implements ReferralBizService {
    private static final Logger log = LoggerFactory.getLogger(ReferralBizServiceImpl.class);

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
     * HTML footer appended to the body of every export mail, after the per-export greeting line.
     */
    private static final String SUFFIX = "<br/><br/> 此邮件由系统自动发送，不需要回复";

    @Override
    public ShareDto getShareInfo(Long activityId, Long orgId) {
        ShareDto dto = new ShareDto();
        ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
        if (referralInfo == null) {
            return dto;
        }
        dto.setTitle(referralInfo.getTitle());
        // Only the logo is guarded. If getOrgInfo throws, or returns null so that getLogo throws,
        // the error is logged and imageUrl stays unset while title, content and share URL are
        // still filled.
        try {
            String logo = orgInfoService.getOrgInfo(orgId).getLogo();
            dto.setImageUrl(logo);
        } catch (Exception e) {
            log.error("[ActivityShareService ] ", e);
        }
        dto.setContent(ConstantEnums.REFERRAL_SLOGAN.value());
        dto.setShareUrl(getUrl(activityId));
        return dto;
    }

    /**
     * Appends a "#!/" fragment and then strips every occurrence of it, so activityId 42 yields
     * Config.DOMAIN + "/referral.html?activityId=42".
     */
    private String getUrl(long activityId) {
        String url = Config.DOMAIN + "/referral.html?activityId=" + activityId + "#!/";
        String shareUrl = url.replace("#!/", "");
        return shareUrl;
    }

    @Override
    public ReferralResponse renderActivity(ReferralRequest request) {
        ReferralResponse rr = referralService.findDetail(request);
        if (rr == null) {
            return null;
        }
        try {
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(rr.getOrgId());
            String logo = orgInfo.getLogo();
            String shortName = orgInfo.getShortName();
            Long orgNum = orgInfo.getOrgNumber();
            // The trimmed home-page prefix is concatenated directly with the org number; the same
            // value becomes the QR code target.
            String homePage = ConstantEnums.ORG_HOME_PAGE_URL.value().trim() + orgNum;
            rr.setOrgLogo(logo);
            rr.setOrgName(shortName);
            rr.setOrgQrCodeUrl(homePage);
            List<GiftInfo> giftInfos = giftInfoDao.selectGifts(request.getActivityId());
            rr.setGifts(giftInfos);

        } catch (Exception e) {
            log.error("[error while render ]", e);
        }
        return rr;
    }

    /**
     * 待付结算
     */
    @Override
    public TwoTuple<Integer, String> exportToPayAmountList(ReferralRequest request) {
        Long activityId = request.getActivityId();
        String orgName = findOrg(request);
        Long orgId = request.getOrgId();
        if (isNullOrEmpty(orgName)) {
            log.info("can not find an org with org_ID {}", request.getOrgId());
            return TupleUtil.tuple(400, "机构不存在");
        }
        String email = request.getEmail();
        String settleMentedMonth = request.getSettleMentedMonth();
        String needSettleMentedMonth = request.getNeedSettleMentedMonth();
        return createToPayAmountListMail(orgId, activityId, settleMentedMonth, needSettleMentedMonth, orgName, email);
    }

    /**
     * The activity must exist for this org. Both month lists are fully loaded and must not both be
     * empty, then the send quota is checked, and only then is the mail built with one attachment
     * per non-empty list.
     */
    private TwoTuple<Integer, String> createToPayAmountListMail(Long orgId, Long activityId, String settleMentedMonth,
                                                                String needSettleMentedMonth, String orgName,
                                                                String email) {
        ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
        if (referralInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        //取第一页
        PageDto pageDto = new PageDto();
        pageDto.setPageNum(1);
        // Status 1 is queried with the settled month, and status 2 with the to-be-settled month
        // below.
        List<CommissionDto> retListOver = getReferralRecord(activityId, settleMentedMonth, 1, pageDto);
        //待结算数据
        pageDto.setPageNum(1);
        List<CommissionDto> retListNotOver = getReferralRecord(activityId, needSettleMentedMonth, 2, pageDto);
        log.info("retListOver is : {} ", retListOver);
        log.info("retListNotOver are :{} ", retListNotOver);
        // Bails out before checkLimit, so a request with no data does not go through the quota
        // call.
        if (isNullOrEmpty(retListOver) && isNullOrEmpty(retListNotOver)) {
            log.info("没有结果数据");
            return TupleUtil.tuple(400, "暂无结果数据");
        }

        TwoTuple<Integer, String> checkLimit = checkLimit(orgId, activityId);
        if (checkLimit != null) {
            return checkLimit;
        }
        String subject = "转介绍佣金结算列表导出";
        String content = "HI " + orgName + "<br/> 附件里是您申请导出的转介绍佣金结算列表，请您查收 " + SUFFIX;
        // A single Mail object carries both attachments. With a month value M the files are named
        // "M_1_.xls" and "M_2_.xls".
        Mail mail = ActivityMailSender.createMail(email, null, subject, content);
        if (notNullAndEmpty(retListOver)) {
            List<Map<String, String>> rows = GetRows(retListOver);
            ActivityMailSender.addAttache(mail, rows, new String[]{settleMentedMonth + "_1_" + ".xls"});
        }
        if (notNullAndEmpty(retListNotOver)) {
            List<Map<String, String>> rows2 = GetRows(retListNotOver);
            ActivityMailSender.addAttache(mail, rows2, new String[]{needSettleMentedMonth + "_2_.xls"});
        }
        ActivityMailSender.sendMail(email, mail, true);
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }

    /**
     * Builds one row per record in a LinkedHashMap, so spreadsheet columns keep insertion order:
     * broker, phone, account, amount, status. The status label depends only on whether settleTime
     * is null.
     */
    private List<Map<String, String>> GetRows(List<CommissionDto> retList) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (CommissionDto record : retList) {
            Map<String, String> rowMap = new LinkedHashMap<>();
            String brokerName = record.getBrokerName();
            String phone = record.getBrokerPhone();
            // Despite its name, this holds the account number, which goes in the third column.
            String amountNum = record.getAccountNum();
            String amount = record.getAmount();
            String settleStatus = record.getSettleTime() == null ? "待结算" : "已结算";
            rowMap.put("经纪人", brokerName);
            rowMap.put("电话", phone);
            rowMap.put("支付宝账户", amountNum);
            rowMap.put("待付金额", amount);
            rowMap.put("支付状态", settleStatus);
            rows.add(rowMap);
        }
        return rows;
    }

    /**
     * Reads the page in pageDto, then keeps incrementing pageNum and appending while the last
     * response reports hasMore > 0. For three pages it queries pages 1, 2 and 3 and stops when
     * page 3 reports 0. The caller's pageDto is left on the last page read.
     */
    private List<CommissionDto> getReferralRecord(Long activityId, String month, Integer status, PageDto pageDto) {
        List<CommissionDto> retList = new ArrayList<>();
        CommissionListDto commissionListByMonth =
                referralRecordService.getCommissionListByMonth(activityId, month, status, pageDto);
        retList.addAll(commissionListByMonth.getList());
        while (commissionListByMonth.getHasMore() > 0) {
            pageDto.setPageNum(pageDto.getPageNum() + 1);
            commissionListByMonth =
                    referralRecordService.getCommissionListByMonth(activityId, month, status, pageDto);
            retList.addAll(commissionListByMonth.getList());
        }
        return retList;
    }

    /**
     * 客户信息
     */
    @Override
    public TwoTuple<Integer, String> exportCustomerList(ReferralRequest request) {
        Long activityId = request.getActivityId();
        String orgName = findOrg(request);
        Long orgId = request.getOrgId();
        if (isNullOrEmpty(orgName)) {
            log.info("can not find an org with org_ID {}", request.getOrgId());
            return TupleUtil.tuple(400, "机构不存在");
        }
        String email = request.getEmail();
        return createCustomerListMail(orgId, activityId, orgName, email);
    }

    private TwoTuple<Integer, String> createCustomerListMail(Long orgId, Long activityId, String orgName,
                                                             String email) {
        ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
        if (referralInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        // Loads the customers for the whole activity; an empty list returns NO_OK before the quota
        // is touched.
        List<ReferralCustomer> customerList = referralRecordService.getCustomerListByActivityId(activityId, null);
        if (isNullOrEmpty(customerList)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无客户数据");
        }
        TwoTuple<Integer, String> checkLimit = checkLimit(orgId, activityId);
        if (checkLimit != null) {
            return checkLimit;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (ReferralCustomer customer : customerList) {
            Map<String, String> rowMap = new LinkedHashMap<>();
            String name = customer.getReferralName();
            String phone = customer.getReferralPhone();
            String brokerName = customer.getBrokerName();
            String brokerPhone = customer.getBrokerPhone();
            String desc = customer.getReferralDesc();
            rowMap.put("客户姓名", name);
            rowMap.put("客户电话", phone);
            rowMap.put("经纪人姓名", brokerName);
            rowMap.put("经纪人手机号", brokerPhone);
            // createTime is passed to new Date, so it is read as epoch milliseconds and formatted
            // to second precision in the JVM default time zone.
            rowMap.put("推荐时间", DateFormatUtils.format(new Date(customer.getCreateTime()),
                    "yyyy-MM-dd HH:mm:ss"));
            rowMap.put("推荐理由", desc);
            rows.add(rowMap);
        }
        String subject = "转介绍客户列表导出";
        String content = "HI " + orgName + "<br/> 附件里是您申请导出的转介绍客户列表，请您查收 " + SUFFIX;
        // Unlike the commission export, this builds no Mail object itself; it hands subject, body,
        // activity id and rows to the sendMail overload.
        ActivityMailSender.sendMail(email, subject, content, activityId, rows);
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }

    /**
     * Returns null to mean sending is allowed, or a NO_OK tuple the caller returns unchanged.
     * addOrgEmailCount returning false is treated as the daily limit being reached. Every export
     * passes the same template type and EmailType.BROKERS.
     */
    private TwoTuple<Integer, String> checkLimit(Long orgId, Long activityId) {
        boolean isNotLimited =
                redisService.addOrgEmailCount(orgId, activityId, TemplateTypeCategory.REFERRAL_TYPE.getType(),
                        EmailType.BROKERS);
        if (!isNotLimited) {
            log.info("次数已达上限，请明天再发");
            // The message shows the configured limit value, not a count read back from Redis.
            return TupleUtil.tuple(TupleUtil.NO_OK,
                    "今日已发送" + ConstantEnums.EMAIL_COUNT_LIMIT.value() + "次，请明日" + "再试");
        }
        return null;
    }

    /**
     * 经纪人信息
     */
    @Override
    public TwoTuple<Integer, String> exportBrokerList(ReferralRequest request) {
        Long activityId = request.getActivityId();
        String orgName = findOrg(request);
        if (isNullOrEmpty(orgName)) {
            log.info("can not find an org with org_ID {}", request.getOrgId());
            return TupleUtil.tuple(400, "机构不存在");
        }
        String email = request.getEmail();
        return createBrokerListMail(request.getOrgId(), activityId, orgName, email);
    }

    /**
     * Returns the org's short name, or null when the lookup throws or finds nothing; the exception
     * is swallowed without logging. Callers treat a null or empty name alike as a missing org.
     */
    public String findOrg(ReferralRequest request) {
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
        try {
            simple = orgInfoService.getOrgInfo(orgId);
        } catch (Exception e) {
            return null;
        }
        if (simple == null) {
            return null;
        }
        String orgName = simple.getShortName();
        return orgName;
    }


    /**
     * Keeps the same gate order as the other exports: activity exists, broker list non-empty,
     * quota allowed. Each broker then becomes a three-column row of name, phone and account.
     */
    private TwoTuple<Integer, String> createBrokerListMail(Long orgId, Long activityId, String orgName,
                                                           String email) {
        ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, orgId);
        if (referralInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        List<BrokerDto> result = referralRecordService.getBrokerList(activityId, null);
        if (isNullOrEmpty(result)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无经纪人数据");
        }
        //校验发送权限
        TwoTuple<Integer, String> checkLimit = checkLimit(orgId, activityId);
        if (checkLimit != null) {
            return checkLimit;
        }

        List<Map<String, String>> rows = new ArrayList<>();
        for (BrokerDto broker : result) {
            Map<String, String> rowMap = new LinkedHashMap<>();
            String name = broker.getBrokerName();
            String phone = broker.getBrokerPhone();
            String accountNum = broker.getAccountNum();
            rowMap.put("经纪人姓名", name);
            rowMap.put("经纪人手机号", phone);
            rowMap.put("经纪人支付宝账号", accountNum);
            rows.add(rowMap);
        }
        String subject = "转介绍经纪人列表导出";
        String content = "HI " + orgName + "<br/> 附件里是您申请导出的转介绍经纪人列表，请您查收 " + SUFFIX;
        ActivityMailSender.sendMail(email, subject, content, activityId, rows);
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }

    @Override
    public ReferralOrgInfo findReferralOrgInfo(Long activityId) {
        ReferralOrgInfo dto = null;
        ReferralInfo referralInfo = referralInfoDao.getReferralInfo(activityId, null);
        if (referralInfo == null) {
            return dto;
        }
        try {
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(referralInfo.getOrgId());
            if (orgInfo == null) {
                return null;
            }
            dto = new ReferralOrgInfo();
            String logo = orgInfo.getLogo();
            String name = orgInfo.getShortName();
            // Built the same way as the home-page URL in renderActivity, so both views point at
            // the same address for an org.
            String qrCode = ConstantEnums.ORG_HOME_PAGE_URL.value().trim() + orgInfo.getOrgNumber();
            dto.setOrgLogo(logo);
            dto.setOrgName(name);
            dto.setOrgQrCode(qrCode);
        } catch (Exception e) {
            log.error("[ReferralBizService ] ", e);
        }
        return dto;
    }
}
