/*
 * Extends DrawActivityDetail with a prize DTO list; the setter stores the given list reference
 * directly.
 */
package com.ixtavan.tianxiao.sal.draw.dto;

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
