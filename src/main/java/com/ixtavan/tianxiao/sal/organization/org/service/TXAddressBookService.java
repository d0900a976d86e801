/*
 * Declares reads, updates, creation and deletion of an org's address book entries, and a last-used
 * switch.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;

import java.util.List;

/**
 * Every id here is a primitive long, so none can be null.
 */
public interface TXAddressBookService {
    // 根据机构id获取通讯录
    List<TXAddressBookDto> getOrgAddressBook(long orgId);

    // 获取指定通讯录
    TXAddressBookDto getAddress(long id);

    // 更新通讯录
    void updateAddressBook(TXAddressBookDto address);

    // 新增机构通讯录
    long newAddress(long orgId,TXAddressBookDto address);

    // 删除通讯录
    void deleteAddress(long id);

    // 修改最近使用的通讯录
    void changLastUse(long newId, long orgId);
}
