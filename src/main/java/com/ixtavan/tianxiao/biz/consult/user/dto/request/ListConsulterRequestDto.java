package com.ixtavan.tianxiao.biz.consult.user.dto.request;

import java.util.Date;

import lombok.Data;

/**
 * Search of clues (ConsultUserService.searchConsulterInfos): a key word, intention level, sources (one, or several
 * comma-separated) and a time range.
 */
@Data
public class ListConsulterRequestDto {
    private String key;
    private Integer intensionLevel;
    private Integer consultSource;
    private String consultSources;
    private Date startTime;
    private Date endTime;
}
