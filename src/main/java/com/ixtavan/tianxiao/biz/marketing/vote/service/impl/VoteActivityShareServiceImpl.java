/*
 * Builds the share card for a vote activity. The title comes from the stored vote record and the
 * image from the organisation's logo. The text is a fixed vote slogan, and the link comes from the
 * custom-activity lookup. A vote record must exist for the activity and org pair before any other
 * lookup runs.
 */
package com.ixtavan.tianxiao.biz.marketing.vote.service.impl;

import com.ixtavan.tianxiao.biz.marketing.vote.service.VoteActivityShareService;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoteActivityShareServiceImpl implements VoteActivityShareService {

    private static final Logger log = LoggerFactory.getLogger(VoteActivityShareServiceImpl.class);

    @Autowired
    private VoteInfoDao voteInfoDao;

    @Autowired
    private CustomActivityService customActivityService;

    @Autowired
    private OrgInfoService orgInfoService;

    @Override
    public ShareDto getShareInfo(Long activityId, Long orgId) {
        ShareDto dto = new ShareDto();

        VoteInfo voteInfo = voteInfoDao.selectVoteInfo(activityId, orgId);
        if (voteInfo == null) {
            // When no vote exists for this activity and org pair, the caller gets an empty
            // ShareDto with every field unset.
            return dto;
        }
        dto.setTitle(voteInfo.getName());

        // Any failure here, including a NullPointerException when no org info comes back, is
        // logged and leaves only the image unset; the rest of the card is still filled.
        try {
            String logo = orgInfoService.getOrgInfo(orgId).getLogo();
            dto.setImageUrl(logo);
        } catch (Exception e) {
            log.error("[ActivityShareService ] ", e);

        }
        dto.setContent(ConstantEnums.VOTE_SLOGAN.value());
        // Unlike the logo lookup, errors thrown by getUrl are not caught and propagate out of
        // getShareInfo.
        dto.setShareUrl(getUrl(activityId));
        return dto;
    }

    private String getUrl(long activityId) {
        // The activity id is passed as an int, together with the vote template type id (201).
        CustomActivityDto dto = customActivityService.getCustomActivity((int) activityId, TemplateTypeCategory.VOTE_TYPE.getTypeId());
        log.info("ShareUrl=" + dto.getWebAuthUrl());
        return dto.getWebAuthUrl();
    }

}
