/*
 * Runs draw (lottery) activities end to end: it creates an activity with its prizes and WeChat
 * entry point, runs one draw for a visitor, renders the activity and prize pages, builds share
 * data, soft-deletes activities, and emails participant or winner reports as Excel attachments.
 * Draw settings live in Redis as a DrawCacheDto. A missing or failing cache entry is reloaded from
 * the database through drawService, and the entry is written back after each win so its winNum
 * follows the database counter. Per-day ActivityUser rows, keyed by openId and date, cap how often
 * a visitor may draw. Report mails pass a Redis daily counter before the mail task goes to
 * MailSendExecutor.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service.impl;

import com.ixtavan.tianxiao.biz.marketing.draw.service.BizDrawActivityService;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.TemplateSuffix;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.DeleteStatus;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.Status;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.BusinessException;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.WechatException;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.AttachBean;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ExcelHelper;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.Mail;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.MailSendExecutor;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.MailUtils;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.NumberFormat;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;
import com.ixtavan.tianxiao.sal.marketing.draw.enums.DrawCode;
import com.ixtavan.tianxiao.sal.marketing.draw.service.ActivityUserService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawPrizesService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.WinnerService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.mail.Session;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose state is only its injected collaborators, so one instance can serve
 * concurrent requests; shared per-activity state is kept in Redis and the database.
 */
@Service
public class BizDrawActivityServiceImpl implements BizDrawActivityService {

    
    private static final Logger log = LoggerFactory.getLogger(BizDrawActivityServiceImpl.class);

    @Autowired
    private CustomActivityService customActivityService;
    
    

    @Autowired
    private FansService fansService;

    @Autowired
    private OrgInfoService orgInfoService;
    
    @Autowired
    private RedisService redisService;

    @Autowired
    private DrawActivityDao drawActivityDao;
    
    @Autowired
    private DrawPrizesService drawPrizesService;

    @Autowired
    private ActivityUserService activityUserService;
    
    @Autowired
    private WinnerService winnerService;

    @Autowired
    private DrawService drawService;

    @Autowired
    private TemplateDao templateDao;
    
    @Autowired
    private WinnerDao winnerDao;

    @Autowired
    private ActivityUserDao activityUserDao;

    @Autowired
    private PrizeInfoDao prizeInfoDao;

    /**
     * Same DAO type as drawActivityDao; getShareInfo reads through this field, while the other
     * methods use drawActivityDao.
     */
    @Autowired
    private DrawActivityDao activityDao;
    
    @Autowired
    private TxActivityCommonService txActivityCommonService;
    
    @Autowired
    private TxActivityCommonDao txActivityCommonDao;

    @Override
    @Transactional("yunyingTransactionManager")
    public DrawActivityBase addDrawActivity(DrawActivityRequest request) {
        //Base
        TwoTuple<DrawInfo, List<PrizeInfo>> buildDetailPo = DrawActivityDetail.buildDetailPo(request);
        DrawInfo di = buildDetailPo.first;
        di.setStatus(1);
        Long current = new Date().getTime();
        Timestamp currentTimestamp = new Timestamp(current);
        di.setCreateTime(currentTimestamp);
        di.setUpdateTime(currentTimestamp);
        // The org-level check runs before any write in this method.
        txActivityCommonService.checkoutOrgActivityVipLevelAndAmount(request.getOrgId());
        
        // The id returned here is reused for the prize rows, the WeChat activity and the final
        // detail lookup, so the insert must come first.
        Long activityId = drawActivityDao.addDrawActivity(di);
        log.info("[Draw] drawInfo param:{}", di);
        //add to tx_activity_common_conf
        TxActivityCommon conf =new TxActivityCommon();
        // A fresh TxActivityCommon is filled from the new DrawInfo under the draw category;
        // deleteDrawActivity later finds this record by org, template type and activity id.
        txActivityCommonService.saveOrUpdateTxActivityCommon(conf,TemplateTypeCategory.DRAW_TYPE,di,null);
        //PrizeInfo
        List<PrizeInfo> prizeInfos = buildDetailPo.second;
        if (GenericsUtils.notNullAndEmpty(prizeInfos)) {
            for (PrizeInfo pi : prizeInfos) {
                pi.setActivityId(activityId);
                // Prizes with no image get a default taken from properties, under a key built from
                // the draw category, the request's template id and the suffix DEFAULT_IMAGE, so
                // each template can have its own default.
                if(GenericsUtils.isNullOrEmpty(pi.getUrl())){
                	pi.setUrl(ConstantEnums.findProperties(TemplateSuffix.getSuffixKey(TemplateTypeCategory.DRAW_TYPE, request.getTemplateId(), "DEFAULT_IMAGE")));
                }
            }
            drawPrizesService.addPrizeInfo(prizeInfos);
        }
        // The template's use count goes up once per created activity.
        templateDao.updateTemplateUseCount(request.getTemplateId());
        log.info("[Param]=" + ToStringBuilder.reflectionToString(request));
        Template template = templateDao.selectTemplateById(request.getTemplateId()); 
        //生成微信二维码
        try {
            // The template's thumbnail becomes the WeChat activity's image; template is not
            // checked for null before getThumbNail is called.
            CustomActivityDto wechat = customActivityService.createCustomActivityForReplace(request.getReplaceOrgId(),
                    request.getOrgId().intValue(), activityId.intValue(), request.getTemplateId(), request.getName(), request.getIntroduction(),template.getThumbNail());
            log.info("wechat is : {} ", wechat);
            // A null result is treated as a failure. The RuntimeException thrown here is caught
            // just below and turned into the same WechatException as any other error from the
            // call.
            if(wechat==null){
                throw new RuntimeException("创建微信二维码失败");
            }
        } catch (Exception e) {
            log.warn("[DrawActivity] create error.{}", e);
            // WechatException must be unchecked because the method declares no checked exceptions,
            // so under Spring's default rollback rule the writes made in this transaction are
            // rolled back when the QR code step fails.
            throw new WechatException("微信接口调用失败，请确认微信公众号权限！");
        }
        // Putting the new id on the request lets getActivityDetail load the activity just created
        // and return it as the result.
        request.setActivityId(activityId);
        return drawService.getActivityDetail(request);
    }

