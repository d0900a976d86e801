/*
 * Lombok-generated accessors expose three course lists: two of recommended-course entries and one
 * of hot-course entries, matching K12TemplateData's lists but without its grid.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.kaixue;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgRecommendCourseList;
import com.ixtavan.tianxiao.sal.organization.org.dto.k12.OrgHotCourseDto;

import java.util.List;

import lombok.Data;

@Data
public class KaixueTemplateDate extends BaseDto{

    private List<OrgRecommendCourseList> miaoshaList;

    private List<OrgRecommendCourseList> tehuiList;

    private List<OrgHotCourseDto> classifyCourseList;

}
