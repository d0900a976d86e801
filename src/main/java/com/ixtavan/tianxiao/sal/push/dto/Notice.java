package com.ixtavan.tianxiao.sal.push.dto;

/**
 * There are no accessors, so these fields cannot be set from outside this class.
 */
public class Notice {

	private String content;//信息无以类容，则模板提示的 content就是这个
	
	private String action;// RESTful接口
    private int type;//跳转页的页面类型

}
