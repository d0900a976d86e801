/*
 * Registers a Spring service bean for the method-less OrgBankCardService interface; the class
 * holds only a static logger.
 */
package com.ixtavan.tianxiao.biz.campus.service.impl;

import com.ixtavan.tianxiao.biz.campus.service.finance.OrgBankCardService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrgBankCardServiceImpl implements OrgBankCardService {
	private static final Logger log = LoggerFactory.getLogger(OrgBankCardServiceImpl.class);
}
