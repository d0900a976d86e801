/*
 * Spring service bean named orgRecommendCourseService that answers the recommended-course list
 * lookup. It returns null for any org id it is given.
 */
package com.ixtavan.tianxiao.sal.course.impl;

import com.ixtavan.tianxiao.sal.course.OrgRecommendCourseService;
import com.ixtavan.tianxiao.sal.course.dto.OrgRecommendCourseListDto;

import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "orgRecommendCourseService")
public class OrgRecommendCourseServiceImpl implements OrgRecommendCourseService {

    @Override
    public List<OrgRecommendCourseListDto> getOrgRecommentCourseList(Integer orgId) {
        return null;
    }
}
