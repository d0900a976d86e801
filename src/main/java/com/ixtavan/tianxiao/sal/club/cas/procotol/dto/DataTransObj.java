package com.ixtavan.tianxiao.sal.club.cas.procotol.dto;

/**
 * 带主键的数据传输对象
 *
 */
public interface DataTransObj {
	/**
	 * 模型主键
	 */
	public int getId();
}
