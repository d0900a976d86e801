package com.ixtavan.tianxiao.sal.club.cas.procotol;

import com.ixtavan.cas.ac.dto.AccountDto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The accounts found below the account or role asked for.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetSubAccountsResponse extends ListResponse {
	private static final long serialVersionUID = 1L;

	private List<AccountDto> accounts;
}
