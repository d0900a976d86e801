/*
 * Adds the list of prize DTOs to the inherited activity detail; the setter stores the given list
 * itself.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import java.util.List;

public class DrawActivityResponse extends DrawActivityDetail {
    private List<PrizeInfoDto> prizes;

    public List<PrizeInfoDto> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<PrizeInfoDto> prizes) {
        this.prizes = prizes;
    }
}
