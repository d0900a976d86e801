/*
 * Answers whether the current login heads a master campus. It takes the login's cascade id and org
 * id from TianxiaoPCContext, then reads the org's campus row through OrgSubAccountDao. Every other
 * OverriewService method throws UnsupportedOperationException at once, naming itself in the
 * message, so any call to one of them fails at runtime.
 */
package com.ixtavan.tianxiao.biz.campus.service.impl;

import com.ixtavan.tianxiao.biz.campus.dto.BaseCampusDto;
import com.ixtavan.tianxiao.biz.campus.dto.EnrollOverriew;
import com.ixtavan.tianxiao.biz.campus.dto.EnrollOverriewDto;
import com.ixtavan.tianxiao.biz.campus.dto.OverriewCampusDto;
import com.ixtavan.tianxiao.biz.campus.dto.OverriewCampusListDto;
import com.ixtavan.tianxiao.biz.campus.service.OverriewService;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The campus overview of the login of TianxiaoPCContext. Only isMasterHead has a caller in this program (020
 * SettingServiceImpl, when a staff account's permissions are set); the other methods say so when called.
 */
@Service
public class OverriewServiceImpl implements OverriewService {

    /**
     * The only dependency, used by isMasterHead to load the org's campus row and its parent id.
     */
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    /**
     * Whether the login is the head of a master campus: signed in as the org itself (no staff account) and the
     * org is no branch of another (no campus row, or one with pid 0).
     */
    @Override
    public boolean isMasterHead() {
        // A positive cascade id means a staff account, which is never the head. Null or 0 falls
        // through to the campus check.
        Integer cascadeId = TianxiaoPCContext.getTXCascadeId();
        if (cascadeId != null && cascadeId > 0) {
            return false;
        }
        // For example, no row or a row with pid 0 gives true, while a row with pid 5 marks a
        // branch and gives false. The getPid null check must precede the comparison with 0, which
        // unboxes the value and would otherwise throw NullPointerException for a row with no
        // parent id.
        OrgSubAccount subAccount = orgSubAccountDao.getByOrgId(TianxiaoPCContext.getOrgId());
        return subAccount == null || subAccount.getPid() == null || subAccount.getPid() == 0;
    }

    /**
     * Throws instead of answering, so a caller gets an exception rather than a default true or
     * false.
     */
    @Override
    public boolean isRequestValid() {
        throw new UnsupportedOperationException("OverriewService.isRequestValid has no caller in this program");
    }

    /**
     * Also marked deprecated; it throws before touching the request or response.
     */
    @Override
    @Deprecated
    public boolean loginRoleRevert(HttpServletRequest req, HttpServletResponse response) {
        throw new UnsupportedOperationException("OverriewService.loginRoleRevert has no caller in this program");
    }

    @Override
    public Integer getLoginRole() {
        throw new UnsupportedOperationException("OverriewService.getLoginRole has no caller in this program");
    }

    /**
     * Both getCampusList overloads throw with the same message, which names the method but not the
     * overload.
     */
    @Override
    public List<OverriewCampusListDto> getCampusList(Integer orgId, Integer fetchSubCampus, String sortType,
            PageDto page) {
        throw new UnsupportedOperationException("OverriewService.getCampusList has no caller in this program");
    }

    @Override
    public OverriewCampusDto getCampusOverriew(Integer orgId) {
        throw new UnsupportedOperationException("OverriewService.getCampusOverriew has no caller in this program");
    }

    @Override
    public List<BaseCampusDto> getCampusList(Integer orgId) {
        throw new UnsupportedOperationException("OverriewService.getCampusList has no caller in this program");
    }

    @Override
    public EnrollOverriewDto enrollOverriew(Integer orgId) {
        throw new UnsupportedOperationException("OverriewService.enrollOverriew has no caller in this program");
    }

    @Override
    public List<EnrollOverriew> enrollList(Integer orgId, Integer status, Date startTime, Date endTime, PageDto page) {
        throw new UnsupportedOperationException("OverriewService.enrollList has no caller in this program");
    }

    @Override
    public Integer isWangxiao() {
        throw new UnsupportedOperationException("OverriewService.isWangxiao has no caller in this program");
    }

    @Override
    public Integer getTxModuleVersion() {
        throw new UnsupportedOperationException("OverriewService.getTxModuleVersion has no caller in this program");
    }

    /**
     * Throws before reading orgId or accountId, so the arguments, null or not, make no difference.
     */
    @Override
    public String getLoginMobile(Integer orgId, Integer accountId) {
        throw new UnsupportedOperationException("OverriewService.getLoginMobile has no caller in this program");
    }
}
