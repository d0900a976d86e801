/*
 * Holds one organization's WeChat statistics and copies them onto an export row. Lombok @Data
 * supplies most accessors, but for boolean fields named isX it would name them isX()/setX(). The
 * hand-written getIs/setIs methods give the two flags names that match the ExportDto calls below.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import com.ixtavan.tianxiao.sal.marketing.export.dto.ExportDto;

import lombok.Data;

@Data
public class WechatStatisticData {
	
	private boolean isWechatAuthorizer;
	private boolean isWechatMenu;
	private String serviceTypeDesc;
	
	private int wechatFansTotal;
	
	private int wechatAuthorizerOfStudentTotal;
	
	public void setIsWechatAuthorizer(boolean isWechatAuthorizer) {
		this.isWechatAuthorizer=isWechatAuthorizer;
	}
	
	public boolean getIsWechatAuthorizer() {
        return isWechatAuthorizer;
    }
	
	public void setIsWechatMenu(boolean isWechatMenu) {
		this.isWechatMenu=isWechatMenu;
	}
	
	public boolean getIsWechatMenu() {
        return isWechatMenu;
    }
	
	/**
	 * Overwrites the five WeChat fields of exportDto with the values from wechatStatisticData. If
	 * either argument is null, this throws a NullPointerException.
	 */
	public static void buildExportDtoByWechatStatisticData(ExportDto exportDto, WechatStatisticData wechatStatisticData) {
		exportDto.setIsWechatAuthorizer(wechatStatisticData.getIsWechatAuthorizer());
		exportDto.setWechatFansTotal(wechatStatisticData.getWechatFansTotal());
		exportDto.setIsWechatMenu(wechatStatisticData.getIsWechatMenu());
		exportDto.setServiceTypeDesc(wechatStatisticData.getServiceTypeDesc());
		exportDto.setWechatAuthorizerOfStudentTotal(wechatStatisticData.getWechatAuthorizerOfStudentTotal());
	}
}
