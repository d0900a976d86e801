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
    List<TxConsultUser> lookByUserId(Long orgId, Long userId, String... fields);

    List<TxConsultUser> lookByStudentId(Long orgId, Long studentId, String... fields);

    /**
     * Bare Strings after key can match both lookByParams overloads. Passing params as a String[]
     * picks this list form.
     */
    List<TxConsultUser> lookByParams(Long orgId, String key, String... params);

    TxConsultUser lookByParams(Long orgId, String key, String value, String... params);

    List<TxConsultUser> lookByMobile(Long orgId, String mobile, String... params);

    List<TxConsultUser> lookByMobiles(Long orgId, Collection<String> mobiles, String... params);


    List<TxConsultUser> lookByWeixinOpenId(Long orgId, String weixinOpenId, String... params);

    List<TxConsultUser> lookByWeixinOpenIds(Long orgId, Collection<String> weixinOpenIds, String... params);


    List<TxConsultUser> search(Integer searchType, String queryCondition, Long orgId, Integer status,
                               Integer customSourceId, Collection<Integer> collection, Date pointInTime, Date intervalTime,
                               PageDto pageVo, String... params);

    /**
     * minId here is a Date, not a numeric id.
     */
    public List<TxConsultUser> getOrgConsultUserListByMinId(Long orgId, Date minId, int limit, String... params);

    public List<TxConsultUser> getOrgConsultUserListByUpdateTime(Long orgId, Date minId, int limit, String... params);

    public Map<String, TxConsultUser> mapKeyOpenIdValueId(Integer type, List<String> openids);

    List<TxConsultUser> getConsultUserByRemindTime(Date startTime);

    List<TxConsultUser> getConsultUserByRemindTime(Date startTime, Date endTime);

    /**
     * Overloaded with the orgId-only form below. Dropping consultUserId silently switches to that
     * lookup.
     */
    public TxConsultUser getOrgConsultUser(Long orgId, Long consultUserId);

    public List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String searchKey, String sortField);

    public List<TxConsultUser> searchConsultByCustomParam(long orgId, AutoMatchQueryRequest queryReq, Integer searchType, Integer sourceId, List<Long> responsibleUserIds, List<Long> consulterUserIds, PageDto pageDto);
    
    public void refreshConsultUser(Long orgId, Long userId);

    public Map<Long, Integer> getConsultUserTotal(Date pointInTime, Date intervalDate, List<Long> responsibleUserIds);

    public Map<Long, TxConsultUser> getConsultUserByIds(Long orgId, Collection<Long> consultUserIds, Integer fromType);

    public Map<Long, Long> getUserIdMapByIds(Long orgId, Set<Long> consultUserIds);

    //统计某时段、某份数据、状态下的招生数
    public Integer statisticTotalConsultByCondition(Long orgId, Integer status,
                                                         List<Integer> consultTypes, List<Integer> consultUserIds, Date begin, Date end);
    /**
     * Takes the same filters as the count above, with offset and limit added. Keep the two in step
     * so totals match pages.
     */
    public List<TxConsultUser> searchConsultUsersByCondition(Long orgId, Integer status,
                                                             List<Integer> consultTypes, List<Integer> consultUserIds, Date begin, Date end, Integer offset, Integer limit);

    public TxConsultUser getOrgConsultUser(Long orgId);

    public Integer countConsulter(Long orgId,Long userId);

    public List<TxConsultUser> getPageTxConsultUsersByIds(Collection<Long> ids,PageDto pageDto);
    
    public List<TxConsultUser> getPageTxConsultUserByStudentIds(Long orgId,Collection<Long> studentIds, PageDto pageDto);
    
    public List<TxConsultUser> batchTxConsultUserByIds(Collection<Long> ids,Integer offset,Integer limit);

    public List<Long> listConsulterUserIdsNeedToRelease(Date date);

    public int release(List<Long> consultUserIds, Date date);
    
    public List<Long> listConsulterUserIdsByCascade(Long orgId);
    
    public List<TxConsultUser> getUsersByPage(PageDto pageDto);

    Integer countBySource(Long orgId, Long organizationSourceId);
    
    public void replacePortrait(String oldImgUrl,String newImgUrl);
    
    public List<TxConsultUser> listOpenIdNotNull(Long orgId);

    List<TxConsultUser> queryConsulters(Set<Integer> types, Long orgId, Integer status, Integer sourceType,
                                        Integer customSourceId, PageDto pageDto, boolean isAsc);

    /**
     * statusNotIn is a single Integer, while queryConsulters takes status. The two are not
     * interchangeable filters.
     */
    public int countOutLine(Set<Integer> types, Long orgId, Integer statusNotIn, Integer sourceId, Integer customSourceId);

    public Map<Long, String> mapIdVsName(Collection<Long> ids);

    /**
     * Variant of mapKeyOpenIdValueId; the count methods below pair with these two lookups.
     */
    Map<String, TxConsultUser> mapKeyOpenIdValueIdHasMobile(Integer resourceFromType, List<String> removeDuplicate);

    public int countOpenIdValueIdHasMobile(Integer type, List<String> openIds);

    public int countOpenIdValueId(Integer type, List<String> openIds);

    public List<TxConsultUser> getListByOpenids(Integer type, List<String> openids);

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
