package com.ixtavan.tianxiao.dto;

import java.io.Serializable;

/**
 * Common base of the DTOs.
 */
public class BaseDto implements Serializable {

    private static final long serialVersionUID = 6370263985736512571L;
}
