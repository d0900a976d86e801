package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.po.AccountRoleType;
import com.ixtavan.tianxiao.dal.pcAuthority.constant.RoleType;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountHelpService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.util.ServiceLocator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lists under data authority, each with the permission that lets a staff account see all of the org's
 * data there (null: only the principals see all). The account is the one of the current request (app
 * context, else PC context).
 */
public enum RequestSourceDesc {
    CONSULT_LIST("线索列表", TXPermissionConst.SEE_ALL_CLUES),
    STUDENT_LIST("学员列表", TXPermissionConst.SEE_ALL_ORG_STUDENTS),
    COURSE_LIST("班级列表", TXPermissionConst.ALL_CLASSES),
    BACK_LOG_LIST("待办列表", null);

    private final String desc;
    private final TXPermissionConst seeAll;

    RequestSourceDesc(String desc, TXPermissionConst seeAll) {
        this.desc = desc;
        this.seeAll = seeAll;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Whether the current account may see all of the org's data in the method methodName of clazz: true when
     * the method (or its class) is not under this resource's data authority, for the principals, and for staff
     * holding the resource's "see all" permission.
     */
    public boolean canAccess(String methodName, Class<?> clazz, Class<?>... parameterTypes) {
        if (!isControlled(methodName, clazz, parameterTypes)) {
            return true;
        }
        AccountRoleType roleType = getAccountRoleType();
        if (roleType == null || !roleType.needDataAuthority()) {
            return true;
        }
        if (seeAll == null) {
            return false;
        }
        TxAccountPermissionService permissionService =
                (TxAccountPermissionService) ServiceLocator.getBean("txAccountPermissionServiceImpl");
        DeviceType device = TianxiaoMContext.getOrgId() != null ? DeviceType.APP : DeviceType.PC;
        return permissionService.checkPermission(roleType.getOrgId().longValue(), roleType.getCascadeId(), device,
                seeAll.getPCode());
    }

    /** Whether an account of this role may see all data of the (parameterless) method: only the principals. */
    public boolean canAccess(String methodName, Class<?> clazz, RoleType roleType) {
        return !isControlled(methodName, clazz) || roleType == RoleType.PRESIDENT
                || roleType == RoleType.BRANCH_SCH_PRESIDENT;
    }

    /** The role of the current request's account, or null when the request carries no org. */
    public AccountRoleType getAccountRoleType() {
        Integer orgId = TianxiaoMContext.getOrgId();
        Integer cascadeId = TianxiaoMContext.getTXCascadeId();
        if (orgId == null) {
            orgId = TianxiaoPCContext.getOrgId();
            cascadeId = TianxiaoPCContext.getTXCascadeId();
        }
        if (orgId == null) {
            return null;
        }
        TxAccountHelpService helpService = (TxAccountHelpService) ServiceLocator.getBean("txAccountHelpServiceImpl");
        return helpService.findAccountRoleType(orgId.longValue(), cascadeId);
    }

    /**
     * Whether the method (of these parameter types; else any method of the name) of clazz or a super class, or
     * its class, carries this resource's data authority.
     */
    private boolean isControlled(String methodName, Class<?> clazz, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Method> methods = new ArrayList<>();
            try {
                methods.add(c.getDeclaredMethod(methodName, parameterTypes));
            } catch (NoSuchMethodException e) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(methodName)) {
                        methods.add(method);
                    }
                }
            }
            if (methods.isEmpty()) {
                continue;
            }
            for (Method method : methods) {
                DataAuthority authority = method.getAnnotation(DataAuthority.class);
                if (authority == null) {
                    authority = c.getAnnotation(DataAuthority.class);
                }
                if (authority != null && Arrays.asList(authority.resourceTypes()).contains(this)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
