/*
 * Result type for route binding that adds no fields to BaseResult.
 */
package com.ixtavan.tianxiao.connect.route.api.result;

public class RouteBindResult extends BaseResult {

	private static final long serialVersionUID = 8620766564724806456L;
	
}
