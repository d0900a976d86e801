package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxFinanceInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpTo;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpType;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceRecordRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceRecordDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxTypeRecordDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.TxFinanceRecordService;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The finance summary of an org per day: the number and sum of its income and of its expense, each also per
 * (merged) operation type, and the balance of the day (income - expense).
 */
@Service
public class TxFinanceRecordServiceImpl implements TxFinanceRecordService {

    @Autowired
    private TxFinanceInfoDao txFinanceInfoDao;

    /** The summary of the day of the request (one entry, also for a day without records). */
    @Override
    public List<TxFinanceRecordDto> financeByDay(Long orgId, TxFinanceRecordRequest request) {
        Date start = DateUtil.getDateByDay(request.getYear(), request.getMonth(), request.getDate());
        Map<Long, TxFinanceRecordDto> days = summarize(orgId, start, DateUtil.addDay(start, 1));
        List<TxFinanceRecordDto> result = new ArrayList<>(days.values());
        if (result.isEmpty()) {
            TxFinanceRecordDto empty = new TxFinanceRecordDto();
            empty.setCreateTime(start);
            result.add(empty);
        }
        return result;
    }

    /** The summaries of the days of the month of the request that have records, the latest day first. */
    @Override
    public List<TxFinanceRecordDto> financeByMonth(Long orgId, TxFinanceRecordRequest request) {
        Date start = DateUtil.getDateByYearMonth(request.getYear(), request.getMonth());
        return new ArrayList<>(summarize(orgId, start, DateUtil.getNextMonthFirstDate(start)).values());
    }

    /** Summaries of the records from start (inclusive) to end (exclusive), keyed by day, latest first. */
    private Map<Long, TxFinanceRecordDto> summarize(Long orgId, Date start, Date end) {
        TxxFinanceInfo filter = new TxxFinanceInfo();
        filter.setOrgId(orgId);
        filter.setStartTime(start);
        filter.setEndTime(new Date(end.getTime() - 1));
        Map<Long, TxFinanceRecordDto> days = new LinkedHashMap<>();
        for (TxxFinanceInfo info : txFinanceInfoDao.list(filter, null, null)) {
            long day = DateUtil.getStartOfDay(info.getCreateTime()).getTime();
            TxFinanceRecordDto dto = days.computeIfAbsent(day, k -> {
                TxFinanceRecordDto d = new TxFinanceRecordDto();
                d.setCreateTime(new Date(k));
                return d;
            });
            double money = info.getOpMoney() == null ? 0 : info.getOpMoney();
            if (info.getOpTo() != null && info.getOpTo() == FinanceOpTo.EXPEND.getCode()) {
                dto.setExpendNum(dto.getExpendNum() + 1);
                dto.setExpendSum(ArithUtil.round(dto.getExpendSum() + money, 2));
                add(dto.getExpendList(), info.getOpType(), money);
            } else {
                dto.setIncomeNum(dto.getIncomeNum() + 1);
                dto.setIncomeSum(ArithUtil.round(dto.getIncomeSum() + money, 2));
                add(dto.getIncomeList(), info.getOpType(), money);
            }
            dto.setAllBalance(ArithUtil.round(dto.getIncomeSum() - dto.getExpendSum(), 2));
        }
        return days;
    }

    /** Counts the record under its merged operation type. */
    private static void add(List<TxTypeRecordDto> types, Integer opCode, double money) {
        Integer type = null;
        for (FinanceOpType opType : FinanceOpType.values()) {
            if (opType.getCode().equals(opCode)) {
                type = opType.getOpType();
            }
        }
        TxTypeRecordDto record = null;
        for (TxTypeRecordDto t : types) {
            if (Objects.equals(t.getType(), type)) {
                record = t;
            }
        }
        if (record == null) {
            record = new TxTypeRecordDto();
            record.setType(type);
            record.setTypeStr(opCode == null ? null : FinanceOpType.getByCode(opCode));
            types.add(record);
        }
        record.setTypeNum(record.getTypeNum() + 1);
        record.setTypeSum(ArithUtil.round(record.getTypeSum() + money, 2));
    }
}
