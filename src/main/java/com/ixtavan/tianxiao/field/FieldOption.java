/*
 * Lombok data holder for one field's display settings: names, lock, hidden and sort flags, custom
 * id, query property and type.
 */
package com.ixtavan.tianxiao.field;

import lombok.Data;

@Data
public class FieldOption {
    private Long     fieldShowId;
    private Long     preId;
    private String   name;
    private String   showName;
    private boolean  lock;
    private boolean  hidden;
    private boolean  sort;
    private Long     customId;
    private String   queryProp;
    private Integer  fieldType;
}
