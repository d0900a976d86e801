package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

/**
 * Query of a timetable drop-down list: reqType (DropdownListType) says which list, params the
 * timetable filter, search the text typed.
 */
@Data
public class DropDownListRequestDto {

    private Integer reqType;

    private TimeTableRequestDto params;

    private String search;
}
