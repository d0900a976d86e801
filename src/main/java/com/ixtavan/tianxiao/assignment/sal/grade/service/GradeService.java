/*
 * Service contract for grades: a filtered, paged listing by name and creation time, and deletion
 * by id.
 */
package com.ixtavan.tianxiao.assignment.sal.grade.service;

import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface GradeService {
    List<GradeDto> list(String name, String createTime, PageDto dto);

    void delete(Long id);
}
