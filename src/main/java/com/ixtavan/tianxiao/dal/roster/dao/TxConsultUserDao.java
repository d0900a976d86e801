/*
 * Declares consult-user queries on top of CommonDao: single and batch lookups by user, student,
 * mobile or WeChat open id, filtered and paged searches, incremental scans by id or update time,
 * remind-time and release sweeps, and counts and id maps. Most lookups end in a String varargs of
 * fields or query properties. Some methods line up by signature: statisticTotalConsultByCondition
 * takes the same filters that searchConsultUsersByCondition pages over, and
 * listConsulterUserIdsNeedToRelease returns the List<Long> that release takes along with a release
 * time.
 */
package com.ixtavan.tianxiao.dal.roster.dao;

import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TxConsultUserDao extends CommonDao<TxConsultUser> {
    /**
     * Returns a list, so callers handle zero or several rows for one user id.
     */
    List<TxConsultUser> lookByUserId(Long orgId, Long userId, String... fields);

    List<TxConsultUser> lookByStudentId(Long orgId, Long studentId, String... fields);

    /**
     * Bare Strings after weixinOpenId can match both lookByParams overloads. Passing queryProp as a String[]
     * picks this list form.
     */
    List<TxConsultUser> lookByParams(Long orgId, String weixinOpenId, String... queryProp);

    /**
     * Returns a single user matched by both mobile and open id, unlike the list form above.
     */
    TxConsultUser lookByParams(Long orgId, String mobile, String weixinOpenId, String... queryProp);

    List<TxConsultUser> lookByMobile(Long orgId, String mobile, String... queryProp);

    List<TxConsultUser> lookByMobiles(Long orgId, Collection<String> mobiles, String... queryProp);


    List<TxConsultUser> lookByWeixinOpenId(Long orgId, String weixinOpenId, String... queryProp);

    List<TxConsultUser> lookByWeixinOpenIds(Long orgId, Collection<String> weixinOpenIds, String... queryProp);


    /**
     * The cascade id is an Integer here and a Set<Integer> in queryConsulters, but a Long in
     * countConsulter and listConsulterUserIdsByCascade, so callers convert between them.
     */
    List<TxConsultUser> search(Integer type, String key, Long orgId, Integer casCadeId,
                               Integer intensionLevel, Collection<Integer> consultSources, Date startTime, Date endTime,
                               PageDto page, String... queryProp);

    /**
     * minId here is a numeric id; lastDate is the Date used when minId is absent.
     */
    public List<TxConsultUser> getOrgConsultUserListByMinId(Long minId, Date lastDate, int maxSize, String... queryProps);

    /**
     * Same parameters as getOrgConsultUserListByMinId; only the name chooses between them.
     */
    public List<TxConsultUser> getOrgConsultUserListByUpdateTime(Long minId, Date lastDate, int maxSize, String... queryProps);

    /**
     * orgId is an Integer here and in the other open-id list methods below, unlike the Long used
     * elsewhere.
     */
    public Map<String, TxConsultUser> mapKeyOpenIdValueId(Integer orgId, List<String> openIdList);

    List<TxConsultUser> getConsultUserByRemindTime(Date startTime);

    /**
     * Overload with an end time; the one-argument form takes only a start.
     */
    List<TxConsultUser> getConsultUserByRemindTime(Date startTime, Date endTime);

    /**
     * Overloaded with the id-only form below. Dropping orgId silently switches to that
     * lookup.
     */
    public TxConsultUser getOrgConsultUser(Long orgId, Long consultUserId);

    public List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String format, String value);

    /**
     * orgId is a primitive long, so passing a null Long fails with a NullPointerException at the
     * call site.
     */
    public List<TxConsultUser> searchConsultByCustomParam(long orgId, AutoMatchQueryRequest params, Integer cascadeId, Integer isInvalid, List<Long> inConsultUserIds, List<Long> notInConsultUserIds, PageDto pageDto);
    
    public void refreshConsultUser(Long orgId, Long id);

    public Map<Long, Integer> getConsultUserTotal(Date startDate, Date endDate, List<Long> TianxiaoOrgIds);

    public Map<Long, TxConsultUser> getConsultUserByIds(Long orgId, Collection<Long> ids, Integer deleteStatus);

    public Map<Long, Long> getUserIdMapByIds(Long orgId, Set<Long> consultUserIds);

    //统计某时段、某份数据、状态下的招生数
    public Integer statisticTotalConsultByCondition(Long orgId, Integer isConsulter,
                                                         List<Integer> followStatuss, List<Integer> intentionLevels, Date startTime, Date endTime);
    /**
     * Pages by Integer start and limit rather than a PageDto.
     */
    public List<TxConsultUser> searchConsultUsersByCondition(Long orgId, Integer isConsulter,
                                                             List<Integer> followStatuss, List<Integer> intentionLevels, Date startTime, Date endTime, Integer start, Integer limit);

    public TxConsultUser getOrgConsultUser(Long id);

    public Integer countConsulter(Long orgId,Long cascadeId);

    public List<TxConsultUser> getPageTxConsultUsersByIds(Collection<Long> ids,PageDto pageDto);
    
    public List<TxConsultUser> getPageTxConsultUserByStudentIds(Long orgId,Collection<Long> studentIds, PageDto pageDto);
    
    /**
     * Filters by ids plus delStatus and status, with no orgId or paging.
     */
    public List<TxConsultUser> batchTxConsultUserByIds(Collection<Long> ids,Integer delStatus,Integer status);

    public List<Long> listConsulterUserIdsNeedToRelease(Date releaseTime);

    public int release(List<Long> ids, Date releaseTime);
    
    public List<Long> listConsulterUserIdsByCascade(Long cascadeId);
    
    public List<TxConsultUser> getUsersByPage(PageDto pageDto);

    Integer countBySource(Long orgId, Long sourceId);
    
    /**
     * Takes only the old and new image URL strings, with no orgId.
     */
    public void replacePortrait(String oldImgUrl,String newImgUrl);
    
    public List<TxConsultUser> listOpenIdNotNull(Long minId);

    /**
     * pinyinSort is a primitive boolean, so every call states a sort choice.
     */
    List<TxConsultUser> queryConsulters(Set<Integer> cascadeIds, Long orgId, Integer consulterType, Integer isConsulter,
                                        Integer isInvalid, PageDto pageDto, boolean pinyinSort);

    /**
     * Takes the same filters as queryConsulters, without its paging and sorting, so the count
     * matches the pages.
     */
    public int countOutLine(Set<Integer> cascadeIds, Long orgId, Integer consulterType, Integer isConsulter, Integer isInvalid);

    /**
     * Maps ids to names with no orgId argument.
     */
    public Map<Long, String> mapIdVsName(Collection<Long> ids);

    Map<String, TxConsultUser> mapKeyOpenIdValueIdHasMobile(Integer orgId, List<String> openIdList);

    public int countOpenIdValueIdHasMobile(Integer orgId, List<String> openIdList);

    public int countOpenIdValueId(Integer orgId, List<String> openIdList);

    public List<TxConsultUser> getListByOpenids(Integer orgId, List<String> openIdList);

    public void updateLastRemindTime(Long orgId,Long consultUserId);

    /**
     * One page of the org's clues, by id.
     */
    List<TxConsultUser> getConsultUserByOrgIdAndPage(Long orgId, PageDto pageDto);

    /**
     * Clues updated since the time.
     */
    List<TxConsultUser> getYesterdayUpdate(Date lastTime);
}
