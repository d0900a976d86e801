package com.ixtavan.tianxiao.sal.consult.dto;

import com.ixtavan.tianxiao.dal.roster.po.ConsultCustomSource;

import lombok.Data;

/**
 * A clue source as shown to callers: a system source (systemId set, id = its value) or an org's
 * custom source.
 */
@Data
public class ConsultCustomSourceDto {

    private Long id;

    private String label;

    private Integer isPaused;

    private Integer sort;

    /** The MessageSource value of a system source; null for a custom one. */
    private Integer systemId;

    public static ConsultCustomSourceDto buildBy(ConsultCustomSource source) {
        ConsultCustomSourceDto dto = new ConsultCustomSourceDto();
        dto.setId(source.getId());
        dto.setLabel(source.getLabel());
        dto.setIsPaused(source.getIsPaused());
        dto.setSort(source.getSort());
        return dto;
    }
}
