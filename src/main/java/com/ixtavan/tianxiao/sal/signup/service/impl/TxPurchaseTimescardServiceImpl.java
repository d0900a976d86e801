/*
 * Stores the times card carried by a signup order. The first call for an order inserts it, and
 * later calls overwrite the saved row. The incoming card object is filled in place. Status and
 * counters are reset only for a new card, while owner fields, pay price and defaults are applied
 * on every call before saveOrUpdate.
 */
package com.ixtavan.tianxiao.sal.signup.service.impl;

import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.sal.signup.service.TxPurchaseTimescardService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Saves the times card of a card order from the card the order carries (lesson count, start, end, remark);
 * it stays INIT until the order is paid (SignupService.signupSuccess makes it SUCCESS).
 */
@Service
public class TxPurchaseTimescardServiceImpl implements TxPurchaseTimescardService {

    private static final Logger log = LoggerFactory.getLogger(TxPurchaseTimescardServiceImpl.class);

    /** A card without a lesson count may be used without limit. */
    private static final int UNLIMITED = -1;

    @Autowired
    private TxPurchaseTimescardDao txPurchaseTimescardDao;

    @Override
    public void saveTimesCardBySignupinfo(OrgSignupInfo signupInfo) {
        TxPurchaseTimescard card = signupInfo.getTxPurchaseTimescard();
        // An order without a card is only logged, and nothing is saved.
        if (card == null) {
            log.warn("signup order without times card, purchaseId={}", signupInfo.getSignupPurchaseId());
            return;
        }
        Date now = new Date();
        // The lookup by org and purchase id decides between insert and update.
        TxPurchaseTimescard saved = txPurchaseTimescardDao.getBySignupPurchase(signupInfo.getOrgId(),
                signupInfo.getSignupPurchaseId());
        if (saved == null) {
            // Clearing any id the card carries makes saveOrUpdate insert. The new card starts at
            // INIT with zero sign-in, delay and defer counts.
            card.setId(null);
            card.setStatus(PurchaseTimescardStatus.INIT.getCode());
            card.setSignInCount(0);
            card.setDelayCount(0);
            card.setDeferDays(0);
            card.setIsDel(DataStatus.NORMAL.getValue());
            card.setCreateTime(now);
        } else {
            // Reusing the saved id makes saveOrUpdate write over that row. Its status and counters
            // then take whatever the incoming card holds, not the saved values.
            card.setId(saved.getId());
        }
        card.setOrgId(signupInfo.getOrgId());
        card.setUserId(signupInfo.getUserId());
        card.setStudentId(signupInfo.getStudentId());
        card.setSignupPurchaseId(signupInfo.getSignupPurchaseId());
        card.setPayPrice(signupInfo.getTotalPrices());
        // A blank card number falls back to the purchase id; for example, purchase 1024 gives card
        // number "1024".
        if (StringUtils.isBlank(card.getCardNumber())) {
            card.setCardNumber(String.valueOf(signupInfo.getSignupPurchaseId()));
        }
        // A missing lesson count becomes UNLIMITED (-1) and a missing start time becomes now. The
        // end time is kept as given.
        if (card.getLessonCount() == null) {
            card.setLessonCount(UNLIMITED);
        }
        if (card.getStartTime() == null) {
            card.setStartTime(now);
        }
        card.setUpdateTime(now);
        txPurchaseTimescardDao.saveOrUpdate(card);
    }
}
