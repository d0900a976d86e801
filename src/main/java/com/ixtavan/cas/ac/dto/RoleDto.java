package com.ixtavan.cas.ac.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A CAS role, known by its tag.
 */
@Data
public class RoleDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    private String tag;
}
