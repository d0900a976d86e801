package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenter;

import java.util.List;

public interface TxHelpCenterService {
    /**
     * product is an Integer passed together with pid.
     */
    List<TxHelpCenter> getByPid(Integer pid, Integer product);
}
