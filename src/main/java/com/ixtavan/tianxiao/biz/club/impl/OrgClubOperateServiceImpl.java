/*
 * Keeps organization VIP memberships in step with paid orders and counts their days down.
 * dailySyncOrgVip walks normal VIP rows by an id cursor, lowers each started VIP's remaining days
 * by one, pauses its cas account role when the count reaches zero and queues a WAITING
 * charging-history row for VIPs with a purchase id; signHistoryHandled later marks such rows
 * HANDLED. syncNewOrgVip and syncUpgradeOrgVip read paid orders after a stored cursor and match
 * them to goods by purchase id. They then build VIP rows and account roles, batch-save them and
 * send a cache-refresh message. The upgrade path also disables the org's existing VIPs and writes
 * a scan record per order, which becomes its next cursor.
 */
package com.ixtavan.tianxiao.biz.club.impl;

import com.ixtavan.tianxiao.biz.club.OrgClubOperateService;
import com.ixtavan.tianxiao.biz.club.constant.CasAccountStatus;
import com.ixtavan.tianxiao.biz.club.constant.ClubRole;
import com.ixtavan.tianxiao.util.MqsUtils;
import com.ixtavan.tianxiao.dal.cas.po.Account;
import com.ixtavan.tianxiao.dal.cas.po.AccountRole;
import com.ixtavan.tianxiao.dal.cas.po.Role;
import com.ixtavan.tianxiao.dal.club.po.OrgVip;
import com.ixtavan.tianxiao.dal.club.po.OrgVipChargingHistory;
import com.ixtavan.tianxiao.dal.club.po.OrgVipScanRecord;
import com.ixtavan.tianxiao.dal.constant.VipStatus;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.shoukuan.po.GoodsMembership;
import com.ixtavan.tianxiao.dal.shoukuan.po.SuccessOrderInfo;
import com.ixtavan.tianxiao.sal.club.OrgVipChargingHistoryService;
import com.ixtavan.tianxiao.sal.club.OrgVipScanRecordService;
import com.ixtavan.tianxiao.sal.club.OrgVipService;
import com.ixtavan.tianxiao.sal.club.ReceivablesService;
import com.ixtavan.tianxiao.sal.club.cas.CasService;
import com.ixtavan.tianxiao.sal.club.constant.App;
import com.ixtavan.tianxiao.sal.club.constant.OrgVipChargingHistoryStatus;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.beust.jcommander.internal.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgClubOperateServiceImpl implements OrgClubOperateService {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private OrgVipChargingHistoryService orgVipChargingHistoryService;
	@Autowired
	private OrgVipService orgVipService;
	@Autowired
	private ReceivablesService receivablesService;
	@Autowired
	private CasService casService;
	@Autowired
	private OrgAccountDao orgAccountDao;

	@Autowired
	private OrgVipScanRecordService orgVipScanRecordService;
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void signHistoryHandled(String orgVipHistoryIdsStr) throws Exception {
		// The argument is a JSON array of charging-history ids, e.g. "[3,7]" becomes [3, 7], and
		// all listed rows are set to HANDLED in one batch call.
		List<Integer> orgVipChargingHistoryIds = JacksonUtil.str2List(orgVipHistoryIdsStr, Integer.class);
		logger.debug("signHistoryHandled ids:{}", orgVipChargingHistoryIds);
		orgVipChargingHistoryService.batchUpdateStatus(orgVipChargingHistoryIds,
				OrgVipChargingHistoryStatus.HANDLED.getCode());
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public int dailySyncOrgVip() {
		// syncCount counts only the charging-history rows written, not every VIP whose days were
		// lowered.
		int syncCount = 0;
		int index = 0;
		boolean toBeContinued = true;
		do {
			// The loop depends on this call returning a row past the given cursor, since the
			// cursor is set to the returned id below; it ends only when null comes back.
			OrgVip orgVip = orgVipService.getSingleNormalOrgVip(index);
			if (orgVip != null) {
				// VIPs whose start time is still in the future keep their days untouched, but they
				// still move the cursor forward.
				if (orgVip.getStartTime().getTime() <= System.currentTimeMillis()) {
					//现剩余天数逻辑减1
					int remainDay = orgVip.getRemainDay();
					// The pause fires only on the step that lands exactly on zero, e.g. 1 becomes
					// 0; a row already at 0 would go to -1 without a second pause call.
					remainDay--;
					orgVip.setRemainDay(remainDay);
					orgVip.setUpdateTime(new Date());
					orgVipService.updateOrgVip(orgVip);
					if (remainDay == 0) {
						// 逻辑剩余天数为0,更新cas表
						casService.updateAccountRoleStatus(orgVip.getOrgNumber().toString(),
								CasAccountStatus.PAUSE.getCode(), ClubRole.getRoleByCode(orgVip.getVipLevel()).getTag());
					}
					// Only VIPs with a positive purchase id get a WAITING row, which carries the
					// already-lowered day count.
					if (orgVip.getPurchaseId() > 0) {
						//插入待处理的扣费历史记录
						syncCount++;
						OrgVipChargingHistory h = new OrgVipChargingHistory();
						h.setOrgNumber(orgVip.getOrgNumber());
						h.setStatus(OrgVipChargingHistoryStatus.WAITING.getCode());
						h.setVipId(orgVip.getId());
						h.setRemainDay(orgVip.getRemainDay());
						orgVipChargingHistoryService.saveOrgVipChargingHistory(h);
					}
				}
				// Advancing the cursor for every returned row, processed or skipped, is what keeps
				// the loop from fetching the same VIP again.
				index = orgVip.getId();
			} else {
				toBeContinued = false;
			}
		} while (toBeContinued);
		return syncCount;
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public int syncNewOrgVip() {
		int syncCount = 0;
		int index = 0;
		// The last VIP's order id is the cursor, so only orders after it are read; with no VIP
		// rows the scan starts from 0.
		OrgVip lastOrgVip = orgVipService.getLastOrgVip();
		if (lastOrgVip != null) {
			index = lastOrgVip.getOrderId();
		}

		List<SuccessOrderInfo> newOrderInfos = receivablesService.getPayedOrderInfo(index);
		if (CollectionUtils.isNotEmpty(newOrderInfos)) {
			List<Long> purchaseIds = BaseUtils.getListFilter(newOrderInfos, "purchaseId");
			List<GoodsMembership> goodsList = receivablesService.getByPurchaseIds(purchaseIds);
			// Orders whose purchase id has no matching goods are skipped, so they create neither a
			// VIP nor a role.
			Map<Long, GoodsMembership> goodsMap = BaseUtils.listToMap(goodsList, "purchaseId");
			List<OrgVip> orgVips = Lists.newArrayList();
			List<AccountRole> acs = Lists.newArrayList();
			for (SuccessOrderInfo orderInfo : newOrderInfos) {
				GoodsMembership goods = goodsMap.get(orderInfo.getPurchaseId());
				if (goods != null) {
					generateOrgVips(orgVips, goods, orderInfo);
					generateAccountRoles(acs, goods);
				}
			}
			// The returned count is the number of VIP rows; the role list can be shorter because
			// generateAccountRoles may skip an order.
			orgVipService.saveAll(orgVips);
			casService.saveAllAccountRole(acs);
			noticeTeacherToRefresh(orgVips);
			syncCount = orgVips.size();
		}
		return syncCount;
	}

	/**
	 * Org numbers from the new VIPs are mapped to org account ids and sent as {"org_id":[...]} to
	 * the queue named in the mqs properties. Any exception is logged and swallowed, so a failed
	 * send does not roll back the saved VIPs.
	 */
	private void noticeTeacherToRefresh(List<OrgVip> orgVips) {
		// The map is declared outside the try so the error log can show what was being sent.
		Map<String, List<Integer>> map = Maps.newHashMap(); 
		try {
			if (CollectionUtils.isNotEmpty(orgVips)) {
				List<Integer> numbers = BaseUtils.getListFilter(orgVips, "orgNumber");
				List<OrgAccount> orgAccounts = orgAccountDao.getAccountByNumbers(numbers);
				if (CollectionUtils.isNotEmpty(orgAccounts)) {
					List<Integer> orgIds = BaseUtils.getListFilter(orgAccounts, "id");
					MqsUtils util = new MqsUtils();
					map.put("org_id", orgIds);
					util.sendMessage(PropertiesReader.getValue("mqs", "mns.queue.clear_org_teacher_cache"), JSONObject.fromObject(map).toString());
				}
			}
		} catch (Exception e) {
			logger.error("send mqs error!info:{}", map, e);
		}
	}

	/**
	 * Links the cas account named after the org number to the role tagged by the goods grade. The
	 * link is silently skipped when either the account or the role is missing.
	 */
	private void generateAccountRoles(List<AccountRole> acs, GoodsMembership goods) {
		Account account = casService.getAccountByName(goods.getOrgNumber().toString());
		if (account == null) {
			return;
		}
		Role role = casService.getRoleByTag(ClubRole.getRoleByCode(goods.getGrade()).getTag());
		if (role == null) {
			return;
		}
		AccountRole ar = new AccountRole();
		ar.setAppId(App.JIGOU.getId());
		ar.setCreatetime(new Date());
		ar.setAccountId(account.getId());
		ar.setRoleId(role.getId());
		acs.add(ar);
	}

	private void generateOrgVips(List<OrgVip> orgVips, GoodsMembership goods, SuccessOrderInfo orderInfo) {
		OrgVip orgVip = new OrgVip();
		orgVip.setCreateTime(new Date());
		orgVip.setEndTime(goods.getEndTime());
		orgVip.setIsdel(DeleteStatus.NORMAL.getValue());
		orgVip.setOrderId(orderInfo.getId());
		orgVip.setOrderPrice(goods.getPrice());
		orgVip.setOrgNumber(goods.getOrgNumber());
		orgVip.setPayPrice(goods.getPayMoney());
		orgVip.setPurchaseId(goods.getPurchaseId());
		// Days.daysBetween counts whole days only, e.g. a begin and end 30 days and 5 hours apart
		// give 30. The same value seeds both remainDay and totalDay, and dailySyncOrgVip then
		// counts it down.
		DateTime startTime = new DateTime(goods.getBeginTime().getTime());
		DateTime endTime = new DateTime(goods.getEndTime().getTime());
		Days days = Days.daysBetween(startTime, endTime);
		int days2 = days.getDays();
		orgVip.setRemainDay(days2);
		
		orgVip.setStartTime(goods.getBeginTime());
		orgVip.setStatus(VipStatus.NORMAL.getCode());
		orgVip.setTotalDay(days2);
		orgVip.setUserRole(6);
		orgVip.setUpdateTime(new Date());
		orgVip.setVipLevel(goods.getGrade());
		orgVips.add(orgVip);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public int syncUpgradeOrgVip() {
		int syncCount = 0;
		int index = 0;
		// The cursor is the order id from the last upgrade scan record, so it advances only
		// through records saved by saveScanRecord.
		OrgVipScanRecord lastRecord = orgVipScanRecordService.getLastUpgradeOrgVipScanRecord();
		if (lastRecord != null) {
			index = lastRecord.getSuccessOrderInfoId();
		}
		List<SuccessOrderInfo> newOrderInfos = receivablesService.getPayedUpgradeOrderInfo(index);
		if (CollectionUtils.isNotEmpty(newOrderInfos)) {
			List<Long> purchaseIds = BaseUtils.getListFilter(newOrderInfos, "purchaseId");
			List<GoodsMembership> goodsList = receivablesService.getByPurchaseIds(purchaseIds);
			Map<Long, GoodsMembership> goodsMap = BaseUtils.listToMap(goodsList, "purchaseId");
			List<OrgVip> orgVips = Lists.newArrayList();
			List<AccountRole> acs = Lists.newArrayList();
			for (SuccessOrderInfo orderInfo : newOrderInfos) {
				GoodsMembership goods = goodsMap.get(orderInfo.getPurchaseId());
				// Each matched order first disables the org's old VIPs and then adds new rows. The
				// scan record is saved at once, while VIPs and roles are saved in batch after the
				// loop, and the transaction undoes all of it on failure.
				if (goods != null) {
					//删除旧数据
					delOrgVipAndAccountRole(goods);
					//生成新数据
					generateOrgVips(orgVips, goods, orderInfo);
					generateAccountRoles(acs, goods);
					//保存记录
					saveScanRecord(orderInfo);
				}
			}
			orgVipService.saveAll(orgVips);
			casService.saveAllAccountRole(acs);
			noticeTeacherToRefresh(orgVips);
			syncCount = orgVips.size();
		}
		return syncCount;
	}

	/**
	 * Saving the order id here is what lets the next run start after this order.
	 */
	private void saveScanRecord(SuccessOrderInfo orderInfo) {
		OrgVipScanRecord record = new OrgVipScanRecord();
		record.setCreateTime(new Date());
		record.setPurchaseId(orderInfo.getPurchaseId());
		record.setSubType(orderInfo.getSubType());
		record.setSuccessOrderInfoId(orderInfo.getId());
		record.setType(orderInfo.getType());
		orgVipScanRecordService.saveUpgradeRecord(record);
	}

	/**
	 * Every VIP row of the org is set to DISABLE. For each one, the cas account role tagged by
	 * that row's old level gets the DELETED status value.
	 */
	private void delOrgVipAndAccountRole(GoodsMembership goods) {
		List<OrgVip> orgVips = orgVipService.getOrgVipByOrgNumber(goods.getOrgNumber());
		if (CollectionUtils.isEmpty(orgVips)) {
			return;
		}
		for (OrgVip orgVip : orgVips) {
			orgVip.setStatus(VipStatus.DISABLE.getCode());
			orgVipService.updateOrgVip(orgVip);
			casService.updateAccountRoleStatus(goods.getOrgNumber().toString(), DeleteStatus.DELETED.getValue(), ClubRole.getRoleByCode(orgVip.getVipLevel()).getTag());
		}
	}

}
