package com.ixtavan.tianxiao.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;

/**
 * Reply of the REST services (user centre, pay): code 0 means success.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestfulResult<T> implements Serializable {

    private static final long serialVersionUID = -3536380542370874520L;

    private int code;
    private String msg;
    private T data;
}
