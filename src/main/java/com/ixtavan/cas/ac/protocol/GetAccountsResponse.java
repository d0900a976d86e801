package com.ixtavan.cas.ac.protocol;

import com.ixtavan.cas.ac.dto.AccountDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The CAS accounts found among the names asked for.
 */
@Data
public class GetAccountsResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AccountDto> accounts;
}
