/*
 * Groups a lesson's teacher conflicts and room conflicts into two maps. Custom setters fill each
 * map under the keys "pageDto" and "data", so each side holds a page descriptor plus its list of
 * conflict entries.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Maps;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class LessonConflictCheckListDto {

    private Map<String, Object> teacherConflict = Maps.newHashMap();
    private Map<String, Object> roomConflict = Maps.newHashMap();

    public void setTeacherConflictPageDto(PageDto pageDto) {
        this.teacherConflict.put("pageDto", pageDto);
    }

    public void setTeacherConflictData(List<LessonConflictInfoDto> teacherConflictData) {
        this.teacherConflict.put("data", teacherConflictData);
    }

    public void setRoomConflictPageDto(PageDto pageDto) {
        this.roomConflict.put("pageDto", pageDto);
    }

    public void setRoomConflictData(List<LessonConflictInfoDto> roomConflictData) {
        this.roomConflict.put("data", roomConflictData);
    }
}
