package com.ixtavan.tianxiao.dto.baidu;

import lombok.Data;

/**
 * 结构化地址 of the Baidu geocoder; accessors keep Baidu's key names.
 */
@Data
public class AddressComponent {

    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String street_number;
    private String adcode;
}
