/*
 * Declares a single query that returns every marketing entry, with no filter or paging.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.MarketingEntry;

import java.util.List;

public interface MarketingEntryDao {

    List<MarketingEntry> selectAllMarketingEntries();
}
