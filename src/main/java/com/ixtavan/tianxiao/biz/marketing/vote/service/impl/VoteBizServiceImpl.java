/*
 * Serves the vote page and the emailed vote-result export. Rendering takes the vote DTO from
 * VoteService and then tries to add the organisation's short name and logo. Export checks the org,
 * then the activity, then that results exist, then the mail quota; only then does it build the
 * rows and send the mail. Each export outcome is reported as a (code, message) tuple rather than
 * an exception: 400 for an unknown org, TupleUtil.NO_OK for the other refusals and TupleUtil.OK on
 * success.
 */
package com.ixtavan.tianxiao.biz.marketing.vote.service.impl;

import com.ixtavan.tianxiao.biz.marketing.vote.service.VoteBizService;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ActivityMailSender;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteResult;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteService;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteStatisticsService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoteBizServiceImpl implements VoteBizService {
    
    private static final Logger log = LoggerFactory.getLogger(VoteBizServiceImpl.class);
    
    @Autowired
    private VoteService voteService;
    
    @Autowired
    private OrgInfoService orgInfoService;
    
    @Autowired
    private VoteStatisticsService voteStatisticsService;
    
    @Autowired
    private RedisService redisService;
    
    @Override
    public VoteRenderDto renderVoteActivity(Long activityId, String wechatOpenId) {
        VoteRenderDto dto = voteService.getVoteRenderDtoById(activityId, wechatOpenId);
        
        OrgInfoSimpleDto orgInfo = null;
        // If the org lookup fails, the page still renders: the org name and logo keep whatever
        // VoteService set, and only an error is logged.
        try {
            orgInfo = orgInfoService.getOrgInfo(dto.getOrgId());
            log.info(ToStringBuilder.reflectionToString(orgInfo));
            dto.setOrgName(orgInfo.getShortName());
            dto.setOrgLogo(orgInfo.getLogo());
           
        } catch (Exception e) {
            log.error("[Vote] Query org error.orgId=" + dto.getOrgId());
            e.printStackTrace();
        }
        
        return dto;
    }
    
    @Override
    public TwoTuple<Integer, String> exportVoteResult(VoteInfoRequest request) {
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        
        OrgInfoSimpleDto simple = null;
        // An org lookup that throws is reported as code 400 with an "org does not exist" message,
        // before any vote data is read.
        try {
            simple = orgInfoService.getOrgInfo(orgId);
        } catch (Exception e) {
            log.info("can not find an org with org_ID {}", orgId);
            return TupleUtil.tuple(400, "机构不存在");
        }
        
        String orgName = simple.getShortName();
        String email = request.getEmail();
        return createVoteResultStatisticsMail(orgId, activityId, orgName, email);
    }
    
    private TwoTuple<Integer, String> createVoteResultStatisticsMail(Long orgId, Long activityId, String orgName,
            String email) {
        // A missing activity or an empty result list returns NO_OK before addOrgEmailCount is
        // called, so those attempts never reach the mail counter.
        VoteInfoResponse voteInfo = voteService.getVoteInfoById(activityId, orgId);
        if (voteInfo == null) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        List<VoteResult> voteResult = voteStatisticsService.votedDairyCountStatistics(activityId, orgId);
        if (GenericsUtils.isNullOrEmpty(voteResult)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无投票结果");
        }
        
        // A false return is treated as the send limit being reached: the reply quotes
        // ConstantEnums.EMAIL_COUNT_LIMIT and asks the user to try again tomorrow, and no mail is
        // sent.
        boolean isNotLimited = redisService.addOrgEmailCount(orgId, activityId,
                TemplateTypeCategory.VOTE_TYPE.getType(), EmailType.USER);
        if (!isNotLimited) {
            log.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK, "今日已发送" + ConstantEnums.EMAIL_COUNT_LIMIT.value() + "次，请明日再试");
        }
        
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (VoteResult statistics : voteResult) {
            // A LinkedHashMap keeps the three columns in insertion order (number, name, votes) for
            // the rows handed to sendMail. For example, a result with number 3, name "A" and count
            // 12 becomes {编号="3", 名称="A", 得票数="12"}, and a null number becomes the text "null".
            Map<String, String> rowMap = new LinkedHashMap<String, String>();
            
            Integer number = statistics.getNumber();
            String name = statistics.getName();
            String count = String.valueOf(statistics.getCount());
            
            rowMap.put("编号", String.valueOf(number));
            rowMap.put("名称", name);
            rowMap.put("得票数", String.valueOf(count));
            
            rows.add(rowMap);
        }
        
        String subject = ConstantEnums.MAILBOX_VOTE_SUBJECT_RESULT.value();
        String content = ConstantEnums.MAILBOX_VOTE_CONTENT_RESULT.value();
        // The {#ORG_NAME#} placeholder in the content template is filled with the org short name
        // looked up in exportVoteResult.
        content = content.replace("{#ORG_NAME#}", orgName);
        ActivityMailSender.sendMail(email, subject, content, activityId, rows);
        // OK is returned as soon as sendMail returns, with a "mail sent successfully" message.
        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }
    
}
