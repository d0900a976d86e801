/*
 * Stores, per org and template type, which courses appear in each group of a home-page template.
 * batchEdit rewrites the whole set: it deletes the old rows, then saves one row per course and
 * group, each marked as shown. getByOrgIdTemplate reads rows back by org, type and status.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTemplateCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTemplateCourse;
import com.ixtavan.tianxiao.sal.organization.org.dto.TemplateCourseDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgTemplateCourseService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The courses an org shows in the blocks (groups) of a home-page template type.
 */
@Service
public class OrgTemplateCourseServiceImpl implements OrgTemplateCourseService {

    /**
     * The status written on every row that batchEdit saves; reading with status 1 returns these
     * rows.
     */
    private static final int SHOWN = 1;

    @Autowired
    private OrgTemplateCourseDao orgTemplateCourseDao;

    /** Replaces the org's courses of the template type with the given courses of each group. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchEdit(int orgId, int type, Map<Integer, List<TemplateCourseDto>> courseDtos) {
        // The delete runs before the null check, so a null map clears the org's courses of that
        // type. Inside the transaction, an exception from any later save, checked or not, also
        // undoes this delete.
        orgTemplateCourseDao.deleteByOrgIdAndType(orgId, type);
        if (courseDtos == null) {
            return;
        }
        Date now = new Date();
        for (Map.Entry<Integer, List<TemplateCourseDto>> group : courseDtos.entrySet()) {
            for (TemplateCourseDto dto : group.getValue()) {
                OrgTemplateCourse course = new OrgTemplateCourse();
                course.setOrgId(orgId);
                course.setType(type);
                // The map key becomes the group id. A group with an empty list adds no rows.
                course.setGroupId(group.getKey());
                course.setCourseType(dto.getCourseType());
                course.setCourseId(dto.getCourseId());
                course.setStatus(SHOWN);
                course.setCreateTime(now);
                course.setUpdateTime(now);
                orgTemplateCourseDao.save(course);
            }
        }
    }

    @Override
    public List<OrgTemplateCourse> getByOrgIdTemplate(int orgId, Integer type, int status) {
        return orgTemplateCourseDao.getByOrgIdAndType(orgId, type, status);
    }
}
