package com.ixtavan.tianxiao.sal.organization.org.dto.addressbook;

import lombok.Data;

/**
 * An address of the org's address book: place name, unit (room, floor), coordinates, and whether it was
 * used last.
 */
@Data
public class TXAddressBookDto {
    private Long id;
    private String name;
    private String unit;
    private String longitude;
    private String latitude;
    private Integer lastUse;
}
