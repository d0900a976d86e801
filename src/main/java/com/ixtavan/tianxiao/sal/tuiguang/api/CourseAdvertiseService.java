/*
 * Declares the course advertising operations callers use: category and course listings, reject
 * reasons, priority setting, page-view and transform figures, click records, user level, and
 * common and discovery info. Most methods are scoped by an organisation id. Single-course calls
 * add a course number plus an int type. The three calculate methods take no arguments and return
 * nothing, so whatever they compute must be stored by the implementation rather than handed back.
 */
package com.ixtavan.tianxiao.sal.tuiguang.api;

import com.ixtavan.tianxiao.sal.tuiguang.dto.request.CourseDetailRequestDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.request.CourseListRequestDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.request.CoursePvRequestDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.request.CourseTransformRequestDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CategoryListResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CommonInfoResponse;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CourseDetailResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CourseListPageResponse;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CoursePvResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.CourseTransformResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.DiscoveryResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.OrgTransformResponseDto;
import com.ixtavan.tianxiao.sal.tuiguang.dto.response.RefuseInfo;

import java.util.List;
import java.util.Map;

public interface CourseAdvertiseService {

    List<CategoryListResponseDto> getCategory(int orgId, int type);

    CourseListPageResponse getCourseList(int orgId, CourseListRequestDto courseListRequestDto);

    List<RefuseInfo> getRejectReason(int orgId, long courseNumber, int type);

    /**
     * Returns a String rather than the updated course, and this signature puts no range on the int
     * prior.
     */
    String setCoursePrior(int orgId, long courseNumber, int prior, int type);

    CoursePvResponseDto getCoursePv(int orgId, CoursePvRequestDto coursePvRequestDto);

    CourseTransformResponseDto getTransformData(int orgId, CourseTransformRequestDto requestDto);

    CourseDetailResponseDto getCourseDetail(int orgId, CourseDetailRequestDto courseDetailRequestDto);

    Map<String, Object> getOrgPv(int orgId);

    OrgTransformResponseDto getOrgTransform(int orgId);

    /**
     * The org id is a boxed Long here, unlike the int most methods take, so a null can be passed
     * in.
     */
    void addClickRecord(int appId, Long orgId, int type);

    boolean hasClickRecord(int appId, Long orgId, int type);

    void calculateCoursePv();

    void calculateCourseCall();

    void calculateRank();

    /**
     * The org id is a long here, wider than the int the other lookups take.
     */
    int getUserLevel(long orgId);

    CommonInfoResponse getCommonInfo(int orgId);

    List<DiscoveryResponseDto> getDiscoveryInfo(boolean flag, String mobile);

}
