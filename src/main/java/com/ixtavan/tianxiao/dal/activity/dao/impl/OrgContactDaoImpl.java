/*
 * Stores OrgContact records by handing each one to the generic save of JdbcTemplateDaoSupport. The
 * constructor tells the base class which entity class it works with.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.OrgContactDao;
import com.ixtavan.tianxiao.dal.activity.po.OrgContact;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class OrgContactDaoImpl extends JdbcTemplateDaoSupport<OrgContact> implements OrgContactDao {

	private static final Logger logger = LoggerFactory.getLogger(OrgContactDaoImpl.class);
	
	/**
	 * Passing OrgContact.class lets the inherited helpers act on this entity type.
	 */
	public OrgContactDaoImpl() {
		super(OrgContact.class);
	}

	@Override
	public void insertOrgContact(OrgContact contact) {
		save(contact);
	}

}
