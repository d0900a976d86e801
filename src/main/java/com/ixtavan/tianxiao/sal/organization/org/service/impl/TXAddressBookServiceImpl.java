/*
 * Converts an org's address book rows to DTOs on the way out and builds fresh persistence objects
 * on the way in, passing every read and write through the address book DAO. Writes stamp the
 * update time with the current clock. changLastUse clears the row the DAO reports as last used,
 * then flags the new one. Those two writes must stay in that order.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.addressbook.dao.TXAddressBookDao;
import com.ixtavan.tianxiao.dal.addressbook.po.TXAddressBook;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.organization.org.service.TXAddressBookService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The address book of an org: its places (name, unit, coordinates), one of them marked used last (last_use 1).
 */
@Service
public class TXAddressBookServiceImpl implements TXAddressBookService {

    @Autowired
    private TXAddressBookDao txAddressBookDao;

    @Override
    public List<TXAddressBookDto> getOrgAddressBook(long orgId) {
        List<TXAddressBookDto> list = new ArrayList<>();
        for (TXAddressBook address : txAddressBookDao.getAddressByOrgId(orgId)) {
            list.add(toDto(address));
        }
        return list;
    }

    @Override
    public TXAddressBookDto getAddress(long id) {
        TXAddressBook address = txAddressBookDao.getById(id);
        // Gives null when the DAO finds no row with that id, instead of a DTO with empty fields.
        return address == null ? null : toDto(address);
    }

    @Override
    public void updateAddressBook(TXAddressBookDto address) {
        // Only id, name, unit, coordinates and update time are copied from the DTO. The org, the
        // last-use flag and the create time are left unset, so this method never moves an address
        // to another org and never changes which address is last used; changLastUse handles that.
        TXAddressBook po = new TXAddressBook();
        po.setId(address.getId());
        po.setName(address.getName());
        po.setUnit(address.getUnit());
        po.setLongitude(address.getLongitude());
        po.setLatitude(address.getLatitude());
        po.setUpdateTime(new Date());
        txAddressBookDao.update(po);
    }

    /** Adds the address to the org's book; returns its id. */
    @Override
    public long newAddress(long orgId, TXAddressBookDto address) {
        Date now = new Date();
        TXAddressBook po = new TXAddressBook();
        po.setOrgId(orgId);
        po.setName(address.getName());
        po.setUnit(address.getUnit());
        po.setLongitude(address.getLongitude());
        po.setLatitude(address.getLatitude());
        // A new address is never the last used one. Only changLastUse sets the flag to 1.
        po.setLastUse(0);
        // One Date is shared so that create and update time are equal on insert.
        po.setCreateTime(now);
        po.setUpdateTime(now);
        txAddressBookDao.save(po);
        // The id is read from po after save, so it is whatever value the DAO put into the object
        // when inserting.
        return po.getId();
    }

    @Override
    public void deleteAddress(long id) {
        txAddressBookDao.delById(id);
    }

    /** Marks newId as the org's address used last, and the one used last before as not. */
    @Override
    public void changLastUse(long newId, long orgId) {
        Date now = new Date();
        TXAddressBook last = txAddressBookDao.getLastUseAddress(orgId);
        // If the flagged row is already newId, it is not cleared and then set again. If no row is
        // flagged (null), only the new row is written.
        if (last != null && last.getId() != newId) {
            last.setLastUse(0);
            last.setUpdateTime(now);
            txAddressBookDao.update(last, "lastUse", "updateTime");
        }
        // A bare object holding only id, flag and time, written with just the lastUse and
        // updateTime columns named, so the address's other columns are not part of this update.
        TXAddressBook current = new TXAddressBook();
        current.setId(newId);
        current.setLastUse(1);
        current.setUpdateTime(now);
        txAddressBookDao.update(current, "lastUse", "updateTime");
    }

    private static TXAddressBookDto toDto(TXAddressBook address) {
        TXAddressBookDto dto = new TXAddressBookDto();
        dto.setId(address.getId());
        dto.setName(address.getName());
        dto.setUnit(address.getUnit());
        dto.setLongitude(address.getLongitude());
        dto.setLatitude(address.getLatitude());
        dto.setLastUse(address.getLastUse());
        return dto;
    }
}
