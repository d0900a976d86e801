/*
 * Holds one campus's display data for a fan; newInstance fills all nine fields in one call.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.unifiedWechatAccount;

import lombok.Data;

/**
 * A campus of a unified official account as a fan sees it: name, number, contact, address and its pages.
 */
@Data
public class CampusInfoDto {
    private String orgName;
    private Integer orgNumber;
    private String mobile;
    private String mUrl;
    private String address;
    private Double latitude;
    private Double longitude;
    private String locationUrl;
    private String chatUrl;

    /**
     * The arguments are positional and five of them are Strings, so swapping two of them compiles
     * silently; keep callers in this exact order.
     */
    public static CampusInfoDto newInstance(String orgName, Integer orgNumber, String mobile, String mUrl, String address,
            Double latitude, Double longitude, String locationUrl, String chatUrl) {
        CampusInfoDto dto = new CampusInfoDto();
        dto.orgName = orgName;
        dto.orgNumber = orgNumber;
        dto.mobile = mobile;
        dto.mUrl = mUrl;
        dto.address = address;
        dto.latitude = latitude;
        dto.longitude = longitude;
        dto.locationUrl = locationUrl;
        dto.chatUrl = chatUrl;
        return dto;
    }
}
