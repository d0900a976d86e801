/*
 * Spring service that reads help-center entries under a parent id for a given product by handing
 * both arguments straight to the DAO.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.helpcenter.dao.TxHelpCenterDao;
import com.ixtavan.tianxiao.dal.helpcenter.po.TxHelpCenter;
import com.ixtavan.tianxiao.sal.organization.org.service.TxHelpCenterService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TxHelpCenterServiceImpl implements TxHelpCenterService {

    @Autowired
    private TxHelpCenterDao txHelpCenterDao;

    /**
     * The result is the DAO's list itself, with no sorting, filtering or null handling added.
     */
    @Override
    public List<TxHelpCenter> getByPid(Integer pid, Integer product) {
        List<TxHelpCenter> data = txHelpCenterDao.getByPid(pid, product);
        return data;
    }

}
