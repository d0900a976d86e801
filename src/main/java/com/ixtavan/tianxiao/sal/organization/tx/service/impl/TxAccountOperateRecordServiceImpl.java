/*
 * Writes one log row per account operation and builds the text that row carries. getTXOpDetail
 * compares the before and after accounts field by field through change, adding a part only for
 * fields that differ. The version is compared as its label, and times as formatted strings.
 */
package com.ixtavan.tianxiao.sal.organization.tx.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.tx.dao.TxAccountOperateRecordDao;
import com.ixtavan.tianxiao.dal.tx.po.TxAccountOperateRecord;
import com.ixtavan.tianxiao.sal.organization.tx.constant.TianXiaoAccountOperatStatus;
import com.ixtavan.tianxiao.sal.organization.tx.service.TxAccountOperateRecordService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The log of the operations on the tianxiao service accounts.
 */
@Service
public class TxAccountOperateRecordServiceImpl implements TxAccountOperateRecordService {

    @Autowired
    private TxAccountOperateRecordDao txAccountOperateRecordDao;

    @Override
    public void saveTxAccountOperate(Integer orgId, Integer operatorId, String detail) {
        TxAccountOperateRecord record = new TxAccountOperateRecord();
        record.setOpOrgId(orgId);
        // Stored as text. A null operator id becomes "null", because String.valueOf takes the
        // Object overload here.
        record.setOpAccount(String.valueOf(operatorId));
        record.setOpDetail(detail);
        record.setOpTime(new Date());
        txAccountOperateRecordDao.save(record);
    }

    /** The operation's name, then for each of version, period and quotas that changed: "name: old -> new". */
    @Override
    public String getTXOpDetail(Integer operateStatus, TXAccount src, TXAccount current) {
        List<String> parts = new ArrayList<>();
        // A null status gives an empty first part, so the text then starts with the separator if
        // any field changed.
        parts.add(operateStatus == null ? "" : TianXiaoAccountOperatStatus.getValueByStatus(operateStatus));
        // A missing side is replaced by a new TXAccount so every getter can be called. Each field
        // is then compared against that object's values.
        TXAccount before = src == null ? new TXAccount() : src;
        TXAccount after = current == null ? new TXAccount() : current;
        change(parts, "版本", version(before.getVipLevel()), version(after.getVipLevel()));
        change(parts, "开始时间", DateUtil.getStrByDate(before.getStartTime()),
                DateUtil.getStrByDate(after.getStartTime()));
        change(parts, "结束时间", DateUtil.getStrByDate(before.getEndTime()), DateUtil.getStrByDate(after.getEndTime()));
        change(parts, "学员数", before.getStudentCount(), after.getStudentCount());
        change(parts, "校区数", before.getCampusCount(), after.getCampusCount());
        change(parts, "子账号数", before.getCascadeAccountCount(), after.getCascadeAccountCount());
        // Parts are joined with a full-width semicolon. Example: if only the student count went
        // from 100 to 200, the text is the status name, then "；学员数: 100 -> 200".
        return String.join("；", parts);
    }

    private static void change(List<String> parts, String name, Object before, Object after) {
        // Objects.equals handles nulls, so two nulls add nothing. A null on one side prints as an
        // empty string.
        if (!Objects.equals(before, after)) {
            parts.add(name + ": " + (before == null ? "" : before) + " -> " + (after == null ? "" : after));
        }
    }

    private static String version(Integer vipLevel) {
        TXAccountType type = TXAccountType.getTXAccountTypeByCode(vipLevel);
        // An unknown vip level gives null, so the version is compared and printed as empty.
        return type == null ? null : type.getLabel();
    }
}
