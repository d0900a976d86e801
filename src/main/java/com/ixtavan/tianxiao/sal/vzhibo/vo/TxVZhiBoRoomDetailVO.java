/*
 * Extends the base room view with link, QR code, WeChat binding and count fields. Equals and
 * hashCode use only these added fields, not the inherited ones.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

import com.ixtavan.tianxiao.sal.wechat.dto.binding.BindingInfoDto;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper=false)
@ToString
public class TxVZhiBoRoomDetailVO extends TxVZhiBoRoomBaseVO {

	private String roomUrl;
	
	private String qrcodeUrl;
	
	private BindingInfoDto wechat;
	
	private String bingPageUrl;
	
	private Map<String, Integer> countMap;
	
	public TxVZhiBoRoomDetailVO() {
		super();
	}
	
	/**
	 * Copies six base fields from the given object, and the added fields stay null. A null
	 * argument throws NullPointerException.
	 */
	public TxVZhiBoRoomDetailVO(TxVZhiBoRoomBaseVO roomBaseVO)
	{
		super();
		
		this.orgNumber = roomBaseVO.getOrgNumber();
		this.avatar = roomBaseVO.getAvatar();
		this.description = roomBaseVO.getDescription();
		this.name = roomBaseVO.getName();
		this.id = roomBaseVO.getId();
		this.orgId = roomBaseVO.getOrgId();
	}
}
