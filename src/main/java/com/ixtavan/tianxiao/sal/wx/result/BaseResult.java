package com.ixtavan.tianxiao.sal.wx.result;

import java.io.Serializable;

import lombok.Data;

/**
 * Outcome of an online-school service call: whether it succeeded, a code (0 on success) and a message.
 */
@Data
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private int code;
    private String msg;
}
