package com.ixtavan.tianxiao.sal.wechat.dto.menu;

import java.io.Serializable;

import lombok.Data;

/**
 * A button of WeChat's menu JSON: its name.
 */
@Data
public class Button implements Serializable {
    protected String name;
}
