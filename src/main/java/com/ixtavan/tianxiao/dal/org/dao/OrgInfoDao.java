package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgBaseInfoDto;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * getOrgInfos is overloaded. A call with a literal null second argument binds to the fields
 * variant, not the areaId one, because null is assignable to String[].
 */
public interface OrgInfoDao extends CommonDao<OrgInfo> {
	
	/**
	 * fields may be omitted, which passes an empty array.
	 */
	public OrgInfo getOrgInfo(Integer orgId, String... fields);
	
	/**
	 * Keyed by Integer, so a Long key never matches.
	 */
	public Map<Integer, Long> getAreaMap(Collection<Integer> orgIds);
	
	public OrgInfo getByExtension(String extension, String... fields);

	public String getOrgNameByOrgId(Integer orgId);

	/**
	 * 根据给种orgId更新marking字段
	 * @param orgId
	 * @return
	 */
	public boolean updateMarkingStatusByOrgId(Integer orgId, Integer markingStatus);
	
	/**
	 * 根据orgId修改是否签到教师
	 * @param orgId
	 * @param signStatus
	 * @return
	 */
	boolean updateTeacherSigninByOrgId(Long orgId, Integer signStatus);

	/**
	 * 根据orgId获得机构shortName
	 * @param orgId
	 * @return
	 */
	String getOrgShortNameByOrgId(Integer orgId);

    /**
     * 根据orgname获取orgid
     * @param name
     * @return
     */
    List<Integer> getOrgIdByOrgName(String name);

	/**
	 * @param areaId
	 * @return
	 */
	public List<OrgInfo> getOrgInfoByNameAndAreaId(String name, Long areaId, String... properties);

	/**
	 * @param ids
	 * @return
	 */
	public List<OrgInfo> getOrgInfos(Collection<Integer> ids, String... fields);

	/**
	 * @param areaId 地区id
	 * @return
	 */
	public List<OrgInfo>  getOrgInfos(Collection<Integer> orgIds, Long areaId, String... properties);

	public List<OrgInfo> getOrgInfosByExtentions(Collection<String> extentions, String... fields);

	public Map<Long, String> getExtentionsByOrgIds(List<Long> orgIds);
	
	/**
	 * orgid is a primitive int, so a null Integer fails on unboxing at the call site.
	 */
	public OrgBaseInfoDto getBaseInfo(int orgid);
	
	public OrgInfo queryOrgInfo(int orgId, String key);
	
	/**
	 * Keyed by Integer, matching the type of the ids collection.
	 */
	public Map<Integer, OrgInfo> getOrgInfoMap(Collection<Integer> ids, String... fields);
	
	List<Integer> getOrgIdsByName(List<Integer> orgIds,String campusName,String name);
}
