/*
 * Implements the address-book queries with the sqlbuilder JdbcTemplate support. getAddressByOrgId
 * reuses getLastUseAddress so the last_use = 1 row comes first, followed by the last_use = 0 rows,
 * most recently updated first. getAddressNum runs a raw named-parameter count.
 */
package com.ixtavan.tianxiao.dal.addressbook.dao.impl;

import com.ixtavan.tianxiao.dal.addressbook.dao.TXAddressBookDao;
import com.ixtavan.tianxiao.dal.addressbook.po.TXAddressBook;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TXAddressBookDaoImpl extends JdbcTemplateDaoSupport<TXAddressBook> implements TXAddressBookDao{
	@Override
	public List<TXAddressBook> getAddressByOrgId(long orgId) {
		SingleSqlBuilder<TXAddressBook> sqlBuilder = createSqlBuilder();
		List<TXAddressBook> txAddressBooks = new ArrayList<TXAddressBook>();
		// Fetched before the main query so it heads the list; rows whose last_use is neither 0 nor
		// 1 are never returned by this method.
		TXAddressBook txAddressBook = getLastUseAddress(orgId);
		if(txAddressBook != null){
			txAddressBooks.add(txAddressBook);
		}
		sqlBuilder.eq("org_id", orgId);
        sqlBuilder.eq("last_use", 0);
        sqlBuilder.desc("update_time");
        List<TXAddressBook> txAddressBookList = queryList(sqlBuilder);
		txAddressBooks.addAll(txAddressBookList);
		return txAddressBooks;
	}

	@Override
	public TXAddressBook getLastUseAddress(long orgId) {
		SingleSqlBuilder<TXAddressBook> sqlBuilder = createSqlBuilder();
        sqlBuilder.eq("org_id", orgId);
        sqlBuilder.eq("last_use", 1);
        return uniqueResult(sqlBuilder);
	}

	@Override
	public int getAddressNum(long orgId) {
		Map<String, Object> map = new HashMap<String, Object>();
		String sql = "select count(*) from yunying.tx_address_book where org_id=:orgId";
		map.put("orgId",orgId);
		List<Integer> count = getNamedJdbcTemplate().queryForList(sql, map, Integer.class);
		// COUNT(*) without GROUP BY returns exactly one row, so get(0) is 0 for an org with no
		// addresses.
		return count.get(0);
	}

}