    @Override
    public TwoTuple<Integer, String> exportUserList(DrawActivityRequest request){
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
        try{
        // Any exception from the org lookup ends the export with code 400; the org's short name is
        // needed for the mail text.
        simple = orgInfoService.getOrgInfo(orgId);
        }catch (Exception e) {
            log.info("can not find an org with org_ID {}", orgId);
            return TupleUtil.tuple(400,"机构不存在");
        }
        String orgName = simple.getShortName();
        String email = request.getEmail();
        // Hands off to the builder for the participation report, which does its own rate limiting
        // and sending.
        return createPartakeStatisticsMail(orgId,activityId,orgName,email);
    }

    @Override
    public TwoTuple<Integer, String> exportWinnerList(DrawActivityRequest request){
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
        try{
            // Same org lookup and 400 response as exportUserList, followed by the winner report
            // instead.
            simple = orgInfoService.getOrgInfo(orgId);
        }catch (Exception e) {
            log.info("can not find an org with org_ID {}", orgId);
            return TupleUtil.tuple(400,"机构不存在");
        }
        String orgName = simple.getShortName();
        String email = request.getEmail();
        return createWinnerStatisticsMail(orgId,activityId,orgName,email);
    }

    private TwoTuple<Integer, String> createPartakeStatisticsMail(Long orgId,Long activityId,String orgName,String email) {
        // Validation order matters: empty statistics and a missing activity return before the
        // Redis counter is touched, so those requests use none of the daily mail quota.
        List<DairyCountStatistics> activityUserStatistics = activityUserService.getActivityUserStatistics(activityId, orgId);
        if(GenericsUtils.isNullOrEmpty(activityUserStatistics)){
            return TupleUtil.tuple(TupleUtil.NO_OK,"暂无参与用户");
        }

        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, orgId);
        if(drawInfo == null){
            return TupleUtil.tuple(TupleUtil.NO_OK,"活动不存在");
        }

