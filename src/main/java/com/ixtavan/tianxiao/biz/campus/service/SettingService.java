/*
 * Declares the contract for campus and sub-account settings: filtered, paged campus lists, adding,
 * changing and deleting campuses, sub-account listing and upkeep, and lookups of roles and the
 * master organization. It holds no state and fixes no call order, and each method takes its
 * identifiers or a request object.
 */
package com.ixtavan.tianxiao.biz.campus.service;

import com.ixtavan.tianxiao.biz.campus.dto.AccountRoleDto;
import com.ixtavan.tianxiao.biz.campus.dto.AddAccountRequest;
import com.ixtavan.tianxiao.biz.campus.dto.AddCampusRequest;
import com.ixtavan.tianxiao.biz.campus.dto.CampusAccountDto;
import com.ixtavan.tianxiao.biz.campus.dto.ModAccountRequest;
import com.ixtavan.tianxiao.biz.campus.dto.ModCampusRequest;
import com.ixtavan.tianxiao.biz.campus.dto.SettingCampusListDto;
import com.ixtavan.tianxiao.biz.campus.dto.SimpleCampusDto;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface SettingService {
	// 校区
	public List<SettingCampusListDto> getCampusList(Integer orgId, String campusName, String name, String mobile, Integer campusNumber, 
			Integer campusType, PageDto page); 
	/**
	 * The throws clause includes Exception, so callers must catch or rethrow it, not only
	 * BussinessException.
	 */
	public void addCampus(AddCampusRequest request) throws BussinessException, Exception;
	public void modCampus(ModCampusRequest request) throws BussinessException, Exception;
	public void delCampus(Integer campusNumber);
	public void addToHag(Integer orgNumber);
	// 子账号
	public List<CampusAccountDto> getAccountList(OrgAccount account, PageDto page, String name, String mobile, Integer type, boolean isAll);//获取当前账号机构下所有的子账号
	/**
	 * Unlike the other account operations, this one reports its outcome as a boolean.
	 */
	public boolean addAccount(AddAccountRequest request);
	public void modAccount(ModAccountRequest request);
	/**
	 * Deletion takes the same ModAccountRequest type as modification.
	 */
	public void delAccount(ModAccountRequest request);
	public void modAccountStatus(ModAccountRequest request);
	/**
	 * Overloads getCampusList. The two versions are told apart by their parameter lists, not by
	 * name.
	 */
	public List<SimpleCampusDto> getCampusList(Integer loginOrgId, Integer loginCascadeId, Integer visitorOrgId,
			Integer visitorCascadeId, String nameOrMobile, PageDto page);
	
	/**
	 * Takes no PageDto, unlike both getCampusList overloads.
	 */
	public List<SimpleCampusDto> getAllCampusList(Integer orgId);
	
	public List<AccountRoleDto> getAccountRoleList(Integer orgId,Integer cascadeId);
	
	/**
	 * orgId is a primitive int, so passing a null Integer throws NullPointerException on unboxing
	 * before the call runs.
	 */
	public Integer getMasterOrgId(int orgId,Integer cascadeId);
}
