package com.ixtavan.tianxiao.dto;

import lombok.Data;

/**
 * How a DTO field maps to a PO property: poName is the PO property, type is STRING, NUMBER or DATE.
 */
@Data
public class FieldShow {

    private String name;
    private String poName;
    private String type;
}
