/*
 * Holds one Baidu geocoding result as a Lombok bean; nested Location, AddressComponent and
 * PoiRegions types carry its structured parts.
 */
package com.ixtavan.tianxiao.dto.baidu;

import java.util.List;

import lombok.Data;

@Data
public class BaiduGeoEncoderData {

	/**
	 * 经纬度坐标
	 */
	private Location location;

	/**
	 * 结构化地址信息
	 */
	private String formatted_address;

	/**
	 * 商圈信息
	 */
	private String business;

	private AddressComponent addressComponent;

	/**
	 * 地址所在的poi信息
	 */
	private List<PoiRegions> poiRegions;

	/**
	 * 地址的语义化结果
	 */
	private String sematic_description;

	/**
	 * 城市code
	 */
	private int cityCode;
}
