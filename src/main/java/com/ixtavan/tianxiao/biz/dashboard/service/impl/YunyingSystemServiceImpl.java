/*
 * Builds a daily operations report for paying institution accounts and mails it as an Excel sheet.
 * It also records, per day, how many campuses of each institution appear in the app's event log.
 * excelEmail runs four steps in a fixed order: getYunyingData joins account, org, campus, WeChat,
 * income, sign-in, call, app-visit, comment, live-lesson and growth-record data into one
 * YunYingSystemDto per account; sortYunyingData orders the rows; writeYunyingDateToFile writes an
 * .xls file; sendYunyingDataEmail attaches the file and sends it. Most per-org figures are sums
 * over a master org and its sub-accounts, taken from one master-to-subs map built early.
 * syncOpenAppCount queries a remote HTTP service for one day's events, folds them onto master org
 * ids and saves TXAppPv rows, which the report reads back through txAppPvDao for its activity
 * columns.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.tianxiao.biz.dashboard.dto.YYGalaxyDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunYingGalaxyDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunYingSystemDto;
import com.ixtavan.tianxiao.biz.dashboard.service.YunyingSystemService;
import com.ixtavan.tianxiao.constant.YunYingEmailConstants;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.callservice.dao.ConsultCallRecordDao;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.org.constant.OrgSubAccountStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountStatus;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountType;
import com.ixtavan.tianxiao.dal.org.constant.TXAccountTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXAppPvDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAccount;
import com.ixtavan.tianxiao.dal.org.po.TXAppPv;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.util.AreaUtils;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonDao;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoLessonStudentDao;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.AttachBean;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.Mail;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.MailUtils;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.HanZiPinYinUtils;
import com.ixtavan.tianxiao.util.ListUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.StringUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeUtility;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class YunyingSystemServiceImpl implements YunyingSystemService {

    private static final Logger log = LoggerFactory.getLogger(YunyingSystemServiceImpl.class);
    /**
     * Passed as the status/type filter to consultCallRecordDao.getCallTimeByOrgIdAndType in
     * fillCallMap; nothing else in this class reads it.
     */
    private static final Integer STATUS_RETRUN_OK = 1;

    @Resource
    private TXAccountDao txAccountDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgSubAccountDao orgSubAccountDao;
    @Resource
    private TXCascadeAccountDao txCascadeAccountDao;
    @Resource
    private AuthorizerInfoDao authorizerInfoDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private ConsultCallRecordDao consultCallRecordDao;
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private OrgLessonSignDao orgLessonSignDao;
    @Resource
    private TXAppPvDao txAppPvDao;
    @Autowired
    private TxStudentCommentDao txStudentCommentDao;
    @Autowired
    private OrgLessonCommentDao lessonCommentDao;
    @Autowired
    private TxVZhiBoLessonDao zhiBoLessonDao;
    @Autowired
    private TxVZhiBoLessonStudentDao zhiBoLessonStudentDao;
    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;

    /**
     * The order is required. Sorting needs the initial that is set while the data is collected,
     * and the file must exist before it is mailed. An exception in any step stops the later steps,
     * so no mail goes out after a failed collection or write.
     */
    @Override
    @Transactional
    public void excelEmail() {
        List<YunYingSystemDto> list = getYunyingData();
        sortYunyingData(list);
        File file = writeYunyingDateToFile(list);
        sendYunyingDataEmail(file);
    }

    /**
     * Reads every valid TXAccount of the levels in getYunyingSet with type ZHENGSHI. It loads the
     * account, org and grouping lookups in bulk by master org id, then builds one DTO per account
     * in the loop. The fill* helpers, by contrast, run their queries once per master.
     */
    private List<YunYingSystemDto> getYunyingData() {
        List<TXAccount> txAccounts = txAccountDao.getTXAccountByLevelStatusType(TXAccountType.getYunyingSet(), TXAccountStatus.VALID.getCode(), TXAccountTypeEnum.ZHENGSHI.getCode());
        log.debug("[tx account size]={}", txAccounts.size());
        // orgIds holds master orgs only. Sub-account org ids are added later into allOrgIds for
        // the queries whose per-campus results are summed back onto the masters.
        List<Integer> orgIds = ListUtil.toKeyList(txAccounts, "orgId", TXAccount.class);
        List<Long> orgIdsLong = getLongOrgIds(orgIds);
        List<OrgAccount> orgAccounts = orgAccountDao.getByIds(orgIds, new String[]{});
        Map<Integer, OrgAccount> orgAccountMap = BaseUtils.listToMap(orgAccounts, "id");
        List<OrgInfo> orgInfos = orgInfoDao.getOrgInfos(orgIds, new String[]{});
        Map<Integer, OrgInfo> orgInfoMap = BaseUtils.listToMap(orgInfos, "orgId");

        List<Integer> studyingStatus = StudentLessonStatus.findSubStatus(StudentLessonStatus.STUDYING.getStatus());
        List<OrgSubAccount> subAccounts = orgSubAccountDao.getSlavesByMasterOrgIds(orgIds);
        // Every master gets an entry here, possibly an empty list, and the size() calls in the DTO
        // loop rely on that.
        Map<Integer, List<OrgSubAccount>> orgSubAccountMap = getMasterAndSlavesMap(orgIds, subAccounts);

        List<TXCascadeAccount> txCascadeAccounts = txCascadeAccountDao.getTXCascadeAccountListByStatusAndOrgIds(orgIds, OrgSubAccountStatus.NORMAL.getCode());
        Map<Integer, List<TXCascadeAccount>> txCascadeAccountMap = getTXCascadeAccountMap(orgIds, txCascadeAccounts);

        List<AuthorizerInfo> authorizerInfos = authorizerInfoDao.getAuthorizerInfosByOrgIds(orgIdsLong);
        Map<Integer, String> authorizerInfoMap = getAuthorizerInfoMap(orgIds, authorizerInfos);
        //班级数，线上月均收入，线下月均收入，周均签到次数，月均外呼分钟数
        Map<Integer, Integer> courseMap = fillCourseMap(orgSubAccountMap);
        // These helpers return values already formatted by NumberUtil.get2FromDouble and keyed by
        // master org id, so the loop sets them without defaults.
        Map<Integer, String> allFeeMap = fillAllFeeMap(orgSubAccountMap);
        Map<Integer, String> offlineFeeMap = fillOfflineFeeMap(orgSubAccountMap);
        Map<Integer, String> signMap = fillSignMap(orgSubAccountMap);
        Map<Integer, String> callMap = fillCallMap(orgSubAccountMap);

        // allOrgIds covers masters plus their sub-accounts, so the student, bind, comment,
        // live-lesson and growth queries return per-campus counts that the fillMasterAndSlaves
        // helpers then roll up.
        List<Integer> allOrgIds = Lists.newArrayList();
        allOrgIds.addAll(orgIds);
        allOrgIds.addAll(ListUtil.toKeyList(subAccounts, "orgId", OrgSubAccount.class));

        Map<Integer, Integer> studentMap = orgStudentDao.getStudentCountMapByStatus(allOrgIds, studyingStatus);
        Map<Integer, Integer> studentCountMap = fillMasterAndSlavesMap(studentMap, orgSubAccountMap);

        Map<Integer, Integer> bindMap = orgStudentDao.getBindStudentCenterCount(allOrgIds);
        Map<Integer, Integer> bindCountMap = fillMasterAndSlavesMap(bindMap, orgSubAccountMap);

        Date now = new Date();
        // The three app-visit windows reach back 7, 28 and 90 days from now. Only master ids are
        // queried, which matches the TXAppPv rows that savePv writes under master org ids.
        Map<Integer, Integer> weekMap = txAppPvDao.getByOrgIds(orgIds, DateUtil.getDayDiff(-7), now);
        Map<Integer, Integer> monthMap = txAppPvDao.getByOrgIds(orgIds, DateUtil.getDayDiff(-28), now);
        Map<Integer, Integer> threeMonthMap = txAppPvDao.getByOrgIds(orgIds, DateUtil.getDayDiff(-90), now);
        List<Long> allLongOrgIds = ListUtil.intListToLong(allOrgIds);
        // Teacher and student comments are counted by role over the last 7 days, and live lessons
        // and live-lesson students over the last 28 days. Each result is rolled up onto masters
        // before it is used.
        Map<Long, Integer> teacherCommentMap = lessonCommentDao.getComment(UserRoleEnum.TEACHER.getCode(), DateUtil.getDayDiff(-7), now, allLongOrgIds);
        Map<Long, Integer> teacherCommentCountMap = fillMasterAndSlavesLongMap(teacherCommentMap, orgSubAccountMap);
        Map<Long, Integer> studentCommentMap = lessonCommentDao.getComment(UserRoleEnum.STUDENT.getCode(), DateUtil.getDayDiff(-7), now, allLongOrgIds);
        Map<Long, Integer> studentCommentCountMap = fillMasterAndSlavesLongMap(studentCommentMap, orgSubAccountMap);
        Map<Long, Integer> zhiboLessonMap = zhiBoLessonDao.getLessonTotal(DateUtil.getDayDiff(-28), now, allLongOrgIds);
        Map<Long, Integer> zhiboLessonCountMap = fillMasterAndSlavesLongMap(zhiboLessonMap, orgSubAccountMap);
        Map<Long, Integer> zhiboLessonStudentMap = zhiBoLessonStudentDao.getLessonStudentTotal(DateUtil.getDayDiff(-28), now, allLongOrgIds);
        Map<Long, Integer> zhiboLessonStudentCountMap = fillMasterAndSlavesLongMap(zhiboLessonStudentMap, orgSubAccountMap);
        // Growth records are counted through the comment API for 7-day and 28-day windows. Apart
        // from the window, the two calls pass the same arguments.
        Map<Long, Integer> weekStudentGrowMap = txStudentCommentAPIService.getCommentTotal(DateUtil.getDayDiff(-7), now, allLongOrgIds, 1, AddType.NOT_SYSTEM.getCode(), true);
        Map<Long, Integer> weekStudentGrowCountMap = fillMasterAndSlavesLongMap(weekStudentGrowMap, orgSubAccountMap);
        Map<Long, Integer> monthStudentGrowMap = txStudentCommentAPIService.getCommentTotal(DateUtil.getDayDiff(-28), now, allLongOrgIds, 1, AddType.NOT_SYSTEM.getCode(), true);
        Map<Long, Integer> monthStudentGrowCountMap = fillMasterAndSlavesLongMap(monthStudentGrowMap, orgSubAccountMap);
        log.debug("monthStudentGrowCountMap = {}", monthStudentGrowCountMap);
        List<YunYingSystemDto> result = Lists.newArrayList();
        // orgInfo and orgAccount are dereferenced without a check, so each account's org must have
        // both an OrgInfo row and an OrgAccount row.
        for (TXAccount txAccount : txAccounts) {
            Integer id = txAccount.getOrgId();
            OrgInfo orgInfo = orgInfoMap.get(id);
            OrgAccount orgAccount = orgAccountMap.get(id);
            // Only the "city" entry of the area map is used. An empty city is shown as the
            // nationwide label, and any other city gets the city suffix appended. The pinyin of
            // the raw city becomes the sort key.
            String city = (String) AreaUtils.getAreaNameByCode(orgInfo.getAreaId()).get("city");
            YunYingSystemDto dto = new YunYingSystemDto();
            dto.setOrgName(orgInfo.getShortName());
            dto.setOrgNumber(orgAccount.getNumber());
            dto.setMobile(orgAccount.getMobile());
            dto.setPaidStudentCount(txAccount.getStudentCount() != null ? txAccount.getStudentCount() : 0);
            dto.setCity(StringUtils.isEmpty(city) ? "全国" : city + "市");
            dto.setInitial(HanZiPinYinUtils.trans2PinYin(city));
            dto.setBeginTime(DateUtil.getStrByDate(txAccount.getStartTime()));
            dto.setEndTime(DateUtil.getStrByDate(txAccount.getEndTime()));
            // The version label comes from the VIP level, so getTXAccountTypeByCode must return a
            // type for every level the account query can return.
            dto.setVersionStr(TXAccountType.getTXAccountTypeByCode(txAccount.getVipLevel()).getLabel());
            dto.setStudentCount(studentCountMap.get(id) != null ? studentCountMap.get(id) : 0);
            // The campus count is the number of sub-accounts plus the master itself. The account
            // count also adds the normal cascade accounts. For example, 2 sub-accounts and 3
            // cascade accounts give 3 campuses and 6 accounts.
            dto.setCampusCount(orgSubAccountMap.get(id).size() + 1);
            dto.setAccountCount(orgSubAccountMap.get(id).size() + 1 + txCascadeAccountMap.get(id).size());
            dto.setWeChatTypeStr(authorizerInfoMap.get(id));
            dto.setBindStudentCount(bindCountMap.get(id) != null ? bindCountMap.get(id) : 0);
            dto.setClassCount(courseMap.get(id));
            dto.setOnlineIncome(allFeeMap.get(id));
            dto.setOfflineIncome(offlineFeeMap.get(id));
            dto.setWeekSignCount(signMap.get(id));
            dto.setDialOutCount(callMap.get(id));
            // Window totals become per-period rates: the 7-day total divided by 7 gives a daily
            // figure, the 28-day total divided by 4 a weekly one, and the 90-day total divided by
            // 3 a monthly one. For example, 70 visits in the week give "10.00". Orgs with no entry
            // show "0.00".
            dto.setWeekPV(weekMap.get(id) != null ? NumberUtil.get2FromDouble(weekMap.get(id) / 7.0) : "0.00");
            dto.setMonthPV(monthMap.get(id) != null ? NumberUtil.get2FromDouble(monthMap.get(id) / 4.0) : "0.00");
            dto.setThreeMonthPV(threeMonthMap.get(id) != null ? NumberUtil.get2FromDouble(threeMonthMap.get(id) / 3.0) : "0.00");
            // Long-keyed maps are looked up with a Long built from the id, because an Integer key
            // with the same value never equals a Long key in a HashMap.
            dto.setTeacherCommentCount(teacherCommentCountMap.get(Long.valueOf(id.longValue())) != null ? teacherCommentCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            dto.setStudentCommentCount(studentCommentCountMap.get(Long.valueOf(id.longValue())) != null ? studentCommentCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            dto.setVzhiboClassCount(zhiboLessonCountMap.get(Long.valueOf(id.longValue())) != null ? zhiboLessonCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            dto.setVzhiboClassStudent(zhiboLessonStudentCountMap.get(Long.valueOf(id.longValue())) != null ? zhiboLessonStudentCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            dto.setWeekStudentGrowCount(weekStudentGrowCountMap.get(Long.valueOf(id.longValue())) != null ? weekStudentGrowCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            dto.setMonthStudentGrowCount(monthStudentGrowCountMap.get(Long.valueOf(id.longValue())) != null ? monthStudentGrowCountMap.get(Long.valueOf(id.longValue())) : Integer.valueOf(0));
            result.add(dto);
        }
        return result;
    }

    /**
     * Boxes each Integer id as a Long and keeps the order; the authorizer query takes Long ids.
     */
    private List<Long> getLongOrgIds(List<Integer> orgIds) {
        List<Long> list = Lists.newArrayList();
        for (Iterator<Integer> iterator = orgIds.iterator(); iterator.hasNext(); ) {
            Integer i = iterator.next();
            list.add(Long.valueOf(i.longValue()));
        }
        return list;
    }

    /**
     * Groups sub-accounts under their master by pid and drops any whose pid is not one of the
     * masters. A master without subs keeps an empty list, so later size() calls and loops need no
     * null checks.
     */
    private Map<Integer, List<OrgSubAccount>> getMasterAndSlavesMap(List<Integer> orgIds, List<OrgSubAccount> subAccounts) {
        Map<Integer, List<OrgSubAccount>> map = Maps.newHashMap();
        for (Integer orgId : orgIds) {
            map.put(orgId, new ArrayList<OrgSubAccount>());
        }
        for (OrgSubAccount account : subAccounts) {
            if (map.containsKey(account.getPid())) {
                map.get(account.getPid()).add(account);
            }
        }
        return map;
    }

    /**
     * Does the same grouping for cascade accounts, but keys them by their own orgId rather than by
     * a parent id.
     */
    private Map<Integer, List<TXCascadeAccount>> getTXCascadeAccountMap(List<Integer> orgIds,
                                                                        List<TXCascadeAccount> txCascadeAccounts) {
        Map<Integer, List<TXCascadeAccount>> map = Maps.newHashMap();
        for (Integer orgId : orgIds) {
            map.put(orgId, new ArrayList<TXCascadeAccount>());
        }
        for (TXCascadeAccount account : txCascadeAccounts) {
            if (map.containsKey(account.getOrgId())) {
                map.get(account.getOrgId()).add(account);
            }
        }
        return map;
    }

    /**
     * Every master starts with the unbound label. An authorizer row replaces it with the type
     * WechatType derives from the service type and verify type. When one org has several rows, the
     * last row in the list wins.
     */
    private Map<Integer, String> getAuthorizerInfoMap(List<Integer> orgIds, List<AuthorizerInfo> authorizerInfos) {
        Map<Integer, String> map = Maps.newHashMap();
        for (Integer orgId : orgIds) {
            map.put(orgId, "未绑定");
        }
        for (AuthorizerInfo info : authorizerInfos) {
            if (map.containsKey(info.getOrgId())) {
                String type = WechatType.getWechatType(info.getServiceType(), info.getVerifyType());
                map.put(info.getOrgId(), type);
            }
        }
        return map;
    }

    /**
     * For each master, loads the OrgAccount rows of the master and its subs and counts classes by
     * account number rather than by org id. This takes two queries per master.
     */
    private Map<Integer, Integer> fillCourseMap(Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, Integer> result = Maps.newHashMap();
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            List<Integer> allOrgIds = Lists.newArrayList();
            allOrgIds.add(orgId);
            allOrgIds.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            List<OrgAccount> orgAccounts = orgAccountDao.getByIds(allOrgIds, new String[]{});
            List<Integer> numbers = ListUtil.toKeyList(orgAccounts, "number", OrgAccount.class);
            Integer count = orgCourseDao.getClassCount(numbers);
            result.put(orgId, count);
        }
        return result;
    }

    /**
     * Computes online income per master over the last 90 days. It subtracts the income of the
     * TX_STUDENT_PAY, TX_NO_PAY and CASH pay types from the total, then divides by 100 and by 3.
     * For example, a total of 1200000 with 300000 excluded leaves 900000, which gives 9000 and
     * then "3000.00". A null total gives 0, and a null excluded sum leaves the total unchanged.
     */
    private Map<Integer, String> fillAllFeeMap(Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, String> result = Maps.newHashMap();
        Date now = new Date();
        Date threeMonthAgo = DateUtil.getDayDiff(-90);
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            List<Integer> allOrgIds = Lists.newArrayList();
            allOrgIds.add(orgId);
            allOrgIds.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            List<Long> allOrgIdsLong = Lists.newArrayList();
            allOrgIdsLong.add(Long.valueOf(orgId.longValue()));
            allOrgIdsLong.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            Long count = orgSignupInfoDao.getInComeByDate(allOrgIds, threeMonthAgo, now, null);
            List<Integer> payType = Lists.newArrayList();
            payType.add(PayType.TX_STUDENT_PAY.getCode());
            payType.add(PayType.TX_NO_PAY.getCode());
            payType.add(PayType.CASH.getCode());
            Long other = orgSignupInfoDao.getInComeByDate(allOrgIds, threeMonthAgo, now, payType);
            Long l = Long.valueOf(0L);
            if (count != null) {
                if (other != null) {
                    l = Long.valueOf(count.longValue() - other.longValue());
                } else {
                    l = count;
                }
            }
            Double d = Double.valueOf(l.doubleValue() / 100.0D / 3.0D);
            result.put(orgId, NumberUtil.get2FromDouble(d));
        }
        return result;
    }

    /**
     * Offline income counts only the CASH pay type over the same 90 days and uses the same
     * divide-by-100 and divide-by-3 scaling. For example, 60000 gives "200.00", and a null sum
     * gives "0.00".
     */
    private Map<Integer, String> fillOfflineFeeMap(Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, String> result = Maps.newHashMap();
        Date now = new Date();
        Date threeMonthAgo = DateUtil.getDayDiff(-90);
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            List<Integer> allOrgIds = Lists.newArrayList();
            allOrgIds.add(orgId);
            allOrgIds.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            List<Long> allOrgIdsLong = Lists.newArrayList();
            allOrgIdsLong.add(Long.valueOf(orgId.longValue()));
            allOrgIdsLong.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            List<Integer> payType = Lists.newArrayList();
            payType.add(PayType.CASH.getCode());
            Long count = orgSignupInfoDao.getInComeByDate(allOrgIds, threeMonthAgo, now, payType);
            Double d = Double.valueOf((count != null) ? (count.doubleValue() / 100.0D / 3.0D) : 0.0D);
            result.put(orgId, NumberUtil.get2FromDouble(d));
        }
        return result;
    }

    /**
     * Adds up the sign totals of every campus in the group over 28 days and divides by 4 to get a
     * weekly average. For example, 120 sign-ins give "30.00". An empty result map gives "0.00".
     */
    private Map<Integer, String> fillSignMap(Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, String> result = Maps.newHashMap();
        Date now = new Date();
        Date oneMonthAgo = DateUtil.getDayDiff(-28);
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            List<Long> allOrgIdsLong = Lists.newArrayList();
            allOrgIdsLong.add(Long.valueOf(orgId.longValue()));
            allOrgIdsLong.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            Map<Long, Integer> signStudentTotals = orgLessonSignDao.getOrgSignStudentTotal(oneMonthAgo, now, allOrgIdsLong);
            Integer count = Integer.valueOf(0);
            for (Integer i : signStudentTotals.values()) {
                count = Integer.valueOf(count.intValue() + i.intValue());
            }
            double d = count.intValue() * 1.0D / 4.0D;
            result.put(orgId, NumberUtil.get2FromDouble(d));
        }
        return result;
    }

    /**
     * Divides the 90-day call total by 60 and then by 3 to feed the monthly-average
     * outbound-minutes column. For example, 5400 gives 90 and then "30.00". The DAO result is
     * unboxed directly, so it must not be null.
     */
    private Map<Integer, String> fillCallMap(Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, String> result = Maps.newHashMap();
        Date now = new Date();
        Date threeMonthAgo = DateUtil.getDayDiff(-90);
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            List<Long> allOrgIdsLong = Lists.newArrayList();
            allOrgIdsLong.add(Long.valueOf(orgId.longValue()));
            allOrgIdsLong.addAll(ListUtil.toKeyList(list, "orgId", OrgSubAccount.class));
            Integer count = consultCallRecordDao.getCallTimeByOrgIdAndType(allOrgIdsLong, STATUS_RETRUN_OK, threeMonthAgo, now);
            String s = NumberUtil.get2FromDouble((count.intValue() / 60.0D) / 3.0D);
            result.put(orgId, s);
        }
        return result;
    }

    /**
     * Rolls per-campus counts onto masters: the master's own count plus each sub's count where one
     * is present. For example, master 5, one sub with 3 and one sub absent give 8. Every master
     * key appears in the result, with 0 when nothing matched.
     */
    private Map<Integer, Integer> fillMasterAndSlavesMap(Map<Integer, Integer> studentCountMaps, Map<Integer, List<OrgSubAccount>> map) {
        Map<Integer, Integer> result = Maps.newHashMap();
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            Integer count = studentCountMaps.get(orgId) != null ? studentCountMaps.get(orgId) : Integer.valueOf(0);
            for (OrgSubAccount sub : list) {
                if (studentCountMaps.containsKey(sub.getOrgId())) {
                    int subCount = studentCountMaps.get(sub.getOrgId()) != null ? studentCountMaps.get(sub.getOrgId()).intValue() : 0;
                    count = Integer.valueOf(count.intValue() + subCount);
                }
            }
            result.put(orgId, count);
        }
        return result;
    }

    /**
     * Long-keyed counterpart of fillMasterAndSlavesMap for DAO results keyed by Long org id. Ids
     * are converted with longValue both for the lookups and for the result key.
     */
    private Map<Long, Integer> fillMasterAndSlavesLongMap(Map<Long, Integer> studentCountMaps, Map<Integer, List<OrgSubAccount>> map) {
        Map<Long, Integer> result = Maps.newHashMap();
        for (Integer orgId : map.keySet()) {
            List<OrgSubAccount> list = map.get(orgId);
            Integer count = studentCountMaps.get(Long.valueOf(orgId.longValue())) != null ? studentCountMaps.get(Long.valueOf(orgId.longValue())) : Integer.valueOf(0);
            for (OrgSubAccount sub : list) {
                if (studentCountMaps.containsKey(Long.valueOf(sub.getOrgId().longValue()))) {
                    int subCount = studentCountMaps.get(Long.valueOf(sub.getOrgId().longValue())) != null ? studentCountMaps.get(Long.valueOf(sub.getOrgId().longValue())).intValue() : 0;
                    count = Integer.valueOf(count.intValue() + subCount);
                }
            }
            result.put(Long.valueOf(orgId.longValue()), count);
        }
        return result;
    }

    /**
     * Sorts the list in place, case-insensitively, by the pinyin initial of the city, so rows from
     * the same city sit together. It relies on every DTO having the initial set in getYunyingData.
     */
    private void sortYunyingData(List<YunYingSystemDto> list) {
        Collections.sort(list, new Comparator<YunYingSystemDto>() {
            @Override
            public int compare(YunYingSystemDto o1, YunYingSystemDto o2) {
                return o1.getInitial().toLowerCase().compareTo(o2.getInitial().toLowerCase());
            }
        });
    }

    /**
     * fields holds the sheet headers and fieldValue the DTO property read for each column. The two
     * arrays are matched by position and must have the same length, because the writer loops over
     * fields but indexes fieldValue. The file name includes the current date.
     */
    private File writeYunyingDateToFile(List<YunYingSystemDto> list) {
        String[] fields = {"机构名称", "机构ID", "购买在读学员", "城市", "对应销售", "销售主管", "开通日期", "结束日期", "版本类型", "品类", "综合评定/客户分级", "在读学员数", "生效校区数", "生效帐号数", "公众号托管类型", "绑定学员数", "线上月均交易额", "线下月均交易额", "招生中班级数量", "日活校区数", "周活校区数", "月活校区数", "周均签到次数", "月均外呼分钟数", "老师周评论数", "学生周评论数", "微直播月开设次数", "微直播月到课人数", "周添加成长记录数", "月添加成长记录数", "备注"};
        String[] fieldValue = {"orgName", "orgNumber", "paidStudentCount", "city", "salePerson", "saleManager", "beginTime", "endTime", "versionStr", "pinLei", "pingDingFenJi", "studentCount", "campusCount", "accountCount", "weChatTypeStr", "bindStudentCount", "onlineIncome", "offlineIncome", "classCount", "weekPV", "monthPV", "threeMonthPV", "weekSignCount", "dialOutCount", "teacherCommentCount", "studentCommentCount", "vzhiboClassCount", "vzhiboClassStudent", "weekStudentGrowCount", "monthStudentGrowCount", "remark"};
        String fileName = "天校用户运营数据" + DateUtil.getStrByDate(new Date()) + ".xls";
        File file = exportToExcelLocalFile(list, fields, fieldValue, fileName);
        return file;
    }

    /**
     * Builds a single-sheet workbook with the header in row 0 and one row per DTO from row 1 on.
     * Each cell holds the string BeanUtils reads for that property, and a failed property read
     * stops the whole export. The path is used as given, so a bare file name is created in the
     * process working directory.
     */
    public File exportToExcelLocalFile(List<YunYingSystemDto> data, String[] fields, String[] fieldValue, String file) {
        if ((fields == null) || (fieldValue == null)) {
            throw new RuntimeException("fields or header can't be null.");
        }
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("天校");
        Row headerTitle = sheet.createRow(0);

        int index = 0;
        for (int i = 0; i < fields.length; i++) {
            Cell cell = headerTitle.createCell(index++ % fields.length);
            cell.setCellValue(fields[i]);
        }

        for (int i = 0; i < data.size(); i++) {
            Row row = sheet.createRow(i + 1);
            YunYingSystemDto o = data.get(i);
            for (int j = 0; j < fields.length; j++) {
                // index keeps counting across rows, and taking it modulo the column count starts
                // each row again at column 0. With 31 columns, the header leaves index at 31, and
                // the first data cell goes to 31 % 31 = 0.
                Cell cell = row.createCell(index++ % fields.length);
                try {
                    cell.setCellValue(BeanUtils.getProperty(o, fieldValue[j]));
                } catch (Exception e) {
                    throw new RuntimeException("export data error", e);
                }
            }
        }
        File localFile = new File(file);
        OutputStream out = null;
        try {
            out = new FileOutputStream(localFile);
            wb.write(out);
            out.flush();
        } catch (Exception e) {
            // A write failure is logged and rethrown, so the job stops before the mail step.
            log.error("------[excel error]---------", e);
            throw new RuntimeException("write excel error", e);
        } finally {
            // closeQuietly runs even after a failed write and ignores errors on close; it also
            // accepts the null stream left when the file could not be opened.
            IOUtils.closeQuietly(out);
        }
        return localFile;
    }

    /**
     * The recipients, host and sender address come from YunYingEmailConstants. The display name is
     * MIME-encoded and combined with the address as name<address>. The body is empty, and the
     * sheet is attached with the file name as both content id and attachment name. If the file is
     * missing, the mail goes out without it. Messaging and IO errors are logged and rethrown
     * unchecked.
     */
    private void sendYunyingDataEmail(File file) {
        Mail mail = new Mail();
        String receiver = YunYingEmailConstants.RECIEVER;
        String cc = YunYingEmailConstants.CC;
        String bcc = YunYingEmailConstants.BCC;
        String host = YunYingEmailConstants.HOST;
        String from = "tianxiao";
        String subject = "天校用户运营数据" + DateUtil.getStrByDate(new Date());
        String address = YunYingEmailConstants.ADDRESS;

        try {
            from = MimeUtility.encodeText(from);
            mail.setContent("");
            mail.setFrom(from + "<" + address + ">");
            mail.setSubject(subject);
            mail.addToAddress(receiver);
            mail.addCcAddress(cc);
            mail.addBccAddress(bcc);
            if (file.exists()) {
                AttachBean attachBean = new AttachBean();
                attachBean.setCid(file.getName());
                attachBean.setFile(file);
                attachBean.setFileName(file.getName());
                mail.addAttach(attachBean);
            }

            Session session = MailUtils.createSession(host);
            MailUtils.send(session, mail);
        } catch (MessagingException | IOException e) {
            log.error("send yunying email error", e);
            throw new RuntimeException("send yunying email error", e);
        }
    }

    @Override
    @Transactional
    public void syncOpenAppCount(String dateStr) {
        // A blank date means yesterday, formatted by DateUtil.getDayStr. The same string is then
        // used as the query partition and is parsed again by savePv.
        if (org.apache.commons.lang3.StringUtils.isBlank(dateStr)) {
            Date date = DateUtil.getDiffDateTime(new Date(), -1);
            dateStr = DateUtil.getDayStr(date);
        }

        List<YYGalaxyDto> list = getYYByDate(dateStr);
        saveOpenAppCount(list, dateStr);
    }

    /**
     * Builds a query for the remote service that counts events per user number on partition pt for
     * app type tianxiao, leaving out events whose attribute contains "click". The query is posted
     * as JSON to the URL in galaxy.properties, and the reply is mapped to YunYingGalaxyDto. A
     * non-zero code and any failure of the call both end in the same generic BussinessException,
     * because the catch also wraps the exception thrown inside the try. When no rows come back,
     * the method returns null.
     */
    private List<YYGalaxyDto> getYYByDate(String pt) {
        Map<String, String> params = Maps.newHashMap();
        params.put("app_id", "YOUR_GALAXY_APP_ID");
        params.put("database", "formatter");
        StringBuilder sb = new StringBuilder("");
        sb.append("select user_number as number ,count(user_number) as count from formatter.app_event_log where ");
        // 日期只保留数字，防止拼接进查询语句
        sb.append("pt='").append(pt.replaceAll("[^0-9]", "")).append("' ");
        sb.append("and app_type='tianxiao' and event_attr not like '%click%' group by user_number");
        params.put("query", sb.toString());
        log.info("query params = {}", params);
        String result;
        try {
            result = HttpClientUtils.doJsonPost(PropertiesReader.getValue("galaxy.properties", "galaxy.url"), params, "UTF-8");
            YunYingGalaxyDto dto = (YunYingGalaxyDto) JacksonUtil.str2Obj(result, YunYingGalaxyDto.class);
            if (dto.getCode() != 0) {
                throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "GALAXY服务查询错误," + dto.getMessage());
            }
            if (dto.getRows() != null && dto.getRows().size() > 0) {
                return dto.getRows();
            }
        } catch (Exception e) {
            log.warn("GALAXY服务接口异常,{}", e);
            throw new BussinessException(CommonErrorCode.SYSTEM_ERROR, "GALAXY服务接口异常");
        }
        return null;
    }

    private void saveOpenAppCount(List<YYGalaxyDto> list, String dateStr) {
        // isEmpty also covers the null returned when the query found no rows, so nothing is saved
        // for such a day.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        Map<Integer, Integer> resultMap = getPvMap(list);

        savePv(resultMap, dateStr);
    }

    /**
     * Maps event user numbers to org accounts and skips numbers that are null or not positive. It
     * then counts sub-account rows per master: a row with pid 0 counts under its own orgId, and
     * any other row counts under its pid. For example, master 10 (pid 0) and sub 11 (pid 10) both
     * present give {10: 2}.
     */
    private Map<Integer, Integer> getPvMap(List<YYGalaxyDto> list) {
        Map<Integer, Integer> numberCountMap = Maps.newHashMap();
        for (YYGalaxyDto dto : list) {
            if (dto.getNumber() == null || dto.getNumber() <= 0) {
                continue;
            }
            numberCountMap.put(dto.getNumber(), dto.getCount());
        }
        List<OrgAccount> orgList = orgAccountDao.getAccountByNumbers(numberCountMap.keySet(), new String[]{});
        Map<Integer, Integer> orgIdCounMap = Maps.newHashMap();
        for (OrgAccount account : orgList) {
            orgIdCounMap.put(account.getId(), numberCountMap.get(account.getNumber()));
        }
        // Only NORMAL sub-account rows are counted, and the lookup takes org ids, so each master's
        // count covers only its campuses whose number appeared in that day's events.
        List<OrgSubAccount> allAccounts = orgSubAccountDao.getByOrgIds(orgIdCounMap.keySet(), OrgSubAccountStatus.NORMAL.getCode(), new String[]{});
        Map<Integer, Integer> resultMap = Maps.newHashMap();
        for (OrgSubAccount sub : allAccounts) {
            if (sub.getPid() == 0) {
                if (resultMap.containsKey(sub.getOrgId())) {
                    Integer count = Integer.valueOf(resultMap.get(sub.getOrgId()).intValue() + 1);
                    resultMap.put(sub.getOrgId(), count);
                } else {
                    resultMap.put(sub.getOrgId(), Integer.valueOf(1));
                }
            } else if (resultMap.containsKey(sub.getPid())) {
                Integer count = Integer.valueOf(resultMap.get(sub.getPid()).intValue() + 1);
                resultMap.put(sub.getPid(), count);
            } else {
                resultMap.put(sub.getPid(), Integer.valueOf(1));
            }
        }
        return resultMap;
    }

    /**
     * Writes one TXAppPv per master with its campus count, dated by parsing dateStr as yyyyMMdd,
     * or yesterday when the string is blank. A supplied date string must therefore use the
     * yyyyMMdd layout. All rows are passed to one saveAll call.
     */
    private void savePv(Map<Integer, Integer> resultMap, String dateStr) {
        List<TXAppPv> toSave = Lists.newArrayList();
        Date date = null;
        if (org.apache.commons.lang3.StringUtils.isBlank(dateStr)) {
            date = DateUtil.getDiffDateTime(new Date(), -1);
        } else {
            date = DateUtil.getStrToDate("yyyyMMdd", dateStr);
        }
        for (Iterator<Map.Entry<Integer, Integer>> it = resultMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Integer> entry = it.next();
            TXAppPv pv = new TXAppPv();
            pv.setOrgId(entry.getKey());
            pv.setCount(entry.getValue());
            pv.setCreateTime(date);
            toSave.add(pv);
        }
        this.txAppPvDao.saveAll(toSave, new String[]{});
    }

}
