package com.ixtavan.tianxiao.sal.display.dto;

import lombok.Data;

/**
 * A list column as declared by @FieldProp on a display DTO.
 */
@Data
public class FieldDto {

    private String name;

    private String showName;

    private boolean lock;

    private boolean sort;

    private int showStatus;

    private String queryProp;
}
