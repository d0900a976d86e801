/*
 * Carries the list of account names to look up in one CAS account request, built on the
 * list-request base.
 */
package com.ixtavan.tianxiao.sal.club.cas.procotol;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The accounts of these names.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetAccountsRequest extends ListRequest {
	private static final long serialVersionUID = 1L;

	private List<String> accountNames;
}
