/*
 * Builds the vote-info reply from a stored VoteInfo, adding counters and page addresses.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.dto;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;

import java.util.List;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class VoteInfoResponse extends VoteInfoDto{
    private List<VoteOptionDto> voteOptions; //选项列表
    private Integer browseCount; //浏览次数
    private Integer userCount; //浏览人数
    private Integer voteCount; //投票数
    private String url; //投票页面访问地址
    private String shareUrl;//分享时展示及跳转的投票页面访问地址
    
    public static VoteInfoResponse getVoteInfoResponse(VoteInfo info) {
        VoteInfoResponse response = new VoteInfoResponse();
        // Start and end times are skipped in the copy and set separately as getTime() values; a
        // null start or end time throws NullPointerException.
        BeanUtils.copyProperties(info, response, new String[]{"startTime", "endTime"});
        response.setStartTime(info.getStartTime().getTime());
        response.setEndTime(info.getEndTime().getTime());
        // Counters start at zero here and shareUrl is not set.
        response.setBrowseCount(0);
        response.setUserCount(0);
        response.setVoteCount(0);

        // Address is DOMAIN plus VOTE_CURRENT_HOST, then ?activityId=<id>#!/; the part after # is
        // a client-side fragment.
        String url = Config.DOMAIN + Config.VOTE_CURRENT_HOST + "?activityId=" + info.getActivityId() + "#!/";
        response.setUrl(url);
        return response;
    }
}
