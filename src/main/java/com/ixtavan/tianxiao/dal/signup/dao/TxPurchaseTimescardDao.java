package com.ixtavan.tianxiao.dal.signup.dao;

import com.ixtavan.tianxiao.dal.card.dto.TimesCardSearchDto;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface TxPurchaseTimescardDao extends CommonDao<TxPurchaseTimescard>{

	int updateStatusByPurchaseId(Long signupPurchaseId, Integer status);
	
	/**
	 * cardId is an Integer, while the org and student ids are Long.
	 */
	TxPurchaseTimescard getByCardId(Long orgId, Long StudentId, Integer cardId);
	
	TxPurchaseTimescard getBySignupPurchase(Long orgId, Long StudentId);
	
	/**
	 * Plural form of getByCardId, taking a collection of card ids.
	 */
	List<TxPurchaseTimescard> getByStudentId(Long orgId, Long StudentId, Collection<Integer> cardId);
	
	List<TxPurchaseTimescard> searchTimesCardStudentList(long orgId, TimesCardSearchDto searchDto, PageDto page);

	List<TxPurchaseTimescard> listValidTimesCard();

	/**
	 * Takes a Set, not a Collection.
	 */
	List<TxPurchaseTimescard> getByPurcahseIds(Set<Long> purchaseIds);
	
	/**
	 * Takes only userId, with no orgId to scope the update.
	 */
	int increaseSignInCount(Long userId);
}
