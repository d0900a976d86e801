package com.ixtavan.tianxiao.sal.course.api;

import com.ixtavan.tianxiao.sal.course.dto.OrgCourseQueryResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Looks up an organization's courses and the names of the teachers attached to each course.
 */
public interface OrgCourseService {

  /**
   * 输入name查询机构课程
   *
   * @param orgId 机构ID
   * @param name 课程名
   * @param pageDto 页面对象
   * @return List<OrgCourseQueryResponseDto> 课程列表
   */
  List<OrgCourseQueryResponseDto> getOrgCourses(Long orgId, String name, PageDto pageDto);

  /**
   * 根据机构ID查询所有最新的课程
   *
   * @param orgId 机构ID
   * @param pageDto 页面对象
   * @return 机构课程列表
   */
  List<OrgCourseQueryResponseDto> getLatestOrgCourses(Long orgId, PageDto pageDto);

  /**
   * 根据课程ID查询老师名称
   *
   * @param courseIds collection of course id
   * @return Map
   *     <pre>key:课程ID,value:List<String>
   *     </pre>
   */
  Map<Long, List<String>> getCourseIdTeacherNamesMap(Collection<Long> courseIds);
}
