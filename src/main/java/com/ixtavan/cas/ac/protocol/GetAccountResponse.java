package com.ixtavan.cas.ac.protocol;

import com.ixtavan.cas.ac.dto.AccountDto;

import java.io.Serializable;

import lombok.Data;

/**
 * One CAS account; account is null when CAS holds no account of the name asked for.
 */
@Data
public class GetAccountResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private AccountDto account;
}
