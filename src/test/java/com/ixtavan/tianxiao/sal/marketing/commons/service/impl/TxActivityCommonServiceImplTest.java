/*
 * Exercises the activity service that keeps draws in a common activity list. A draw saved by its
 * DAO appears in its org's list after synchronousActivityData, and more list rows are then added
 * one at a time. An org whose account is at the DAZHONG level is refused at five activities. The
 * second test checks the BaiJin consult: it is stored with the BAIJIN apply type, and a mail
 * naming the org's short name reaches the consult mailbox, read back through SentMails. An org
 * without an OrgInfo row is refused.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.activity.dao.TxOrgVersionConsultDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityCommonFilterParams;
import com.ixtavan.tianxiao.sal.marketing.commons.dtos.TxActivityMergeDto;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.SentMails;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONArray;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The merged activity list: sync of the draws into it, the activity cap of the free version, and the platinum
 * consult mailed to the sales mailbox.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxActivityCommonServiceImplTest {

    /**
     * Milliseconds in a day, used to set each draw's window from a day ago to a day ahead.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private TxActivityCommonService txActivityCommonService;
    @Autowired
    private DrawActivityDao drawActivityDao;
    @Autowired
    private TXAccountDao txAccountDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TxOrgVersionConsultDao txOrgVersionConsultDao;

    /**
     * Random int ids keep each test's org apart from others in the shared database; they are
     * widened with (long) where the service takes a long.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Saves a draw that is running now, named after the org id so the list title can be checked.
     * addDrawActivity fills in the activity id that is later compared with the list row.
     */
    private DrawInfo draw(long orgId) {
        DrawInfo di = new DrawInfo();
        di.setOrgId(orgId);
        di.setName("抽奖" + orgId);
        di.setTemplateId(1);
        di.setTemplateTypeId(TemplateTypeCategory.DRAW_TYPE.getTypeId());
        di.setStartTime(new Date(System.currentTimeMillis() - DAY));
        di.setEndTime(new Date(System.currentTimeMillis() + DAY));
        di.setStatus(1);
        di.setDelStatus(0);
        di.setCreateTime(new Date());
        drawActivityDao.addDrawActivity(di);
        return di;
    }

    @Test
    void drawsAreSyncedIntoTheListAndTheFreeVersionIsCapped() {
        int orgId = id();
        DrawInfo synced = draw(orgId);
        // Sync runs over the whole draw type, not just this org. The list query below filters by
        // org and type, so exactly one row is expected.
        txActivityCommonService.synchronousActivityData(TemplateTypeCategory.DRAW_TYPE.getType());
        TxActivityCommonFilterParams filter = new TxActivityCommonFilterParams();
        filter.setTemplateType(TemplateTypeCategory.DRAW_TYPE.getType());
        List<TxActivityMergeDto> list = txActivityCommonService.getTxActivityMergeDtoList((long) orgId, new PageDto(), filter);
        assertEquals(1, list.size());
        assertEquals(synced.getActivityId(), list.get(0).getActivityId());
        assertEquals("抽奖" + orgId, list.get(0).getTitle());
        // The test expects state 2 for a draw whose window spans the present.
        assertEquals(Integer.valueOf(2), list.get(0).getActivityState());

        // A valid account at the DAZHONG level puts the org under the activity cap checked at the
        // end.
        TXAccount account = new TXAccount();
        account.setOrgId(orgId);
        account.setVipLevel(TXAccountType.DAZHONG.getCode());
        account.setStatus(TXAccountStatus.VALID.getCode());
        account.setIsdel(0);
        txAccountDao.save(account);
        // Four more draws (i from 1 to 4), each added to the list directly, make 1 + 4 = 5
        // activities, which the cap check must reject.
        for (int i = 1; i < 5; i++) {
            txActivityCommonService.saveOrUpdateTxActivityCommon(new TxActivityCommon(), TemplateTypeCategory.DRAW_TYPE,
                    draw(orgId), null);
        }
        assertEquals(5, txActivityCommonService.getActivityAmountDto((long) orgId).getActivityTotal().intValue());
        assertThrows(BussinessException.class, () -> txActivityCommonService.checkoutOrgActivityVipLevelAndAmount((long) orgId));
    }

    @Test
    void platinumConsultIsMailedToSalesAndRecorded() throws Exception {
        int orgId = id();
        OrgInfo info = new OrgInfo();
        info.setOrgId(orgId);
        info.setShortName("机构" + orgId);
        orgInfoDao.save(info);

        // The tuple's first value must equal TupleUtil.OK, and the consult row is then read back
        // by org.
        assertEquals(TupleUtil.OK, txActivityCommonService.saveConsultBaiJinInfo((long) orgId).first.intValue());
        assertEquals(TXAccountType.BAIJIN.getCode(), txOrgVersionConsultDao.getTxOrgVersionConsultByOrgId((long) orgId).getApplyType().intValue());
        // SentMails.to polls the mailbox up to 50 times, 200 ms apart, because the mail may arrive
        // after the call returns. The loop then looks for this org's short name in any mail, since
        // the mailbox can hold mails for other orgs.
        JSONArray mails = SentMails.to(ConstantEnums.MAILBOX_CONTACTS_CONSULT_VERSION.value());
        boolean found = false;
        for (int i = 0; i < mails.size(); i++) {
            found |= mails.getJSONObject(i).getString("text").contains("机构" + orgId);
        }
        assertTrue(found);
        // A fresh random org id with no OrgInfo row saved must make the consult fail.
        assertThrows(BussinessException.class, () -> txActivityCommonService.saveConsultBaiJinInfo((long) id()));
    }
}
