/*
 * Reads and updates times-card purchase rows. Most queries go through the SingleSqlBuilder from
 * the base class, while status changes and sign-in counting use raw named-parameter SQL.
 * searchTimesCardStudentList turns a search DTO into filters and maps a derived status code (0, 1
 * or 2) onto date and lesson-count conditions, and the allowed status set is applied last.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.constant.finance.PurchaseTimescardStatus;
import com.ixtavan.tianxiao.dal.card.dto.TimesCardSearchDto;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.bean.Order;
import com.ixtavan.tianxiao.sqlbuilder.bean.SQLOperator;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.AndExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.GtExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.LtExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.NullExp;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.OrExp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections4.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class TxPurchaseTimescardDaoImpl extends JdbcTemplateDaoSupport<TxPurchaseTimescard> implements TxPurchaseTimescardDao {
    private static final Logger log = LoggerFactory.getLogger(TxPurchaseTimescardDaoImpl.class);
	@Override
	public int updateStatusByPurchaseId(Long signupPurchaseId, Integer status) {
		Preconditions.checkArgument(signupPurchaseId!=null && signupPurchaseId>0, "signupPurchaseId is null!");
        // Works like the recharge update: the id check rejects null or non-positive ids, and
        // status != :status makes a repeated call with the same status affect 0 rows.
        StringBuilder sb = new StringBuilder("update yunying.tx_purchase_timescard set status = :status,update_time=now() "
                        + "where signup_purchase_id = :signupPurchaseId and status !=:status");
        Map<String,Object> params = new HashedMap<>();
        params.put("signupPurchaseId", signupPurchaseId);
        params.put("status", status);
        int result = getNamedJdbcTemplate().update(sb.toString(), params);
        log.debug("updateStatusByPurchaseId sql={},params={}，result={}", sb.toString(), params, result);
        return result;
	}
	
	@Override
	public TxPurchaseTimescard getByCardId(Long orgId, Long cardId, Integer status){
		SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
		builder.eq("id", cardId);
		builder.eq("orgId", orgId);
		// A null status leaves the status unfiltered, so a card in any status is returned.
		if(null != status){
			builder.eq("status", status);
		}
		TxPurchaseTimescard result = uniqueResult(builder);
		return result;
	}
	
    @Override
    public TxPurchaseTimescard getBySignupPurchase(Long orgId, Long signupPurchaseId) {
        SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
        builder.eq("signupPurchaseId", signupPurchaseId);
        builder.eq("orgId", orgId);
        // Caps the query at one row, so when several rows share the purchase only one reaches
        // uniqueResult.
        builder.setMaxSize(1);
        TxPurchaseTimescard result = uniqueResult(builder);
        return result;
    }

	@Override
	public List<TxPurchaseTimescard> getByStudentId(Long orgId, Long studentId, Collection<Integer> status) {
		SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
		builder.eq("orgId",orgId );
		builder.eq("studentId",studentId);
		// A null or empty collection adds no status filter at all, so it matches every status
		// rather than none.
		if(status!=null&&status.size()>0){
			builder.in("status", status);
		}
		// Only rows whose isDel equals DataStatus.NORMAL are returned, newest createTime first.
		builder.eq("isDel",DataStatus.NORMAL.getValue());
		builder.addOrder(Order.desc("createTime"));
		
		return queryList(builder);
	}

	@Override
	public List<TxPurchaseTimescard> listValidTimesCard() {
		SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
		// Keeps SUCCESS cards whose endTime is at or before the value returned by
		// DateUtil.getDayDiff(1).
		builder.le("endTime", DateUtil.getDayDiff(1));
		builder.eq("status", PurchaseTimescardStatus.SUCCESS.getCode());
		return queryList(builder);
	}

	@Override
	public List<TxPurchaseTimescard> searchTimesCardStudentList(long orgId,TimesCardSearchDto searchDto, PageDto pageDto) {
		SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
		builder.eq("orgId", orgId);
		// Starts with SUCCESS, ECPIRE and REFUND as the allowed statuses. Status code 2 removes
		// REFUND before the final IN filter is applied.
		Set<Integer> status = new HashSet<Integer>();
		status.add(PurchaseTimescardStatus.SUCCESS.getCode());
		status.add(PurchaseTimescardStatus.ECPIRE.getCode());
		status.add(PurchaseTimescardStatus.REFUND.getCode());
		// Each date range applies only when both of its bounds are set, so a single bound is
		// ignored. The delay-count bounds below work independently of each other.
		if(searchDto.getContractStartMaxTime()!=null&&searchDto.getContractStartMinTime()!=null){
			builder.between("startTime", searchDto.getContractStartMinTime(), searchDto.getContractStartMaxTime());
		}
		if(searchDto.getContractEndMinTime()!=null&&searchDto.getContractEndMaxTime()!=null){
			builder.between("endTime", searchDto.getContractEndMinTime(), searchDto.getContractEndMaxTime());
		}
		if(searchDto.getDelayCountMin()!=null){
			builder.ge("delayCount", searchDto.getDelayCountMin());
		}
		if(searchDto.getDelayCountMax()!=null){
			builder.le("delayCount", searchDto.getDelayCountMax());
		}
		if(searchDto.getStudentIds()!=null&&searchDto.getStudentIds().size()>0){
			builder.in("studentId",searchDto.getStudentIds());
		}
		if(searchDto.getCardIds()!=null&&searchDto.getCardIds().size()>0){
			builder.in("id", searchDto.getCardIds());
		}
		if(searchDto.getStatus()!=null){
			// Code 0 selects cards whose startTime is still in the future.
			if(searchDto.getStatus().intValue()==0){
				builder.gt("startTime", new Date());
			}else if(searchDto.getStatus().intValue()==1){
				LtExp exp = new LtExp("endTime", DateUtil.getStartOfDay(new Date()),SQLOperator.LT);
				Expression fieldEq = Expressions.eqField("lessonCount","signInCount");
				Expression eqExp   = Expressions.eq("status", PurchaseTimescardStatus.REFUND.getCode());
				builder.and(new OrExp(exp,fieldEq,eqExp));
			}else if(searchDto.getStatus().intValue()==2){
				LtExp startExp = new LtExp("startTime",new Date(),SQLOperator.LT);
				GtExp endExp = new GtExp("endTime",DateUtil.getStartOfDay(new Date()),SQLOperator.GT);
				NullExp nullExp = new NullExp("endTime");
				OrExp  exp = new OrExp(new AndExp(startExp, endExp), nullExp); 
				builder.and(exp);
				Expression eqField = Expressions.neField("lessonCount","signInCount");
				builder.add(eqField);
				status.remove(PurchaseTimescardStatus.REFUND.getCode());
				
			}
		}
		// The status IN filter comes after the branches so that removing REFUND for code 2 takes
		// effect.
		builder.in("status", status);
		builder.addOrder(Order.desc("createTime"));
		// With no pageDto, every matching row is returned.
		if(pageDto!=null){
			builder.setPage(pageDto);
		}
		return queryList(builder);
	}

	@Override
	public List<TxPurchaseTimescard> getByPurcahseIds(Set<Long> purchaseIds) {
		SingleSqlBuilder<TxPurchaseTimescard> builder = createSqlBuilder();
		builder.in("signupPurchaseId", purchaseIds);
		return queryList(builder);
	}

	@Override
	public int increaseSignInCount(@NonNull Long cardId) {
		// The count is incremented inside the database in a single statement rather than read and
		// written back in Java, so concurrent sign-ins do not overwrite each other. The call
		// returns 0 when no card has that id, and Lombok's @NonNull throws NullPointerException
		// for a null cardId.
		String sql = "update yunying.tx_purchase_timescard set sign_in_count=sign_in_count+1 where id=:cardId ; ";
		Map<String,Object> params = Maps.newHashMap();
		params.put("cardId", cardId);
		return  getNamedJdbcTemplate().update(sql,params);
	}
}
