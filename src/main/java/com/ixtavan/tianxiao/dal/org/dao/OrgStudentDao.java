/*
 * Declares the read, count and update operations on org students on top of the generic CommonDao
 * contract. Lookups are keyed by an org id together with student ids, user ids, mobiles, WeChat
 * open ids or a search key. Many of them also take a PageDto and a trailing String varargs
 * (queryProps, propes or props) that callers may leave out. Results come back as single OrgStudent
 * rows, lists, id-to-id maps or per-org counts. The map methods let callers move between student
 * ids and user ids in bulk.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.points.po.PointsStudentDto;
import com.ixtavan.tianxiao.dto.query.AutoMatchQueryRequest;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Students of orgs (yunying.org_students); most reads skip soft-deleted rows (delStatus).
 */
public interface OrgStudentDao extends CommonDao<OrgStudent> {

    /**
     * Leaving out the trailing varargs passes an empty array. delStatus is a boxed Integer, so
     * null is a legal argument here.
     */
    OrgStudent getStudent(Long orgId, Long userId, Integer delStatus, String... queryProps);

    /**
     * This is overloaded with getStudentByUserId(Long, Integer), which returns a list. With two
     * arguments, a Long second argument selects this single-row form. An int or Integer second
     * argument selects the list form, because Java does not box an int to Long.
     */
    OrgStudent getStudentByUserId(Long orgId, Long userId, String... queryProps);

    List<OrgStudent> getStudentsByPage(PageDto pageDto);

    /**
     * This differs from the one-argument getStudentsByPage by the org id and the varargs. Both
     * take a PageDto.
     */
    List<OrgStudent> getStudentsByPage(Long orgId, PageDto pageDto, String... propes);

    List<OrgStudent> getStudentId(Long orgId, String mobile, Integer delStatus, String name, String... propes);

    List<OrgStudent> searchStudentByLike(Long orgId, String mobile, Integer delStatus, String name, String... propes);

    /**
     * This is one of five getStudents overloads. This form and the Collection<Long> form have the
     * same arity. A call whose second argument is a plain null therefore matches both and does not
     * compile without a cast.
     */
    List<OrgStudent> getStudents(Long orgId, String searchKey, Integer delStatus, PageDto page, String... queryProps);

    List<OrgStudent> getStudents(Long orgId, List<Long> userIds, String searchKey, Integer delStatus, PageDto page, String... queryProps);

    List<OrgStudent> getStudentByOrgIdAndCourseName(Long orgId, String searchKey);

    List<OrgStudent> getStudentList(Long orgId, String searchKey, Integer delStatus, PageDto page, String... queryProps);

    /**
     * Unlike the other getStudentList, orgId here is a primitive int and asc a primitive boolean,
     * so neither can be passed as null.
     */
    List<OrgStudent> getStudentList(int orgId, List<Integer> lessonStatus, Collection<Long> addCascadeIds, Collection<Long> studentIds, String orderName, boolean asc, PageDto dto);

    List<OrgStudent> getStudentsNotInUserIds(Long orgId, Collection<Long> usrIds, String searchKey, Integer delStatus, PageDto page, String... queryProps);

    List<OrgStudent> getStudentsUserIdsSortedByPinyin(Long orgId, String searchKey, Integer delStatus, PageDto page);

    /**
     * This returns PointsStudentDto rows rather than OrgStudent. minPoints and maxPoints are boxed
     * Longs and orderType a boxed Integer, so each may be null.
     */
    List<PointsStudentDto> searchPointStudent(Long orgId, List<Long> studentIds, String searchKey, Long minPoints, Long maxPoints, String orderName, Integer orderType, PageDto page);

    List<OrgStudent> getStudents(Long orgId, Collection<Long> userIds, Integer delStatus, PageDto page, String... queryProps);

    List<OrgStudent> getStudents(Date createTime, Integer delStatus, PageDto page, String... queryProps);

    List<OrgStudent> getStudents(Long orgId, Collection<String> mobiles, Integer delStatus, String... queryProps);

    /**
     * A call with only an org id and a mobile resolves to this single-row form. The overload below
     * adds an Integer maxSize and returns a list.
     */
    OrgStudent getStudentByMobileAndOrgId(Long orgId, String mobile, String... queryProps);

    List<OrgStudent> getStudentByMobileAndOrgId(Long orgId, String mobile, Integer maxSize, String... queryProps);

