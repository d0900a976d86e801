/*
 * Spring service that passes course extra records straight to OrgCourseExtraDao, either saving one
 * record or loading several as a map keyed by course id.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseExtraDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseExtra;
import com.ixtavan.tianxiao.sal.wx.api.OrgCourseExtraService;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Registered under the bean name "orgCourseExtraService", which callers that inject by name must
 * use.
 */
@Service("orgCourseExtraService")
public class OrgCourseExtraServiceImpl implements OrgCourseExtraService {
    @Resource
    private OrgCourseExtraDao orgCourseExtraDao;

    @Override
    public void save(OrgCourseExtra orgCourseExtra) {
        orgCourseExtraDao.save(orgCourseExtra);
    }

    @Override
    public Map<Long,OrgCourseExtra> queryMapByCourseIds(Collection<Long> courseIds) {
        return orgCourseExtraDao.queryMapByCourseIds(courseIds);
    }
}
