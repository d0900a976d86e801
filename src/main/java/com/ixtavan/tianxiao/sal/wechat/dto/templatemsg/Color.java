/*
 * Holds hex color constants in #RRGGBB form for shared use.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg;

/**
 * 统一的颜色工具
 */
public interface Color {
	String BLACK_LIGHT = "#333333";
	String GREEN_LIGHT = "#00CC99";
	String BLUE_LIGHT = "#157dfb";
	String TIANXIAO_BLUE = "#27B2ED";
	String GREY_LIGTH = "#878788";
}
