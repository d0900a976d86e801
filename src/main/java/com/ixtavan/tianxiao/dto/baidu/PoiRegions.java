package com.ixtavan.tianxiao.dto.baidu;

import lombok.Data;

/**
 * A poi region containing the address, as the Baidu geocoder returns it.
 */
@Data
public class PoiRegions {

    private String direction_desc;
    private String name;
    private String tag;
}
