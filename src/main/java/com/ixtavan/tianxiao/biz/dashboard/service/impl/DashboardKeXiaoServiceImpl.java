/*
 * Builds the kexiao dashboard figures from kexiao records and signup refunds at four levels: a
 * main org with its sub-orgs, a single org, a single class and a single student. Most views come
 * in threes. A statistics method covers the window that starts at DateUtil.getCurrentDate(). A
 * paged list method and a total method both cover the date range in the request param. Kexiao
 * records are split by charge unit: BY_TIMES records count as lesson times, and the codes from
 * ChargeUnit.listByTimeCode() count as lesson hours. Refund fees are added into the money totals.
 * List methods set the page count, slice ids or org ids in memory, and only then batch-load the
 * rows for the page; in the record lists, kexiao rows come before refund rows.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.MainStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail.ClassDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail.ClassDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailClassListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailKexiaoListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailStudentListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.AllOrgListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.ClassDetailListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailClassListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailKexiaoListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailStudentListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.StudentDetailListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail.StudentDetailListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail.StudentDetailStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.service.DashboardKeXiaoService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.dao.TxStudentFinanceAccountDao;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceAccount;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseConsumeRuleDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.dto.ChargeUnitStatisticDto;
import com.ixtavan.tianxiao.dal.org.dto.KexiaoSumDto;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseConsumeRule;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentKexiaoRecord;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.sal.common.api.KexiaoApiService;
import com.ixtavan.tianxiao.sal.common.dto.kexiao.KexiaoStudentStat;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.CollectionHelper;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DashboardKeXiaoServiceImpl implements DashboardKeXiaoService {
    private static final Logger log = LoggerFactory.getLogger(DashboardKeXiaoServiceImpl.class);

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    @Autowired
    private OrgCourseDao orgCourseDao;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Autowired
    private OrgCourseConsumeRuleDao courseConsumeRuleDao;

    @Autowired
    private OrgStudentCourseDao orgStudentCourseDao;

    @Autowired
    private OrgStudentKexiaoRecordDao orgStudentKexiaoRecordDao;

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;

    @Autowired
    private OrgSignupRefundDao orgSignupRefundDao;

    @Autowired
    private OrgLessonSignDao orgLessonSignDao;

    /**
     * Used only by getLessonTeacherMap to map each lesson id to a teacher user id.
     */
    @Autowired
    private OrgTeacherLessonDao teacherLessonDao;

    @Autowired
    private TeacherDao teacherDao;

    /**
     * Used only by the student statistics view, for a student's paid and remaining amounts.
     */
    @Autowired
    private KexiaoApiService kexiaoApiService;

    /**
     * A student's finance account balance from this DAO is added to the paid amount in the student
     * statistics.
     */
    @Autowired
    private TxStudentFinanceAccountDao studentFinanceAccountDao;

    /**
     * Returns a mutable single-element ArrayList rather than a fixed-size list, because
     * orgListSearch appends sub-org ids to the list it gets back.
     */
    static <T> List<T> getArrayList(T obj) {
        List<T> list = new ArrayList<T>();
        list.add(obj);
        return list;
    }

    /**
     * Both figures come from getAllOrgListTotal with no orgId set. Each one therefore covers the
     * main org plus every sub-account returned by getSlavesByMasterOrgId, and includes refunds in
     * its total money.
     */
    @Override
    public MainStatisticsDto getMainStatisticsDto(Long mainOrgId) {
        // 查询本周和本月的扣课消
        AllOrgListParamDto weekParam = new AllOrgListParamDto();
        // The week window's start and end come from DateUtil's week boundaries as epoch
        // milliseconds; the month param below does the same with month boundaries.
        weekParam.setMainOrgId(mainOrgId);
        weekParam.setStartDate(DateUtil.getStartOfWeek().getTime());
        weekParam.setEndDate(DateUtil.getEndOfWeek().getTime());

        AllOrgListParamDto monthParam = new AllOrgListParamDto();
        monthParam.setMainOrgId(mainOrgId);
        monthParam.setStartDate(DateUtil.getStartOfMonth().getTime());
        monthParam.setEndDate(DateUtil.getEndOfMonth().getTime());

        AllOrgListDto weekDto = getAllOrgListTotal(weekParam);
        AllOrgListDto monthDto = getAllOrgListTotal(monthParam);

        MainStatisticsDto dto = new MainStatisticsDto();
        // A missing DTO or a null total is reported as 0, so the returned DTO never carries a null
        // money figure.
        if (weekDto != null && weekDto.getTotalKexiaoMoney() != null) {
            dto.setWeekKexiaoMoney(weekDto.getTotalKexiaoMoneyLong());
        } else {
            dto.setWeekKexiaoMoney(0L);
        }

        if (monthDto != null && monthDto.getTotalKexiaoMoney() != null) {
            dto.setMonthKexiaoMoney(monthDto.getTotalKexiaoMoneyLong());
        } else {
            dto.setMonthKexiaoMoney(0L);
        }

        return dto;
    }

    /**
     * Aggregates the kexiao data of the main org and its sub-orgs for the window from
     * DateUtil.getCurrentDate() to getDiffDateTime(start, 1), and adds refunds into the total.
     */
    @Override
    public AllOrgStatisticsDto getAllOrgStatisticsDto(Long mainOrgId) {
        Date startTime = DateUtil.getCurrentDate();
        Date endTime = DateUtil.getDiffDateTime(startTime, 1);

        AllOrgStatisticsDto dto = new AllOrgStatisticsDto();
        Double todayKexiaoHour = 0.0;
        Long todayKexiaoHourMoney = 0L;
        Integer todayKexiaoTimes = 0;
        Long todayKexiaoTimesMoney = 0L;
        Long todayKexiaoTotalMoney = 0L;
        Long todayQuitClassMoney = 0L;

        // 查询所有子机构
        AllOrgListParamDto param = new AllOrgListParamDto();
        param.setMainOrgId(mainOrgId);
        // Passing false makes orgListSearch drop sub-accounts of account type 3, so this view can
        // cover fewer orgs than listAllOrgListDto, which passes true.
        Map<Long, OrgInfo> orgMapKeyOrgId = orgListSearch(param, false);
        Set<Long> orgIds = orgMapKeyOrgId.keySet();

        // 退款总和
        todayQuitClassMoney = orgSignupRefundDao.sumRefundFeeByOrgIds(orgIds, startTime, endTime);

        // The DAO groups the window's kexiao records by charge unit code; a code with no records
        // in the window has no entry in the map.
        Map<Integer, ChargeUnitStatisticDto> kexiaoDataMapKeyChargeUnit = orgStudentKexiaoRecordDao.mapOrgKexiaoListDtoData(orgIds, startTime, endTime);
        ChargeUnitStatisticDto data = null;
        data = kexiaoDataMapKeyChargeUnit.get(ChargeUnit.BY_TIMES.getCode());
        if (data != null) {
            // For BY_TIMES the line count is reported as the number of times, so each record
            // counts as one lesson whatever its amount.
            todayKexiaoTimes = data.getLineCount();
            todayKexiaoTimesMoney = data.getAmount();
        }
        // Several codes can count as hour-based, so the hours and the money of every code that is
        // present are summed.
        List<Integer> codes = ChargeUnit.listByTimeCode();
        if (CollectionUtils.isNotEmpty(codes)) {
            for (Integer code : codes) {
                data = kexiaoDataMapKeyChargeUnit.get(code);
                if (data != null) {
                    todayKexiaoHour += data.getLessonDurationHour();
                    todayKexiaoHourMoney += data.getAmount();
                }
            }
        }
        // Refunds are part of the total. Example: 3000 times money, 4500 hour money and 1000
        // refund give a total of 8500.
        todayKexiaoTotalMoney = todayKexiaoTotalMoney + todayKexiaoTimesMoney + todayKexiaoHourMoney + todayQuitClassMoney;

        dto.setTodayKexiaoHour(todayKexiaoHour);
        dto.setTodayKexiaoHourMoney(todayKexiaoHourMoney);
        dto.setTodayKexiaoTimes(todayKexiaoTimes);
        dto.setTodayKexiaoTimesMoney(todayKexiaoTimesMoney);
        dto.setTodayKexiaoTotalMoney(todayKexiaoTotalMoney);
        dto.setTodayQuitClassMoney(todayQuitClassMoney);
        return dto;
    }

    /**
     * Builds one row per org of the main org's group, including type-3 sub-accounts, over the
     * param's date range. Each row holds times, hours, refunds and their sum.
     */
    @Override
    public List<AllOrgListDto> listAllOrgListDto(AllOrgListParamDto param, PageDto pageDto) {
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        // 查询所有子机构
        Map<Long, OrgInfo> orgMap = orgListSearch(param, true);
        // The count is set from every org before slicing, so the page count reflects the whole
        // group and not just the current page.
        Integer count = orgMap.size();
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listAllOrgListDto - return - orgmap is empty");
            return new ArrayList<AllOrgListDto>();
        }
        Set<Long> orgIds = orgMap.keySet();
        // Slices the org ids in the iteration order of the map's key set. firstNum() is used as a
        // zero-based position: with firstNum 20 and page size 10, the org ids at positions 20 to
        // 29 are kept.
        if (pageDto != null) {
            Set<Long> orgIdsTemp = new HashSet<Long>();
            int cursor = 0;
            int limitFrom = pageDto.firstNum();
            int limitTo = pageDto.firstNum() + pageDto.getPageSize() - 1;
            for (Long orgId : orgIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    orgIdsTemp.add(orgId);
                }
                cursor++;
            }
            orgIds = orgIdsTemp;
        }

        List<AllOrgListDto> list = new ArrayList<AllOrgListDto>();
        if (CollectionUtils.isNotEmpty(orgIds)) {
            // Refund and kexiao figures are fetched in two batch calls, only for the org ids of
            // the current page.
            Map<Long, Long> refundFeeMap = orgSignupRefundDao.mapRefundFeeByOrgIds(orgIds, startTime, endTime);
            Map<Long, Map<Integer, ChargeUnitStatisticDto>> kexiaoListMap = orgStudentKexiaoRecordDao.mapOrgChargeUnitStatisticDto(orgIds, startTime, endTime);
            Map<Integer, ChargeUnitStatisticDto> dataMap = null;
            OrgInfo orgInfo = null;
            AllOrgListDto dto = null;
            Long refundFee = null;
            for (Long oid : orgIds) {
                orgInfo = orgMap.get(oid);
                dataMap = kexiaoListMap.get(oid);
                refundFee = refundFeeMap.get(oid);
                dto = new AllOrgListDto();

                // Times, times money, minutes and hour money start at zero, so an org with no
                // records or refunds still gets a row of zeros.
                dto.setOrgId(orgInfo.getOrgId().longValue());
                dto.setOrgName(orgInfo.getShortName());
                dto.setKexiaoTimes(0);
                dto.setKexiaoTimesMoney(0L);
                dto.setKexiaoMinute(0);
                dto.setKexiaoHourMoney(0L);

                if (dataMap != null) {
                    ChargeUnitStatisticDto timesStatisticDto = dataMap.get(ChargeUnit.BY_TIMES.getCode());
                    if (timesStatisticDto != null) {
                        dto.setKexiaoTimes(timesStatisticDto.getLineCount());
                        dto.setKexiaoTimesMoney(timesStatisticDto.getAmount());
                    }
                    // Hours and hour money accumulate over every hour-based code present for this
                    // org, on top of the values already in the DTO.
                    List<Integer> codes = ChargeUnit.listByTimeCode();
                    if (CollectionUtils.isNotEmpty(codes)) {
                        for (Integer code : codes) {
                            ChargeUnitStatisticDto durationStatisticDto = dataMap.get(code);
                            if (durationStatisticDto != null) {
                                dto.setKexiaoHour(dto.getKexiaoHour() + durationStatisticDto.getLessonDurationHour());
                                dto.setKexiaoHourMoney(dto.getKexiaoHourMoneyLong() + durationStatisticDto.getAmount());
                            }
                        }
                    }
                }
                if (refundFee != null) {
                    dto.setQuitClassMoney(refundFee);
                } else {
                    dto.setQuitClassMoney(0L);
                }
                // Example: times money 2000, hour money 3000 and a refund of 500 give a row total
                // of 5500.
                dto.setTotalKexiaoMoney(dto.getKexiaoTimesMoneyLong() + dto.getKexiaoHourMoneyLong() + dto.getQuitClassMoneyLong());
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * Sums kexiao and refund money for a single org when the param has an orgId; otherwise it sums
     * the main org plus every sub-account. The hour and times figures come from two aggregate
     * queries.
     */
    @Override
    public AllOrgListDto getAllOrgListTotal(AllOrgListParamDto param) {
        Long mainOrgId = param.getMainOrgId();
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        AllOrgListDto dto = new AllOrgListDto();
        Double kexiaoHour = 0.0;
        Long kexiaoHourMoney = 0L;
        Integer kexiaoTimes = 0;
        Long kexiaoTimesMoney = 0L;
        Long kexiaoTotalMoney = 0L;
        Long quitClassMoney = 0L;

        KexiaoSumDto durationDto = null; // 按时
        KexiaoSumDto timesDto = null; // 按次

        List<Long> orgIds = new ArrayList<Long>();
        // Unlike orgListSearch, the branch without an orgId here does not skip any sub-account
        // type, so type-3 sub-accounts are always included.
        if (param.getOrgId() != null) {
            orgIds.add(orgId);

            quitClassMoney = orgSignupRefundDao.sumRefundFeeByOrgIds(orgIds, startTime, endTime);
            // One sum query runs with the hour-based codes and one with the times codes. They
            // return the hours and the times, each with its own money.
            durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimeCode(), startTime, endTime);
            timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimesCode(), startTime, endTime);
        } else {
            orgIds.add(mainOrgId);
            List<OrgSubAccount> subAccounts = orgSubAccountDao.getSlavesByMasterOrgId(mainOrgId.intValue(), null);
            if (CollectionUtils.isNotEmpty(subAccounts)) {
                for (OrgSubAccount account : subAccounts) {
                    orgIds.add(account.getOrgId().longValue());
                }
            }
            quitClassMoney = orgSignupRefundDao.sumRefundFeeByOrgIds(orgIds, startTime, endTime);
            durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimeCode(), startTime, endTime);
            timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimesCode(), startTime, endTime);
        }

        // When a sum DTO is null, its figures stay at zero.
        if (durationDto != null) {
            kexiaoHour = durationDto.getSumKexiaoHour();
            kexiaoHourMoney += durationDto.getSumKexiaoMoney();
        }
        if (timesDto != null) {
            kexiaoTimes = timesDto.getSumKexiaoTimes();
            kexiaoTimesMoney += timesDto.getSumKexiaoMoney();
        }
        // The total is times money plus hour money plus refunds. Example: 1200 + 3400 + 400 =
        // 5000.
        kexiaoTotalMoney += kexiaoTimesMoney + kexiaoHourMoney + quitClassMoney;
        dto.setKexiaoHour(kexiaoHour);
        dto.setKexiaoHourMoney(kexiaoHourMoney);
        dto.setKexiaoTimes(kexiaoTimes);
        dto.setKexiaoTimesMoney(kexiaoTimesMoney);
        dto.setTotalKexiaoMoney(kexiaoTotalMoney);
        dto.setQuitClassMoney(quitClassMoney);
        return dto;
    }

    /**
     * Resolves the orgs a main-org request covers, keyed by org id. With an orgId in the param,
     * only that org is returned. Otherwise the main org and its sub-accounts are returned, and the
     * flag controls whether type-3 sub-accounts are kept.
     */
    Map<Long, OrgInfo> orgListSearch(AllOrgListParamDto param, boolean containsJoinType) {
        Long mainOrgId = param.getMainOrgId();
        Long orgId = param.getOrgId();

        Map<Long, OrgInfo> result = new HashMap<Long, OrgInfo>();

        if (orgId != null) {
            // The result holds whatever getOrgInfo returns for this id, and it is stored without a
            // check.
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
            result.put(Long.valueOf(orgId), orgInfo);
        } else {
            // The main org is placed first, and sub-account org ids are appended after it.
            List<Integer> orgIds = getArrayList(mainOrgId.intValue());
            List<OrgSubAccount> subAccounts = orgSubAccountDao.getSlavesByMasterOrgId(mainOrgId.intValue(), null);
            if (CollectionUtils.isNotEmpty(subAccounts)) {
                for (OrgSubAccount account : subAccounts) {
                    if (!containsJoinType && account.getAccountType() == 3) { // 有参数决定是否过滤联营机构
                        continue;
                    }
                    orgIds.add(account.getOrgId());
                }
            }
            // The map is rebuilt from the returned OrgInfo rows, so an id with no OrgInfo row
            // simply has no entry.
            List<OrgInfo> orgs = orgInfoDao.getOrgInfos(orgIds);
            for (OrgInfo orgInfo : orgs) {
                result.put(orgInfo.getOrgId().longValue(), orgInfo);
            }
        }
        return result;
    }

    /**
     * Sums one org's kexiao records and refunds for the window from DateUtil.getCurrentDate() to
     * getDiffDateTime(start, 1). It loops over the records rather than using an aggregate query.
     */
    @Override
    public OrgDetailStatisticsDto getOrgDetailStatisticsDto(Long orgId) {
        OrgDetailStatisticsDto dto = new OrgDetailStatisticsDto();
        Date startTime = DateUtil.getCurrentDate();
        Date endTime = DateUtil.getDiffDateTime(startTime, 1);

        Double todayKexiaoHour = 0.0;
        Integer todayKexiaoTimes = 0;
        Long todayKexiaoHourMoney = 0L;
        Long todayKexiaoTimesMoney = 0L;
        Long todayKexiaoTotalMoney = 0L;
        Long todayQuitClassMoney = 0L;

        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
        List<OrgStudentKexiaoRecord> kexiaoRecords = orgStudentKexiaoRecordDao.listByOrgId(orgId, null, null, startTime, endTime);
        List<OrgSignupRefund> signupRefunRecords = orgSignupRefundDao.listByUserId(orgId, null, null, startTime, endTime);

        // Every record's amount goes into the total. Records that ChargeUnit.isByTimes accepts add
        // DEFAULT_LESSON_TIMES each to the times; every other record adds its hours.
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                todayKexiaoTotalMoney += record.getAmount();

                if (ChargeUnit.isByTimes(record.getChargeUnit())) {
                    todayKexiaoTimes += DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES;
                    todayKexiaoTimesMoney += record.getAmount();
                } else {
                    todayKexiaoHour += record.getLessonDurationHour();
                    todayKexiaoHourMoney += record.getAmount();
                }
            }
        }

        // Each refund fee counts both in the refund figure and in the total money.
        if (CollectionUtils.isNotEmpty(signupRefunRecords)) {
            for (OrgSignupRefund record : signupRefunRecords) {
                todayKexiaoTotalMoney += record.getRefundFee();
                todayQuitClassMoney += record.getRefundFee();
            }
        }

        // The org's id and short name are read from getOrgInfo, so a missing org row fails here.
        dto.setOrgId(orgInfo.getOrgId().longValue());
        dto.setOrgName(orgInfo.getShortName());
        dto.setTodayKexiaoHour(todayKexiaoHour);
        dto.setTodayKexiaoHourMoney(todayKexiaoHourMoney);
        dto.setTodayKexiaoTimes(todayKexiaoTimes);
        dto.setTodayKexiaoTimesMoney(todayKexiaoTimesMoney);
        dto.setTodayKexiaoTotalMoney(todayKexiaoTotalMoney);
        dto.setTodayQuitClassMoney(todayQuitClassMoney);

        return dto;
    }

    /**
     * Lists the classes that had kexiao records or refunds in the date range, one aggregated row
     * per class, optionally narrowed by the course filters, and paged in memory.
     */
    @Override
    public List<OrgDetailClassListDto> listOrgDetailClassListDto(OrgDetailClassListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        String keyword = param.getKeyword();
        List<Integer> courseTypes = param.getCourseTypeList();
        Integer chargeType = param.getChargeType();
        Integer chargeUnit = param.getChargeUnit();
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        List<Long> orgClassIds = null;

        // Both DAOs are called with a null page, and the two id lists are merged. Removing the
        // refund ids before appending them keeps each class id once when it has both kinds of
        // entry, and the kexiao-only classes come first.
        List<Long> kexiaoClassIds = orgStudentKexiaoRecordDao.pageDistinctClassId(orgId, null, startTime, endTime, null);
        List<Long> refundClassIds = orgSignupRefundDao.pageDistinctClassId(orgId, null, startTime, endTime, null);
        kexiaoClassIds.removeAll(refundClassIds); // 去重
        kexiaoClassIds.addAll(refundClassIds);

        // The filter lists course ids by the org account's number and the given filters; retainAll
        // keeps only the ones that also had activity, in the filter's order.
        if (param.conditionQuery()) {
            orgClassIds = orgCourseDao.listCourseId(orgAccount.getNumber().longValue(), keyword, courseTypes, chargeType, chargeUnit);
            orgClassIds.retainAll(kexiaoClassIds); // 求交集
        } else {
            orgClassIds = kexiaoClassIds;
        }

        // The count covers every matching class before slicing, so the pager sees the full size.
        Integer count = orgClassIds.size();
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listOrgDetailClassListDto - return - kexiao record is empty");
            return new ArrayList<OrgDetailClassListDto>();
        }
        // The slice is taken by zero-based position. Example: firstNum 10 with page size 10 keeps
        // the class ids at positions 10 to 19.
        if (pageDto != null) {
            List<Long> orgClassIdsTemp = new ArrayList<Long>();
            int cursor = 0;
            int limitFrom = pageDto.firstNum();
            int limitTo = pageDto.firstNum() + pageDto.getPageSize() - 1;
            for (Long ocid : orgClassIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    orgClassIdsTemp.add(ocid);
                }
                cursor++;
            }

            orgClassIds = orgClassIdsTemp;
        }

        List<OrgDetailClassListDto> result = new ArrayList<OrgDetailClassListDto>();
        // Course data, kexiao statistics and refund sums are each loaded in one batch call for the
        // page's class ids.
        Map<Long, OrgCourse> orgClassMap = orgCourseDao.getOrgCourseMap(orgClassIds);
        Map<Long, Map<Integer, ChargeUnitStatisticDto>> chargeUnitStatisticDtoMap = orgStudentKexiaoRecordDao.mapClassChargeUnitStatisticDto(orgClassIds, startTime, endTime);
        Map<Long, Long> refundFeeMap = orgSignupRefundDao.mapRefundFeeByClassIds(orgClassIds, startTime, endTime);

        for (Long classId : orgClassIds) {
            Map<Integer, ChargeUnitStatisticDto> chargeUnitStatisticDtoData = chargeUnitStatisticDtoMap.get(classId);

            Long kexiaoMoney = 0L;
            Long refundFee = 0L;
            Integer kexiaoTimes = 0;
            Double kexiaoHour = 0.0;

            OrgCourse orgClass = orgClassMap.get(classId);
            // A class with no refund in the range keeps a refund of 0.
            if (refundFeeMap.get(classId) != null) {
                refundFee = refundFeeMap.get(classId);
            }

            // Times money and hour money both go into one kexiaoMoney figure here. The row does
            // not split money by charge unit.
            if (chargeUnitStatisticDtoData != null) {
                ChargeUnitStatisticDto data = chargeUnitStatisticDtoData.get(ChargeUnit.BY_TIMES.getCode());

                if (data != null) {
                    kexiaoTimes += data.getLineCount();
                    kexiaoMoney += data.getAmount();
                }
                List<Integer> codes = ChargeUnit.listByTimeCode();
                if (CollectionUtils.isNotEmpty(codes)) {
                    for (Integer code : codes) {
                        data = chargeUnitStatisticDtoData.get(code);
                        if (data != null) {
                            kexiaoHour += data.getLessonDurationHour();
                            kexiaoMoney += data.getAmount();
                        }
                    }
                }
            }

            OrgDetailClassListDto dto = new OrgDetailClassListDto();
            dto.setChargeType(orgClass.getChargeType());
            dto.setChargeUnit(orgClass.getChargeUnit());
            dto.setClassId(orgClass.getId());
            dto.setClassName(orgClass.getName());
            dto.setCourseType(orgClass.getCourseType());
            dto.setKexiaoTimes(kexiaoTimes);
            dto.setKexiaoHour(kexiaoHour);
            dto.setKexiaoMoney(kexiaoMoney);
            dto.setQuitClassMoney(refundFee);
            // Example: 3 BY_TIMES lines worth 3000, plus 1.5 hours worth 4500, plus a refund of
            // 1000 give kexiaoMoney 7500 and a total of 8500.
            dto.setTotalKexiaoMoney(kexiaoMoney + refundFee);
            // Only the unit that matches the class's own charge unit is kept. A BY_TIMES class has
            // its hours set to null, and any other class has its times set to null.
            if (orgClass.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
                dto.setKexiaoHour(null);
            } else {
                dto.setKexiaoTimes(null);
            }

            result.add(dto);
        }
        log.info("listOrgDetailClassListDto - return");
        return result;
    }

    /**
     * Gives the totals behind listOrgDetailClassListDto. With a search active, the totals are
     * limited to the filtered course ids; otherwise the whole org is summed.
     */
    @Override
    public OrgDetailClassListDto getOrgDetailClassListTotal(OrgDetailClassListParamDto param) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        String keyword = param.getKeyword();
        List<Integer> courseTypes = param.getCourseTypeList();
        Integer chargeType = param.getChargeType();
        Integer chargeUnit = param.getChargeUnit();
        OrgAccount orgAccount = orgAccountDao.getById(orgId);

        OrgDetailClassListDto dto = new OrgDetailClassListDto();
        Integer kexiaoTimes = 0;
        Double kexiaoHour = 0.0;
        Long kexiaoMoney = 0L;
        Long totalKexiaoMoney = 0L;
        Long quitClassMoney = 0L;

        KexiaoSumDto durationDto = null; // 按时
        KexiaoSumDto timesDto = null; // 按次

        // The single org id is the only org filter passed to the kexiao sum queries.
        List<Long> orgIds = getArrayList(orgId);

        if (param.conditionQuery()) {
            List<Long> classIds = orgCourseDao.listCourseId(orgAccount.getNumber().longValue(), keyword, courseTypes, chargeType, chargeUnit);
            // If the filter matches no courses, all figures stay at zero and no sum query runs.
            if (CollectionUtils.isNotEmpty(classIds)) {
                quitClassMoney = orgSignupRefundDao.sumRefundFeeByClassIds(classIds, startTime, endTime);
                durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, classIds, null, ChargeUnit.listByTimeCode(), startTime, endTime);
                timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, classIds, null, ChargeUnit.listByTimesCode(), startTime, endTime);
            }
        } else {
            // Without a search, refunds are summed by the org account's own id.
            quitClassMoney = orgSignupRefundDao.sumRefundFeeByOrgId(orgAccount.getId().longValue(), startTime, endTime);
            durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimeCode(), startTime, endTime);
            timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimesCode(), startTime, endTime);
        }

        if (durationDto != null) {
            kexiaoHour = durationDto.getSumKexiaoHour();
            kexiaoMoney += durationDto.getSumKexiaoMoney();
        }
        if (timesDto != null) {
            kexiaoTimes = timesDto.getSumKexiaoTimes();
            kexiaoMoney += timesDto.getSumKexiaoMoney();
        }
        // The total is kexiao money plus refunds. Example: 6000 + 800 = 6800.
        totalKexiaoMoney = kexiaoMoney + quitClassMoney;

        dto.setKexiaoTimes(kexiaoTimes);
        dto.setKexiaoHour(kexiaoHour);
        dto.setKexiaoMoney(kexiaoMoney);
        dto.setTotalKexiaoMoney(totalKexiaoMoney);
        dto.setQuitClassMoney(quitClassMoney);

        return dto;
    }

    /**
     * Lists the students who had kexiao records or refunds in the date range, one row per student.
     * The list can be narrowed by a keyword and is paged in memory the same way as the class list.
     */
    @Override
    public List<OrgDetailStudentListDto> listOrgDetailStudentListDto(OrgDetailStudentListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        String keyword = param.getKeyword();
        List<Long> studentUserIds = null;

        // The two user id lists are merged as in the class list. Each student appears once, and
        // kexiao-only students come first.
        List<Long> kexiaoUserIds = orgStudentKexiaoRecordDao.pageDistinctUserId(orgId, null, startTime, endTime, null);
        List<Long> refundUserIds = orgSignupRefundDao.pageDistinctUserId(orgId, null, startTime, endTime, null);
        kexiaoUserIds.removeAll(refundUserIds); // 去重
        kexiaoUserIds.addAll(refundUserIds);

        if (param.conditionQuery()) {
            // listUserId is called with the keyword, and retainAll then keeps only the students
            // who also had activity in the range.
            studentUserIds = orgStudentDao.listUserId(orgId, keyword);
            studentUserIds.retainAll(kexiaoUserIds); // 求交集
        } else {
            studentUserIds = kexiaoUserIds;
        }

        Integer count = studentUserIds.size();
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listOrgDetailStudentListDto - return - record is empty");
            return new ArrayList<OrgDetailStudentListDto>();
        }
        // The slice keeps zero-based positions firstNum() through firstNum() + pageSize - 1.
        if (pageDto != null) {
            List<Long> studentUserIdsTemp = new ArrayList<Long>();
            int cursor = 0;
            int limitFrom = pageDto.firstNum();
            int limitTo = pageDto.firstNum() + pageDto.getPageSize() - 1;
            for (Long suid : studentUserIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    studentUserIdsTemp.add(suid);
                }
                cursor++;
            }
            studentUserIds = studentUserIdsTemp;
        }

        List<OrgDetailStudentListDto> result = new ArrayList<OrgDetailStudentListDto>();
        // Student data, statistics and refund sums are fetched in one batch call each for the
        // page's user ids.
        Map<Long, OrgStudent> orgStudentMap = orgStudentDao.getOrgStudentMapByUserIds(studentUserIds);
        Map<Long, Map<Integer, ChargeUnitStatisticDto>> chargeUnitStatisticDtoMap = orgStudentKexiaoRecordDao.mapUserChargeUnitStatisticDto(orgId, studentUserIds, startTime,
                endTime);
        Map<Long, Long> refundFeeMap = orgSignupRefundDao.mapRefundFeeByUserIds(orgId, studentUserIds, startTime, endTime);

        for (Long studentUserId : studentUserIds) {
            Map<Integer, ChargeUnitStatisticDto> chargeUnitStatisticDtoData = chargeUnitStatisticDtoMap.get(studentUserId);

            Integer kexiaoTimes = 0;
            Double kexiaoHour = 0.0;
            Long kexiaoTimesMoney = 0L;
            Long kexiaoHourMoney = 0L;
            Long refundFee = 0L;

            OrgStudent student = orgStudentMap.get(studentUserId);
            if (refundFeeMap.get(studentUserId) != null) {
                refundFee = refundFeeMap.get(studentUserId);
            }

            if (chargeUnitStatisticDtoData != null) {
                ChargeUnitStatisticDto data = chargeUnitStatisticDtoData.get(ChargeUnit.BY_TIMES.getCode());

                if (data != null) {
                    kexiaoTimes += data.getLineCount();
                    kexiaoTimesMoney += data.getAmount();
                }
                List<Integer> codes = ChargeUnit.listByTimeCode();
                if (CollectionUtils.isNotEmpty(codes)) {
                    for (Integer code : codes) {
                        data = chargeUnitStatisticDtoData.get(code);
                        if (data != null) {
                            kexiaoHour += data.getLessonDurationHour();
                            kexiaoHourMoney += data.getAmount();
                        }
                    }
                }
            }

            OrgDetailStudentListDto dto = new OrgDetailStudentListDto();
            dto.setStudentUserId(student.getUserId());
            dto.setStudentName(student.getName());
            dto.setKexiaoTimes(kexiaoTimes);
            dto.setKexiaoTimesMoney(kexiaoTimesMoney);
            dto.setKexiaoHour(kexiaoHour);
            dto.setKexiaoHourMoney(kexiaoHourMoney);
            // The total is set in two steps. First it holds times money plus hour money, and then
            // the refund is added to it. Example: 1000 + 2500 + 300 = 3800.
            dto.setTotalKexiaoMoney(dto.getKexiaoTimesMoneyLong() + dto.getKexiaoHourMoneyLong());
            dto.setQuitClassMoney(refundFee);
            dto.setTotalKexiaoMoney(dto.getTotalKexiaoMoneyLong() + refundFee);

            result.add(dto);
        }
        log.info("listOrgDetailStudentListDto - return");
        return result;
    }

    /**
     * Gives the totals behind listOrgDetailStudentListDto. When a keyword search is active, the
     * totals are limited to the matching students; otherwise the whole org is summed.
     */
    @Override
    public OrgDetailStudentListDto getOrgDetailStudentListTotal(OrgDetailStudentListParamDto param) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        String keyword = param.getKeyword();

        OrgDetailStudentListDto dto = new OrgDetailStudentListDto();
        Integer kexiaoTimes = 0;
        Double kexiaoHour = 0.0;
        Long kexiaoTimesMoney = 0L;
        Long kexiaoHourMoney = 0L;
        Long totalKexiaoMoney = 0L;
        Long quitClassMoney = 0L;

        KexiaoSumDto durationDto = null; // 按时
        KexiaoSumDto timesDto = null; // 按次

        List<Long> orgIds = getArrayList(orgId);
        if (param.conditionQuery()) {
            List<Long> studentUserIds = orgStudentDao.listUserId(orgId, keyword);
            // If the keyword matches no students, every figure stays at zero.
            if (CollectionUtils.isNotEmpty(studentUserIds)) {
                quitClassMoney = orgSignupRefundDao.sumRefundFeeByUserIds(orgId, studentUserIds, startTime, endTime);
                durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, studentUserIds, ChargeUnit.listByTimeCode(), startTime, endTime);
                timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, studentUserIds, ChargeUnit.listByTimesCode(), startTime, endTime);
            }
        } else {
            quitClassMoney = orgSignupRefundDao.sumRefundFeeByOrgId(orgId, startTime, endTime);
            durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimeCode(), startTime, endTime);
            timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, null, null, ChargeUnit.listByTimesCode(), startTime, endTime);
        }

        if (durationDto != null) {
            kexiaoHour = durationDto.getSumKexiaoHour();
            kexiaoHourMoney += durationDto.getSumKexiaoMoney();
        }
        if (timesDto != null) {
            kexiaoTimes = timesDto.getSumKexiaoTimes();
            kexiaoTimesMoney += timesDto.getSumKexiaoMoney();
        }

        // The total is times money plus hour money plus refunds, as in the other total views.
        totalKexiaoMoney = kexiaoTimesMoney + kexiaoHourMoney + quitClassMoney;
        dto.setKexiaoTimes(kexiaoTimes);
        dto.setKexiaoHour(kexiaoHour);
        dto.setKexiaoTimesMoney(kexiaoTimesMoney);
        dto.setKexiaoHourMoney(kexiaoHourMoney);
        dto.setTotalKexiaoMoney(totalKexiaoMoney);
        dto.setQuitClassMoney(quitClassMoney);
        return dto;
    }

    /**
     * Lists one org's individual kexiao records followed by its refunds in the date range. A
     * keyword limits it to matching classes. The kexiao rows are paged by the DAO, and refund rows
     * fill whatever room the page has left.
     */
    @Override
    public List<OrgDetailKexiaoListDto> listOrgDetailKexiaoListDto(OrgDetailKexiaoListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        List<Long> classIds = null;

        // A keyword search that matches no class returns at once, with a count of 0. Without a
        // search, classIds stays null for the DAO calls below.
        if (param.conditionQuery()) {
            classIds = orgCourseDao.listCourseId(orgAccount.getNumber().longValue(), param.getKeyword(), null, null, null);

            if (CollectionUtils.isEmpty(classIds)) {
                log.info("listOrgDetailKexiaoListDto - return - search is empty");
                if (pageDto != null) {
                    pageDto.setCount(0);
                }
                return new ArrayList<OrgDetailKexiaoListDto>();
            }
        }

        Integer count = 0;
        List<OrgStudentKexiaoRecord> kexiaoRecords = null;
        List<OrgSignupRefund> signupRefunRecords = null;

        // kexiaoCount is the position where refund rows begin in the combined sequence. The page
        // count is the sum of both counts.
        count = orgStudentKexiaoRecordDao.countByClassIds(orgId, classIds, startTime, endTime);
        int kexiaoCount = count;
        count += orgSignupRefundDao.countByClassIds(orgId, classIds, startTime, endTime);

        // Kexiao rows are paged first. Refund rows are fetched only to fill what is left of a
        // page, skipping the refunds already shown on earlier pages. Example: page size
        // 20 with 7 kexiao rows fetches the first 13 refunds.
        kexiaoRecords = orgStudentKexiaoRecordDao.pageByClassIds(orgId, classIds, startTime, endTime, pageDto);
        // Example: with 25 kexiao rows and page size 10, the fourth page (firstNum 30) gets no
        // kexiao rows. refundOffset is then 5, 15 refunds are fetched, and the subList keeps
        // refunds 5 to 14.
        if (pageDto != null) {
            pageDto.setCount(count);
            if (kexiaoRecords.size() < pageDto.getPageSize()) {
                int refundOffset = Math.max(0, pageDto.firstNum() - kexiaoCount);
                PageDto pageDtoTemp = new PageDto();
                pageDtoTemp.setPageNum(1);
                pageDtoTemp.setPageSize(refundOffset + pageDto.getPageSize() - kexiaoRecords.size());
                signupRefunRecords = orgSignupRefundDao.pageByClassIds(orgId, classIds, startTime, endTime, pageDtoTemp);
                if (signupRefunRecords != null) {
                    signupRefunRecords = new ArrayList<OrgSignupRefund>(signupRefunRecords.subList(Math.min(refundOffset, signupRefunRecords.size()), signupRefunRecords.size()));
                }
            }
        } else {
            // Without a pageDto, the refunds are fetched unpaged and appended after the kexiao
            // records.
            signupRefunRecords = orgSignupRefundDao.pageByClassIds(orgId, classIds, startTime, endTime, null);
        }

        // When both lists are empty, the count is set to 0 on the pager. If none was given, a
        // throwaway PageDto receives it.
        if (CollectionUtils.isEmpty(kexiaoRecords) && CollectionUtils.isEmpty(signupRefunRecords)) {
            log.info("listOrgDetailKexiaoListDto - return - record is empty");
            if (pageDto == null) {
                pageDto = new PageDto();
            }
            pageDto.setCount(0);
            return new ArrayList<OrgDetailKexiaoListDto>();
        }
        List<OrgDetailKexiaoListDto> result = new ArrayList<OrgDetailKexiaoListDto>();

        Map<Long, OrgStudent> studentMapKeyUserId = null;
        Map<Long, OrgCourse> classMapKeyCourseId = null;
        OrgDetailKexiaoListDto dto = null;

        // The student, class and lesson ids are collected so that each lookup below runs once per
        // page instead of once per row.
        Set<Long> studentUserIdsInPage = new HashSet<Long>();
        Set<Long> classIdsInPage = new HashSet<Long>();
        Set<Long> lessonIds = new HashSet<Long>();
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                studentUserIdsInPage.add(record.getUserId());
                classIdsInPage.add(record.getClassId());
                lessonIds.add(record.getLessonId());
            }
        }
        if (CollectionUtils.isNotEmpty(signupRefunRecords)) {
            for (OrgSignupRefund record : signupRefunRecords) {
                studentUserIdsInPage.add(record.getUserId());
                classIdsInPage.add(record.getClassId());
            }
        }

        if (CollectionUtils.isNotEmpty(studentUserIdsInPage)) {
            studentMapKeyUserId = orgStudentDao.getStudentMap(studentUserIdsInPage, orgId);
        }
        if (CollectionUtils.isNotEmpty(classIdsInPage)) {
            classMapKeyCourseId = orgCourseDao.getOrgCourseMap(classIdsInPage);
        }
        
        // Teacher names come only from kexiao rows, because refunds carry no lesson id.
        Map<Long, Teacher> lessonTeacherMap = getLessonTeacherMap(orgId, lessonIds);
        
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            OrgStudent student = null;
            OrgCourse orgClass = null;
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                // The class and student are looked up without a null check, so every row's class
                // and student must be among those loaded above.
                orgClass = classMapKeyCourseId.get(record.getClassId());
                student = studentMapKeyUserId.get(record.getUserId());
                Teacher teacher = lessonTeacherMap.get(record.getLessonId());
                
                dto = new OrgDetailKexiaoListDto();
                if(teacher != null){
                    dto.setTeacherName(teacher.getRealName());
                }
                dto.setStudentName(student.getName());
                dto.setStudentUserId(student.getUserId());
                dto.setClassId(orgClass.getId());
                dto.setClassName(orgClass.getName());
                dto.setCourseType(orgClass.getCourseType());
                dto.setChargeUnit(orgClass.getChargeUnit());
                dto.setChargeType(orgClass.getChargeType());
                dto.setLessonStartTime(record.getStartTime());
                // The end time is derived from the start plus the lesson duration. Example: a
                // 10:00 start with a duration of 90 gives 11:30 if the duration is in minutes, as
                // getDiffMinute's name suggests.
                dto.setLessonEndTime(DateUtil.getDiffMinute(record.getStartTime(), record.getLessonDuration()));
                dto.setKexiaoMoney(record.getAmount());
                dto.setQuitClassMoney(0L);
                dto.setTotalKexiaoMoney(dto.getKexiaoMoneyLong());
                // A BY_TIMES record shows DEFAULT_LESSON_TIMES, and any other record shows its
                // duration in minutes.
                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
                    dto.setLessonTimes(DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES);
                } else {
                    dto.setLessonMinute(record.getLessonDuration());
                }
                result.add(dto);
            }
        }

        // Refund rows carry zero kexiao money, the refund fee as both refund and total, and the
        // refund's creation time.
        if (CollectionUtils.isNotEmpty(signupRefunRecords)) {
            OrgStudent student = null;
            OrgCourse orgClass = null;
            for (OrgSignupRefund record : signupRefunRecords) {
                orgClass = classMapKeyCourseId.get(record.getClassId());
                student = studentMapKeyUserId.get(record.getUserId());

                dto = new OrgDetailKexiaoListDto();
                dto.setStudentName(student.getName());
                dto.setStudentUserId(student.getUserId());
                dto.setClassId(orgClass.getId());
                dto.setClassName(orgClass.getName());
                dto.setCourseType(orgClass.getCourseType());
                dto.setChargeUnit(orgClass.getChargeUnit());
                dto.setChargeType(orgClass.getChargeType());
                dto.setKexiaoMoney(0L);
                dto.setQuitClassMoney(record.getRefundFee());
                dto.setTotalKexiaoMoney(dto.getQuitClassMoneyLong());
                dto.setQuitClassTime(record.getCreateTime());

                result.add(dto);
            }
        }
        return result;
    }

	/**
	 * Maps lesson ids to Teacher objects in two queries: first lesson to teacher user id, then the
	 * teachers loaded by those user ids. The result is empty when there are no lesson ids or no
	 * lesson has a teacher id.
	 */
	private Map<Long, Teacher> getLessonTeacherMap(Long orgId, Collection<Long> lessonIds) {
		Map<Long, Teacher> lessonTeacherMap = new HashMap<Long, Teacher>();
        if(CollectionUtils.isNotEmpty(lessonIds)){
        	Map<Long,Long> lessonTeacherIdMap = teacherLessonDao.queryLessonTeacherIdMap(orgId, lessonIds);
        	if(!lessonTeacherIdMap.isEmpty()){
        		// Only the named columns are requested for the teachers, and the result is keyed
        		// by userId for the lookup below.
        		List<Teacher> teachers = teacherDao.getByUserIds(lessonTeacherIdMap.values(), "userId","id","realName");
        		Map<Long,Teacher> teacherMap = CollectionHelper.toKeyMap(teachers, "userId");
        		// A lesson whose teacher cannot be found is still put in the map, with a null
        		// value. Callers check for null before reading the name.
        		for(Long lessonId : lessonIds){
        			Long userId = lessonTeacherIdMap.get(lessonId);
        			Teacher teacher = teacherMap.get(userId);
        			lessonTeacherMap.put(lessonId, teacher);
        		}
        	}
        }
		return lessonTeacherMap;
	}

    /**
     * Gives the totals behind listOrgDetailKexiaoListDto: kexiao money, refunds, their sum, lesson
     * times and lesson hours.
     */
    @Override
    public OrgDetailKexiaoListDto getOrgDetailKexiaoListTotal(OrgDetailKexiaoListParamDto param) {
        Long orgId = param.getOrgId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();
        OrgAccount orgAccount = orgAccountDao.getById(orgId);
        OrgDetailKexiaoListDto dto = new OrgDetailKexiaoListDto();

        Double lessonHour = 0.0;
        Integer lessonTimes = 0;
        Long kexiaoMoney = 0L;
        Long quitClassMoney = 0L;
        Long totalKexiaoMoney = 0L;

        KexiaoSumDto durationDto = null; // 按时
        KexiaoSumDto timesDto = null; // 按次
        List<Long> classIds = null;

        if (param.conditionQuery()) {
            classIds = orgCourseDao.listCourseId(orgAccount.getNumber().longValue(), param.getKeyword(), null, null, null);

            // When the keyword matches no class, the DTO is returned with every figure at zero.
            if (CollectionUtils.isEmpty(classIds)) {
                dto.setKexiaoMoney(kexiaoMoney);
                dto.setQuitClassMoney(quitClassMoney);
                dto.setTotalKexiaoMoney(totalKexiaoMoney);
                dto.setLessonTimes(lessonTimes);
                dto.setLessonHour(lessonHour);
                log.info("listOrgDetailKexiaoListDto - return - search is empty");
                return dto;
            }
        }

        List<Long> orgIds = getArrayList(orgId);
        durationDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, classIds, null, ChargeUnit.listByTimeCode(), startTime, endTime);
        timesDto = orgStudentKexiaoRecordDao.getKexiaoKexiaoSumDto(orgIds, classIds, null, ChargeUnit.listByTimesCode(), startTime, endTime);
        // With no class filter, refunds are summed over the org; otherwise they are summed over
        // the matched class ids.
        quitClassMoney = classIds == null ? orgSignupRefundDao.sumRefundFeeByOrgIds(orgIds, startTime, endTime) : orgSignupRefundDao.sumRefundFeeByClassIds(classIds, startTime, endTime);

        if (durationDto != null) {
            lessonHour = durationDto.getSumKexiaoHour();
            kexiaoMoney += durationDto.getSumKexiaoMoney();
        }
        if (timesDto != null) {
            lessonTimes = timesDto.getSumKexiaoTimes();
            kexiaoMoney += timesDto.getSumKexiaoMoney();
        }
        // The total is kexiao money plus refunds. Example: 4500 + 500 = 5000.
        totalKexiaoMoney = kexiaoMoney + quitClassMoney;

        dto.setKexiaoMoney(kexiaoMoney);
        dto.setQuitClassMoney(quitClassMoney);
        dto.setTotalKexiaoMoney(totalKexiaoMoney);
        dto.setLessonTimes(lessonTimes);
        dto.setLessonHour(lessonHour);
        return dto;
    }

    /**
     * Builds a class's figures for the window from DateUtil.getCurrentDate() to
     * getDiffDateTime(start, 1). It also adds the count of NORMAL-status students and the class's
     * consume rule value.
     */
    @Override
    public ClassDetailStatisticsDto getClassDetailStatisticsDto(Long orgId, Long classId) {
        ClassDetailStatisticsDto dto = new ClassDetailStatisticsDto();
        Date startTime = DateUtil.getCurrentDate();
        Date endTime = DateUtil.getDiffDateTime(startTime, 1);

        OrgCourse orgClass = orgCourseDao.getByCourseId(classId);
        long courseId = classId;
        // A class with a positive parentId reads its consume rule from the parent course;
        // otherwise it uses its own id.
        if (orgClass.getParentId() != null && orgClass.getParentId() > 0) {
            courseId = orgClass.getParentId();
        }
        OrgCourseConsumeRule kexiaoRule = courseConsumeRuleDao.getRuleByCourseId(orgId, courseId);
        Integer studentCount = orgStudentCourseDao.countStudents(orgId, classId, StudentCourseStatus.NORMAL.getCode());

        Long todayKexiaoMoney = 0L;
        Long todayQuitClassMoney = 0L;
        Double todayKexiaoHour = 0.0;
        Integer todayKexiaoTimes = 0;

        // Records and refunds are loaded for all students of this class. Refund fees count both in
        // the kexiao money and in the refund figure.
        List<OrgStudentKexiaoRecord> kexiaoRecords = orgStudentKexiaoRecordDao.listByClassId(orgId, classId, null, startTime, endTime);
        List<OrgSignupRefund> signupRefunRecords = orgSignupRefundDao.listByClassId(orgId, classId, null, startTime, endTime);

        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                todayKexiaoMoney += record.getAmount();

                // Each BY_TIMES record adds DEFAULT_LESSON_TIMES to the times; any other record
                // adds its hours.
                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
                    todayKexiaoTimes += DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES;
                } else {
                    todayKexiaoHour += record.getLessonDurationHour();
                }
            }
        }

        if (CollectionUtils.isNotEmpty(signupRefunRecords)) {
            for (OrgSignupRefund record : signupRefunRecords) {
                todayKexiaoMoney += record.getRefundFee();
                todayQuitClassMoney += record.getRefundFee();
            }
        }

        dto.setClassId(orgClass.getId());
        dto.setClassName(orgClass.getName());
        dto.setTodayQuitClassMoney(todayQuitClassMoney);
        dto.setTodayKexiaoHour(todayKexiaoHour);
        dto.setTodayKexiaoMoney(todayKexiaoMoney);
        dto.setTodayKexiaoTimes(todayKexiaoTimes);
        dto.setStudentCount(studentCount);
        dto.setChargeType(orgClass.getChargeType());
        dto.setChargeUnit(orgClass.getChargeUnit());
        // The rule value is set only when a consume rule exists, so the field can stay empty.
        if (kexiaoRule != null) {
            dto.setKexiaoRule(kexiaoRule.getRuleValue());
        }
        return dto;
    }

    /**
     * Lists one class's kexiao records and refunds in the date range. Only students enrolled in
     * the class who match the keyword are included. Kexiao rows are ordered by start time and come
     * first, refunds follow ordered by creation time.
     */
    @Override
    public List<ClassDetailListDto> listClassDetailListDto(ClassDetailListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Long classId = param.getClassId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        Map<Long, OrgStudent> orgStudentMap = classDetailListSearch(param);
        // When the class has no enrolled students or none matches the keyword, an empty list is
        // returned and the pager count is left untouched.
        if (MapUtils.isEmpty(orgStudentMap)) {
            log.info("listClassDetailListDto - return - studentCourses is empty");
            return new ArrayList<ClassDetailListDto>();
        }

        Set<Long> studentUserIds = orgStudentMap.keySet();
        // Only ids are fetched first, so the page can be sliced before any full records are
        // loaded.
        List<Long> kexiaoRecordIds = orgStudentKexiaoRecordDao.listIdsByClassId(orgId, classId, studentUserIds, startTime, endTime);
        List<Integer> signupRefunIds = orgSignupRefundDao.listIdsByClassId(orgId, classId, studentUserIds, startTime, endTime);
        List<OrgStudentKexiaoRecord> kexiaoRecords = null;
        List<OrgSignupRefund> signupRefunRecords = null;
        Set<Long> lessonIds = new HashSet<>();

        Integer count = kexiaoRecordIds.size() + signupRefunIds.size();
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listClassDetailListDto - return - kexiao record is empty");
            return new ArrayList<ClassDetailListDto>();
        }

        // The kexiao ids and the refund ids form one sequence. Example: 4 kexiao ids, 6 refund
        // ids, firstNum 3 and page size 5 keep kexiao id 3 and refund ids 0 to 3.
        if (pageDto != null) {
            List<Long> kexiaoRecordIdsTemp = new ArrayList<Long>();
            List<Integer> signupRefunIdsTemp = new ArrayList<Integer>();

            int cursor = 0;
            int limitFrom = pageDto.firstNum();
            int limitTo = pageDto.firstNum() + pageDto.getPageSize() - 1;

            for (Long kxid : kexiaoRecordIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    kexiaoRecordIdsTemp.add(kxid);
                }
                cursor++;
            }
            for (Integer srid : signupRefunIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    signupRefunIdsTemp.add(srid);
                }
                cursor++;
            }
            kexiaoRecordIds = kexiaoRecordIdsTemp;
            signupRefunIds = signupRefunIdsTemp;
        }

        // Full records are loaded only for the ids on the page.
        if (CollectionUtils.isNotEmpty(kexiaoRecordIds)) {
            kexiaoRecords = orgStudentKexiaoRecordDao.listOrderByStartTime(kexiaoRecordIds);
        }
        if (CollectionUtils.isNotEmpty(signupRefunIds)) {
            signupRefunRecords = orgSignupRefundDao.listOrderByCreateTime(signupRefunIds);
        }
        
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                lessonIds.add(record.getLessonId());
            }
        }
        
        Map<Long, Teacher> lessonTeacherMap = getLessonTeacherMap(orgId, lessonIds);
        List<ClassDetailListDto> result = new ArrayList<ClassDetailListDto>();
        ClassDetailListDto dto = null;
        OrgStudent student = null;
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                student = orgStudentMap.get(record.getUserId());

                dto = new ClassDetailListDto();
                Teacher teacher = lessonTeacherMap.get(record.getLessonId());
                if(teacher != null){
                    dto.setTeacherName(teacher.getRealName());
                }
                dto.setStudentUserId(student.getUserId());
                dto.setStudentName(student.getName());
                dto.setLessonStartTime(record.getStartTime());
                dto.setLessonEndTime(DateUtil.getDiffMinute(record.getStartTime(), record.getLessonDuration()));
                dto.setKexiaoMoney(record.getAmount());
                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) { // 按次
                    dto.setLessonTimes(DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES);
                } else {
                    dto.setLessonMinute(record.getLessonDuration());
                }
                // The sign-in status is looked up with one DAO call per kexiao row and is left
                // unset when no sign record exists.
                OrgLessonSign signData = orgLessonSignDao.getStudentLessonSign(orgId, classId, record.getLessonId(), student.getUserId(), UserRole.STUDENT.getRole());
                if (signData != null) {
                    dto.setSigninStatus(signData.getStatus());
                }
                result.add(dto);
            }
        }
        // signupRefunRecords is loaded whenever signupRefunIds is non-empty, which is why this
        // check can guard the loop over the records.
        if (CollectionUtils.isNotEmpty(signupRefunIds)) {
            for (OrgSignupRefund record : signupRefunRecords) {
                student = orgStudentMap.get(record.getUserId());

                dto = new ClassDetailListDto();
                dto.setStudentUserId(student.getUserId());
                dto.setStudentName(student.getName());
                // Refund rows reuse the lesson start time and the kexiao money fields, filled with
                // the refund's creation time and its fee.
                dto.setLessonStartTime(record.getCreateTime());
                dto.setKexiaoMoney(record.getRefundFee());
                dto.setQuitClassTime(record.getCreateTime());
                dto.setLessonMinute(null);
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Gives the totals behind listClassDetailListDto over the same students. Refund fees are
     * folded into kexiaoMoney instead of being reported on their own.
     */
    @Override
    public ClassDetailListDto getClassDetailListTotal(ClassDetailListParamDto param) {
        ClassDetailListDto result = new ClassDetailListDto();
        Long orgId = param.getOrgId();
        Long classId = param.getClassId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        Map<Long, OrgStudent> orgStudentMap = classDetailListSearch(param);
        // With no matching students, times and minutes are null and the money is 0.
        if (MapUtils.isEmpty(orgStudentMap)) {
            log.info("getClassDetailListTotal - return - studentCourses is empty");
            result.setLessonMinute(null);
            result.setLessonTimes(null);
            result.setKexiaoMoney(0L);
            return result;
        }

        Set<Long> studentUserIds = orgStudentMap.keySet();
        List<OrgStudentKexiaoRecord> kexiaoRecords = orgStudentKexiaoRecordDao.listByClassId(orgId, classId, studentUserIds, startTime, endTime);
        List<OrgSignupRefund> signupRefuns = orgSignupRefundDao.listByClassId(orgId, classId, studentUserIds, startTime, endTime);

        Double lessonHour = 0.0;
        Integer lessonTimes = 0;
        Long kexiaoMoney = 0L;

        // Each BY_TIMES record adds DEFAULT_LESSON_TIMES; any other record adds its duration in
        // hours.
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                kexiaoMoney += record.getAmount();
                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) { // 按次
                    lessonTimes += DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES;
                } else {
                    lessonHour += record.getLessonDurationHour();
                }
            }
        }
        if (CollectionUtils.isNotEmpty(signupRefuns)) {
            for (OrgSignupRefund record : signupRefuns) {
                kexiaoMoney += record.getRefundFee();
            }
        }
        result.setLessonHour(lessonHour);
        result.setLessonTimes(lessonTimes);
        result.setKexiaoMoney(kexiaoMoney);
        return result;
    }

    /**
     * Returns the students enrolled in a class, keyed by user id, optionally keeping only those
     * whose name contains the keyword. It returns null, not an empty map, when the class has no
     * enrollment rows.
     */
    Map<Long, OrgStudent> classDetailListSearch(ClassDetailListParamDto param) {
        Long orgId = param.getOrgId();
        Long classId = param.getClassId();
        String keyword = param.getKeyword();

        // Enrollment rows are read with no status filter, so they are not limited to NORMAL
        // students.
        List<OrgStudentCourse> studentClass = orgStudentCourseDao.listByCourseId(orgId, classId, null, null);
        Set<Long> studentUserIds = null;
        if (CollectionUtils.isNotEmpty(studentClass)) {
            studentUserIds = new HashSet<Long>();
            for (OrgStudentCourse osc : studentClass) {
                studentUserIds.add(osc.getUserId());
            }

            Map<Long, OrgStudent> orgStudentMap = orgStudentDao.getStudentMap(studentUserIds, orgId);
            // The keyword match uses String.contains, so it is case-sensitive and matches
            // substrings; a blank keyword keeps every student.
            if (StringUtils.isNotBlank(keyword)) {
                Map<Long, OrgStudent> orgStudentMapTemp = new HashMap<Long, OrgStudent>();
                OrgStudent student = null;
                for (Long key : orgStudentMap.keySet()) {
                    student = orgStudentMap.get(key);
                    if (student.getName().contains(keyword)) {
                        orgStudentMapTemp.put(key, student);
                    }
                }
                orgStudentMap = orgStudentMapTemp;
            }
            return orgStudentMap;
        }
        log.info("classDetailListSearch - return - studentCourses is empty");
        return null;
    }

    /**
     * Builds a student's figures for the window from DateUtil.getCurrentDate() to
     * getDiffDateTime(start, 1). It combines the kexiao service's stats, the NORMAL enrollment
     * count and the finance account balance.
     */
    @Override
    public StudentDetailStatisticsDto getStudentDetailStatisticsDto(Long orgId, Long studentUserId) {
        StudentDetailStatisticsDto dto = new StudentDetailStatisticsDto();
        Date startTime = DateUtil.getCurrentDate();
        Date endTime = DateUtil.getDiffDateTime(startTime, 1);
        OrgStudent student = orgStudentDao.getStudentByUserId(orgId, studentUserId);
        Map<Long, KexiaoStudentStat> map = kexiaoApiService.queryUserKexiaoStat(orgId, Arrays.asList(studentUserId));
        Integer classCount = orgStudentCourseDao.getStudentSignupCourseCount(orgId, studentUserId, StudentCourseStatus.NORMAL.getCode());
        KexiaoStudentStat stat = map.get(studentUserId);
        // When the service returns no stats for this student, an empty KexiaoStudentStat takes
        // their place, so the amount getters below read its defaults.
        if (stat == null) {
            stat = new KexiaoStudentStat();
        }

        Long remainingMoney = 0L;
        Long payMoney = 0L;
        Double todayKexiaoHour = 0.0;
        Long todayKexiaoHourMoney = 0L;
        Integer todayKexiaoTimes = 0;
        Long todayKexiaoTimesMoney = 0L;
        Long todayKexiaoTotalMoney = 0L;
        Long quitClassMoney = 0L;

        List<OrgStudentKexiaoRecord> todayKexiaoRecords = orgStudentKexiaoRecordDao.listByUserId(orgId, null, studentUserId, startTime, endTime);
        List<OrgSignupRefund> todaySignupRefunRecords = orgSignupRefundDao.listByUserId(orgId, null, studentUserId, startTime, endTime);

        // Records are split by charge unit into times and hours, and each side keeps its own
        // money.
        for (OrgStudentKexiaoRecord record : todayKexiaoRecords) {
            if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) {
                todayKexiaoTimes += DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES;
                todayKexiaoTimesMoney += record.getAmount();
            } else {
                todayKexiaoHour += record.getLessonDurationHour();
                todayKexiaoHourMoney += record.getAmount();
            }
        }
        for (OrgSignupRefund record : todaySignupRefunRecords) {
            quitClassMoney += record.getRefundFee();
        }

        // The total is times money plus hour money plus refunds. Example: 1000 + 2000 + 500 =
        // 3500.
        todayKexiaoTotalMoney += todayKexiaoTimesMoney;
        todayKexiaoTotalMoney += todayKexiaoHourMoney;
        todayKexiaoTotalMoney += quitClassMoney;

        dto.setStudentUserId(student.getUserId());
        dto.setStudentName(student.getName());
        dto.setClassCount(classCount);

        // 已缴金额包含财务账户余额
        TxStudentFinanceAccount account = studentFinanceAccountDao.getFinanceAccount(orgId, student.getId());
        int balance = 0;
        if (account != null) {
            balance += account.getBalance();
        }

        // The paid amount is the service's total plus the account balance. Example: 50000 + 2000 =
        // 52000. The remaining amount comes straight from the stats.
        payMoney = stat.getTotalAmount() + balance;
        remainingMoney = stat.getLeftAmount();

        dto.setPayMoney(payMoney);
        dto.setRemainingMoney(remainingMoney);
        dto.setTodayKexiaoHour(todayKexiaoHour);
        dto.setTodayKexiaoHourMoney(todayKexiaoHourMoney);
        dto.setTodayKexiaoTimes(todayKexiaoTimes);
        dto.setTodayKexiaoTimesMoney(todayKexiaoTimesMoney);
        dto.setTodayKexiaoTotalMoney(todayKexiaoTotalMoney);
        dto.setTodayQuitClassMoney(quitClassMoney);
        return dto;
    }

    /**
     * Lists one student's kexiao records and refunds in the date range. Only the student's
     * enrolled classes that match the keyword are included. The list is paged in the same way as
     * listClassDetailListDto.
     */
    @Override
    public List<StudentDetailListDto> listStudentDetailListDto(StudentDetailListParamDto param, PageDto pageDto) {
        Long orgId = param.getOrgId();
        Long userId = param.getStudentUserId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        Map<Long, OrgCourse> orgClassMap = studentDetailListSearch(param);
        // When the student has no enrollments or no class name matches, an empty list is returned
        // and the pager count is left untouched.
        if (MapUtils.isEmpty(orgClassMap)) {
            log.info("listStudentDetailListDto - return - studentCourses is empty");
            return new ArrayList<StudentDetailListDto>();
        }

        Set<Long> classIds = orgClassMap.keySet();
        List<Long> kexiaoRecordIds = orgStudentKexiaoRecordDao.listIdsByUserId(orgId, classIds, userId, startTime, endTime);
        List<Integer> signupRefunIds = orgSignupRefundDao.listIdsByUserId(orgId, classIds, userId, startTime, endTime);
        List<OrgStudentKexiaoRecord> kexiaoRecords = null;
        List<OrgSignupRefund> signupRefunRecords = null;

        Integer count = kexiaoRecordIds.size() + signupRefunIds.size();
        if (pageDto != null) {
            pageDto.setCount(count);
        }
        if (count == 0) {
            log.info("listStudentDetailListDto - return - kexiao record is empty");
            return new ArrayList<StudentDetailListDto>();
        }

        // Kexiao ids take positions 0 to k-1, and refund ids continue from k. The page keeps the
        // positions firstNum() through firstNum() + pageSize - 1 across both lists.
        if (pageDto != null) {
            List<Long> kexiaoRecordIdsTemp = new ArrayList<Long>();
            List<Integer> signupRefunIdsTemp = new ArrayList<Integer>();

            int cursor = 0;
            int limitFrom = pageDto.firstNum();
            int limitTo = pageDto.firstNum() + pageDto.getPageSize() - 1;

            for (Long kxid : kexiaoRecordIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    kexiaoRecordIdsTemp.add(kxid);
                }
                cursor++;
            }
            for (Integer srid : signupRefunIds) {
                if (cursor > limitTo) {
                    break;
                }
                if (cursor >= limitFrom) {
                    signupRefunIdsTemp.add(srid);
                }
                cursor++;
            }
            kexiaoRecordIds = kexiaoRecordIdsTemp;
            signupRefunIds = signupRefunIdsTemp;
        }

        if (CollectionUtils.isNotEmpty(kexiaoRecordIds)) {
            kexiaoRecords = orgStudentKexiaoRecordDao.listOrderByStartTime(kexiaoRecordIds);
        }
        if (CollectionUtils.isNotEmpty(signupRefunIds)) {
            signupRefunRecords = orgSignupRefundDao.listOrderByCreateTime(signupRefunIds);
        }
        Set<Long> lessonIds = new HashSet<Long>();
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                lessonIds.add(record.getLessonId());
            }
        }

        Map<Long, Teacher> lessonTeacherMap = getLessonTeacherMap(orgId, lessonIds);

        List<StudentDetailListDto> result = new ArrayList<StudentDetailListDto>();
        StudentDetailListDto dto = null;
        OrgCourse orgClass = null;
        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            // The sign-in statuses for all of this student's lessons in the org come from one map
            // query. A lesson without a sign record gets a null status.
            Map<Long, Integer> lessonIdVsSigninStatusMap = orgLessonSignDao.mapKeyLessonIdValueStatus(orgId, userId);
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                // The class must be among the enrolled classes loaded by studentDetailListSearch,
                // because its fields are read without a null check.
                orgClass = orgClassMap.get(record.getClassId());

                dto = new StudentDetailListDto();

                Teacher teacher = lessonTeacherMap.get(record.getLessonId());
                if(teacher != null){
                    dto.setTeacherName(teacher.getRealName());
                }
                
                dto.setClassId(orgClass.getId());
                dto.setClassName(orgClass.getName());
                dto.setLessonStartTime(record.getStartTime());
                dto.setLessonEndTime(DateUtil.getDiffMinute(record.getStartTime(), record.getLessonDuration()));
                dto.setKexiaoMoney(record.getAmount());

                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) { // 按次
                    dto.setLessonTimes(DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES);
                } else {
                    dto.setLessonMinute(record.getLessonDuration());
                }
                dto.setSigninStatus(lessonIdVsSigninStatusMap.get(record.getLessonId()));
                result.add(dto);
            }
        }
        // Refund rows put the refund fee into kexiaoMoney and the refund's creation time into both
        // time fields.
        if (CollectionUtils.isNotEmpty(signupRefunIds)) {
            for (OrgSignupRefund record : signupRefunRecords) {
                orgClass = orgClassMap.get(record.getClassId());

                dto = new StudentDetailListDto();
                dto.setClassId(orgClass.getId());
                dto.setClassName(orgClass.getName());
                dto.setLessonStartTime(record.getCreateTime());
                dto.setKexiaoMoney(record.getRefundFee());
                dto.setQuitClassTime(record.getCreateTime());
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Gives the totals behind listStudentDetailListDto over the same classes. Refund fees are
     * added into kexiaoMoney.
     */
    @Override
    public StudentDetailListDto getStudentDetailListTotal(StudentDetailListParamDto param) {
        StudentDetailListDto result = new StudentDetailListDto();
        Long orgId = param.getOrgId();
        Long userId = param.getStudentUserId();
        Date startTime = param.getStartTimeDate();
        Date endTime = param.getEndTimeDate();

        Map<Long, OrgCourse> orgClassMap = studentDetailListSearch(param);
        // With no matching classes, hours and times are null and the money is 0.
        if (MapUtils.isEmpty(orgClassMap)) {
            log.info("getStudentDetailListDtoTotal - return - studentCourses is empty");
            result.setLessonHour(null);
            result.setLessonTimes(null);
            result.setKexiaoMoney(0L);
            return result;
        }

        Set<Long> classIds = orgClassMap.keySet();
        List<OrgStudentKexiaoRecord> kexiaoRecords = orgStudentKexiaoRecordDao.listByUserId(orgId, classIds, userId, startTime, endTime);
        List<OrgSignupRefund> signupRefuns = orgSignupRefundDao.listByUserId(orgId, classIds, userId, startTime, endTime);

        Double lessonHour = 0.0;
        Integer lessonTimes = 0;
        Long kexiaoMoney = 0L;

        if (CollectionUtils.isNotEmpty(kexiaoRecords)) {
            for (OrgStudentKexiaoRecord record : kexiaoRecords) {
                kexiaoMoney += record.getAmount();
                if (record.getChargeUnit() == ChargeUnit.BY_TIMES.getCode()) { // 按次
                    lessonTimes += DashboadrKexiaoDtoHelper.DEFAULT_LESSON_TIMES;
                } else {
                    lessonHour += record.getLessonDurationHour();
                }
            }
        }
        if (CollectionUtils.isNotEmpty(signupRefuns)) {
            for (OrgSignupRefund record : signupRefuns) {
                kexiaoMoney += record.getRefundFee();
            }
        }
        result.setLessonHour(lessonHour);
        result.setLessonTimes(lessonTimes);
        result.setKexiaoMoney(kexiaoMoney);
        return result;
    }

    /**
     * Returns a student's enrolled classes keyed by course id, optionally keeping only classes
     * whose name contains the keyword. It returns null, not an empty map, when the student has no
     * enrollment rows.
     */
    Map<Long, OrgCourse> studentDetailListSearch(StudentDetailListParamDto param) {
        Long orgId = param.getOrgId();
        Long userId = param.getStudentUserId();
        String keyword = param.getKeyword();

        List<OrgStudentCourse> studentClass = orgStudentCourseDao.listByUserId(orgId, userId, null, null);
        Set<Long> classIds = null;
        if (CollectionUtils.isNotEmpty(studentClass)) {
            classIds = new HashSet<Long>();
            for (OrgStudentCourse osc : studentClass) {
                classIds.add(osc.getCourseId());
            }

            Map<Long, OrgCourse> orgClassMap = orgCourseDao.getOrgCourseMap(classIds);
            // The match uses String.contains on the class name, so it is case-sensitive; a blank
            // keyword keeps every class.
            if (StringUtils.isNotBlank(keyword)) {
                Map<Long, OrgCourse> orgClassMapTemp = new HashMap<Long, OrgCourse>();
                OrgCourse orgClass = null;
                for (Long key : orgClassMap.keySet()) {
                    orgClass = orgClassMap.get(key);
                    if (orgClass.getName().contains(keyword)) {
                        orgClassMapTemp.put(key, orgClass);
                    }
                }
                orgClassMap = orgClassMapTemp;
            }
            return orgClassMap;
        }
        log.info("StudentDetailListDtoSearch - return - studentCourses is empty");
        return null;
    }
}
