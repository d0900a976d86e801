/*
 * Manages visitor accounts keyed by mobile through TxVisitorDao: creation, listing by time,
 * marking as mailed, a bulk password change and the release of old accounts. The org access check
 * is handed to TXAccountService.
 */
package com.ixtavan.tianxiao.sal.organization.index.service.impl;

import com.ixtavan.tianxiao.dal.index.dao.TxVisitorDao;
import com.ixtavan.tianxiao.dal.index.po.TxVisitor;
import com.ixtavan.tianxiao.sal.organization.dto.request.TxVisitorRequest;
import com.ixtavan.tianxiao.sal.organization.index.dto.TxVisitorDto;
import com.ixtavan.tianxiao.sal.organization.index.service.TxVisitorService;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAccountService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The visitor (trial data) accounts, by mobile.
 */
@Service
public class TxVisitorServiceImpl implements TxVisitorService {

    /** tx_visitor.status of an account in normal use. */
    private static final int ACTIVE = 0;
    /**
     * Milliseconds in a day, held as a long so days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Autowired
    private TxVisitorDao txVisitorDao;
    @Autowired
    private TXAccountService txAccountService;

    @Override
    public void saveVisitor(TxVisitorRequest req) {
        // Creation and update times share the same instant.
        Date now = new Date();
        TxVisitor visitor = new TxVisitor();
        visitor.setMobile(req.getMobile());
        visitor.setPassword(req.getPassword());
        // A new account starts with the ACTIVE status and sendMail 0.
        visitor.setStatus(ACTIVE);
        visitor.setSendMail(0);
        visitor.setCreateTime(now);
        visitor.setUpdateTime(now);
        txVisitorDao.save(visitor);
    }

    @Override
    public List<TxVisitor> getListByDate(Date fromDate, Date toDate) {
        return txVisitorDao.listByTime(fromDate, toDate);
    }

    /** The accounts created before date, marked as mailed. */
    @Override
    public List<TxVisitor> getBeforeAndUpdateMail(Date date) {
        // Gathers the ids so the mail flag is changed in one DAO call. The call is skipped when
        // nothing was found, and the visitors are returned as they were read.
        List<TxVisitor> visitors = txVisitorDao.listBeforeTime(date);
        Collection<Integer> ids = new ArrayList<>();
        for (TxVisitor visitor : visitors) {
            ids.add(visitor.getId());
        }
        if (!ids.isEmpty()) {
            txVisitorDao.changeSendMail(ids);
        }
        return visitors;
    }

    @Override
    public List<TxVisitorDto> buildVisitorList(List<TxVisitor> visitors) {
        // Copies only id, mobile, status and createTime, so the password is never put into the
        // list items.
        List<TxVisitorDto> list = new ArrayList<>();
        for (TxVisitor visitor : visitors) {
            TxVisitorDto dto = new TxVisitorDto();
            dto.setId(visitor.getId());
            dto.setMobile(visitor.getMobile());
            dto.setStatus(visitor.getStatus());
            dto.setCreateTime(visitor.getCreateTime());
            list.add(dto);
        }
        return list;
    }

    @Override
    public Integer getActiveCount() {
        return txVisitorDao.getActiveCount();
    }

    @Override
    public List<TxVisitor> getByMobile(String mobile) {
        return txVisitorDao.getByMobile(mobile);
    }

    /** Whether the org may create school accounts: it has a valid service account. */
    @Override
    public boolean isOrgAccountValid(Integer orgId) {
        return txAccountService.orgAccessValid(orgId);
    }

    @Override
    public void updateVisitor(TxVisitor visitor) {
        // Stamps the update time, then updates the row that matches the visitor's mobile.
        visitor.setUpdateTime(new Date());
        txVisitorDao.updateByMobile(visitor);
    }

    /** Changes the password of the visitor accounts whose password is oldPwd. */
    @Override
    public void modifyPassword(String oldPwd, String newPwd) {
        // Loads every visitor and updates each match by mobile, one call per match; a null oldPwd
        // matches none.
        for (TxVisitor visitor : txVisitorDao.getAll()) {
            if (oldPwd != null && oldPwd.equals(visitor.getPassword())) {
                txVisitorDao.modifyPassword(visitor.getMobile(), newPwd);
            }
        }
    }

    /** Releases the accounts created more than days days ago and returns them. */
    @Override
    public List<TxVisitor> getReleaseAccount(int days) {
        // Passes the window from the epoch to now minus days days, so days 7 ends exactly seven
        // days before now; the long DAY keeps the product from overflowing int.
        return txVisitorDao.releaseAccount(new Date(0), new Date(System.currentTimeMillis() - days * DAY));
    }
}
