/*
 * Remote-call TaskPair whose single parameter is wrapped into a one-element argument array.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.common;

import com.ixtavan.tianxiao.task.local.common.TaskPair;

/**
 * 
 * 目的:分布式远程调用接口数据标识
 */
public class DisTaskPair extends TaskPair {

	public DisTaskPair(String key,Object param){
		super(key,new Object[]{param});
	}
	
}
