/*
 * Saves a stored-file record twice under the same fid and sn but different MIME types, then finds
 * it again from a file URL. `OrgStorage`'s static parsers take the fid, sn and MIME type from the
 * URL. `dao.list` then filters on all three, or on fewer when the MIME type is null. The id-based
 * lookups are checked against the same row.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgStorageDaoImplTest {

    @Autowired
    private OrgStorageDao dao;

    @Test
    void aStoredFileIsFoundFromItsUrl() {
        // A random fid after "f", so this run's rows do not collide with others under the same sn.
        String fid = "f" + ThreadLocalRandom.current().nextLong(1L, Long.MAX_VALUE);
        OrgStorage jpg = storage(fid, "s1", MIMEType.JPG);
        // Same fid and sn as `jpg`, but an AMR type, so only the MIME type tells the two apart.
        storage(fid, "s1", MIMEType.AMR);
        // The URL is the fid, "_", the sn and a ".jpg" extension, followed by a query string that
        // the parsers must get past.
        String url = "https://img.example/" + fid + "_s1.jpg?x=1";

        // Exactly `jpg` is expected, so the type parsed from the ".jpg" extension excludes the AMR
        // row.
        List<OrgStorage> found = dao.list(OrgStorage.parseFid(url), OrgStorage.parseSn(url), OrgStorage.parseMimetype(url));
        assertEquals(1, found.size());
        assertEquals(jpg.getId(), found.get(0).getId());
        // A null MIME type drops that filter and both rows match; a different sn matches neither.
        assertEquals(2, dao.list(fid, "s1", null).size());
        assertTrue(dao.list(fid, "s2", null).isEmpty());

        assertEquals(fid, dao.getById(jpg.getId().intValue()).getFid());
        // The map is keyed by the long form of the row id.
        assertEquals("s1", dao.getOrgStorageMapByIds(Arrays.asList(jpg.getId().longValue())).get(jpg.getId().longValue()).getSn());
    }

    private OrgStorage storage(String fid, String sn, MIMEType type) {
        OrgStorage storage = new OrgStorage();
        storage.setFid(fid);
        storage.setSn(sn);
        storage.setMimeType(type.getCode());
        storage.setSize(10L);
        storage.setCreateTime(new Date());
        dao.save(storage);
        return storage;
    }
}
