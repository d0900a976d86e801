package com.ixtavan.tianxiao.points.common.sms;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * Reply of the student-list API: code 0 means success; pageDto is the page the data belongs to.
 */
@Data
public class RestfulResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    private T data;
    private PageDto pageDto;
}
