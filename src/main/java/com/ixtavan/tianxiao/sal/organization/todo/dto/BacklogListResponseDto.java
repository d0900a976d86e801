package com.ixtavan.tianxiao.sal.organization.todo.dto;

import java.util.List;

import lombok.Data;

/**
 * One group (GroupType) of an account's to-dos.
 */
@Data
public class BacklogListResponseDto {
    private int groupType;
    private List<BacklogDto> list;
}
