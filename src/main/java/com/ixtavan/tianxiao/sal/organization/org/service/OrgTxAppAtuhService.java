/*
 * Declares a service interface with no methods.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

public interface OrgTxAppAtuhService {
}
