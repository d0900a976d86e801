/*
 * Declares one check that returns whether the given weixin value needs filtering.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

public interface ActivityWechatFilterDao {

    boolean needFilter(String weixin);
}
