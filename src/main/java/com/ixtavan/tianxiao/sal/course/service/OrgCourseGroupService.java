package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.sal.course.dto.response.OrgCourseGroupDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;

/**
 * Org and group ids are Integer here, while other course services use Long; converted values must
 * fit in the int range.
 */
public interface OrgCourseGroupService {
    void modify(Integer orgId, Integer groupId, String name);

    Integer add(Integer orgId, String name);

    List<OrgCourseGroupDto> list(Integer orgId);

    List<OrgCourseGroupDto> listNoCount(Integer orgId);

    /**
     * 删除组之前， preValidateGroup来校验
     *
     * @return  新组的id
     */
    Integer delete(Integer groupId);

    void order(Collection<Integer> groupIds);

    /**
     * 获取课程所在的组, 如果为默认组，返回一个groupId = 0的 虚拟 courseGroup的id
     */
    List<OrgCourseGroupDto> getByCourseId(Long orgId, Long courseId);

    /**
     * This lookup takes Long ids, unlike the Integer ids in the rest of this interface.
     */
    List<OrgCourseGroupDto> getByGroupIds(Long orgId, List<Long> groupIds);

    /**
     * 将分组放在列表最后
     * @param orgId {@link Integer}
     * @param groupName {@link String}
     * @return 分组id  {@link Integer}
     */
    Integer addLast(Integer orgId, String groupName);

    /**
     * 将分组放在列表第一位
     * @param orgId {@link Integer}
     * @param groupName {@link String}
     * @return 分组id {@link Integer}
     */
    Integer addFirst(Integer orgId, String groupName);

    List<OrgCourseGroupDto> list(Integer orgId, String searchName,PageDto pageDto);
}
