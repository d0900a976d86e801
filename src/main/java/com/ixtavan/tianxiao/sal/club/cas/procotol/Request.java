package com.ixtavan.tianxiao.sal.club.cas.procotol;

import java.io.Serializable;

/**
 * The base of the CAS account service's JSON-RPC requests.
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;
}
