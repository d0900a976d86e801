package com.ixtavan.tianxiao.sal.club.cas.procotol;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One account by its name (an org's account is named by the org's number).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetAccountRequest extends Request {
	private static final long serialVersionUID = 1L;

	private String accountName;
}
