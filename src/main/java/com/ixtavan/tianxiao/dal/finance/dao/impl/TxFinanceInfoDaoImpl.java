/*
 * Reads an org's finance entries for list pages. Each filled field of the TxxFinanceInfo filter
 * becomes a condition on one SingleSqlBuilder, and an optional search key adds a text match. Rows
 * are sorted newest first and run through the inherited queryList. Filter fields that are empty or
 * null add no condition, so a filter with only orgId returns every entry of that org.
 */
package com.ixtavan.tianxiao.dal.finance.dao.impl;

import com.ixtavan.tianxiao.dal.finance.dao.TxFinanceInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * The finance entries (income, settlement ...) of orgs (yunying.tx_finance_info).
 */
@Repository
public class TxFinanceInfoDaoImpl extends JdbcTemplateDaoSupport<TxxFinanceInfo> implements TxFinanceInfoDao {

    public TxFinanceInfoDaoImpl() {
        super(TxxFinanceInfo.class);
    }

    @Override
    public List<TxxFinanceInfo> list(TxxFinanceInfo filter, String searchKey, PageDto page) {
        SingleSqlBuilder<TxxFinanceInfo> builder = createSqlBuilder();
        // orgId is added without a null check, so a null orgId reaches the builder as it is.
        builder.eq("orgId", filter.getOrgId());
        if (CollectionUtils.isNotEmpty(filter.getOpTypes())) {
            builder.in("opType", filter.getOpTypes());
        }
        if (CollectionUtils.isNotEmpty(filter.getOpTos())) {
            builder.in("opTo", filter.getOpTos());
        }
        if (CollectionUtils.isNotEmpty(filter.getPayTypes())) {
            builder.in("payType", filter.getPayTypes());
        }
        // The money range applies only when both bounds are set; a single bound is ignored, while
        // each time bound below works on its own.
        if (filter.getStartBalance() != null && filter.getEndBalance() != null) {
            builder.between("opMoney", filter.getStartBalance(), filter.getEndBalance());
        }
        if (filter.getStartTime() != null) {
            builder.ge("createTime", filter.getStartTime());
        }
        if (filter.getEndTime() != null) {
            builder.le("createTime", filter.getEndTime());
        }
        if (StringUtils.isNotBlank(searchKey)) {
            // A row matches the key when purchaseId or opInfo contains it anywhere in the value.
            builder.or(Expressions.like("purchaseId", searchKey, MatchMode.ANYWHERE),
                    Expressions.like("opInfo", searchKey, MatchMode.ANYWHERE));
        }
        // id orders entries created at the same instant, so page boundaries do not shift between
        // requests.
        builder.desc("createTime", "id");
        // With no page, every matching entry is returned.
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }
}
