/*
 * Works out which role an account holds in an org, and which students a staff account teaches. The
 * role comes from the sub-account row's parent id when no cascade account is given, and from the
 * cascade account's type otherwise. The student lookup resolves orgNumber to an org account, then
 * goes from the staff member's course ids to student ids to student rows. It returns an empty list
 * as soon as any step yields nothing.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.AccountRoleType;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountHelpService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxAccountHelpServiceImpl implements TxAccountHelpService {

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;
    @Autowired
    private OrgStudentDao orgStudentDao;

    /**
     * The role of an account of the org: without a cascade id (or 0) the principal of the master campus (or a
     * lone org) or of a slave campus; else the staff account's role, a director or an employee.
     */
    @Override
    public AccountRoleType findAccountRoleType(Long orgId, Integer cascadeId) {
        AccountRoleType roleType = new AccountRoleType();
        // Org id and cascade id are copied into the result even when lookups below find nothing.
        roleType.setOrgId(orgId == null ? null : orgId.intValue());
        roleType.setCascadeId(cascadeId);
        if (cascadeId == null || cascadeId == 0) {
            OrgSubAccount subAccount = orgId == null ? null : orgSubAccountDao.getByOrgId(orgId.intValue());
            // A sub-account row with a positive pid gives BRANCH_SCH_PRESIDENT. No row, a null pid
            // or pid 0 gives PRESIDENT. Example: pid 12 is a branch president, and pid 0 is a
            // president.
            roleType.setRoleType(subAccount != null && subAccount.getPid() != null && subAccount.getPid() > 0
                    ? RoleType.BRANCH_SCH_PRESIDENT : RoleType.PRESIDENT);
        } else {
            TXCascadeAccount account = txCascadeAccountDao.getById(cascadeId);
            // A cascade id with no account row, or any type other than DIRECTOR, falls through to
            // EMPLOYEE, so an unknown id is still reported as an employee.
            boolean director = account != null
                    && CampusAccountType.getTypeByCode(account.getAccountType()) == CampusAccountType.DIRECTOR;
            roleType.setRoleType(director ? RoleType.CHARAGE : RoleType.EMPLOYEE);
        }
        return roleType;
    }

    /** The students of the org (of orgNumber) in the classes the staff account cascadeId heads. */
    @Override
    public List<OrgStudent> findMyStudents(Long cascadeId, Integer orgNumber) {
        // orgNumber is resolved to the org account here. That account's id is the org id used for
        // the student queries below.
        OrgAccount account = orgAccountDao.getAccountByNumber(orgNumber);
        if (account == null || cascadeId == null) {
            return new ArrayList<>();
        }
        List<Long> courseIds = orgCourseDao.getCourseIdsByCascadeId(cascadeId.intValue(), null, null, null);
        // Stops before querying students with an empty course id list.
        if (courseIds.isEmpty()) {
            return new ArrayList<>();
        }
        Long orgId = account.getId().longValue();
        List<Long> userIds = orgStudentCourseDao.getStudentIdsByCourseIds(orgId, courseIds);
        // Stops likewise before loading students for an empty user id list.
        return userIds.isEmpty() ? new ArrayList<>() : orgStudentDao.getStudentByUserIds(orgId, userIds);
    }
}
