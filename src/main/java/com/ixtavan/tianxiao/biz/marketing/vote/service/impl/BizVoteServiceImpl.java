/*
 * Implements the vote activity operations: creating a vote with its options, casting a vote,
 * rendering the vote page, mailing result statistics, building share data and soft-deleting a
 * vote. Casting reads the activity settings through findVoteCache, a Redis cache that is filled
 * from the database on a miss and refreshed when validate reports a closed or expired state. It
 * then checks, in order, the delete flag, WeChat subscription, the validity window, per-option and
 * total limits and user info, and only then stores one ActivityUser row. Creation and deletion run
 * under the yunyingTransactionManager and write to the vote tables, the shared activity-common
 * record and the WeChat custom activity service. The mail export counts sends in Redis and
 * decrements the count again if sending throws.
 */
package com.ixtavan.tianxiao.biz.marketing.vote.service.impl;

import com.ixtavan.tianxiao.biz.marketing.utils.PictureUtil;
import com.ixtavan.tianxiao.biz.marketing.vote.service.BizVoteService;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.DeleteStatus;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.EmailType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.exceptions.WechatException;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ActivityMailSender;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.enums.DrawCode;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteCacheDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteResult;
import com.ixtavan.tianxiao.sal.marketing.vote.enums.VotedCode;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteOptionService;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteService;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteStatisticsService;
import com.ixtavan.tianxiao.sal.marketing.vote.utils.VoteOptionUtil;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BizVoteServiceImpl implements BizVoteService {
    private static final Logger log = LoggerFactory.getLogger(BizVoteServiceImpl.class);
    @Autowired
    private VoteService voteService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private VoteStatisticsService voteStatisticsService;
    /**
     * Holds the cached vote settings, the delete flag, per-user visit counts and the mail send
     * counters that vote, deleteVoteActivity and the mail export read and write.
     */
    @Autowired
    private RedisService redisService;
    @Autowired
    private FansService fansService;
    /**
     * Creates the WeChat custom activity in addVote and later supplies its QR code URL, reply
     * keyword, replace org and auth URL to vote and getUrl.
     */
    @Autowired
    private CustomActivityService customActivityService;
    @Autowired
    private VoteOptionService optionService;
    /**
     * Each accepted vote is one ActivityUser row; searchFillUserInfo also returns user info stored
     * earlier for the same openId and activity.
     */
    @Autowired
    private ActivityUserDao activityUserDao;

    @Autowired
    private VoteOptionDao optionDao;

    @Autowired
    private VoteInfoDao voteInfoDao;

    @Autowired
    private TemplateDao templateDao;

    @Autowired
    private TxActivityCommonDao txActivityCommonDao;
    /**
     * Checks the org's quota before a vote is inserted and writes the activity-common record on
     * both create and delete.
     */
    @Autowired
    private TxActivityCommonService txActivityCommonService;

    public BizVoteServiceImpl() {
    }
    /**
     * The vote row is inserted before the options, the common record and the WeChat activity,
     * because each of them uses info.getActivityId(), which is read only after insertVoteActivity
     * and so has to be set by it.
     */
    @Override
    @Transactional(value="yunyingTransactionManager")
    public VoteInfoResponse addVote(VoteInfoRequest request, Long orgId) {
    	VoteInfo info = request.getVoteInfo();
    	// Status 1 marks the new vote as open; validate treats status 0 as closed.
    	info.setTemplateTypeId(TemplateTypeCategory.VOTE_TYPE.getTypeId());
    	info.setStatus(1);
    	info.setOrgId(orgId);

     	// Runs before any write, so the quota check sees the org as it is before this vote is
     	// added.
     	txActivityCommonService.checkoutOrgActivityVipLevelAndAmount(orgId);
        voteInfoDao.insertVoteActivity(info);

        TxActivityCommon conf = new TxActivityCommon();
        // A new, empty TxActivityCommon is handed over together with the VOTE_TYPE category and
        // the vote that was just inserted.
        txActivityCommonService.saveOrUpdateTxActivityCommon(conf,TemplateTypeCategory.VOTE_TYPE,info,null);

        // May return null; the duplicate check is then skipped and the null list goes on to
        // batchInsertVoteOptions.
        List<VoteOption> optionList = VoteOptionUtil.parseOptionList(request);//投票选项列表

        //判断是否有重复内容
        if(optionList != null){
            // Counts each option name; for example, options A, B, A give {A=2, B=1}. The same loop
            // also stamps the activity id and status 1 on every option.
            Map<String,Integer> doubleCheck = new HashMap<String, Integer>();
            for(VoteOption option : optionList) {
                String name = option.getName();
                if(doubleCheck.get(name) == null){
                    doubleCheck.put(name,1);
                }else{
                    doubleCheck.put(name,doubleCheck.get(name)+1);
                }
                option.setActivityId(info.getActivityId());
                option.setStatus(1);
            }

            // Names with a count above 1 are joined, each followed by a comma, in HashMap order,
            // so the order of names in the message is not fixed.
            StringBuilder sb = new StringBuilder("");
            for(Map.Entry<String, Integer> entry : doubleCheck.entrySet()){
                //有重复
                if(entry.getValue()>1){
                    sb.append(entry.getKey()).append(",");
                }
            }

            // A non-empty builder means at least one duplicate: the trailing comma is removed and
            // the text is completed, so "A,B," becomes "A,B are repeat", which is thrown as a
            // PARAM_ERROR.
            if(GenericsUtils.notNullAndEmpty(sb.toString().trim())){
                sb.deleteCharAt(sb.length()-1);
                sb.append(" are repeat");
                BussinessException doublNames = new BussinessException(CommonErrorCode.PARAM_ERROR, sb.toString());
                throw doublNames;
            }
        }
        // Raises the use count of the chosen template before the WeChat call and the option
        // insert.
        templateDao.updateTemplateUseCount(request.getTemplateId());//选中模板次数加1

        // Any failure here, including a null result from the service, is logged and rethrown as
        // WechatException, whose message asks the user to check the WeChat account's permissions;
        // in that case the options are never inserted.
        try {
        	log.info("[Param]=" + ToStringBuilder.reflectionToString(request));
        	Integer replaceOrgId = request.getReplaceOrgId();
        	log.info("replaceOrgId is null : {} ",replaceOrgId);
            // replaceOrgId may be null; the org and activity ids are narrowed to int for the
            // WeChat service, and "点击参与。" ("click to take part") is passed as the description
            // text.
            CustomActivityDto wechat = customActivityService.createCustomActivityForReplace(replaceOrgId,orgId.intValue(), info.getActivityId().intValue(),
                    request.getTemplateId(), request.getName(), "点击参与。", ConstantEnums.VOTE_TOP_IMG_URL.value());
            if (wechat == null) {
                throw new RuntimeException("创建微信二维码失败");
            }
        } catch (Exception e) {
        	log.warn("[Vote] create error.{}", e);
            throw new WechatException("微信接口调用失败，请确认微信公众号权限！");
        }
        // Options are inserted only after the WeChat activity exists; the response then loads the
        // option list again by activity id instead of returning the parsed list.
        optionDao.batchInsertVoteOptions(optionList);
        VoteInfoResponse response = VoteInfoResponse.getVoteInfoResponse(info);
        response.setVoteOptions(optionService.getOptionList(info.getActivityId()));
        return response;
    }

    /**
     * Reports every outcome as a code instead of throwing: any exception inside the try becomes
     * VotedCode.ERROR, and only the delete-flag lookup runs outside the try. targetOpenId is not
     * read.
     */
    @Override
    @Transactional(value="yunyingTransactionManager")
    public VoteResult vote(Long activityId, Long optionsId, String wechatOpenId, String userInfo, String targetOpenId) {
        VoteResult result = new VoteResult();

        Integer status = redisService.getActivityStatus(activityId, TemplateTypeCategory.VOTE_TYPE.getType());
        // The Redis delete flag written by deleteVoteActivity ends the call before the cache, the
        // database or WeChat are consulted.
        if (status != null && status == DeleteStatus.IS_DELETE.code) {
            result.setCode(VotedCode.DELETE.getCode());
            return result;
        }

        try {
            VoteCacheDto voteCacheDto = findVoteCache(activityId);
            if (voteCacheDto == null) {
                result.setCode(VotedCode.ERROR.code);
                return result;
            }

            Integer infoFillStatus = voteCacheDto.getInfoFillStatus();

            // A missing setting counts as 1. Values 1 and 3 require a subscribed fan, and values 2
            // and 3 require user info; 3 is changed to 2 once the subscription check passes, so
            // the info step below covers it.
            infoFillStatus = infoFillStatus == null ? 1 : infoFillStatus;

            //step1 - 用户是否关注的判断
            Fans fans = null;
            if (infoFillStatus == 1 || infoFillStatus == 3) {
                fans = fansService.getFans(voteCacheDto.getOrgId().intValue(), wechatOpenId);
                log.info(" fans 0 is : {} ",fans);
                //for replace org subscribed user
                CustomActivityDto wechatDto = customActivityService.getCustomActivity(activityId.intValue(),voteCacheDto.getTemplateId());
                log.info("wechatDto is : {} ", wechatDto);

                boolean needAuth = false;
                // When no fan exists under the vote's org but the WeChat activity has a replace
                // org, the first visit (count null or 0) is recorded and forces UN_BIND. A later
                // visit looks the fan up under the replace org, because fans is null on this path,
                // and marks a fan that is found as subscribed.
                if (fans == null && wechatDto != null && wechatDto.getReplaceOrgId() != null) {
                	Integer visitCount = redisService.visitCount(wechatOpenId,voteCacheDto.getOrgId());
                	log.info("find visit count is : {} ", visitCount);
                	if (visitCount == null || visitCount == 0) {
                		visitCount = 1;
                		needAuth = true;
                		redisService.setVisitCount(wechatOpenId, voteCacheDto.getOrgId(), visitCount);
                	} else {
                		fans = fans != null && fans.isSubscribed() ?
                        		fans : fansService.getFans(wechatDto.getReplaceOrgId(), wechatOpenId);

                        if (fans != null) {
                        	fans.setSubscribe(1);
                        	log.info("fans 1 is : {} ", fans);
                    		log.info("with replaceOrgId , and isSubscribed for ReplaceOrgId : {} ", wechatDto.getReplaceOrgId());
                        }
                	}
                }

                log.info("needAuth is : {} ", needAuth);
                // Users who are unknown, unsubscribed or on their first replace-org visit get
                // UN_BIND, returned with the QR code URL and the reply keyword; both are null when
                // there is no WeChat activity.
                if (needAuth || fans == null || !fans.isSubscribed()) {
                	result.setCode(DrawCode.UN_BIND.getCode());
                	result.setQrcodeUrl(wechatDto == null ? null : wechatDto.getQrCodeUrl());
                	String replyWord = wechatDto == null ? null : wechatDto.getKeyWord();
                	// The stored keyword is a JSON array and only the keyword property of its
                	// first element is returned; for example, [{"keyword":"vote"}] yields vote.
                	if(GenericsUtils.notNullAndEmpty(replyWord)) {
                		JSONArray array = JSONArray.fromObject(replyWord);
                		JSONObject object = array.getJSONObject(0);
                		replyWord =  object.getString("keyword");
                		log.info("replyWord is : {}",replyWord);
                	}
                	result.setKeyWord(replyWord);
                	return result;
                }

                if (infoFillStatus == 3) {
                    infoFillStatus = 2;
                }
            }

            //step2 - 活动有效期判断
            VotedCode votedCode = null;
            boolean needUpdate = false;
            try {
                // An exception here, which the comment below links to cached times that are unset
                // or unreadable, is treated as a stale cache entry and not as a vote error.
                votedCode = validate(voteCacheDto);
            } catch (Exception e) {
                //缓存中的设置的时间格式无法校验通过 or 没有设置
                needUpdate = true;
            }

            //从数据库中查询并重新赋值
            if (votedCode != null || needUpdate) {
                // The entry is refreshed both when it fails to validate and when it reports
                // closed, not started or ended. The code returned is the one computed from the
                // entry as it is after the refresh.
                VoteInfo voteInfo = voteInfoDao.selectVoteInfo(activityId, null);//从数据库查询
                voteCacheDto = VoteCacheDto.getInstanceByVoteInfo(voteInfo);
                // The rebuilt entry replaces the cached one, so later votes read the refreshed
                // status and times without another database query.
                redisService.setVoteActivityBase(activityId, voteCacheDto);//重新设置缓存
                votedCode = validate(voteCacheDto);
                if(votedCode != null){//已经结束直接返回状态
                	result.setCode(votedCode.getCode());
                	return result;
                }
            }

            //step3 - 次数限制
            Map<Long,ActivityUser> extractMap = voteService.getVoteResultByWechatOpenId(activityId, wechatOpenId,voteCacheDto.getIsVotedByDay());
            int voteNums = 0;
            if(GenericsUtils.notNullAndEmpty(extractMap)){
            	voteNums = extractMap.size();
            }
            //step4 - check for the options votedCode or not
            if(extractMap.get(optionsId) != null){
            	result.setCode(VotedCode.REPEAT_VOTE.code);
            	return result;
            }
            //step4 - 用户投票次数判断
            if (voteNums >= voteCacheDto.getCountLimit()) {
                result.setCode(DrawCode.LIMIT_COUNT.getCode());
                return result;
            }

            //step5 - 收集用户信息再投票
            if (infoFillStatus == 2) {
                String preUserInfo = activityUserDao.searchFillUserInfo(wechatOpenId, activityId, TemplateTypeCategory.VOTE_TYPE.getType());
                //未传入用户信息的话从库里查询
                userInfo = GenericsUtils.isNullOrEmpty(userInfo) ? preUserInfo : userInfo;
                if (GenericsUtils.isNullOrEmpty(userInfo)) {
                    result.setCode(DrawCode.INFO_LOSE.getCode());
                    return result;
                }
            }
            // Each successful vote stores the option id, a doneCount of 0 and the day as a
            // yyyy-MM-dd string; userInfo stays null for votes that need no info.
            ActivityUser user = new ActivityUser();
            user.setActivityId(activityId);
            user.setCreateTime(new Date());
            user.setDoneCount(0);
            user.setDoneDate(DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"));
            user.setWechatOpenId(wechatOpenId);
            user.setOptionsId(optionsId);
            user.setCategory(TemplateTypeCategory.VOTE_TYPE.getType());
            user.setUpdateTime(new Date());
            user.setUserInfo(userInfo);
            activityUserDao.insertActivityUser(user);
            result.setCode(VotedCode.SUCCESS.code);
        } catch (Exception e) {
            log.error("error while vote cause by : ", e);
            result.setCode(VotedCode.ERROR.code);
        }
        return result;
    }

    /**
     * Read-through cache: on a Redis miss the vote is loaded from the database with no org filter,
     * turned into a VoteCacheDto and written back before it is returned.
     */
    private VoteCacheDto findVoteCache(Long activityId) {
        VoteCacheDto voteCacheDto = redisService.getVoteActivityBase(activityId);
        if (voteCacheDto == null) {
            VoteInfo voteInfo = voteInfoDao.selectVoteInfo(activityId, null);
            voteCacheDto = VoteCacheDto.getInstanceByVoteInfo(voteInfo);
            redisService.setVoteActivityBase(activityId, voteCacheDto);
        }
        return voteCacheDto;
    }

    /**
     * Returns null when voting is open, otherwise the first failing state in this order: status 0
     * gives CLOSED, then before start gives NOT_START, then after end gives IS_END. Both bounds
     * count as open; for example, start 1000, end 2000 and now 2000 give null.
     */
    private VotedCode validate(VoteCacheDto voteCacheDto) {
        if (voteCacheDto.getStatus() == 0) {//0-关闭
            return VotedCode.CLOSED;
        }
        Date current = new Date();
        Date begin = new Date(voteCacheDto.getStartTime());
        Date end = new Date(voteCacheDto.getEndTime());
        if (current.before(begin)) {
            return VotedCode.NOT_START;
        }
        if (current.after(end)) {
            return VotedCode.IS_END;
        }
        return null;
    }

    /**
     * Returns null when voteService finds no vote. The org details are optional: any failure in
     * the org lookup is logged and the DTO is returned without the org page, name, logo and
     * number.
     */
    @Override
    public VoteRenderDto renderVoteActivity(Long voteId, String openWechat) {
        VoteRenderDto dto = voteService.getVoteRenderDtoById(voteId, openWechat);
        if (dto == null) {
            return null;
        }
        OrgInfoSimpleDto orgInfo = null;
        try {
            orgInfo = orgInfoService.getOrgInfo(dto.getOrgId());
            // The org page link is the trimmed ORG_WEI_PAGE value with the org number appended to
            // it.
            String weiPage = ConstantEnums.ORG_WEI_PAGE.value().trim() + orgInfo.getOrgNumber();
            dto.setOrgWeiPage(weiPage);
            dto.setOrgName(orgInfo.getShortName());
            dto.setOrgLogo(orgInfo.getLogo());
            dto.setOrgNumber(orgInfo.getOrgNumber());
        } catch (Exception e) {
            log.error("[Vote] Query org error.orgId=" + dto.getOrgId());
            log.error("[Vote] Query org error", e);
        }
        return dto;
    }


    /**
     * A failed org lookup returns code 400 with the message "organization does not exist";
     * otherwise the mail is built and sent for the org's short name and the e-mail address in the
     * request.
     */
    @Override
    public TwoTuple<Integer, String> exportVoteResult(VoteInfoRequest request) {
        Long activityId = request.getActivityId();
        Long orgId = request.getOrgId();
        OrgInfoSimpleDto simple = null;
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

    /**
     * Checks, in order, that the vote exists, that result rows exist and that the mail counter
     * allows a send; the failures return "activity does not exist", "no vote results yet" or the
     * limit message, all with NO_OK.
     */
    private TwoTuple<Integer, String> createVoteResultStatisticsMail(Long orgId, Long activityId, String orgName, String email) {
        VoteInfoResponse voteInfo = voteService.getVoteInfoById(activityId, orgId);
        if(voteInfo == null){
            return TupleUtil.tuple(TupleUtil.NO_OK, "活动不存在");
        }
        List<VoteResult> voteResult = voteStatisticsService.votedDairyCountStatistics(activityId, orgId);

        if (GenericsUtils.isNullOrEmpty(voteResult)) {
            return TupleUtil.tuple(TupleUtil.NO_OK, "暂无投票结果");
        }

        // addOrgEmailCount returns false once the limit is reached; its message reports
        // EMAIL_COUNT_LIMIT sends today and asks the user to try again tomorrow. A true result has
        // already counted this send.
        boolean isNotLimited = redisService.addOrgEmailCount(orgId,activityId, TemplateTypeCategory.VOTE_TYPE.getType(),EmailType.USER);
        if (!isNotLimited) {
            log.info("次数已达上限，请明天再发");
            return TupleUtil.tuple(TupleUtil.NO_OK,"今日已发送" + ConstantEnums.EMAIL_COUNT_LIMIT.value() + "次，请明日再试");
        }


        try {
            List<Map<String,String>> rows = new ArrayList<>();
            for (VoteResult statistics : voteResult) {
                // A LinkedHashMap keeps the mail columns in a fixed order: number, name, vote
                // count.
                Map<String,String> rowMap =  new LinkedHashMap<String, String>();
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
            // The {#ORG_NAME#} placeholder in the mail body is replaced with the org's short name.
            content = content.replace("{#ORG_NAME#}", orgName);
            ActivityMailSender.sendMail(email, subject, content, activityId, rows);
        } catch (Exception e) {
            // The send was counted before the attempt, so a failed send decrements the counter
            // again before NO_OK is returned with "mail sending failed".
            redisService.decreaseEmailCountWhileError(orgId, activityId, TemplateTypeCategory.VOTE_TYPE.getType(), EmailType.USER);
            log.error("[Vote] send result mail error", e);
            return TupleUtil.tuple(TupleUtil.NO_OK, "邮件发送失败");
        }


        return TupleUtil.tuple(TupleUtil.OK, "邮件发送成功");
    }

    /**
     * A vote that does not exist for this org gives an empty ShareDto, not null; a failure in the
     * logo lookup only leaves the image URL unset, and title, slogan and link are still filled.
     */
    @Override
    public ShareDto getShareInfo(Long activityId, Long orgId) {
        ShareDto dto = new ShareDto();

        VoteInfo voteInfo = voteInfoDao.selectVoteInfo(activityId, orgId);
        if (voteInfo == null) {
            return dto;
        }

        dto.setTitle(voteInfo.getName());
        try {
            String logo = orgInfoService.getOrgInfo(orgId).getLogo();
            dto.setImageUrl(PictureUtil.handlePictureSize(logo));
        } catch (Exception e) {
            log.error("[ActivityShareService ] ", e);
        }
        dto.setContent(ConstantEnums.VOTE_SLOGAN.value());
        dto.setShareUrl(getUrl(activityId,voteInfo.getTemplateId()));
        return dto;
    }

    /**
     * Returns the WeChat auth URL of the custom activity, or an empty string when the lookup finds
     * no activity.
     */
    private String getUrl(long activityId,int templateId){
        CustomActivityDto dto = customActivityService.getCustomActivity((int)activityId,templateId);
        if(dto != null){
            log.info("ShareUrl="+dto.getWebAuthUrl());
            return dto.getWebAuthUrl();
        }
        return "";
    }


    /**
     * Soft delete: the Redis flag that vote checks first is set before the vote row and the
     * activity-common record are marked deleted. A vote not found for this activity and org is
     * only logged.
     */
    @Override
    @Transactional(value="yunyingTransactionManager")
    public void deleteVoteActivity(Long activityId, Long orgId) {
        VoteInfo info = voteInfoDao.selectVoteInfo(activityId, orgId);
        if (info != null) {
        	redisService.setchangeActivityStatus(activityId, TemplateTypeCategory.VOTE_TYPE.getType(),
        			DeleteStatus.IS_DELETE.getCode());
            VoteInfo updateInfo = new VoteInfo();
            updateInfo.setActivityId(activityId);
            updateInfo.setDelStatus(DeleteStatus.IS_DELETE.getCode());
            updateInfo.setUpdateTime(new Timestamp(new Date().getTime()));
            voteInfoDao.updateVoteActivity(updateInfo);
            // The common record is found by org, template type and activity id from the stored
            // vote, and only delStatus and updateTime are named in the update.
            TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(orgId,info.getTemplateTypeId(),info.getActivityId());
            conf.setDelStatus(DeleteStatus.IS_DELETE.getCode());
            conf.setUpdateTime(new Date());
            txActivityCommonService.saveOrUpdateTxActivityCommon(conf, null, null, null, "delStatus", "updateTime");
            log.info("[Vote] delete status set success confId:{}",conf.getId());
        }else{
            log.info("[Vote] vote is not exist  , voteId={}", activityId);
        }
    }
}
