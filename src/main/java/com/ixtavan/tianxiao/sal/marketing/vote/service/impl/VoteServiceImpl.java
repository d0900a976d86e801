/*
 * Manages vote activities: editing a vote and its options, switching its status, reading it for
 * admin lists and for one voter's page, and exporting every vote record to an .xls file that is
 * then mailed. Admin reads go through setStatistics, which fills browse, participant and vote
 * totals from the access-log and activity-user DAOs. The voter view instead merges per-option
 * tallies with that voter's own records to decide which options can still be chosen. Edits write
 * the vote row, refresh its Redis copy through reSetVoteCache, sync the shared activity-config
 * record, then reconcile the option rows, all inside the "yunyingTransactionManager" transaction.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.service.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.vote.VoteOptionDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteInfo;
import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ExcelMailSender;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ExcelUtil;
import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportVoteDetail;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteCacheDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoResponse;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteListDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteOptionDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteRenderDto;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteStatistics;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteOptionService;
import com.ixtavan.tianxiao.sal.marketing.vote.service.VoteService;
import com.ixtavan.tianxiao.sal.marketing.vote.utils.VoteOptionUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VoteServiceImpl implements VoteService {
    private static final Logger log = LoggerFactory.getLogger(VoteServiceImpl.class);

    /**
     * Category filter passed to every statistics and export query here; it is the same value
     * getVoteResultByWechatOpenId passes inline through TemplateTypeCategory.VOTE_TYPE.getType().
     */
    public static final int VOTE_ACTIVITY_CATEGORY = TemplateTypeCategory.VOTE_TYPE.getType();

    @Autowired
    private VoteInfoDao voteInfoDao;

    @Autowired
    private VoteOptionDao optionDao;

    @Autowired
    private ActivityUserDao activityUserDao;

    @Autowired
    private ActivityAccessLogDao activityAccessLogDao;

    @Autowired
    private VoteOptionService voteOptionService;
    @Autowired
    private TxActivityCommonDao txActivityCommonDao;
    @Autowired
    private TxActivityCommonService txActivityCommonService;
    @Autowired
    private RedisService redisService;

    /**
     * Returns this voter's vote records for the activity, keyed by option id. With isVotedByDay
     * equal to 1 the query is narrowed to today's date as yyyy-MM-dd, so vote limits apply per
     * day; any other value sends a null date and covers the whole activity.
     */
    @Override
    public Map<Long, ActivityUser> getVoteResultByWechatOpenId(Long voteActivityId, String wechatOpenId, int isVotedByDay) {
        String date = null;
        if (isVotedByDay == 1) {
            date = DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd");
        }
        // A blank open id returns an empty map before any query, so anonymous viewers look as if
        // they have voted for nothing.
        if (StringUtils.isBlank(wechatOpenId)) {
            return Collections.emptyMap();
        }
        List<ActivityUser> users = activityUserDao.selectActivityUsers(wechatOpenId, date, voteActivityId,
                TemplateTypeCategory.VOTE_TYPE.getType());
        if (users != null && users.size() > 0) {
            Map<Long, ActivityUser> extractMap = CollectionUtils.extractMap(users,
                    new CollectionUtils.Extracter<Long, ActivityUser>() {
                        @Override
                        public Long extract(ActivityUser paramE) {
                            return paramE.getOptionsId(); //选项id
                        }
                    });
            return extractMap;
        } else {
            return Collections.emptyMap();
        }

    }

    /**
     * Rejects the edit and returns null, writing nothing, unless both the activity id inside the
     * submitted VoteInfo and the request's own activity id resolve to a vote owned by orgId.
     */
    @Override
    @Transactional(value = "yunyingTransactionManager")
    public VoteInfoResponse modifyVoteInfo(VoteInfoRequest request, Long orgId) {
        VoteInfo info = request.getVoteInfo();
        if (voteInfoDao.selectVoteInfo(info.getActivityId(), orgId) == null
                || voteInfoDao.selectVoteInfo(request.getActivityId(), orgId) == null) {
            log.warn("[Vote] vote is not exist.voteId=" + info.getActivityId() + ", orgId=" + orgId);
            return null;
        }
        info.setUpdateTime(new Timestamp(new Date().getTime()));
        voteInfoDao.updateVoteActivity(info);
        // The cache is rebuilt right after the row update because reSetVoteCache rereads the row
        // and stores that copy in Redis.
        reSetVoteCache(info.getActivityId());
        //编辑全局设置相关
        TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(
                orgId, TemplateTypeCategory.VOTE_TYPE.getTypeId(), info.getActivityId());
        // A missing or deleted config record is only logged; the vote and option changes below
        // still go ahead.
        if (conf == null || conf.getDelStatus() == DeleteStatus.DELETED.getValue()) {
            log.error("[Vote] this vote is note exit activityId:{}, conf param:{}", info.getActivityId(), conf);
        } else {
            log.info("[Vote] conf:{}, VoteInfo param:{}", conf, info);
            txActivityCommonService.saveOrUpdateTxActivityCommon(
                    conf, TemplateTypeCategory.VOTE_TYPE, info, null);
        }
        //修改选项
        List<VoteOption> optionList = VoteOptionUtil.parseOptionList(request);
        // A null option list leaves existing options untouched. Otherwise the submitted list is
        // treated as the full set: each entry is either updated or inserted.
        if (optionList != null) {
            List<Long> ids = new ArrayList<>(optionList.size());
            List<VoteOption> newOptions = new ArrayList<>();
            for (VoteOption option : optionList) {
                log.info("[Vote] OptionId=" + option.getId());
                // An id of null or 0 marks a new option; it is bound to the vote, given status 1
                // and queued for the batch insert. Any other id is updated in place and recorded
                // as kept.
                if (option.getId() == null || option.getId() == 0) {
                    option.setCreateTime(new Date());
                    option.setActivityId(info.getActivityId());
                    option.setUpdateTime(new Date());
                    option.setStatus(1);
                    newOptions.add(option);
                } else {
                    ids.add(option.getId());
                    option.setUpdateTime(new Date());
                    option.setStatus(1);
                    optionDao.updateVoteOption(option);
                }
            }
            log.info("[Ids are : ] {} ", ids);
            // Receives only the ids of options updated above. New options are inserted after this
            // call, so their ids are never in this list.
            optionDao.deleteVoteOptions(request.getActivityId(), ids);

            //TODO
            //1.删除了选项，投票统计数怎么办
            //2.userActivity的选项id是否需要统一改变
            //3.更改投票时间之后，userActivity怎么办？
            log.info("[Vote] add new option:" + newOptions);
            optionDao.batchInsertVoteOptions(newOptions);
        }

        // The response is built from the submitted VoteInfo rather than a reread row, while the
        // options are reloaded so new ids appear.
        VoteInfoResponse response = VoteInfoResponse.getVoteInfoResponse(info);
        response.setVoteOptions(voteOptionService.getOptionList(info.getActivityId()));
        return response;
    }


    @Override
    @Transactional(value = "yunyingTransactionManager")
    public void modifyVoteInfoStatus(Long voteId, Long orgId, int status) {
        VoteInfo info = voteInfoDao.selectVoteInfo(voteId, orgId);
        if (info != null) {
            // A fresh VoteInfo carrying just the id, status and update time is sent to the DAO
            // instead of the loaded row.
            VoteInfo updateInfo = new VoteInfo();
            updateInfo.setActivityId(voteId);
            updateInfo.setStatus(status);
            updateInfo.setUpdateTime(new Timestamp(new Date().getTime()));
            voteInfoDao.updateVoteActivity(updateInfo);
            TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(orgId,
                    info.getTemplateTypeId(), info.getActivityId());
            if (conf != null) {
                conf.setStatus(status);
                conf.setUpdateTime(new Date());
                // The trailing names tell the common service which fields of conf to save, here
                // status and updateTime.
                txActivityCommonService.saveOrUpdateTxActivityCommon(conf, null, null, null, "status", "updateTime");
            } else {
                log.warn("[Vote] conf is not exist.voteId=" + voteId);
            }
        } else {
            log.warn("[Vote] vote is not exist.voteId=" + voteId);
        }
    }

    @Override
    public VoteInfoResponse getVoteInfoById(long voteId, long orgId) {
        VoteInfo vote = voteInfoDao.selectVoteInfo(voteId, orgId);
        if (vote != null) {
            VoteInfoResponse response = VoteInfoResponse.getVoteInfoResponse(vote);
            response.setVoteOptions(voteOptionService.getOptionList(voteId));
            // Wrapped in a one-element list so the shared batch statistics path can fill browse,
            // participant and vote counts.
            List<VoteInfoResponse> list = new ArrayList<>(1);
            list.add(response);
            this.setStatistics(list); //投票人数,投票次数
            return response;
        }
        return null;
    }

    /**
     * Gathers the distinct activity ids, runs one batched query each for browse totals and
     * per-option vote tallies plus per-activity participant sums, then fills each item. Missing
     * totals become 0. Options are loaded once per item, so a page of n votes costs n extra option
     * queries.
     */
    private void setStatistics(List<? extends VoteStatistics> voteBaseInfo) {
        if (GenericsUtils.isNullOrEmpty(voteBaseInfo)) {
            return;
        }
        Set<Long> activityIds = getIds(voteBaseInfo);
        Map<Long, Integer> accessUserCountResult = activityAccessLogDao.selectTotalByActivityId(
                new ArrayList<>(activityIds), VOTE_ACTIVITY_CATEGORY);
        Map<Long, Integer> partakeUserCountResult = getUserCount(activityIds);
        Map<Long, Map<Long, Integer>> voteUserResult = activityUserDao.statisticalVotes(
                new ArrayList<>(activityIds), VOTE_ACTIVITY_CATEGORY);

        for (VoteStatistics vbi : voteBaseInfo) {
            Integer browseCount = accessUserCountResult.get(vbi.getActivityId());
            Integer partakeCount = partakeUserCountResult.get(vbi.getActivityId());
            vbi.setBrowseCount(browseCount == null ? 0 : browseCount);
            vbi.setUserCount(partakeCount == null ? 0 : partakeCount);

            // May be null when an activity has no votes; setVoteCount treats that as a count of 0.
            Map<Long, Integer> votedCountResult = voteUserResult.get(vbi.getActivityId());
            List<VoteOption> options = optionDao.selectVoteOptionsByVoteId(vbi.getActivityId());
            setVoteCount(vbi, options, votedCountResult);
            log.info("activity_id : {} , browseCount : {} , partakeCount : {} , votedCount : {} ",
                    vbi.getActivityId(), browseCount, partakeCount, vbi.getVoteCount());
        }
    }

    /**
     * The Set removes duplicates, so an activity listed twice is queried once.
     */
    private Set<Long> getIds(List<? extends VoteStatistics> statisticsList) {
        Set<Long> activityIds = new HashSet<>();
        for (VoteStatistics statistics : statisticsList) {
            activityIds.add(statistics.getActivityId());
        }
        return activityIds;
    }

    /**
     * Sums the daily count rows for each activity; for example rows of 3, 5 and 2 give 10. An
     * activity with no rows maps to 0, so every requested id gets an entry.
     */
    private Map<Long, Integer> getUserCount(Set<Long> activityIds) {
        Map<Long, Integer> retMap = new HashMap<>();
        for (Long activityId : activityIds) {
            Integer count = 0;
            List<DairyCountStatistics> list = activityUserDao.selectDairyCountStatisticsWithSingle(activityId,
                    VOTE_ACTIVITY_CATEGORY);
            if (GenericsUtils.notNullAndEmpty(list)) {
                for (DairyCountStatistics statistics : list) {
                    count = count + statistics.getCount();
                }
            }
            retMap.put(activityId, count);
        }
        return retMap;
    }

    /**
     * Totals tallies only for options that still exist on the vote. Example: tallies {11=4, 12=0,
     * 99=7} with options 11 and 12 give 4, since option 99 is not among the current options. The
     * total is stored on vbi and also returned.
     */
    private int setVoteCount(VoteStatistics vbi, List<VoteOption> options, Map<Long, Integer> votedCountResult) {
        List<Long> optionIds = CollectionUtils.extractList(options, new CollectionUtils.Extracter<Long, VoteOption>() {
            @Override
            public Long extract(VoteOption voteOption) {
                return voteOption.getId();
            }
        });
        int votedCount = 0;
        if (GenericsUtils.notNullAndEmpty(votedCountResult)) {
            for (Map.Entry<Long, Integer> entry : votedCountResult.entrySet()) {
                Long optionId = entry.getKey();
                if (optionIds.contains(optionId)) {
                    // Skipping zero tallies leaves the sum unchanged.
                    if (entry.getValue() != 0) {
                        votedCount += entry.getValue();
                    }
                }
            }
        }
        vbi.setVoteCount(votedCount);
        return votedCount;
    }

    @Override
    public VoteRenderDto getVoteRenderDtoById(long voteId, String wechatOpenId) {
        long startTime = System.currentTimeMillis();
        // Loads the vote without an org check, since this path serves the public voting page.
        VoteInfo info = voteInfoDao.selectVoteInfo(voteId, null, null);
        if (info == null) {
            return null;
        }
        VoteRenderDto vote = VoteRenderDto.getInstance(info);
        vote.setVoteOptions(voteOptionService.getOptionList(voteId));
        if (StringUtils.isBlank(vote.getTopPic())) {
            vote.setTopPic("https://imgs.example/7015516_q4n861gv.jpg");
        }
        log.info("填充活动详情 costTime:" + (System.currentTimeMillis() - startTime));
        // Keyed by option id, so its size is the number of distinct options this voter has chosen,
        // within today when daily voting is on.
        Map<Long, ActivityUser> voteResultMap = getVoteResultByWechatOpenId(voteId, wechatOpenId,
                info.getIsVotedByDay());
        log.info("[Vote] Vote status=" + voteResultMap);

        if (vote.getVoteOptions() != null) {
            //统计该投票活动下各选项的票数
            Map<Long, Map<Long, Integer>> voteUserResult = activityUserDao.statisticalVotes(
                    Arrays.asList(voteId), VOTE_ACTIVITY_CATEGORY);
            Map<Long, Integer> optionVoteCounts = null;
            if (GenericsUtils.notNullAndEmpty(voteUserResult)) {
                optionVoteCounts = voteUserResult.get(voteId);
            } else {
                optionVoteCounts = Collections.emptyMap();
            }
            for (VoteOptionDto dto : vote.getVoteOptions()) {
                //status  1可投票,0不可投
                Integer count = optionVoteCounts.get(dto.getId());
                count = count == null ? 0 : count;
                dto.setVoteNum(count);
                // An option this voter already chose is closed (0). Any other option closes once
                // the voter's chosen-option count reaches countLimit. Example: limit 2 and votes
                // on options 5 and 8 close every option; a vote on 5 alone closes only 5.
                if (voteResultMap.get(dto.getId()) == null) {
                    if (voteResultMap.size() >= info.getCountLimit()) {
                        dto.setStatus(0);
                    } else {
                        dto.setStatus(1);
                    }
                } else {
                    dto.setStatus(0);
                }
            }
        }
        // With rank sorting on, options are reordered by votes, highest first, with null treated
        // as 0. Collections.sort is stable, so ties keep the order from getOptionList.
        if (info.getIsRankSort() != null && info.getIsRankSort() == 1) {
            //对dto列表按照voteNum降序排列
            Collections.sort(vote.getVoteOptions(), new Comparator<VoteOptionDto>() {
                @Override
                public int compare(VoteOptionDto o1, VoteOptionDto o2) {
                    int num1 = o1.getVoteNum() == null ? 0 : o1.getVoteNum();
                    int num2 = o2.getVoteNum() == null ? 0 : o2.getVoteNum();
                    return num2 - num1;
                }
            });
        }
        log.info("填充投票人详情 costTime:" + (System.currentTimeMillis() - startTime));
        return vote;
    }

    @Override
    public List<VoteListDto> getVoteList(int status, long orgId, PageInfo pageInfo) {
        // A null page result gives an empty list; otherwise each row becomes a list DTO and gets
        // the same statistics as the detail view.
        List<VoteInfo> infoList = voteInfoDao.selectVoteInfoList(status, orgId, pageInfo);
        if (infoList != null) {
            List<VoteListDto> dtos = new ArrayList<>(infoList.size());
            for (VoteInfo info : infoList) {
                dtos.add(VoteListDto.getInstance(info));
            }
            setStatistics(dtos);
            return dtos;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void exportVoteDetail(long activityId) {
        log.info("[ExportVote] start---------");
        long start = System.currentTimeMillis();
        List<ActivityUser> users = activityUserDao.selectAllUsers(activityId, VOTE_ACTIVITY_CATEGORY);
        VoteInfo info = voteInfoDao.selectVoteInfo(activityId, null);
        List<VoteOption> optionList = optionDao.selectVoteOptionsByVoteId(activityId);
        final Map<Long, VoteOption> map = CollectionUtils.extractMap(optionList,
                new CollectionUtils.Extracter<Long, VoteOption>() {
                    @Override
                    public Long extract(VoteOption option) {
                        return option.getId();
                    }
                });

        List<ExportVoteDetail> resultList = new ArrayList<>(users == null ? 0 : users.size());
        if (users != null) {
            for (ActivityUser user : users) {
                ExportVoteDetail detail = new ExportVoteDetail();
                detail.setVoteDate(user.getDoneDate());
                detail.setWechatOpenId(user.getWechatOpenId());
                detail.setActivityName(info.getName());
                // A record whose option has since been removed keeps its date, open id and
                // activity name but leaves option name and introduction empty.
                VoteOption option = map.get(user.getOptionsId());
                if (option != null) {
                    detail.setOptionName(option.getName());
                    detail.setIntroduction(option.getIntroduction());
                }
                resultList.add(detail);
            }
        }
        // The relative name resolves against the process working directory, and an earlier file
        // for the same activity is removed so the new export replaces it.
        File file = new File("vote_detail_" + activityId + ".xls");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The stream is closed in the finally block below, because exportActivityList writes
            // to it but never closes it.
            exportActivityList(resultList, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        log.info("Path=" + file.getAbsolutePath());
        ExcelMailSender.sendMail("vote-export@mail.example", "投票明细", "", new File[] { file });
        log.info("[ExportVote] End ---------.Cost = " + (System.currentTimeMillis() - start));
    }

    /**
     * Writes an .xls sheet with a header in row 0 and item i in row i+1, in the column order of
     * TITLE. An empty or null list yields a header-only sheet.
     */
    public void exportActivityList(List<ExportVoteDetail> list, OutputStream out) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        String[] TITLE = { "活动名称", "投票项目名称", "投票选项简介", "投票时间", "微信id" };
        for (int i = 0; i < TITLE.length; ++i) {
            // POI column widths are in 1/256ths of a character, so 5120 gives each column about 20
            // characters.
            sheet.setColumnWidth(i, 5120);
        }
        HSSFRow row = sheet.createRow(0);
        for (int i = 0; i < TITLE.length; ++i) {
            HSSFCell cell = row.createCell(i);
            cell.setCellValue(TITLE[i]);
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                ExportVoteDetail info = list.get(i);
                row = sheet.createRow(i + 1);
                ExcelUtil.createCell(row, 0, info.getActivityName());
                ExcelUtil.createCell(row, 1, info.getOptionName());
                ExcelUtil.createCell(row, 2, info.getIntroduction());
                ExcelUtil.createCell(row, 3, info.getVoteDate());
                ExcelUtil.createCell(row, 4, info.getWechatOpenId());
            }
        } else {
            log.warn("[Export] No Activity.");
        }
        try {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure is rethrown unchecked, so exportVoteDetail's IOException catch does
            // not see it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rereads the vote by id without an org filter, converts it to the cache DTO, stores it in
     * Redis under the activity id and returns the stored DTO.
     */
    public VoteCacheDto reSetVoteCache(Long activityId) {
        VoteInfo voteInfo = voteInfoDao.selectVoteInfo(activityId, null);
        VoteCacheDto voteCacheDto = VoteCacheDto.getInstanceByVoteInfo(voteInfo);
        redisService.setVoteActivityBase(activityId, voteCacheDto);
        return voteCacheDto;
    }

}
