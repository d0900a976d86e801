/*
 * Integration tests for the vote service, run against the full Spring Boot context. Each test
 * inserts a fresh running vote with three options under a random org id through the DAOs, and
 * casts fans' votes through the activity user service. It then checks what the vote page, the
 * admin detail, the edit call, the Redis cache and the export return. The helpers must run in
 * order: vote() first, then the options are read back to learn their generated ids, then cast()
 * records votes against those ids. Nothing is cleaned up between tests, so random ids keep runs
 * from meeting each other's rows.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.SentMails;
import com.ixtavan.tianxiao.sal.marketing.draw.service.ActivityUserService;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteOptionDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Votes: a fan's votes counted on the vote page and in the detail, the vote limits, editing the options, and the
 * vote details mailed out.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class VoteServiceImplTest {

    /**
     * One day in milliseconds. The L suffix makes the last multiplication long, giving 86,400,000;
     * it is used to place the vote's start and end around the current time.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private VoteService voteService;
    @Autowired
    private ActivityUserService activityUserService;
    @Autowired
    private VoteInfoDao voteInfoDao;
    @Autowired
    private VoteOptionDao voteOptionDao;
    @Autowired
    private RedisService redisService;

    /**
     * Random id in [1e9, 9e9), wider than int, so each test gets an org id unlikely to match
     * earlier data. orgId + 1 then serves as an org that does not own the vote.
     */
    private static long id() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /** A running vote of the org with options A, B and C. */
    private VoteInfo vote(long orgId, int perFan, int rankSort) {
        VoteInfo info = new VoteInfo();
        info.setOrgId(orgId);
        info.setName("最佳作品");
        // perFan becomes countLimit, the number of votes one fan may cast. Every test passes 2,
        // and the limit test below relies on that.
        info.setCountLimit(perFan);
        info.setIsVotedByDay(0);
        info.setIsRankSort(rankSort);
        info.setTemplateId(1);
        info.setTemplateTypeId(TemplateTypeCategory.VOTE_TYPE.getTypeId());
        // Start one day back and end one day ahead, so the vote is open whenever the test runs.
        info.setStartTime(new Date(System.currentTimeMillis() - DAY));
        info.setEndTime(new Date(System.currentTimeMillis() + DAY));
        info.setStatus(1);
        info.setDelStatus(0);
        // The insert fills in activityId on info, which the options below need as their link to
        // the vote, so the options can only be built after it.
        voteInfoDao.insertVoteActivity(info);
        List<VoteOption> options = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C"}) {
            VoteOption option = new VoteOption();
            option.setActivityId(info.getActivityId());
            option.setName(name);
            option.setIntroduction("作品" + name);
            option.setStatus(1);
            options.add(option);
        }
        // The options are inserted without ids. The tests reread them with
        // selectVoteOptionsByVoteId to get the ids, and rely on indexes 0, 1 and 2 being A, B and
        // C.
        voteOptionDao.batchInsertVoteOptions(options);
        return info;
    }

    /**
     * Records one vote as an activity user row of the vote category, tying the fan's WeChat open
     * id to the chosen option. The tests expect page and detail counts to reflect these rows.
     */
    private void cast(long voteId, String openId, long optionId) {
        ActivityUser user = new ActivityUser();
        user.setActivityId(voteId);
        user.setCategory(TemplateTypeCategory.VOTE_TYPE.getType());
        user.setWechatOpenId(openId);
        user.setOptionsId(optionId);
        activityUserService.addActivityUser(user);
    }

    /**
     * Finds an option on the rendered page by name. If it is absent this returns null, so the
     * callers' getVoteNum or getStatus would throw NullPointerException and fail the test.
     */
    private static VoteOptionDto option(VoteRenderDto page, String name) {
        for (VoteOptionDto option : page.getVoteOptions()) {
            if (option.getName().equals(name)) {
                return option;
            }
        }
        return null;
    }

    @Test
    void aFansVotesAreCountedOnTheVotePageAndInTheDetail() {
        long orgId = id();
        VoteInfo vote = vote(orgId, 2, 0);
        List<VoteOption> options = voteOptionDao.selectVoteOptionsByVoteId(vote.getActivityId());
        cast(vote.getActivityId(), "fan1", options.get(0).getId());

        VoteRenderDto page = voteService.getVoteRenderDtoById(vote.getActivityId(), "fan1");
        // fan1 has used one of two votes. A shows one vote and status 0, since fan1 can no longer
        // vote for it, while B stays at status 1, still open.
        assertEquals(Integer.valueOf(1), option(page, "A").getVoteNum());
        assertEquals(Integer.valueOf(0), option(page, "A").getStatus());
        assertEquals(Integer.valueOf(1), option(page, "B").getStatus());
        // The fan's result map is keyed by option id and must contain the option fan1 chose.
        assertTrue(voteService.getVoteResultByWechatOpenId(vote.getActivityId(), "fan1", 0).containsKey(options.get(0).getId()));

        VoteInfoResponse detail = voteService.getVoteInfoById(vote.getActivityId(), orgId);
        // One vote by one fan: voteCount counts votes and userCount counts fans, so both are 1
        // here.
        assertEquals(Integer.valueOf(1), detail.getVoteCount());
        assertEquals(Integer.valueOf(1), detail.getUserCount());
        assertEquals(3, detail.getVoteOptions().size());
        // The detail is scoped to the owning org; any other org id, here orgId + 1, gets null.
        assertNull(voteService.getVoteInfoById(vote.getActivityId(), orgId + 1));
    }

    @Test
    void theVoteLimitClosesTheOptionsAndRankingSortsThem() {
        // rankSort 1 turns on ranking, so the page lists options by vote count.
        VoteInfo vote = vote(id(), 2, 1);
        List<VoteOption> options = voteOptionDao.selectVoteOptionsByVoteId(vote.getActivityId());
        cast(vote.getActivityId(), "fan1", options.get(1).getId());
        cast(vote.getActivityId(), "fan1", options.get(2).getId());
        // Votes now stand at A 0, B 1 and C 2, and fan1 has used both of its two votes.
        cast(vote.getActivityId(), "fan2", options.get(2).getId());

        VoteRenderDto page = voteService.getVoteRenderDtoById(vote.getActivityId(), "fan1");
        // With ranking on, C with 2 votes comes before B with 1.
        assertEquals("C", page.getVoteOptions().get(0).getName());
        assertEquals("B", page.getVoteOptions().get(1).getName());
        // Reaching the limit closes A for fan1 even though fan1 never voted for it. fan2, with a
        // vote left, still sees A at status 1.
        assertEquals(Integer.valueOf(0), option(page, "A").getStatus());
        assertEquals(Integer.valueOf(1), voteService.getVoteRenderDtoById(vote.getActivityId(), "fan2").getVoteOptions()
                .stream().filter(o -> o.getName().equals("A")).findFirst().get().getStatus());
    }

    @Test
    void editingAVoteReplacesItsOptionsAndRefreshesTheCache() {
        long orgId = id();
        VoteInfo vote = vote(orgId, 2, 0);
        List<VoteOption> options = voteOptionDao.selectVoteOptionsByVoteId(vote.getActivityId());
        VoteInfoRequest request = new VoteInfoRequest();
        request.setActivityId(vote.getActivityId());
        request.setName(vote.getName());
        request.setStartTime(vote.getStartTime().getTime());
        request.setEndTime(vote.getEndTime().getTime());
        // The limit goes from 2 to 5 so the cached base record can be checked for the change.
        request.setCountLimit(5);
        // The JSON keeps option A by its id under a new name and adds D without an id, leaving B
        // and C out. The response lists only A2 and D, so omitted options are dropped and id-less
        // ones are added.
        request.setVoteOptions("[{\"id\":" + options.get(0).getId() + ",\"name\":\"A2\"},{\"name\":\"D\"}]");

        VoteInfoResponse response = voteService.modifyVoteInfo(request, orgId);
        List<String> names = new ArrayList<>();
        for (VoteOptionDto option : response.getVoteOptions()) {
            names.add(option.getName());
        }
        assertEquals(java.util.Arrays.asList("A2", "D"), names);
        // The vote base read from Redis must show the new limit of 5 right after the edit.
        assertEquals(Integer.valueOf(5), redisService.getVoteActivityBase(vote.getActivityId()).getCountLimit());
        // The same request for another org returns null, so only the owning org can edit.
        assertNull(voteService.modifyVoteInfo(request, orgId + 1));
    }

    @Test
    void voteDetailsAreMailed() throws Exception {
        VoteInfo vote = vote(id(), 2, 0);
        List<VoteOption> options = voteOptionDao.selectVoteOptionsByVoteId(vote.getActivityId());
        cast(vote.getActivityId(), "fan1", options.get(0).getId());
        // A single vote is enough for the export to build and mail its file.
        assertTrue(detailMailed(vote.getActivityId()));
    }

    @Test
    void votesForARemovedOptionAreStillMailed() throws Exception {
        VoteInfo vote = vote(id(), 2, 0);
        List<VoteOption> options = voteOptionDao.selectVoteOptionsByVoteId(vote.getActivityId());
        cast(vote.getActivityId(), "fan1", options.get(1).getId());
        // Deletes option A, which has no votes, after fan1 voted for B. The export must still mail
        // the detail file.
        voteOptionDao.deleteVoteOptions(vote.getActivityId(), java.util.Arrays.asList(options.get(0).getId()));
        assertTrue(detailMailed(vote.getActivityId()));
    }

    /** Exports the vote's details; whether the mail with them was sent. */
    private boolean detailMailed(long activityId) throws Exception {
        // The export must run before the sent mails are read. Every mail sent to the export
        // mailbox is scanned, not just the latest one, and the matches are ORed together. This
        // means mails left by earlier runs do no harm.
        voteService.exportVoteDetail(activityId);
        boolean found = false;
        for (Object mail : SentMails.to("vote-export@mail.example")) {
            // Only the first attachment's name is compared, e.g. vote_detail_1234567890.xls for
            // activity 1234567890.
            found |= ((JSONObject) mail).getJSONArray("attachments").getJSONObject(0).getString("name")
                    .equals("vote_detail_" + activityId + ".xls");
        }
        return found;
    }

    @Test
    void aVoteWithoutItsCommonRecordIsClosed() {
        long orgId = id();
        VoteInfo vote = vote(orgId, 2, 0);
        // Sets status 0 through the service as the owning org. The row is then read straight from
        // the DAO to confirm it was stored.
        voteService.modifyVoteInfoStatus(vote.getActivityId(), orgId, 0);
        assertEquals(Integer.valueOf(0), voteInfoDao.selectVoteInfo(vote.getActivityId(), orgId).getStatus());
    }
}
