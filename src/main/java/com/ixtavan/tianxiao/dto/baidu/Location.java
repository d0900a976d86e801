package com.ixtavan.tianxiao.dto.baidu;

import lombok.Data;

/**
 * 经纬度坐标 of the Baidu geocoder.
 */
@Data
public class Location {

    private Double lng;
    private Double lat;
}
