/*
 * Data-access contract for TxAccountPermission records, keyed by a master code, a value and a
 * permission code.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao;

import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface TxAccountPermissionDao extends CommonDao<TxAccountPermission> {

    List<TxAccountPermission> listAllConfigs(Integer master, Integer value, Integer access, Integer operation);

    TxAccountPermission getTxAccountPermission(Integer master, Integer value, Integer code);
    
    /**
     * This takes value as a Long, while the other methods here take it as an Integer.
     */
    List<TxAccountPermission> selectPermission(List<Integer> masters, Long value);

    List<TxAccountPermission> geTxAccountPermission(Integer master, Integer value);

    /**
     * Overload that matches any of several master codes against one value.
     */
    List<TxAccountPermission> geTxAccountPermission(List<Integer> master, Integer value);
}