    List<OrgStudent> getAllByOrgId(Long orgId);

    List<OrgStudent> getStudentByOpenIdAndOrgId(Long orgId, String weixinOpenId, String... queryProps);

    OrgStudent getLastStudentByMobileOrParentMobile(Long orgId, String mobile, String... queryProps);

    List<OrgStudent> getStudentByIds(Long orgId, Collection<Long> studentIds, String... propes);

    List<OrgStudent> getStudentByUserIds(Long orgId, Collection<Long> userIds, String... propes);

    List<OrgStudent> getStudentByUserIdsAndDelStatus(Long orgId, Collection<Long> userIds, Integer delStatus, String... propes);

    List<OrgStudent> getPageStudentByUserIds(Long orgId, Collection<Long> userIds, Collection<Long> inStudentIds, PageDto pageDto);

    /**
     * getUserId and getStudentId convert one id in each direction. The map methods below do the
     * same for collections.
     */
    Long getUserId(Long studentId);

    Long getStudentId(Long userId);

    /**
     * getStudentIdUserIdMap and getStudentUserIdAndIdMap take the same argument and return the
     * same Map<Long, Long> type. Only their names tell key and value apart, so the compiler cannot
     * catch a call to the wrong one.
     */
    Map<Long, Long> getStudentIdUserIdMap(Collection<Long> studentIds);

    Map<Long, Long> getStudentUserIdAndIdMap(Collection<Long> studentIds);

    Map<Long, Long> getUserIdStudentIdMap(Collection<Long> userIds, Long orgId);

    /**
     * This adds a primitive boolean to the two-argument overload. A caller must therefore pick
     * this form explicitly and cannot pass null for the flag.
     */
    Map<Long, Long> getUserIdStudentIdMap(Collection<Long> userIds, Long orgId, boolean needFilterDel);

    Map<Long, String> getStudentNameMap(Collection<Long> studentIds);

    Map<Long, OrgStudent> getStudentMap(Collection<Long> userIds, Long orgId, String... propes);

    List<OrgStudent> getUserByRemindTime(Date startTime);

    List<OrgStudent> getUserByRemindTime(Date startTime, Date endTime);

    List<OrgStudent> searchHasMobileConsulter(PageDto pageDto, String format, String value);

    List<OrgStudent> searchHasMobileAndNeedBindWithOpenId(Long orgId, PageDto pageDto);

    List<OrgStudent> getStudentsByUserIdsAndOrgIds(Collection<Long> orgIds, Collection<Long> userIds);

    OrgStudent getStudentByMobileAndName(Long orgId, String mobile, String studentName);

    List<OrgStudent> getStudentsByMobileAndName(Long orgId, String mobile, String studentName);

    List<OrgStudent> getStudentsLikeMobileAndName(Long orgId, String mobile, String studentName, String... props);

    List<OrgStudent> getStudentsByMobileAndOrgIds(Collection<Long> orgIds, String mobile, String... queryProps);

    List<OrgStudent> searchStudentByCustomParam(long orgId, AutoMatchQueryRequest params, Collection<Long> inStudentIds, PageDto pageDto);

    /**
     * getStudentTotal returns Map<Long, Integer>. getStudentTotalMap takes the same three
     * arguments but returns Map<String, Integer>, so the two are not interchangeable.
     */
    Map<Long, Integer> getStudentTotal(Date startDate, Date endDate, List<Long> TianxiaoOrgIds);

    Map<Long, Integer> getStudentTotalByStatus(List<Long> TianxiaoOrgIds, Integer lessonStatus);

    Map<Long, Integer> getOrgWechatAuthorizerOfStudentTotal(List<Long> TianxiaoOrgIds);

    void refreshOrgStudent(Long orgId, Long id);

    Map<Long, OrgStudent> getOrgStudentMapByUserIds(Collection<Long> userIds);

    Map<String, Integer> getStudentTotalMap(Date startDate, Date endDate, List<Long> TianxiaoOrgIds);

    /**
     * getStudentSum is overloaded on Integer and List<Long>, so getStudentSum(null) does not
     * compile without a cast.
     */
    Integer getStudentSum(Integer orgId);

    Integer getStudentSum(List<Long> orgIds);

    List<OrgStudent> getStudentByUserId(Long userId, Integer delStatus);

    Integer getStudentCountByTime(Date startTime, Date endTime, Long orgId);

    Map<Long, List<Long>> getUserIdMapByOrgIds(List<Long> TianxiaoOrgIds);

