/*
 * Spring service whose getPv returns 0 for every organization id and day count; neither argument
 * is read.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.sal.organization.org.service.OrgPageViewService;

import org.springframework.stereotype.Service;

@Service
public class OrgPageViewServiceImpl implements OrgPageViewService {

    @Override
    public int getPv(int orgId, int days) {
        return 0;
    }


}
