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
	 * status is an Integer, while the org and card ids are Long.
	 */
	TxPurchaseTimescard getByCardId(Long orgId, Long cardId, Integer status);
	
	TxPurchaseTimescard getBySignupPurchase(Long orgId, Long signupPurchaseId);
	
	/**
	 * Like getByCardId, but by student id and taking a collection of statuses.
	 */
	List<TxPurchaseTimescard> getByStudentId(Long orgId, Long studentId, Collection<Integer> status);
	
	List<TxPurchaseTimescard> searchTimesCardStudentList(long orgId, TimesCardSearchDto searchDto, PageDto page);

	List<TxPurchaseTimescard> listValidTimesCard();

	/**
	 * Takes a Set, not a Collection.
	 */
	List<TxPurchaseTimescard> getByPurcahseIds(Set<Long> purchaseIds);
	
	/**
	 * Takes only cardId, with no orgId to scope the update.
	 */
	int increaseSignInCount(Long cardId);
}
