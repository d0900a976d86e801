/*
 * Declares a page-view count lookup by org id and a day count.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

public interface OrgPageViewService {

    /**
     * 获取机构模板每日pv
     *
     * @return
     */
    int getPv(int orgId, int days);
}
