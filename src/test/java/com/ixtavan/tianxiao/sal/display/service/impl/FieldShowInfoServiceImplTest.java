/*
 * Integration tests for the per-org columns of the clue (CONSULT) and student lists, run against
 * the full Spring Boot context. Each test takes a fresh random org id and expects the default
 * columns at first. It reads columns through getHeader or getShowConfig and changes them through
 * the custom-field calls or setShowConfig. Custom field rows are written straight through the DAO,
 * and their ids are then passed to the service.
 */
package com.ixtavan.tianxiao.sal.display.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.field.FieldOption;
import com.ixtavan.tianxiao.sal.display.service.FieldShowInfoService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The columns of an org's clue and student lists (056 FieldShowInfoService, as 022's clue list and 069's custom
 * fields call it).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FieldShowInfoServiceImplTest {

    @Autowired
    private FieldShowInfoService service;
    @Autowired
    private CustomFieldDao customFieldDao;

    /**
     * Draws a random org id from [1,000,000,000, 9,000,000,000) for each test.
     */
    private static long randomOrg() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * Reduces columns to their names so order can be compared as plain lists.
     */
    private static List<String> names(List<FieldOption> options) {
        return options.stream().map(FieldOption::getName).collect(Collectors.toList());
    }

    /**
     * Saves a custom field of type 1 with systemFieldNum -1 and isPaused 0. It then sets the name
     * to the generated id and updates only that column, because the id exists only after the first
     * save.
     */
    private CustomField customField(long orgId, String label) {
        CustomField field = new CustomField();
        field.setOrgId(orgId);
        field.setLabel(label);
        field.setType(1);
        field.setSystemFieldNum(-1);
        field.setIsPaused(0);
        customFieldDao.save(field);
        field.setName(String.valueOf(field.getId()));
        customFieldDao.update(field, "name");
        return field;
    }

    @Test
    void aNewOrgSeesTheDefaultColumnsOfEachList() {
        long orgId = randomOrg();
        List<FieldOption> clue = service.getHeader(orgId, DataProcType.CONSULT, null);
        assertEquals(Arrays.asList("name", "sexStr", "mobile", "consultSourceStr", "cascadeIdStr", "consultStatusStr",
                "intensionLevelStr"), names(clue));
        // The first column is locked, and the second column's preId equals the first's
        // fieldShowId, so each column points back to the one before it.
        assertTrue(clue.get(0).isLock());
        assertEquals("姓名", clue.get(0).getShowName());
        assertEquals(clue.get(0).getFieldShowId(), clue.get(1).getPreId());
        assertEquals("name", service.getHeader(orgId, DataProcType.ORG_STUDENT, null).get(0).getName());
        // A second read gives the same names, so the defaults do not shift between reads.
        assertEquals(names(clue), names(service.getHeader(orgId, DataProcType.CONSULT, null)));
    }

    @Test
    void customFieldColumnsFollowTheirFieldsLife() {
        long orgId = randomOrg();
        CustomField hobby = customField(orgId, "爱好");
        service.addCustomField(orgId, DataProcType.CONSULT, hobby.getId());
        // Adding the same field twice leaves a single column for it, placed last.
        service.addCustomField(orgId, DataProcType.CONSULT, hobby.getId());
        List<FieldOption> header = service.getHeader(orgId, DataProcType.CONSULT, null);
        FieldOption last = header.get(header.size() - 1);
        assertEquals(hobby.getId(), last.getCustomId());
        assertEquals("爱好", last.getShowName());
        assertEquals(1, header.stream().filter(o -> hobby.getId().equals(o.getCustomId())).count());
        // Passing the set {"0"} as the third argument leaves out every column that has a custom
        // id.
        assertTrue(service.getHeader(orgId, DataProcType.CONSULT, Collections.singleton("0")).stream()
                .noneMatch(o -> o.getCustomId() != null));

        hobby.setLabel("兴趣");
        customFieldDao.update(hobby, "label");
        // After the label changes and modCustomShowName runs, the column shows the new label.
        // Pausing hides the column until enableCustomField brings it back last.
        service.modCustomShowName(orgId, DataProcType.CONSULT, hobby.getId());
        service.pauseCustomField(orgId, DataProcType.CONSULT, hobby.getId());
        assertFalse(names(service.getHeader(orgId, DataProcType.CONSULT, null)).contains(hobby.getName()));
        service.enableCustomField(orgId, DataProcType.CONSULT, hobby.getId());
        header = service.getHeader(orgId, DataProcType.CONSULT, null);
        assertEquals("兴趣", header.get(header.size() - 1).getShowName());

        service.deleteCustomField(orgId, DataProcType.CONSULT, hobby.getId());
        assertFalse(names(service.getHeader(orgId, DataProcType.CONSULT, null)).contains(hobby.getName()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theShowConfigSetsOrderAndVisibilityKeepsLockedColumnsAndRefusesStaleVersions() throws Exception {
        long orgId = randomOrg();
        Map<String, Object> config = service.getShowConfig(orgId, DataProcType.CONSULT);
        List<FieldOption> fields = (List<FieldOption>) config.get("fields");
        FieldOption school = fields.stream().filter(o -> o.getName().equals("school")).findFirst().get();
        FieldOption source = fields.stream().filter(o -> o.getName().equals("consultSourceStr")).findFirst().get();
        // school appears in the config but is hidden by default.
        assertTrue(school.isHidden());

        // The version is the current time, taken after a wait of 1.1 s. A version one minute older
        // than it is refused below.
        Thread.sleep(1100);
        long version = System.currentTimeMillis();
        service.setShowConfig(orgId, DataProcType.CONSULT, version, school.getFieldShowId() + "," + source.getFieldShowId());
        // The two listed ids come first in the given order. name, sexStr and mobile stay after
        // them although not listed, and the other default columns drop out.
        assertEquals(Arrays.asList("school", "consultSourceStr", "name", "sexStr", "mobile"),
                names(service.getHeader(orgId, DataProcType.CONSULT, null)));

        assertThrows(BussinessException.class, () -> service.setShowConfig(orgId, DataProcType.CONSULT, version - 60_000,
                String.valueOf(school.getFieldShowId())));
    }
}
