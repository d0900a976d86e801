/*
 * Extends the draw activity detail with a mutable list of prize DTOs, read and written through a
 * plain getter and setter.
 */
package com.ixtavan.tianxiao.sal.activity.dto.draw;

import java.util.List;

public class DrawActivityResponse extends DrawActivityDetail{
    private List<PrizeInfoDto> prizes;

    public List<PrizeInfoDto> getPrizes() {
        return prizes;
    }

    public void setPrizes(List<PrizeInfoDto> prizes) {
        this.prizes = prizes;
    }
}
