package com.ixtavan.tianxiao.sal.vzhibo.vo;

import lombok.Data;

/** A change of one field of a lesson or a room: the row id, the field's name, its new value and an extra value. */
@Data
public class FieldUpdateVO {

    private Integer id;

    private String field;

    private String value;

    /** For an avatar: its storage id. */
    private String ext;
}
