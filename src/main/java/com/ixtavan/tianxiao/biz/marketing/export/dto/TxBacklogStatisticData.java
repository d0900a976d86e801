/*
 * Carries backlog counts (total, finished, expired) and copies them onto an ExportDto.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class TxBacklogStatisticData {

	private int backlogTotal;
	private int backlogFinish;
	private int backlogExpire;
	
	/**
	 * Overwrites the three backlog fields of exportDto with this data's values; a null argument
	 * throws NullPointerException.
	 */
	public static void buildExportDtoByTxBacklogStatisticData(ExportDto exportDto, TxBacklogStatisticData txBacklogStatisticData){
		exportDto.setBacklogTotal(txBacklogStatisticData.getBacklogTotal());
		exportDto.setBacklogFinish(txBacklogStatisticData.getBacklogFinish());
		exportDto.setBacklogExpire(txBacklogStatisticData.getBacklogExpire());
	}
}
