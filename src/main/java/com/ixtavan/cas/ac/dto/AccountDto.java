package com.ixtavan.cas.ac.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A CAS account as the CAS service answers it: an org's account is named by the org's number; hasRoles are the
 * roles granted to it.
 */
@Data
public class AccountDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private List<RoleDto> hasRoles;
}
