package com.ixtavan.tianxiao.biz.consult.user.dto.response.pc;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * The base information of one clue on the PC clue screen (ClueService.getBaseInfo): the form's fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ConsultInfoResponseDto extends ConsultListResponseDto {
}
