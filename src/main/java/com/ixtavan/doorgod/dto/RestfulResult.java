package com.ixtavan.doorgod.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Reply of the REST services called through DoorGod's CommonUtils: code 0 means success.
 */
@Data
public class RestfulResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private T data;
}
