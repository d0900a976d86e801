/*
 * Contract for visitor accounts (TxVisitor): creating them from a request, finding them by date
 * range, by mobile number or by nearness to expiry, counting active ones, and turning entities
 * into TxVisitorDto objects. Only the interface is declared here, so every rule on dates, counts
 * and passwords rests with the implementing class.
 */
package com.ixtavan.tianxiao.sal.organization.index.service;

import com.ixtavan.tianxiao.dal.index.po.TxVisitor;
import com.ixtavan.tianxiao.sal.organization.dto.request.TxVisitorRequest;
import com.ixtavan.tianxiao.sal.organization.index.dto.TxVisitorDto;

import java.util.Date;
import java.util.List;

/**
 * The list queries return entities, and buildVisitorList is the step that turns them into DTOs.
 * modifyPassword takes no account id, so the implementation decides which account it changes.
 */
public interface TxVisitorService {

    /**
     * 创建访问者
     */
    void saveVisitor(TxVisitorRequest req);

    /**
     * 查询一段日期内的账号
     */
    List<TxVisitor> getListByDate(Date fromDate, Date toDate);

    /**
     * 查询某天前的账号
     */
    List<TxVisitor> getBeforeAndUpdateMail(Date date);

    /**
     * 创建TxVisitorDto
     */
    List<TxVisitorDto> buildVisitorList(List<TxVisitor> visitors);

    /**
     * 获取正常账号和即将到期的账号
     */
    Integer getActiveCount();

    /**
     * 根据手机号查询数据账号
     */
    List<TxVisitor> getByMobile(String mobile);

    /**
     * 是否能创建学校账号
     *
     * @param orgId: 账号id
     */
    boolean isOrgAccountValid(Integer orgId);

    /**
     * 更新账号
     */
    void updateVisitor(TxVisitor visitor);

    /**
     * 修改密码
     */
    void modifyPassword(String oldPwd, String newPwd);

    /**
     * 获取即将到期释放的数据
     */
    List<TxVisitor> getReleaseAccount(int days);
}
