/*
 * Declares data access for OrgStudentKexiaoRecord on top of CommonDao, typed to that class. It
 * covers filtered list queries, paging and counting helpers, sums, and statistic maps nested under
 * an outer Long key and an inner Integer key. Three list queries, by user, by class and by class
 * ids, each have an id-only twin that takes the same parameters and returns Long ids. Exactly two
 * methods return OrgCourseKexiao instead of the DAO's own record type.
 */
package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.dto.ChargeUnitStatisticDto;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoStatisticss;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoSumDto;
import com.ixtavan.tianxiao.dal.org.dto.StudentCourseKexiaoDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrgStudentKexiaoRecordDao extends CommonDao<OrgStudentKexiaoRecord> {

    /**
     * Takes a single studentId, unlike OrgStudentLessonDao's getFinishCount, which takes a
     * collection of user ids.
     */
    Map<Long, Integer> getFinishCount(Long orgId, Collection<Long> courseIds, Long studentId);

    /**
     * userId and signupCourseId have the same type, so only their position tells them apart at a call
     * site.
     */
    StudentCourseKexiaoDocument finishCountMoney(Long orgId, Long courseId, Long userId, Long signupCourseId, List<Integer> status);

    /**
     * Has the same parameter types as getByCourseIdsAndUserIds below, so calling the other name
     * still compiles.
     */
    List<OrgStudentKexiaoRecord> getByCourseIdsAndStudentIds(Long orgId, Collection<Long> courseIds,
            Collection<Long> studentIds, String... props);

    List<OrgStudentKexiaoRecord> getByCourseIdsAndUserIds(Long orgId, Collection<Long> classIds, Collection<Long> userIds, String... props);

    void batchInsertRecords(Collection<OrgStudentKexiaoRecord> records);

    List<OrgStudentKexiaoRecord> getByStuLessonIds(Long orgId, Collection<Long> lessonIds, String... props);

    /**
     * The public modifier is redundant, since interface methods are implicitly public.
     */
    public List<KexiaoStatisticss> findKexiaoStatistics(Long orgId, Collection<Long> userIds, Collection<Long> courseIds);
    
    /**
     * Returns statistics keyed by Long, whereas findKexiaoStatistics returns a plain list.
     */
    public Map<Long, KexiaoStatisticss> findLessonKexiaoStatistics(Long orgId, Collection<Long> userIds, Collection<Long> lessonIds);
    
    public List<OrgStudentKexiaoRecord> listByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime, Date endTime);
    
    /**
     * Has the same parameters as listByUserId above but returns only Long ids.
     */
    public List<Long> listIdsByUserId(Long orgId, Collection<Long> classIds, Long userId, Date startTime, Date endTime);
    
    public List<OrgStudentKexiaoRecord> listByUserIds(Long orgId, Collection<Long> userIds, Date startTime, Date endTime);
    
    public List<OrgStudentKexiaoRecord> listByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime, Date endTime);
    
    public List<Long> listIdsByClassId(Long orgId, Long classId, Collection<Long> userIds, Date startTime, Date endTime);
    
    public List<OrgStudentKexiaoRecord> listByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    public List<Long> listIdsByClassIds(Collection<Long> classIds, Date startTime, Date endTime);

    /**
     * Despite its name, it also filters by class ids and user ids.
     */
    public List<OrgStudentKexiaoRecord> listByOrgId(Long orgId, Collection<Long> classIds, Collection<Long> userIds,
            Date startTime, Date endTime);
    
    public List<OrgStudentKexiaoRecord> listByOrgIds(Collection<Long> orgIds, Date startTime, Date endTime);
    
    List<Long> pageDistinctClassId(Long orgId, Collection<Long> classIds, Date startDate, Date endDate, PageDto dto);

    List<Long> pageDistinctUserId(Long orgId, Collection<Long> userIds, Date startTime, Date endTime, PageDto pageDto);

    public List<OrgStudentKexiaoRecord> pageByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime, PageDto dto);

    /**
     * Takes the same filters as pageByClassIds, minus the PageDto.
     */
    public Integer countByClassIds(Long orgId, Collection<Long> classIds, Date startTime, Date endTime);
   
    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapOrgChargeUnitStatisticDto(Collection<Long> orgIds, Date startTime, Date endTime);

    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapClassChargeUnitStatisticDto(Collection<Long> classIds, Date startTime, Date endTime);

    public Map<Long, Map<Integer, ChargeUnitStatisticDto>> mapUserChargeUnitStatisticDto(Long orgId, Collection<Long> userIds, Date startTime, Date endTime);
    
	/**
	 * Returns a single map keyed by Integer, with no outer per-org layer as in
	 * mapOrgChargeUnitStatisticDto.
	 */
	public Map<Integer, ChargeUnitStatisticDto> mapOrgKexiaoListDtoData(Collection<Long> orgIds, Date startTime, Date endTime);

    /**
     * chargeUnit holds Integer values, the same type as the inner keys of the charge-unit maps
     * above.
     */
    public KexiaoSumDto getKexiaoKexiaoSumDto(Collection<Long> orgIds, Collection<Long> classIds, Collection<Long> userIds, List<Integer> chargeUnit,
                                              Date startTime, Date endTime);

	List<OrgStudentKexiaoRecord> listOrderByStartTime(List<Long> ids);

	/**
	 * Returns a boxed Long, so unboxing a null result throws.
	 */
	Long sumAmountByLesson(Collection<Long> lessonIds);

	/**
	 * A three-argument call binds here. The two-collection overload below returns a map instead of
	 * one total.
	 */
	Long sumAmountBy(Collection<Long> orgIds, Date startTime, Date endTime);
	
	Map<Long, Long> sumAmountBy(Collection<Long> lessonIds, Collection<Long> studentUserIds);

    Map<Long, Map<Long, Long>> mapCourseStudentAmountBy(Collection<Long> lessonIds);

    /**
     * type is a primitive int. The result type is OrgCourseKexiao, not OrgStudentKexiaoRecord.
     */
    List<OrgCourseKexiao> getRecordEveryday(int type, PageDto pageDto);

    List<OrgCourseKexiao> getYesterdayRecord(int type, Date startTime, Date endTime);

    /**
     * Up to size normal records with an id above minId, by id; with start_time in [startTime, endTime]
     * when those are given.
     */
    List<OrgStudentKexiaoRecord> listAfterId(Long minId, Date startTime, Date endTime, int size, String... cols);
}
