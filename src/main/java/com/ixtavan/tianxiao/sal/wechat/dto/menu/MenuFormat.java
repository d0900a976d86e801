/*
 * Wraps the top-level list of menu buttons, with accessors generated by Lombok.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.menu;

import java.util.List;

import lombok.Data;

// 菜单的基本类型
@Data
public class MenuFormat {
	private List<Button> button;

}
