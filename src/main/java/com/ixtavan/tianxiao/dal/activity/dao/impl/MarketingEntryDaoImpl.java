/*
 * Loads every marketing entry whose visible flag equals 1, using a query builder tied to the
 * MarketingEntry class through the constructor.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.MarketingEntryDao;
import com.ixtavan.tianxiao.dal.activity.po.MarketingEntry;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class MarketingEntryDaoImpl extends JdbcTemplateDaoSupport<MarketingEntry> 
implements MarketingEntryDao {
	private static final Logger logger = LoggerFactory.getLogger(MarketingEntryDaoImpl.class);
	
	public MarketingEntryDaoImpl(){
		// Passes the entity class to the base, so that its builders and query results map to
		// MarketingEntry; the other DAOs here use the no-argument base constructor.
		super(MarketingEntry.class);
	}
	
	
	@Override
	public List<MarketingEntry> selectAllMarketingEntries() {
    SingleSqlBuilder<MarketingEntry> ssb = createSqlBuilder();
    // Only rows whose visible value is exactly 1 are returned; entries with any other value are
    // left out.
    ssb.eq("visible", 1);
		return queryList(ssb);
	}

	

}
