package com.ixtavan.tianxiao.assignment.common.response;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

/**
 * Reply of the ERP API (code 0 means success) and the base of the paged reply ResultDto. data has no setter, so
 * json-lib's toBean (HttpResponseUtil) takes only code and msg from a reply, whatever its data holds.
 */
@Data
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private long code;
    private String msg;
    @Setter(AccessLevel.NONE)
    private Object data;

    public Result() {
    }

    public Result(Object data) {
        this.data = data;
    }
}
