/*
 * Checks the roster custom-field DAOs: field definitions, the values that clues and students hold
 * for them, and the choice options under a field. Fields and values are saved under random org,
 * clue and student ids, and the assertions read back labels or values in the order the queries are
 * expected to return them. The value test also checks that updateStudentId carries a clue's values
 * over to a student id.
 */
package com.ixtavan.tianxiao.dal.roster.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TXCustomOptionDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Custom fields, their values and their choices.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CustomFieldDaoImplTest {

    @Autowired
    private CustomFieldDao fieldDao;
    @Autowired
    private CustomFieldValueDao valueDao;
    @Autowired
    private TXCustomOptionDao optionDao;

    private static long randomId() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    /**
     * systemFieldNum marks the kind, with the tests using 1 for a system field and -1 for a custom
     * one; sorted sets the expected listing order, and paused 1 hides the field from the
     * conditional list.
     */
    private CustomField field(long orgId, String label, int systemFieldNum, int sorted, int paused) {
        CustomField field = new CustomField();
        field.setOrgId(orgId);
        field.setLabel(label);
        field.setSystemFieldNum(systemFieldNum);
        field.setSorted(sorted);
        field.setIsPaused(paused);
        fieldDao.save(field);
        return field;
    }

    private static List<String> labels(List<CustomField> fields) {
        return fields.stream().map(CustomField::getLabel).collect(Collectors.toList());
    }

    @Test
    void systemAndCustomFieldsAreToldApartBySystemFieldNum() {
        long orgId = randomId();
        // A new org has no system field until "name" is saved below.
        assertFalse(fieldDao.hasInitSystemField(orgId));
        field(orgId, "hobby", -1, 2, 0);
        field(orgId, "name", 1, 1, 0);
        CustomField school = field(orgId, "school", -1, 3, 1);

        assertTrue(fieldDao.hasInitSystemField(orgId));
        // Flag 1 yields system fields only, 0 yields custom ones only and null yields both, all
        // ordered by sorted: name 1, hobby 2, school 3.
        assertEquals(Arrays.asList("name"), labels(fieldDao.getCustomFieldList(orgId, 1)));
        assertEquals(Arrays.asList("hobby", "school"), labels(fieldDao.getCustomFieldList(orgId, 0)));
        assertEquals(Arrays.asList("name", "hobby", "school"), labels(fieldDao.getCustomFieldList(orgId, null)));
        // false leaves out the paused school field.
        assertEquals(Arrays.asList("name", "hobby"), labels(fieldDao.getCustomFieldListWithCondition(orgId, false)));
        assertEquals("school", fieldDao.getCustomFieldById(orgId, school.getId()).getLabel());
        // The id lookup is scoped to the org, so the right id under another org finds nothing.
        assertNull(fieldDao.getCustomFieldById(orgId + 1, school.getId()));
    }

    /**
     * A value belongs to either a student or a consult user; the tests pass studentId 0 for
     * clue-owned values.
     */
    private CustomFieldValue value(long orgId, long fieldId, Long studentId, Long consultUserId, String value) {
        CustomFieldValue v = new CustomFieldValue();
        v.setOrgId(orgId);
        v.setFieldId(fieldId);
        v.setStudentId(studentId);
        v.setConsultUserId(consultUserId);
        v.setValue(value);
        valueDao.save(v);
        return v;
    }

    @Test
    void valuesAreGroupedByOwnerAndMoveToTheStudent() {
        long orgId = randomId();
        long clueA = randomId();
        long clueB = randomId();
        long studentId = randomId();
        // Field ids 1 and 2 can be fixed because the random owners keep the rows apart.
        value(orgId, 1, 0L, clueA, "a1");
        value(orgId, 2, 0L, clueA, "a2");
        value(orgId, 1, 0L, clueB, "b1");

        // With no org or field filter, the map is keyed by consult user id: clueA holds two values
        // and clueB one.
        Map<Long, List<CustomFieldValue>> map = valueDao.batchGetValueMap(null, false, Arrays.asList(clueA, clueB), null);
        assertEquals(2, map.get(clueA).size());
        assertEquals("b1", map.get(clueB).get(0).getValue());
        // The field filter [2] leaves clueA only its a2 value.
        assertEquals(1, valueDao.batchGetValueMap(orgId, false, Arrays.asList(clueA), Arrays.asList(2L)).get(clueA).size());
        assertEquals("a2", valueDao.getCustomFieldValue(2L, false, clueA).getValue());

        valueDao.updateStudentId(orgId, clueA, studentId);
        // After the move, both of clueA's values are found under the student id with the student
        // flag set. clueB was not moved, so a student lookup of its id finds nothing.
        assertEquals(2, valueDao.searchValuesByConfig(orgId, true, studentId, Arrays.asList(1L, 2L)).size());
        assertNull(valueDao.getCustomFieldValue(1L, true, clueB));
    }

    @Test
    void optionsAreFilteredByPauseAndDefault() {
        long fieldId = randomId();
        for (int i = 0; i < 3; i++) {
            TXCustomOption option = new TXCustomOption();
            option.setParentId(fieldId);
            option.setLabel("o" + i);
            // Sort runs 3, 2, 1 for o0, o1, o2, so a list in ascending sort order reads o2, o1,
            // o0; o2 is paused and o1 is the default.
            option.setSort(3 - i);
            option.setIsPaused(i == 2 ? 1 : 0);
            option.setIsDefault(i == 1 ? 1 : 0);
            optionDao.save(option);
        }
        List<TXCustomOption> all = optionDao.getTXCustomOptionList(fieldId);
        assertEquals(Arrays.asList("o2", "o1", "o0"), all.stream().map(TXCustomOption::getLabel).collect(Collectors.toList()));
        // The unpaused options are o0 and o1; adding default 1 narrows them to o1.
        assertEquals(2, optionDao.getTXCustomOptionListWithCondition(fieldId, false, null).size());
        assertEquals("o1", optionDao.getTXCustomOptionListWithCondition(fieldId, false, 1).get(0).getLabel());
        assertEquals("o0", optionDao.getTXCustomOptionByLabelAndFieldId("o0", fieldId).getLabel());

        // all.get(0) is o2, the first in sort order.
        optionDao.batchDeleteOptions(Arrays.asList(all.get(0).getId()));
        assertEquals(2, optionDao.getTXCustomOptionList(fieldId).size());
        optionDao.deleteOptionsByParentId(fieldId);
        assertEquals(0, optionDao.getTXCustomOptionList(fieldId).size());
    }
}
