package com.ixtavan.tianxiao.biz.consult.user.dto.request;

import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A clue as sent to be saved (ConsultUserService.saveConsultUser); tags as a JSON list of TagInfoDto.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ConsulterRequestDto extends ConsulterDto {

    private String tags;

    /** A request that saves the given record's values (its id makes the save an update when set). */
    public static ConsulterRequestDto convertToRequestParam(TxConsultUser user) {
        ConsulterRequestDto dto = new ConsulterRequestDto();
        fill(dto, user);
        return dto;
    }
}