        // addOrgEmailCount counts per org, activity, template type and EmailType. A false result
        // means the daily limit was already reached, and the reply quotes the configured
        // EMAIL_COUNT_LIMIT.
        boolean isNotLimited = redisService.addOrgEmailCount(drawInfo.getOrgId(), activityId, drawInfo.getTemplateTypeId(), EmailType.USER);
        if(!isNotLimited){
            log.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK,"今日已发送"+ConstantEnums.EMAIL_COUNT_LIMIT.value()+"次，请明日再试");
        }
        List<Map<String,String>> rows = new ArrayList<>();
        for (DairyCountStatistics statistics:activityUserStatistics) {
            // Each statistics entry becomes one sheet row with a date column and a
            // participant-count column.
            Map<String, String> rowMap = new HashMap<String, String>();
            String data = statistics.getDate();
            String count = String.valueOf(statistics.getCount());
            rowMap.put("日期",data);
            rowMap.put("参与者",count);
            rows.add(rowMap);
        }
        String subject = ConstantEnums.MAILBOX_RRAW_SUBJECT_PARTAKE.value();
        String content = ConstantEnums.MAILBOX_DRAW_CONTENT_PARTAKE.value();
        // The {#ORG_NAME#} placeholder in the configured mail body is replaced with the org's
        // short name.
        content = content.replace("{#ORG_NAME#}",orgName);
        sendMail(email,orgName,subject,content,activityId,rows);
        return TupleUtil.tuple(TupleUtil.OK,"邮件发送成功");
    }

    private TwoTuple<Integer, String> createWinnerStatisticsMail(Long orgId,Long activityId,String orgName,String email) {
        // Winners are loaded for the activity with a null second argument, before the activity is
        // checked against the org.
        List<Winner> winnerStatistics = winnerService.getWinnerList(activityId, null);
        if(GenericsUtils.isNullOrEmpty(winnerStatistics)){
            return TupleUtil.tuple(TupleUtil.NO_OK,"暂无中奖用户");
        }
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, orgId);
        if(drawInfo == null){
            return TupleUtil.tuple(TupleUtil.NO_OK,"活动不存在");
        }
        // The quota is counted under EmailType.WINNER, apart from the participation report's USER
        // count.
        boolean isNotLimited = redisService.addOrgEmailCount(drawInfo.getOrgId(), activityId, drawInfo.getTemplateTypeId(), EmailType.WINNER);
        if(!isNotLimited){
            log.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK,"今日已发送"+ConstantEnums.EMAIL_COUNT_LIMIT.value()+"次，请明日再试");
        }

        List<Map<String,String>> rows = new ArrayList<>();
        for (Winner winner:winnerStatistics) {
            // LinkedHashMap keeps the columns in the order they are put below, from id through
            // address.
            Map<String, String> rowMap = new LinkedHashMap<>();
            // The numeric grade is turned into words by NumberFormat.numToWord, followed by the
            // grade suffix.
            String grade = NumberFormat.numToWord(winner.getGrade())+"等奖";
            rowMap.put("编号",String.valueOf(winner.getDrawId()));
            rowMap.put("奖品等级",grade);
            rowMap.put("奖品名称",winner.getPrizeName());
            rowMap.put("中奖微信昵称",winner.getNickName());
            rowMap.put("中奖微信OpenId",winner.getWechatOpenId());
            // Win time and check-in time use the same yyyy-MM-dd HH:mm:ss pattern.
            rowMap.put("中奖时间",DateUtil.getStrByDateFormate(winner.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
            rowMap.put("登记时间",DateUtil.getStrByDateFormate(winner.getCheckInTime(),"yyyy-MM-dd HH:mm:ss"));
            rowMap.put("姓名",winner.getName());
            rowMap.put("手机号",winner.getMobile());
            rowMap.put("地址",winner.getAddress());
            rows.add(rowMap);
        }

        String subject = ConstantEnums.MAILBOX_DRAW_SUBJECT_WINNER.value();
        String content = ConstantEnums.MAILBOX_DRAW_CONTENT_WINNER.value();
        content = content.replace("{#ORG_NAME#}",orgName);
        // The try covers only the call to sendMail, which hands the work to MailSendExecutor.
        try{
            sendMail(email,orgName,subject,content,activityId,rows);
        }catch (Exception e){
            GenericsUtils.logErrorAndInfo(log, e, "can not send email to :{} ", new Object[]{email});
            // On failure the count taken at the limit check is given back, so a failed attempt
            // does not use up one of the day's sends.
            redisService.decreaseEmailCountWhileError(drawInfo.getOrgId(), activityId, drawInfo.getTemplateTypeId(), EmailType.WINNER);
            return TupleUtil.tuple(TupleUtil.NO_OK,"邮件发送失败");
        }
        return TupleUtil.tuple(TupleUtil.OK,"邮件发送成功");
    }

    /**
     * Builds and sends the report inside a Runnable given to MailSendExecutor, so the caller
     * returns once the task is handed over. The sheet is written to a local file, attached, sent
     * over SMTP and then deleted.
     */
    public void sendMail(final String email,final String orgName,final String subject,final String content,final Long activityId,final List<Map<String,String>> rows){
        MailSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File reportFile = null;
                try {
                    Mail mail = new Mail();
                    // Sender, SMTP host and credentials come from ConstantEnums configuration on
                    // each send.
                    String from = ConstantEnums.MAILBOX_FROM.value();
                    String host = ConstantEnums.MAILBOX_SMTPSERVIER.value();
                    String username = ConstantEnums.MAILBOX_USERNAME.value();
                    String password = ConstantEnums.MAILBOX_PASSWORD.value();
                    mail.setFrom(from);
                    mail.setContent(content);
                    mail.addToAddress(email);
                    mail.setSubject(subject);

                    try {
                        // The file name is the activity id, an underscore, the current date from
                        // DateUtil.getStrByDate, and .xls; for activity 42 it starts with 42_.
                        String filename = activityId+"_"+DateUtil.getStrByDate(new Date())+".xls";
                        reportFile = ExcelHelper.exportToExcelLocalFileFromMap(rows, filename);
                        // If the export gives no file or throws, the task returns and no mail is
                        // sent; the finally block still runs.
                        if (reportFile == null) {
                            return;
                        }
                        log.info("PARTAKE FILE  path is : {}", reportFile.getAbsolutePath());
                        if (reportFile.exists()) {
                            AttachBean fileAttach = new AttachBean();
                            // The attachment's content id and file name are both the local file's
                            // name.
                            fileAttach.setCid(reportFile.getName());
                            fileAttach.setFile(reportFile);
                            fileAttach.setFileName(reportFile.getName());
                            mail.addAttach(fileAttach);
                        }
                    } catch (Exception e) {
                        log.error("error :", e);
                        return;
                    }

                    Session session = null;
                    // An authenticated session is used only when both username and password are
                    // non-empty; otherwise the session is built from the host alone.
                    if (GenericsUtils.notNullAndEmpty(username) && GenericsUtils.notNullAndEmpty(password)) {
                        session = MailUtils.createSession(host, username, password);
                    } else {
                        session = MailUtils.createSession(host);
                    }
                    MailUtils.send(session, mail);
                    log.info("send successful");
                } catch (Exception ex) {
                    log.error("can not send email cause by {}", ex);
                    // The failure is rethrown from inside the task, so it surfaces wherever
                    // MailSendExecutor runs it, not in sendMail's caller.
                    throw new RuntimeException(ex);
                }finally {
                    if(reportFile!=null){
                        // The temporary sheet is removed whether or not the send succeeded.
                        reportFile.delete();
                    }
                }
            }
        });
    }


    /**
     * DRAW Logic
     */
    @Override
    @Transactional("yunyingTransactionManager")
    public DrawResult draw(long activityId, String wechatOpenId, String fillInfoJson, String targetOpenId) {
        // A draw passes, in order: the Redis delete flag, the cached settings, a subscription
        // gate, validation with one refresh from the database, the per-day limit, the filled-info
        // check, the weighted pick, counting the attempt, and recording any win.
        DrawResult drawResult = new DrawResult();
        // deleteDrawActivity sets this Redis flag before the database update, so deleted
        // activities are refused here without loading the cached settings.
        Integer status = redisService.getActivityStatus(activityId, TemplateTypeCategory.DRAW_TYPE.getType());
        if(status!= null && status == DeleteStatus.IS_DELETE.code){
            drawResult.setCode(DrawCode.DELETE.getCode());
            return drawResult;
        }
        DrawCacheDto drawCacheDto = findDrawInfoCache(activityId);
        // The cache is loaded from the database when empty, so null here means the activity could
        // not be found at all.
        if (drawCacheDto == null) {
            drawResult.setCode(DrawCode.ERROR.getCode());
            return drawResult;
        }
        log.info("[Draw] Cache Dto=" + ToStringBuilder.reflectionToString(drawCacheDto));

                Integer infoFillStatus = drawCacheDto.getInfoFillStatus();
                  
                log.info("0 infoFillStatus is : {} ", infoFillStatus);
            
                // A null infoFillStatus is treated as 1. Values 1 and 3 pass through the
                // subscription gate below, and 2 requires filled-in user info later.
                infoFillStatus = (infoFillStatus == null ? 1 : infoFillStatus);
            
                log.info("1 infoFillStatus is : {} ", infoFillStatus);
                //check visitCount
                Fans fans = null;
                if(infoFillStatus.intValue() == 1 || infoFillStatus.intValue() == 3){
               
                    // The visitor is first looked up as a fan of the activity's own org.
                    fans = fansService.getFans(drawCacheDto.getOrgId().intValue(), wechatOpenId);
                    log.info(" fans 0 is : {} ",fans);
                    CustomActivityDto wechatDto = customActivityService
                            .getCustomActivity((int) activityId, drawCacheDto.getTemplateId());
                    log.info("wechatDto is : {} ", wechatDto);
                    boolean needAuth = false;
                    // The replacement-org branch runs only when the WeChat activity has a
                    // replaceOrgId. On a first visit (count null or 0) the visit count is stored
                    // as 1 and the visitor is sent to authorise. On later visits the own-org fan
                    // is kept if subscribed; otherwise the replacement org's fan is used, and is
                    // marked subscribed in memory.
                    if(wechatDto!=null && wechatDto.getReplaceOrgId()!=null) {
                        Integer visitCount = redisService.visitCount(wechatOpenId, drawCacheDto.getOrgId());
                        log.info("find visit count is : {} ", visitCount);
                        if(visitCount ==null || visitCount == 0) {
                            visitCount = 1;
                            needAuth = true;
                            redisService.setVisitCount(wechatOpenId, drawCacheDto.getOrgId(),visitCount);
                        } else {
                            fans = (fans!=null && fans.isSubscribed() ?fans: fansService.getFans(wechatDto.getReplaceOrgId().intValue(), wechatOpenId));
                            if(fans !=null){
                                fans.setSubscribe(1);
                                log.info("fans 1 is : {} ",fans);
                                log.info("with replaceOrgId , and isSubscribed for ReplaceOrgId : {} ",wechatDto.getReplaceOrgId());
                            }
                        } 
                    }
                    log.info("needAuth is : {} ",needAuth);
                    // A visitor who must authorise, is unknown or is not subscribed gets UN_BIND
                    // with the activity's QR code URL and reply keyword instead of a draw.
                    if(needAuth|| fans == null || !fans.isSubscribed()){
                        drawResult.setCode(DrawCode.UN_BIND.getCode());
                        drawResult.setQrcodeUrl(wechatDto == null ? null : wechatDto.getQrCodeUrl());
                        String replyWord = wechatDto == null ? null : wechatDto.getKeyWord();
                        if(GenericsUtils.notNullAndEmpty(replyWord)){
                            // The stored keyword is a JSON array; only the first element's keyword
                            // field is sent back.
                            JSONArray array = JSONArray.fromObject(replyWord);
                            JSONObject object = array.getJSONObject(0);
                            replyWord = object.getString("keyword");
                        }
                        drawResult.setKeyWord(replyWord);
                        return drawResult;
                    } else if(infoFillStatus.intValue() == 3){
                        // Status 3 becomes 2 once the subscription gate passes, so such visitors
                        // also go through the filled-info check below.
                        infoFillStatus = 2;
                    }
                }
                log.info("3 infoFillStatus is : {} ", infoFillStatus);
        
        DrawCode drawCode ;
        boolean needUpdate = false;
        // validate returns null when drawing is allowed. Any exception is treated like a failed
        // check.
        try {
            drawCode = validate(drawCacheDto);
        } catch (Exception e) {
            drawCode = null;
            needUpdate = true;
        }
        // A non-null code or an exception triggers one reload from the database and a cache
        // rewrite before validating again. A stale cache that wrongly reports the activity as
        // ended is corrected here. A reason that still holds after the reload is returned as the
        // result code.
        if (drawCode!=null || needUpdate) {
            drawCacheDto = drawService.getDrawCacheDtoFromDbById(activityId);
            redisService.setDrawActivityBase(activityId, drawCacheDto);
            drawCode = validate(drawCacheDto);
            if (drawCode != null) {
                drawResult.setCode(drawCode.getCode());
                return drawResult;
            }
        }
        

        // Participation is tracked per openId, calendar day (yyyy-MM-dd), activity and category,
        // so the count starts over each day.
        ActivityUser user = activityUserDao.selectActivityUser(wechatOpenId,
            DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"), activityId,
            TemplateTypeCategory.DRAW_TYPE.getType());
        // A new user object starts with doneCount 0 and no id; it is saved only further down,
        // after the checks.
        if (user == null) {
            user = new ActivityUser();
            user.setActivityId(activityId);
            user.setCreateTime(new Date());
            user.setDoneCount(0);
            user.setDoneDate(DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"));
            user.setUpdateTime(new Date());
            user.setWechatOpenId(wechatOpenId);
            user.setCategory(TemplateTypeCategory.DRAW_TYPE.getType());
        }
        // Example: with limitCount 3, a visitor whose doneCount today is already 3 gets
        // LIMIT_COUNT; at 2 the draw goes on.
        if (user.getDoneCount() >= drawCacheDto.getLimitCount()) {
            drawResult.setCode(DrawCode.LIMIT_COUNT.getCode());
            return drawResult;
        }
        if (infoFillStatus.intValue() == 2) {
            // Info sent with the request wins; otherwise info this visitor stored earlier for the
            // activity is reused, and with neither the draw is refused with INFO_LOSE.
            fillInfoJson = isExistsUserInfo(fillInfoJson, wechatOpenId, activityId, TemplateTypeCategory.DRAW_TYPE.getType());
            log.info("userInfo is : {} " ,fillInfoJson);
            if(GenericsUtils.isNullOrEmpty(fillInfoJson)){
                drawResult.setCode(DrawCode.INFO_LOSE.getCode());
                return drawResult;
            }
        }
        user.setUserInfo(fillInfoJson);    
    //check
        Date startTime = DateUtil.getStartOfDay(new Date());
        Date endTime = DateUtil.getEndOfDay(new Date());
        // Today's wins per prize grade, between the start and end of the current day, feed both
        // the pick and the daily cap check.
        Map<Integer, Integer> todayPrizeCount = winnerDao.selectPrizesByDate(activityId, startTime, endTime);
        

        //Lucky 
        int lucyDigit = luckyDraw(drawCacheDto.getBaseNum(), drawCacheDto.getProbabilities(),
            drawCacheDto.getPrizes(), todayPrizeCount);

        // The attempt is counted before the prize checks, so losses and the rejections below also
        // use up one of the day's draws. A null id means the row was created above and must be
        // inserted rather than updated.
        if (user.getId() == null) {
            user.setDoneCount(1);
            activityUserDao.insertActivityUser(user);
        } else {
            user.setDoneCount(user.getDoneCount() + 1);
            activityUserDao.updateActivityUserDoneCount(user);
        }
        
      //save Winner 
        if (lucyDigit > 0) {
            PrizeInfo[] prizes = drawCacheDto.getPrizes();
            log.info("[Draw] grade=" + lucyDigit);
            final PrizeInfo prize = prizes[lucyDigit - 1];

            // The cached total is checked again because luckyDraw treats a prize with no wins
            // today as available whatever its winNum.
            if (prize.getWinNum() >= prize.getCountLimit()) { // 防止超领
                drawResult.setCode(DrawCode.UN_WIN.getCode());
                return drawResult;
            }

            // The daily count for this grade is compared with the prize's daily number before a
            // win is recorded.
            Integer count = todayPrizeCount.get(lucyDigit);
            if (count != null && count > prize.getNumber()) {
                drawResult.setCode(DrawCode.UN_WIN.getCode());
                return drawResult;
            }

            drawResult.setCode(DrawCode.SUCCESS.getCode());
            drawResult.setName(prize.getName());
            drawResult.setGrade(lucyDigit);
            Winner winner = new Winner();
            winner.setGrade(lucyDigit);
            winner.setPrizeName(prize.getName());
            winner.setActivityId(activityId);
            winner.setWechatOpenId(wechatOpenId);
            winner.setNickName(fans == null ? wechatOpenId : fans.getNick());
            winner.setUserInfo(fillInfoJson);
            winnerDao.insertWinner(winner);
            // The draw id returned to the client is read from the winner object after the insert.
            drawResult.setDrawId(winner.getDrawId());

            //update winNum
            prize.setWinNum(prize.getWinNum() + 1);
            int updateNum = prizeInfoDao.updateWinNum(prize.getId());
            // If the database increment does not touch exactly one row, the cached winNum is reset
            // from the database and saved, then BusinessException is thrown. Being unchecked, it
            // rolls back the winner insert and the attempt count; the Redis write is not part of
            // that transaction and stays.
            if (updateNum != 1) {
                PrizeInfo dbPrizeInfo = prizeInfoDao.getPrizeByCondition(activityId, prize.getGrade());
                prize.setWinNum(dbPrizeInfo.getWinNum());
                redisService.setDrawActivityBase(activityId, drawCacheDto);
                throw new BusinessException("已超出奖品总数量");
            }
            redisService.setDrawActivityBase(activityId, drawCacheDto);
        } else {
            drawResult.setCode(DrawCode.UN_WIN.getCode());
        }
        return drawResult;
    }
    
    /**
     * Returns the request's filled-in JSON when non-empty; otherwise the info stored for this
     * openId, activity and type, which may be empty and is then refused by the caller.
     */
    private String isExistsUserInfo(String fillInfoJson, String wechatOpenId, long activityId, int type) {
        if(GenericsUtils.notNullAndEmpty(fillInfoJson)){
            return fillInfoJson;
        }
        return activityUserDao.searchFillUserInfo(wechatOpenId, activityId, type);
    }

    
    /**
     * Read-through cache: on a miss the database result is written to Redis under the activity id
     * before being returned. draw calls this first.
     */
    public DrawCacheDto findDrawInfoCache(long activityId) {
        DrawCacheDto drawCacheDto = redisService.getDrawActivityBase(activityId);
        if (drawCacheDto == null) {
            drawCacheDto = drawService.getDrawCacheDtoFromDbById(activityId);
            redisService.setDrawActivityBase(activityId, drawCacheDto);
        }
        return drawCacheDto;
    }

    /**
     * Checks run in a fixed order and the first match wins: not found, deleted, not started,
     * ended, closed. The end check is inclusive, so an endTime equal to the current millisecond
     * counts as ended. Start and end times are epoch milliseconds compared with the current time.
     */
    private DrawCode validate(DrawCacheDto cacheDto){
        Long currentTime = new Date().getTime();
        if (cacheDto == null) {
            log.info("[Draw] Validate.activity is not exist.");
            return DrawCode.ERROR;
        }
    
        if (cacheDto.getDelStatus() == DeleteStatus.IS_DELETE.getCode()) {
            return DrawCode.DELETE;
        }
        if (cacheDto.getStartTime() > currentTime) {
            return DrawCode.NOT_START;
        }
        if (cacheDto.getEndTime() <= currentTime) {
            return DrawCode.IS_END;
        }
        if (cacheDto.getStatus() == Status.CLOSED.getCode()) {
            return DrawCode.CLOSED;
        }
        return null;
    }

    private int luckyDraw(int base, int[] probabilities, PrizeInfo[] prizes,
                          Map<Integer, Integer> todayPrizeCount) {
        int i = 0;
        // Prizes that have wins today and have reached either their daily number or their total
        // countLimit lose their weight from base. A prize with no wins today keeps its weight.
        for (i = 0; i < prizes.length; i++) {
            Integer count = todayPrizeCount.get(prizes[i].getGrade());
            if (count != null && (prizes[i].getNumber() <= count || prizes[i].getWinNum() >= prizes[i].getCountLimit())) {
                log.info("[Draw] No prize =" + prizes[i].getGrade());
                base -= probabilities[i];
            }
        }
        log.info("[Draw] base=" + base);

        // This guard also keeps nextInt from receiving a bound of zero or less, which it rejects.
        if (base <= 0) {
            return -1;
        }

        // Example: base 100 with weights [5, 15, 30], where the first prize is used up today,
        // leaves base 95. The walk below skips the first prize, so a digit of 10 falls under rank
        // 15 and returns 2. A digit of 50 passes rank 45 and returns -1, so the weight not given
        // to any prize is the chance of losing.
        int digit = ThreadLocalRandom.current().nextInt(base);
        int rank = 0;
        // probabilities[i] belongs to prizes[i]; the availability test here matches the one used
        // above to reduce base.
        for (i = 0; i < probabilities.length; i++) {
            Integer count = todayPrizeCount.get(prizes[i].getGrade());
            if ((count == null) || (prizes[i].getNumber() > count && prizes[i].getWinNum() < prizes[i].getCountLimit())) {
                rank += probabilities[i];
                if (digit < rank) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    @Override
    public DrawActivityRenderDto renderDrawActivity(DrawActivityRequest request) {
        DrawActivityRenderDto render = new DrawActivityRenderDto();
        // No activity detail means no page; a null return is passed straight to the caller.
        DrawActivityDetail detail = drawService.getActivityDetail(request);
        if (detail == null) {
            return null;
        }
        try {
            // Commons BeanUtils takes the destination first, so the detail's matching properties
            // are copied into the render object.
            BeanUtils.copyProperties(render, detail);
            log.info("[Draw] orgId=" + detail.getOrgId());
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(detail.getOrgId());
            // The org's page link is the configured prefix, trimmed, followed by the org number.
            String weiPage = ConstantEnums.ORG_WEI_PAGE.value().trim()+orgInfo.getOrgNumber();
            render.setOrgWeiPage(weiPage);
            log.info(ToStringBuilder.reflectionToString(orgInfo));
            render.setOrgName(orgInfo.getShortName());
            render.setOrgLogo(orgInfo.getLogo());
            String _400_phone = orgInfo.getExtension();
            if(StringUtils.isNotBlank(_400_phone)){
                // When the org has a non-blank extension, it is appended to the configured number
                // after a comma.
                render.setOrgPhone("4000000000,"+orgInfo.getExtension());
            }else{
                render.setOrgPhone("4000000000");
            }
            render.setOrgNumber(orgInfo.getOrgNumber());
        } catch (Exception e) {
            // An org lookup failure only logs; the page is still returned without the org fields.
            log.error("[Draw] Query orgInfo error.", e);
        }

        ActivityUser user = activityUserDao.selectActivityUser(request.getWechatOpenId(),
            DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"), request.getActivityId(), TemplateTypeCategory.DRAW_TYPE.getType());
        // Example: countLimit 3 with a row showing doneCount 1 today gives remainCount 2; with no
        // row today the full countLimit is shown.
        Integer remainCount = render.getCountLimit();
        if (user != null) {
            remainCount = remainCount - user.getDoneCount();
        }
        render.setRemainCount(remainCount);
        return render;
    }


    @Override
    public Map<String, Object> getPrize(Long drawId) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        // An unknown draw id or a prize that cannot be found for the winner's activity and grade
        // gives an empty map, not an error.
        final Winner winner = winnerDao.selectWinnerById(drawId);
        if (winner == null) {
            return retMap;
        }
        // The prize is found by the winner's activity and grade, not by a stored prize id.
        final PrizeInfo prizeInfo = prizeInfoDao.getPrizeByCondition(winner.getActivityId(), winner.getGrade());
        if(prizeInfo ==null) {
           return retMap; 
        }
        Long activityId = prizeInfo.getActivityId();
        final DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        DrawActivityDetail detail = drawService.getActivityDetail(request);
        Integer infoFillStatus = detail.getInfoFillStatus(); 
        infoFillStatus = (infoFillStatus == null ? 1 : infoFillStatus);
            // Contact details are returned only for fill statuses 2 and 3, with null counted as 1,
            // and are read from the JSON stored on the winner under name, mobile and wechatNumber.
            if (infoFillStatus.intValue() == 2 || infoFillStatus.intValue() == 3) {
                String fillInfoJson = winner.getUserInfo();
                if (GenericsUtils.notNullAndEmpty(fillInfoJson)) { // 个人信息
                    JSONObject jsonObj = JSONObject.fromObject(fillInfoJson);
                    String userName = jsonObj.getString("name");
                    String mobile = jsonObj.getString("mobile");
                    String wechatNumber = jsonObj.getString("wechatNumber");
                    retMap.put("userName", userName);
                    retMap.put("mobile", mobile);
                    retMap.put("wechatNumber", wechatNumber);
                }
            }
       
        Long orgId = detail.getOrgId();
        // All five org and prize entries are filled inside this try, so an org lookup failure also
        // leaves out the prize name, image and grade.
        try {
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(orgId);
            String orgName = orgInfo.getShortName();
            String logo = orgInfo.getLogo();
            retMap.put("orgLogo", logo);
            retMap.put("orgName", orgName);
            retMap.put("name",prizeInfo.getName());
            retMap.put("url",prizeInfo.getUrl());
            retMap.put("grade", prizeInfo.getGrade());
        } catch (Exception e) {
            log.error("error ",e);
        }
        return retMap;
    }

    @Override
    public ShareDto getShareInfo(long activityId, long orgId) {
        log.info("[ShareDraw] Param: activityId=" + activityId + ";orgId=" + orgId);
        ShareDto dto = new ShareDto();
        // The activity is loaded by id alone with a null org; the orgId parameter is used only in
        // the log line.
        DrawInfo info = activityDao.getDrawInfoDetail(activityId, null);
        if (info == null) {
            return dto;
        }
        dto.setTitle(info.getName());
        // A template lookup failure leaves the image and slogan unset but still returns the title
        // and share URL.
        try {
            Template template = templateDao.selectTemplateById(info.getTemplateId());
            dto.setImageUrl(template.getThumbNail());
            // The share text is the template-specific slogan from properties, found by category,
            // template id and the suffix slogan.
            dto.setContent(ConstantEnums.findProperties(TemplateSuffix.getSuffixKey(TemplateTypeCategory.DRAW_TYPE, template.getTemplateId(),"slogan")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dto.setShareUrl(getUrl(activityId, info.getTemplateId()));
        return dto;
    }

    /**
     * The share URL is the WeChat activity's web-auth URL; an activity with no WeChat record gets
     * an empty string.
     */
    private String getUrl(long activityId, int templateId) {
        log.info("[param] activityId=" + activityId+";templateId="+templateId);
        CustomActivityDto dto = customActivityService.getCustomActivity((int) activityId, templateId);
        if(dto!=null){
            log.info("ShareUrl="+dto.getWebAuthUrl());
            return dto.getWebAuthUrl();
        }
        return "";
    }

    @Override
    public void deleteDrawActivity(Long activityId) {
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, null);
        if(drawInfo!=null){
            // The Redis flag is set first so that draw() starts refusing the activity before the
            // database rows change.
            redisService.setchangeActivityStatus(activityId, TemplateTypeCategory.DRAW_TYPE.getType(), DeleteStatus.IS_DELETE.getCode());
            DrawInfo updateInfo = new DrawInfo();
            updateInfo.setActivityId(activityId);
            updateInfo.setDelStatus(DeleteStatus.IS_DELETE.getCode());
            updateInfo.setUpdateTime(new Timestamp(new Date().getTime()));
            drawActivityDao.updateDrawActivity(updateInfo);
            //delete to tx_activity_common_conf
            TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(drawInfo.getOrgId(), drawInfo.getTemplateTypeId(), activityId);
            conf.setDelStatus(DeleteStatus.IS_DELETE.getCode());
            conf.setUpdateTime(new Date());
            // Besides the conf, only the names of the two changed fields are passed, unlike the
            // category and DrawInfo passed at creation.
            txActivityCommonService.saveOrUpdateTxActivityCommon(conf, null, null, null,"delStatus","updateTime");
            log.info("[Draw] delete status set success confId:{}", conf.getId());
        } else {
            log.warn("[Draw] draw is not exist or delete.activityId=" + activityId);
        }
    }
}
