package com.ixtavan.tianxiao.assignment.sal.grade.dto;

import java.util.List;

import lombok.Data;

/**
 * The check of an imported grade sheet: its rows, the rows in error with why, and the Redis key of the rows
 * kept for the import (only when no row is in error).
 */
@Data
public class ImportDto {

    private Integer totalCount;
    private Integer errorCount;
    private List<String> errors;
    private String key;
}