    /**
     * Because studentIds is a Collection<? extends Long>, a List<Long> or a Set<Long> both fit.
     * The collection can only be read through this parameter.
     */
    List<OrgStudent> searchStudent(Long orgId, Collection<? extends Long> studentIds, boolean isAll, PageDto pageDto);

    /**
     * orgId and status are primitives here, so a null boxed value at the call site throws
     * NullPointerException on unboxing.
     */
    void batchUpdateStudentStatus(long orgId, Collection<Long> userIds, int status);

    void batchUpdateStudentToStudying(long orgId, Collection<Long> userIds);

    Map<Integer, Integer> getStudentCountMap(List<Integer> orgIds);

    Map<Integer, Integer> getStudentCountMapByStatus(List<Integer> orgIds, List<Integer> lessonStatus);

    /**
     * The getStatisticsByLessonStatus overloads differ in arity, two arguments against four. Both
     * take a primitive int orgId.
     */
    Map<Integer, Integer> getStatisticsByLessonStatus(int orgId, Collection<Long> studentIds);

    void updateStudentStatusByOrgId(Long orgId, int status);

    List<OrgStudent> getOrgStudents(Long orgId, List<String> mobiles);

    OrgStudent getStudent(Long orgId, String mobile, Long userId);

    List<Long> getStudentIdsByAdder(int cascadeId, long orgId);

    List<OrgStudent> listPinYinNull(Long maxId, Integer size);

    void replacePortrait(String oldUrl, String newUrl);

    Map<Integer, Integer> getStatisticsDayByLessonStatus(int lessonStatus, List<Integer> orgIds);

    List<OrgStudent> listOpenIdNotNull(Long minId);

    List<OrgStudent> fuzzySearchStudents(Long orgId, String param, PageDto page, String... queryProps);

    void updateNextRemindTime(Long studentId);

    void updateLastRemindTime(Long orgId, Long userId);

    Integer countStudentsByTime(Long orgId, Date startTime, Date endTime);

    Map<Integer, Integer> getStatisticsByLessonStatus(int orgId, boolean needDataAuthority, List<Long> studentIds, Integer cascadeId);

    /**
     * Four methods share the (Integer orgId, List<String> weixinOpenId) shape. Two return maps
     * keyed by String, and two return a primitive int count.
     */
    Map<String, OrgStudent> getStudentByOpenIdAndOrgIdMap(Integer orgId, List<String> weixinOpenId);

    Map<String, OrgStudent> getStudentHadMobileByOpenIdAndOrgIdMap(Integer orgId, List<String> weixinOpenId);

    int getStudentHadMobileByOpenIdAndOrgIdCount(Integer orgId, List<String> weixinOpenId);

    int getStudentByOpenIdAndOrgIdMapCount(Integer orgId, List<String> weixinOpenId);

    List<OrgStudent> findStudentWithOrgAndOpenId(List<Integer> orgIds, String openId, String... queryProps);

    int countBySource(Long orgId, Long sourceId);

    Map<Long, String> mapIdVsName(Collection<Long> ids);

    Map<Long, OrgStudent> mapKeyUserId(Long orgId, String keyword);

    List<Long> listUserId(Long orgId, String keyword);

    List<Long> listUserIdByNameOrMobile(Long orgId, String keyword);

    Map<String, OrgStudent> getStudentByMobilesAndOrgIdMap(Integer orgId, List<String> mobiles);

    List<Long> getDelUserIds(Long orgId);

    List<OrgStudent> listStudentsOrderByName(Collection<Long> userIds, PageDto pageDto);

    List<OrgStudent> getWxListByParam(Long orgId, String key, Collection<Long> userIds, Integer enableStatus, Collection<Integer> lessonStatus, Date start, Date end, PageDto pageDto);

    Map<String, Integer> getStudentCount(Long orgId, Date start, Date end);

    Map<Integer, Integer> getBindStudentCenterCount(List<Integer> orgIds);

    void unbindStudentWechat(String weixin);

    /** Live students with this mobile in these orgs that have a WeChat openid bound, newest first. */
    List<OrgStudent> getBindWeixinStudentsByMobileAndOrgIds(List<Long> orgIds, String mobile, String... queryProps);

    /** The students with these ids, ordered by orderField descending. */
    List<OrgStudent> getByIdsAndOrderByParam(List<Long> ids, String orderField, String... queryProps);
}
