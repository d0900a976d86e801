/*
 * Declares an empty class; Lombok adds a logger plus equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class TxConsultUserDto {
}
