/*
 * Declares an interface with no methods, implemented by OrgBankCardServiceImpl.
 */
package com.ixtavan.tianxiao.biz.campus.service.finance;

public interface OrgBankCardService {
}
