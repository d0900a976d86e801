/*
 * Link button of the menu: type defaults to "view", and the name-only constructor leaves url null
 * until setUrl is called.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.menu;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A link ("view") button of WeChat's menu JSON.
 */
@SuppressWarnings("serial")
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ViewButton extends Button {
    private String type = "view";
    private String url;

    public ViewButton(String name) {
        this.name = name;
    }
}
