/*
 * Serializable pair of a user id and a user role, with Lombok accessors and both constructors.
 */
package com.ixtavan.tianxiao.biz.wx.dto.request;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RedisContent implements Serializable {
	/**
	 * A fixed serial version keeps stored instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = -7463013074582620287L;
	private Long user_id;
	private Integer user_role;
	
}
