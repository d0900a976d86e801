/*
 * Holds the optional filters that searchCardIdBySign reads.
 */
package com.ixtavan.tianxiao.dal.card.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class TimesCardSignSearchDto {
    private List<Long> cardIds;
    private Integer signCountMin;
    private Integer signCountMax;
    private Date lastSignMinTime;
    private Date lastSignMaxTime;

    /**
     * Returns true when the dto would add a HAVING clause: any count bound, or both time bounds
     * together.
     */
    public boolean isFilter(){
        if (signCountMax != null || signCountMin != null){
            return true;
        }
        if (lastSignMaxTime != null && lastSignMinTime != null){
            return true;
        }
        return false;
    }
}
