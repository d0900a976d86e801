/*
 * Integration tests on the full Spring context that give each test a fresh random org, so custom
 * sources never clash with another test's labels. Sources are created and changed through
 * ConsultCustomSourceService. The results are checked through that service and through
 * ConsultSourceService, which also resolves the built-in MessageSource entries. One test also
 * saves a clue through TxConsultUserDao to show that a source in use cannot be deleted. labels
 * reduces a source list to its labels in their returned order, so whole lists can be compared.
 */
package com.ixtavan.tianxiao.sal.consult.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.po.TXSaleClueRule;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.sal.consult.dto.ConsultCustomSourceDto;
import com.ixtavan.tianxiao.sal.consult.service.ConsultCustomSourceService;
import com.ixtavan.tianxiao.sal.consult.service.ConsultSourceService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * An org's clue sources: custom source upkeep (054 ConsultCustomSourceServiceImpl) and the lookups the clue
 * and student screens make (ConsultSourceServiceImpl).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultSourceServicesTest {

    @Autowired
    private ConsultCustomSourceService customSourceService;
    @Autowired
    private ConsultSourceService sourceService;
    @Autowired
    private TxConsultUserDao consultUserDao;

    /**
     * Draws from [1,000,000,000, 9,000,000,000), above the int range, so org ids here are always
     * long.
     */
    private static long randomOrg() {
        return ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);
    }

    private static List<String> labels(List<ConsultCustomSourceDto> list) {
        return list.stream().map(ConsultCustomSourceDto::getLabel).collect(Collectors.toList());
    }

    /**
     * add gives each new source the next sort value, here fair's sort + 1 for the flyer.
     */
    @Test
    void customSourcesAreAddedRenamedPausedSortedAndListed() {
        long orgId = randomOrg();
        ConsultCustomSourceDto fair = customSourceService.add(orgId, "展会");
        ConsultCustomSourceDto flyer = customSourceService.add(orgId, "传单2");
        assertEquals(fair.getSort() + 1, flyer.getSort());

        assertEquals("校园展会", customSourceService.edit(orgId, fair.getId(), "校园展会").getLabel());
        assertEquals("校园展会", sourceService.getConsultSourceStr(fair.getId()));

        // After sorting with the ids in the order fair, flyer, the listing returns the flyer
        // first.
        customSourceService.sort(orgId, fair.getId() + "," + flyer.getId());
        assertEquals(Arrays.asList("传单2", "校园展会"), labels(customSourceService.list(orgId, 1, null)));

        // pause with 1 marks the flyer paused, and list with a third argument of 0 leaves it out.
        // With a null second argument, the list also includes the system sources, with INPUT
        // first.
        assertEquals(1, customSourceService.pause(orgId, flyer.getId(), 1).getIsPaused());
        assertEquals(Arrays.asList("校园展会"), labels(customSourceService.list(orgId, 1, 0)));
        List<String> all = labels(customSourceService.list(orgId, null, null));
        assertEquals(MessageSource.INPUT.getDesc(), all.get(0));
        assertTrue(all.containsAll(Arrays.asList("校园展会", "传单2")));

        // After delete, getConsultSourceStr no longer resolves the id and returns null.
        customSourceService.del(orgId, flyer.getId());
        assertNull(sourceService.getConsultSourceStr(flyer.getId()));
    }

    /**
     * A duplicate label, a label with punctuation and a system source's label are each refused
     * with ParameterException. A too-long label throws BussinessException instead. Editing an id
     * from inside another random org is also refused.
     */
    @Test
    void labelsMustBeShortPlainUniqueAndNotASystemOne() {
        long orgId = randomOrg();
        customSourceService.add(orgId, "地推");
        assertThrows(ParameterException.class, () -> customSourceService.add(orgId, "地推"));
        assertThrows(ParameterException.class, () -> customSourceService.add(orgId, "地推!"));
        assertThrows(ParameterException.class, () -> customSourceService.add(orgId, MessageSource.TELEPHONE.getDesc()));
        // This label is 16 characters long.
        assertThrows(BussinessException.class, () -> customSourceService.add(orgId, "一二三四五六七八九十一二三四五六"));
        assertThrows(ParameterException.class, () -> customSourceService.edit(randomOrg(), 1L, "别人的"));
    }

    @Test
    void aSourceInUseByAClueCanOnlyBePaused() {
        long orgId = randomOrg();
        ConsultCustomSourceDto source = customSourceService.add(orgId, "老带新");
        TxConsultUser clue = new TxConsultUser();
        clue.setOrgId(orgId);
        clue.setName("clue");
        // The clue stores its source as an int, so the long source id is narrowed.
        clue.setConsultSource(source.getId().intValue());
        clue.setDelStatus(0);
        consultUserDao.save(clue);

        // Deleting is refused with PermissionException while a clue with delStatus 0 uses the
        // source, and its label still resolves afterwards.
        assertThrows(PermissionException.class, () -> customSourceService.del(orgId, source.getId()));
        assertEquals("老带新", sourceService.getConsultSourceStr(source.getId()));
    }

    @Test
    void lookupsCoverSystemAndCustomSourcesAndFollowTheRuleOrder() {
        long orgId = randomOrg();
        ConsultCustomSourceDto poster = customSourceService.add(orgId, "海报");
        ConsultCustomSourceDto radio = customSourceService.add(orgId, "广播");

        // getByLabel resolves a system label to a dto whose systemId is the enum value, and a
        // custom label to that source's id. An unknown label gives null.
        assertEquals(MessageSource.WECHAT.getValue(), sourceService.getByLabel(orgId, MessageSource.WECHAT.getDesc()).getSystemId());
        assertEquals(radio.getId(), sourceService.getByLabel(orgId, "广播").getId());
        assertNull(sourceService.getByLabel(orgId, "无此来源"));
        assertEquals("海报", sourceService.mapConsultSourceDto(orgId, null).get(poster.getId()).getLabel());
        assertTrue(sourceService.isSystemSource((long) MessageSource.SIGNUP.getValue()));

        // The rule's sort string mixes a custom source id and a system source value. selection
        // puts those two first, in that order, ahead of the rest.
        TXSaleClueRule rule = new TXSaleClueRule();
        rule.setConsultSourceSort(radio.getId() + "," + MessageSource.TELEPHONE.getValue());
        List<ConsultCustomSourceDto> selection = sourceService.selection(orgId, rule, null, 0);
        assertEquals(Arrays.asList("广播", MessageSource.TELEPHONE.getDesc()), labels(selection.subList(0, 2)));
        // With no rule and 1 as the third argument, only the org's two custom sources come back.
        // They are sorted here so the check does not depend on the returned order.
        assertEquals(Arrays.asList("广播", "海报"),
                labels(sourceService.selection(orgId, null, 1, null)).stream().sorted().collect(Collectors.toList()));
    }
}
