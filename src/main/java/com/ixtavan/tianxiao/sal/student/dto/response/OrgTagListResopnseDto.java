package com.ixtavan.tianxiao.sal.student.dto.response;

import com.ixtavan.tianxiao.sal.student.dto.TagInfoDto;

import java.util.List;

import lombok.Data;

/**
 * The tags of a student or clue.
 */
@Data
public class OrgTagListResopnseDto {

    private List<TagInfoDto> tags;
}
