/*
 * Runs the lottery-draw activity service: it creates, edits, lists and opens or closes draw
 * activities with their prize tiers, emails participant and winner statistics, and performs a
 * single draw for a WeChat user. Writes go through the DAOs inside the "yunyingTransactionManager"
 * transaction. The activity and its prizes are also mirrored in Redis as a DrawCacheDto:
 * modifyActivity and modifyStatus refresh that entry only when one already exists, while draw
 * fills it on a miss and writes it back after each win. Create and modify both finish by reloading
 * the activity through activityDetail, which adds browse, user and winner counts. Both exports
 * check a per-org daily email quota in Redis before queuing an Excel attachment on an asynchronous
 * mail executor.
 */
package com.ixtavan.tianxiao.sal.draw.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.Status;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.BusinessException;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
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
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityResponse;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;
import com.ixtavan.tianxiao.sal.draw.enums.DrawCode;
import com.ixtavan.tianxiao.sal.marketing.draw.service.ActivityUserService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawPrizesService;
import com.ixtavan.tianxiao.sal.draw.service.DrawService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.WinnerService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.mail.Session;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service("lotteryDrawService")
public class DrawServiceImpl implements DrawService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    @Autowired
    private DrawActivityDao drawActivityDao;

    @Autowired
    private DrawPrizesService drawPrizesService;
    
    @Autowired
    private ActivityUserService activityUserService;

    @Autowired
    private OrgInfoService orgInfoService;
    
    @Autowired
    private WinnerService winnerService;
    
    @Autowired
    private RedisService redisService;
    
    @Autowired
    private WinnerDao winnerDao;
    
    @Autowired
    private ActivityAccessLogDao accessLogDao;
    
    @Autowired
    private ActivityUserDao activityUserDao;
    
    @Autowired
    private PrizeInfoDao prizeInfoDao;
    
    @Autowired
    private CustomActivityService customActivityService;
    
    @Autowired
    private FansService fansService;
    
    @Autowired
    private TemplateDao templateDao;

    @Override
    @Transactional(value = "yunyingTransactionManager")
    public DrawActivityBase addDrawActivity(DrawActivityRequest request) {
        TwoTuple<DrawInfo, List<PrizeInfo>> buildDetailPo = DrawActivityDetail.buildDetailPo(request);
        DrawInfo di = buildDetailPo.first;
        di.setStatus(Status.OPEN.getCode());
        Long current = new Date().getTime();
        Timestamp currentTimestamp = new Timestamp(current);
        di.setCreateTime(currentTimestamp);
        di.setUpdateTime(currentTimestamp);
        // The id returned here is the only link between the new activity and its prizes, the
        // WeChat activity and the reload at the end.
        Long activityId = drawActivityDao.addDrawActivity(di);
        
        
        List<PrizeInfo> prizeInfos = buildDetailPo.second;
        if (GenericsUtils.notNullAndEmpty(prizeInfos)) {
            for (PrizeInfo pi : prizeInfos) {
                pi.setActivityId(activityId);
            }
            drawPrizesService.addPrizeInfo(prizeInfos);
            
        }
        // request.getTemplateId() is unboxed here, so a request without a template id fails before
        // the WeChat step.
        this.templateDao.updateTemplateUseCount(request.getTemplateId().longValue());
        // 创建二维码
        try {
            logger.info("[Param]=" + ToStringBuilder.reflectionToString(request));
            Template template = templateDao.selectTemplateById(request.getTemplateId());
            // The thumbnail comes from the stored template, so a template id that finds no
            // template also ends in the rethrown creation error.
            CustomActivityDto wechat = customActivityService.createCustomActivity(request.getOrgId().intValue(),
                    activityId.intValue(), 99, request.getName(),
                    request.getIntroduction(), template.getThumbNail());
            if (wechat == null) {
                throw new RuntimeException("创建微信二维码失败");
            }
        } catch (Exception e) {
            logger.error("[DrawActivity] create error.", e);
            throw new RuntimeException("创建活动失败");
        }
        // activityDetail reads the id from the request, so it must be set before the reload.
        request.setActivityId(activityId);
        return activityDetail(request);
    }

    @Override
    public DrawActivityDetail activityDetail(DrawActivityRequest request) {
        Long activityId = request.getActivityId();
        DrawInfo di = drawActivityDao.getDrawInfoDetail(activityId, null);
        if (di == null) {
            return null;
        }
        logger.info("[Draw] Debug,DrawInfo orgId=" + di.getOrgId());
        List<PrizeInfo> prizeInfos = drawPrizesService.getPrizeInfosByActivityId(activityId);
        DrawActivityDetail detail = DrawActivityDetail.buildDetailDto(di, prizeInfos);
        logger.info("[Draw] Debug,DrawActivityDetail orgId=" + detail.getOrgId());
        // A one-element list lets the single detail reuse the batch statistics queries.
        setStatistical(Arrays.asList(detail));
        
        DrawActivityResponse dar = new DrawActivityResponse();
        try {
            // commons-beanutils takes the destination first and the source second; prizes is then
            // copied from prizeList on the same object.
            BeanUtils.copyProperties(dar, detail);
            dar.setPrizes(dar.getPrizeList());
            logger.info("[Draw] Debug,DrawActivityResponse orgId=" + dar.getOrgId());
        } catch (IllegalAccessException | InvocationTargetException e) {
            logger.error("error : ", e);
        }
        // For activity 42 this yields Config.DOMAIN + "/draw.html?activityId=42#!/".
        String url = Config.DOMAIN + "/draw.html?activityId=" + detail.getActivityId() + "#!/";
        dar.setUrl(url);
        return dar;
    }

    /**
     * Collects every activity id, runs one grouped count query each for access-log entries of the
     * draw category, participants and winners, and writes the three counts back onto each DTO. An
     * id missing from a result map gets 0; for example, an activity with no winners gets
     * winnerCount 0 rather than null.
     */
    private void setStatistical(List<? extends DrawActivityBase> baseInfos) {
        if (baseInfos == null) {
            return;
        }
        List<Long> list = new ArrayList<>(baseInfos.size());
        for (DrawActivityBase base : baseInfos) {
            list.add(base.getActivityId());
        }
        Map<Long, Integer> accessMap = accessLogDao.selectTotalByActivityId(list,
                TemplateTypeCategory.DRAW_TYPE.getType());
        Map<Long, Integer> userMap = activityUserDao.selectTotalByActivityId(list);
        Map<Long, Integer> winnerMap = winnerDao.selectTotalByActivityId(list);
        for (DrawActivityBase baseInfo : baseInfos) {
            Integer browseCount = accessMap.get(baseInfo.getActivityId());
            Integer userCount = userMap.get(baseInfo.getActivityId());
            Integer winnerCount = winnerMap.get(baseInfo.getActivityId());
            baseInfo.setBrowseCount(browseCount == null ? 0 : browseCount);
            baseInfo.setUserCount(userCount == null ? 0 : userCount);
            baseInfo.setWinnerCount(winnerCount == null ? 0 : winnerCount);
        }
    }

    @Override
    @Transactional(value = "yunyingTransactionManager")
    public DrawActivityDetail modifyActivity(DrawActivityRequest request) {
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(request.getActivityId(), request.getOrgId());
        if (drawInfo == null) {
            logger.warn("[Draw] Draw is not exist.activityId=" + request.getActivityId());
            return null;
        }
        logger.info("[Param]= request" + ToStringBuilder.reflectionToString(request));
        TwoTuple<DrawInfo, List<PrizeInfo>> buildDetailPo = DrawActivityDetail.buildDetailPo(request);
        DrawInfo di = buildDetailPo.first;
        Long current = new Date().getTime();
        Timestamp currentTimestamp = new Timestamp(current);
        di.setUpdateTime(currentTimestamp);
        drawActivityDao.updateDrawActivity(di);
        
        List<PrizeInfo> prizeInfos = buildDetailPo.second;
        logger.info("[Param]= prizeInfos" + ToStringBuilder.reflectionToString(prizeInfos));
        if (GenericsUtils.notNullAndEmpty(prizeInfos)) {
            Long activityId = request.getActivityId();
            for (PrizeInfo pi : prizeInfos) {
                pi.setActivityId(activityId);
            }
            drawPrizesService.updatePrizes(activityId, prizeInfos);
        }
        // The use count is raised for the template id already stored on the activity, not the one
        // in the request.
        this.templateDao.updateTemplateUseCount(drawInfo.getTemplateId().longValue());
        //修改缓存

        DrawCacheDto cacheDto = redisService.getDrawActivityBase(request.getActivityId());
        // A cold cache is left empty here and gets filled by the next draw; a warm one is replaced
        // with a fresh database copy read inside this transaction.
        if(cacheDto!=null) {
        	redisService.setDrawActivityBase(request.getActivityId(),getDrawCacheDtoFromDbById(request.getActivityId()));
        }
        return activityDetail(request);
    }

    @Override
    public List<DrawActivityBase> activityList(DrawActivityRequest request) {
        List<DrawInfo> listDrawActivity = drawActivityDao.listDrawActivity(request.getStatus(), request.getLastId(),
                request.getOrgId(), request.getPageDto());
        if (GenericsUtils.isNullOrEmpty(listDrawActivity)) {
            return Collections.emptyList();
        }
        List<DrawActivityBase> baseInfos = new ArrayList<DrawActivityBase>(listDrawActivity.size());
        for (DrawInfo di : listDrawActivity) {
            DrawActivityBase baseInfo = new DrawActivityBase().buildDto(di);
            baseInfos.add(baseInfo);
        }
        setStatistical(baseInfos);
        return baseInfos;
    }

    @Override
    @Transactional(value = "yunyingTransactionManager")
    public boolean modifyStatus(DrawActivityRequest request) {
        DrawInfo di = request.buildPo();
        logger.info("[ModifyStatus]" + di.getStatus());
        try {
            DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(request.getActivityId(), request.getOrgId());
            if (drawInfo == null) {
                logger.warn("[Draw] Draw is not exist.activityId=" + request.getActivityId());
                return false;
            }
            di.setUpdateTime(new Timestamp(new Date().getTime()));
            drawActivityDao.updateDrawActivity(di);
            //修改缓存
            DrawCacheDto cacheDto = redisService.getDrawActivityBase(request.getActivityId());
            if(cacheDto!=null) {
                cacheDto.setStatus(request.getStatus());
                logger.info("[ModifyStatus] Cache=" + request.getStatus());
            	redisService.setDrawActivityBase(request.getActivityId(),cacheDto);
            }
            return true;
        } catch (Exception ex) {
            logger.error("", ex);
            // The exception is swallowed and false is returned, so the transaction must be marked
            // rollback-only here or the update above would still commit.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

    @Override
    public TwoTuple<Integer, String> exportUserList(DrawActivityRequest request) {
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
        try {
            simple = orgInfoService.getOrgInfo(orgId);
        } catch (Exception e) {
            logger.info("can not find an org with org_ID {}", orgId);
            return TupleUtil.tuple(400, "机构不存在");
        }
        String orgName = simple.getShortName();
        String email = request.getEmail();
        return createPartakeStatisticsMail(orgId, activityId, orgName, email);
    }

    private TwoTuple<Integer, String> createPartakeStatisticsMail(Long orgId, Long activityId, String orgName,
            String email) {
        List<DairyCountStatistics> activityUserStatistics = activityUserService.getActivityUserStatistics(activityId,
                orgId);
        if (GenericsUtils.isNullOrEmpty(activityUserStatistics)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无参与用户");
        }
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, orgId);
        if (drawInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        // A false result means the daily email limit is reached; the refusal message quotes
        // ConstantEnums.EMAIL_COUNT_LIMIT.
        boolean isNotLimited = redisService.addOrgEmailCount(drawInfo.getOrgId(), activityId,
                drawInfo.getTemplateTypeId(), EmailType.USER);
        if (!isNotLimited) {
            logger.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK,
                    "今日已发送" + ConstantEnums.EMAIL_COUNT_LIMIT.value() + "次，请明日再试");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (DairyCountStatistics statistics : activityUserStatistics) {
            // A HashMap gives no column order for the two columns, unlike the LinkedHashMap used
            // for the winner sheet.
            Map<String, String> rowMap = new HashMap<>();
            String data = statistics.getDate();
            String count = String.valueOf(statistics.getCount());
            rowMap.put("日期", data);
            rowMap.put("参与者", count);
            rows.add(rowMap);
        }
        String subject = ConstantEnums.MAILBOX_RRAW_SUBJECT_PARTAKE.value();
        String content = ConstantEnums.MAILBOX_DRAW_CONTENT_PARTAKE.value();
        // Only the {#ORG_NAME#} placeholder in the body template is filled in.
        content = content.replace("{#ORG_NAME#}", orgName);
        sendMail(email, orgName, subject, content, activityId, rows);
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }
    
    @Override
    public TwoTuple<Integer, String> exportWinnerList(DrawActivityRequest request) {
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
        try {
            simple = orgInfoService.getOrgInfo(orgId);
        } catch (Exception e) {
            logger.info("can not find an org with org_ID {}", orgId);
            return TupleUtil.tuple(400, "机构不存在");
        }
        String orgName = simple.getShortName();
        String email = request.getEmail();
        return createWinnerStatisticsMail(orgId, activityId, orgName, email);
    }

    /**
     * Here the activity is checked before the winner list, which is fetched with null as its
     * second argument. The quota is checked under EmailType.WINNER, and the mail is then queued.
     */
    private TwoTuple<Integer, String> createWinnerStatisticsMail(Long orgId, Long activityId, String orgName, String email) {
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, orgId);
        if (drawInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        List<Winner> winnerStatistics = winnerService.getWinnerList(activityId, null);
        if (GenericsUtils.isNullOrEmpty(winnerStatistics)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无中奖用户");
        }
        boolean isNotLimited = redisService.addOrgEmailCount(drawInfo.getOrgId(), activityId,
                drawInfo.getTemplateTypeId(), EmailType.WINNER);
        if (!isNotLimited) {
            logger.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK,
                    "今日已发送" + ConstantEnums.EMAIL_COUNT_LIMIT.value() + "次，请明日再试");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Winner winner : winnerStatistics) {
            // LinkedHashMap keeps the columns in the order they are put, which sets the column
            // order of the exported sheet.
            Map<String, String> rowMap = new LinkedHashMap<>();
            // The numeric grade is converted by NumberFormat.numToWord and given the grade suffix.
            String grade = NumberFormat.numToWord(winner.getGrade()) + "等奖";
            rowMap.put("编号", String.valueOf(winner.getDrawId()));
            rowMap.put("奖品等级", grade);
            rowMap.put("奖品名称", winner.getPrizeName());
            rowMap.put("中奖微信昵称", winner.getNickName());
            rowMap.put("中奖微信OpenId", winner.getWechatOpenId());
            // Both win time and check-in time use the pattern yyyy-MM-dd HH:mm:ss.
            rowMap.put("中奖时间", DateUtil.getStrByDateFormate(winner.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            rowMap.put("登记时间", DateUtil.getStrByDateFormate(winner.getCheckInTime(), "yyyy-MM-dd HH:mm:ss"));
            rowMap.put("姓名", winner.getName());
            rowMap.put("手机号", winner.getMobile());
            rowMap.put("地址", winner.getAddress());
            rows.add(rowMap);
        }
        String subject = ConstantEnums.MAILBOX_DRAW_SUBJECT_WINNER.value();
        String content = ConstantEnums.MAILBOX_DRAW_CONTENT_WINNER.value();
        content = content.replace("{#ORG_NAME#}", orgName);
        sendMail(email, orgName, subject, content, activityId, rows);
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }
    
    /**
     * Queues a job on MailSendExecutor and returns at once, so callers never see a send failure;
     * everything is only logged. The job builds the message from the ConstantEnums mailbox
     * settings, writes the rows to a temporary .xls file, attaches it, opens an SMTP session and
     * sends. The final block deletes the file in every outcome.
     */
    public void sendMail(final String email, final String orgName, final String subject, final String content, final Long activityId,
            final List<Map<String, String>> rows) {
        MailSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File reportFile = null;
                try {
                    Mail mail = new Mail();
                    String from = ConstantEnums.MAILBOX_FROM.value();
                    String host = ConstantEnums.MAILBOX_SMTPSERVIER.value();
                    String username = ConstantEnums.MAILBOX_USERNAME.value();
                    String password = ConstantEnums.MAILBOX_PASSWORD.value();
                    mail.setFrom(from);
                    mail.setContent(content);
                    mail.addToAddress(email);
                    mail.setSubject(subject);
                    try {
                        // For activity 42 the file is "42_" + DateUtil.getStrByDate(now) + ".xls".
                        String filename = activityId + "_" + DateUtil.getStrByDate(new Date()) + ".xls";
                        reportFile = ExcelHelper.exportToExcelLocalFileFromMap(rows, filename);
                        // Returning inside the try still runs the final block, which skips
                        // deletion because reportFile is null.
                        if (reportFile == null) {
                            return;
                        }
                        logger.info("PARTAKE FILE  path is : {}", reportFile.getAbsolutePath());
                        // If building the attachment throws, the error is logged and the mail is
                        // not sent.
                        if (reportFile.exists()) {
                            AttachBean fileAttach = new AttachBean();
                            fileAttach.setCid(reportFile.getName());
                            fileAttach.setFile(reportFile);
                            fileAttach.setFileName(reportFile.getName());
                            mail.addAttach(fileAttach);
                        }
                    } catch (Exception e) {
                        logger.error("error :", e);
                        return;
                    }
                    Session session = null;
                    // An authenticated session is used only when both username and password are
                    // non-empty; otherwise a session for the host alone.
                    if (GenericsUtils.notNullAndEmpty(username) && GenericsUtils.notNullAndEmpty(password)) {
                        session = MailUtils.createSession(host, username, password);
                    } else {
                        session = MailUtils.createSession(host);
                    }
                    MailUtils.send(session, mail);
                    logger.info("send successful");
                } catch (Exception ex) {
                    logger.error("can not send email cause by {}", ex);
                } finally {
                    // This also runs after the early return on an attachment error, so the
                    // exported file never stays on disk.
                    if (reportFile != null) {
                        reportFile.delete();
                    }
                }
            }
        });
    }
    
    /**
     *     从数据库拿数据
     */
    public DrawCacheDto getDrawCacheDtoFromDbById(long activityId) {
        // The row is read with null for the org argument, and the prizes come straight from
        // prizeInfoDao. draw uses this to fill the cache; modifyActivity uses it to refresh the
        // cache.
        DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(activityId, null);
    	List<PrizeInfo> prizeInfos= prizeInfoDao.getPrizeInfosByActivityId(activityId);
    	return DrawCacheDto.getInstance(drawInfo, prizeInfos);
    }

	@Override
    @Transactional(value="yunyingTransactionManager")
    public DrawResult draw(long activityId, String wechatOpenId) {
    	logger.info("Start------------------1");
        DrawResult drawResult = new DrawResult();
        
        //获取缓存中的抽奖dto
    	DrawCacheDto drawCacheDto = redisService.getDrawActivityBase(activityId);
    	logger.info("Start------------------2");
    	if (drawCacheDto == null) {
        	logger.info("Start------------------3");
        	//如果缓存中的dto为空从库里查
    		drawCacheDto=getDrawCacheDtoFromDbById(activityId);
    		logger.info("Start------------------4");

    		//把dto放进缓存中
        	redisService.setDrawActivityBase(activityId, drawCacheDto);
        	logger.info("Start------------------5");
    	}
    	logger.info("Start------------------6");

        //缓存和库里都拿不到，返回错误
    	if(drawCacheDto == null) {
            drawResult.setCode(DrawCode.ERROR.getCode());
            return drawResult;
    	}
        logger.info("[Draw] Cache Dto=" + ToStringBuilder.reflectionToString(drawCacheDto));
        //如果没有关注公众号，返回绑定二维码
    	Fans fans = fansService.getFans(drawCacheDto.getOrgId().intValue(), wechatOpenId);
        // An unknown or unsubscribed fan gets UN_BIND and the QR code of the WeChat activity,
        // looked up with the same type value used when it was created.
        if (fans == null || !fans.isSubscribed()) {
            CustomActivityDto wechatDto = customActivityService.getCustomActivity((int)activityId, 99);
            drawResult.setCode(DrawCode.UN_BIND.getCode());
            drawResult.setQrcodeUrl(wechatDto == null ? null : wechatDto.getQrCodeUrl());
            return drawResult;
        }

        //通用验证：未开始、已结束、已关闭
        DrawCode drawCode = validate(drawCacheDto);
        if (drawCode != null) {
            drawResult.setCode(drawCode.getCode());
            return drawResult;
        }

        //查询参与用户限制
        ActivityUser user = activityUserDao.selectActivityUser(wechatOpenId, 
                DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"), activityId);
        if (user == null) {
            // A new in-memory row starts at 0 and has no id; it is stored below only if the draw
            // goes ahead.
            user = new ActivityUser();
            user.setActivityId(activityId);
            user.setCategory(TemplateTypeCategory.DRAW_TYPE.getType());
            user.setCreateTime(new Date());
            user.setDoneCount(0);
            user.setDoneDate(DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"));
            user.setUpdateTime(new Date());
            user.setWechatOpenId(wechatOpenId);
        }
        if (user.getDoneCount() >= drawCacheDto.getLimitCount()) {
            drawResult.setCode(DrawCode.LIMIT_COUNT.getCode());
            return drawResult;
        }

        //奖品
        Date startTime = DateUtil.getStartOfDay(new Date());
        Date endTime = DateUtil.getEndOfDay(new Date());
        // Maps each grade to how many wins it already has today; it feeds both the weighting in
        // luckyDraw and the daily cap check below.
        Map<Integer, Integer> todayPrizeCount = winnerDao.selectPrizesByDate(activityId, startTime, endTime);
        //equal -1时没有奖
        int lucyDigit = luckyDraw(drawCacheDto.getBaseNum(), drawCacheDto.getProbabilities(), 
                drawCacheDto.getPrizes(), todayPrizeCount);

        //更新次数
        if (user.getId() == null) {
            // A null id means today's row was never stored, so it is inserted with count 1;
            // otherwise the stored row is raised by one.
            user.setDoneCount(1);
            activityUserDao.insertActivityUser(user);
        } else {
            user.setDoneCount(user.getDoneCount() + 1);
            activityUserDao.updateActivityUserDoneCount(user);
        }
        
        if (lucyDigit > 0) {
            PrizeInfo[] prizes = drawCacheDto.getPrizes();
            logger.info("[Draw] grade=" + lucyDigit);
            // The drawn value is a 1-based position in the prize array, so position 1 reads
            // prizes[0].
            PrizeInfo prize = prizes[lucyDigit - 1];
            // Once the total cap is reached, the prize is refused even though it was drawn.
            if (prize.getWinNum() >= prize.getCountLimit()) {
                drawResult.setCode(DrawCode.UN_WIN.getCode());
                return drawResult;
            }
            Integer count = todayPrizeCount.get(lucyDigit);
            //当天奖品超过最大值
            if (count != null && count > prize.getNumber()) {
                drawResult.setCode(DrawCode.UN_WIN.getCode());
                return drawResult;
            }
            //中奖
            drawResult.setCode(DrawCode.SUCCESS.getCode());
            drawResult.setName(prize.getName());
            drawResult.setGrade(lucyDigit);
            //录入中奖人员信息
            Winner winner = new Winner();
            winner.setGrade(lucyDigit);
            winner.setPrizeName(prize.getName());
            winner.setActivityId(activityId);
            winner.setWechatOpenId(wechatOpenId);
            winner.setNickName(fans.getNick());
            // The draw id returned to the caller is read from the winner object after this insert.
            winnerDao.insertWinner(winner);
            drawResult.setDrawId(winner.getDrawId());
            
            //更新获奖数
            prize.setWinNum(prize.getWinNum() + 1);
            int updateNum = prizeInfoDao.updateWinNum(prize.getId());
            // Anything other than exactly one updated row aborts the draw with a
            // BusinessException.
            if(updateNum!=1) {
            	throw new BusinessException("已超出奖品总数量");
            }
            redisService.setDrawActivityBase(activityId, drawCacheDto);
            return drawResult;
        } else { //未中奖
            drawResult.setCode(DrawCode.UN_WIN.getCode());
            return drawResult;
        }
    }

    private DrawCode validate(DrawCacheDto cacheDto) {
        // Times are compared as epoch milliseconds, and the checks stop at the first match:
        // missing, not started, ended, closed. An activity that is both ended and closed reports
        // IS_END. The end time is exclusive, so an endTime equal to now already counts as ended.
        Long currentTime = new Date().getTime();
        // 活动不存在
        if (cacheDto == null) {
            logger.info("[Draw] Validate.activity is not exist.");
            return DrawCode.ERROR;
        }
        // 活动未开始
        if (cacheDto.getStartTime() > currentTime) {
            return DrawCode.NOT_START;
        }
        // 活动已结束
        if (cacheDto.getEndTime() <= currentTime) {
            return DrawCode.IS_END;
        }
        //活动停止
        if (cacheDto.getStatus() == Status.CLOSED.getCode()) {
            return DrawCode.CLOSED;
        }
        return null;
    }
    
    /**
     * 抽奖
     * @param base 抽奖基数
     * @param probabilities 概率数组
     * @param todayPrizeCount 当日各奖品数量
     * @param prizes 本次活动所设计的各等级奖品
     * @return 中奖奖品的序号（从1开始） 未中奖返回-1
     */
    private int luckyDraw(int base, int[] probabilities, PrizeInfo[] prizes, Map<Integer, Integer> todayPrizeCount) {
        //第一步：从基数中扣除今日已发完或总数已满的奖品概率
        for(int i = 0; i < prizes.length; i++) {
            // A tier's weight is removed from base only when it has a count for today and either
            // today's count has reached number or winNum has reached countLimit. A tier with no
            // wins today is never removed in this step.
            Integer count = todayPrizeCount.get(prizes[i].getGrade());
            if (count != null && (prizes[i].getNumber() <= count || prizes[i].getWinNum() >= prizes[i].getCountLimit())) {
                logger.info("[Draw] No prize =" + prizes[i].getGrade());
                base -= probabilities[i];
            }
        }
        // 第二步：基数不大于0时奖品已发完
        logger.info("[Draw] base=" + base);
        // A base of zero or less means nothing can be won. This check also keeps nextInt from
        // receiving a bound it would reject.
        if(base <= 0){
            return -1;
        }
        // digit is uniform in [0, base), so a tier's chance is its weight divided by the reduced
        // base.
        int digit = ThreadLocalRandom.current().nextInt(base);

        //第三步：取中哪个奖品 
        int rank = 0;
        
        // Walks the cumulative weights, skipping the same tiers removed above, and returns the
        // first position whose running sum exceeds digit. For example, with base 100, weights
        // {5,10,20} and tier 2 removed, base becomes 90: digits 0–4 give 1, 5–24 give 3, and 25–89
        // fall through to -1.
        for(int i = 0; i < probabilities.length; i++) {
            Integer count = todayPrizeCount.get(prizes[i].getGrade());
            if (count != null && (prizes[i].getNumber() <= count || prizes[i].getWinNum() >= prizes[i].getCountLimit())) {
                continue;
            }
            rank += probabilities[i];
            if(digit < rank) {
                return i + 1;
            }
        }
        return -1;
    }


}
