package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Data;

/**
 * Common part of the pay service replies: code 0 means success, msg explains a failure.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PayResponseDto implements Serializable {

    private static final long serialVersionUID = 4181547003431962307L;

    private int code;
    private String msg;
}
