/*
 * Extends the default template payload, so it keeps the inherited grid list, and adds a list of
 * recommended-course entries plus a list of hot-course entries held under the classified course
 * field.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto.k12;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgRecommendCourseList;
import com.ixtavan.tianxiao.sal.organization.org.dto.init.DefaultTemplateData;

import java.util.List;

public class K12TemplateData extends DefaultTemplateData {

    private static final long serialVersionUID = -8089223885695446388L;

    private List<OrgRecommendCourseList> courseList;

    /**
     * Its element type differs from courseList: this list holds OrgHotCourseDto entries, not
     * OrgRecommendCourseList entries.
     */
    private List<OrgHotCourseDto> classifyCourseList;

    public List<OrgRecommendCourseList> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<OrgRecommendCourseList> courseList) {
        this.courseList = courseList;
    }

    public List<OrgHotCourseDto> getClassifyCourseList() {
        return classifyCourseList;
    }

    public void setClassifyCourseList(List<OrgHotCourseDto> classifyCourseList) {
        this.classifyCourseList = classifyCourseList;
    }
}
