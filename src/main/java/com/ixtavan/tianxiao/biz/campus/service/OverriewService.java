/*
 * Declares the campus overview operations an implementation must provide: checks on the current
 * request and login role, campus listings, a single campus overview, an enrollment summary, a
 * paged enrollment list, a module version and a login mobile lookup. The query methods can throw
 * BussinessException or Exception to the caller.
 */
package com.ixtavan.tianxiao.biz.campus.service;

import com.ixtavan.tianxiao.biz.campus.dto.BaseCampusDto;
import com.ixtavan.tianxiao.biz.campus.dto.EnrollOverriew;
import com.ixtavan.tianxiao.biz.campus.dto.EnrollOverriewDto;
import com.ixtavan.tianxiao.biz.campus.dto.OverriewCampusDto;
import com.ixtavan.tianxiao.biz.campus.dto.OverriewCampusListDto;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface OverriewService {
	boolean isRequestValid();
	
	@Deprecated
	boolean loginRoleRevert(HttpServletRequest req, HttpServletResponse response);
	
	boolean isMasterHead();
	
	Integer getLoginRole();
	
	/**
	 * This overload takes a PageDto for paging, a sub-campus flag and a sort type, while the
	 * one-argument overload below returns BaseCampusDto items with no paging.
	 */
	List<OverriewCampusListDto> getCampusList(Integer orgId, Integer fetchSubCampus, String sortType, PageDto page)
			throws BussinessException, Exception;
	OverriewCampusDto getCampusOverriew(Integer orgId) throws Exception;
	List<BaseCampusDto> getCampusList(Integer orgId) throws Exception;
	EnrollOverriewDto enrollOverriew(Integer orgId) throws Exception;
	
	List<EnrollOverriew> enrollList(Integer orgId,Integer status,Date startTime,Date endTime,PageDto page) throws BussinessException,Exception;
	Integer isWangxiao();

	Integer getTxModuleVersion();

	String getLoginMobile(Integer orgId, Integer accountId);
}
