/*
 * Lombok data holder carrying a single consulter id for an account selection.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

@Data
public class AccountSelectionDto {

	private Long consulterId;
}
