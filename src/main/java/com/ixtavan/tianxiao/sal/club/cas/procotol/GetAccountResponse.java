package com.ixtavan.tianxiao.sal.club.cas.procotol;

import com.ixtavan.cas.ac.dto.AccountDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The account asked for with its roles; null when CAS holds none of that name.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetAccountResponse extends Response {
	private static final long serialVersionUID = 1L;

	private AccountDto account;
}
