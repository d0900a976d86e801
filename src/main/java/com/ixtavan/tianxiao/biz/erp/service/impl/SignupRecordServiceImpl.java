/*
 * Builds an organization's sign-up income statistics, per-order refund and profit details, and an
 * Excel export, and records manual refunds against a purchased course. Daily records from
 * txSignupRecordDayDao are grouped by date and split by source type into sign-up, website and
 * promotion income plus refunds, and getListByYear reuses that grouping for each of twelve months.
 * buildDetailList and addInfo add refunds, poundage and net profit to sign-up orders, dividing by
 * 100 where the stored amount is in cents. The export runs summaryExport, which fills a summary
 * sheet and then calls detailExport on the same workbook to add a detail sheet and stream the file
 * to the HTTP response. refund runs in one transaction and checks a five-refund cap and the
 * remaining net amount before it saves.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.response.SignupDetailResponse;
import com.ixtavan.tianxiao.biz.erp.service.SignupRecordService;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.finance.dao.TxTransferClassRecordDao;
import com.ixtavan.tianxiao.dal.finance.po.TxTransferClassRecord;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupRefundDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardDao;
import com.ixtavan.tianxiao.dal.signup.dao.TxPurchaseTimescardRefundDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupRefund;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescardRefund;
import com.ixtavan.tianxiao.dal.statistic.dao.TxSignupRecordDayDao;
import com.ixtavan.tianxiao.dal.statistic.po.TxSignupRecordDay;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupDateRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundResponse;
import com.ixtavan.tianxiao.sal.organization.finance.dto.StatisticsByDayResponse;
import com.ixtavan.tianxiao.sal.organization.finance.dto.StatisticsByMonthResponse;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SummaryExportDto;
import com.ixtavan.tianxiao.sal.signup.constants.SignupAndRefund;
import com.ixtavan.tianxiao.sal.signup.constants.SignupSourceType;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.SingupListRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.TimesCardDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SignupRecordServiceImpl implements SignupRecordService{

    private static final Logger log = LoggerFactory.getLogger(SignupRecordServiceImpl.class);

    /**
     * Data access objects injected by Spring. Apart from the logger, the service keeps no other
     * state, so each call works only on its arguments and on what these return.
     */
    @Autowired OrgSignupRefundDao orgSignupRefundDao;
    @Autowired TxSignupRecordDayDao txSignupRecordDayDao;
    @Autowired CoursePurchaseDao coursePurchaseDao;
    @Autowired OrgSignupCourseDao orgSignupCourseDao;
    @Autowired OrgInfoDao orgInfoDao;
    @Autowired OrgAccountDao orgAccountDao;
    @Autowired TxTransferClassRecordDao txTransferClassRecordDao;
    @Autowired TxPurchaseTimescardRefundDao timescardRefundDao;
    @Autowired TxPurchaseTimescardDao txPurchaseTimescardDao;



    /**
     * Loads the daily records between the first and last day of the requested month, as DateUtil
     * derives them from the year and month. It returns one aggregated row per date through
     * buildListByMonth, and a month with no records yields an empty list.
     */
    @Override
    public List<StatisticsByDayResponse> getListByMonth(int orgId,SignupDateRequest signupDateRequest) {
        Date beginTime=DateUtil.getDateByYearMonth(signupDateRequest.getYear(),signupDateRequest.getMonth());
        Date endTime=DateUtil.endDateByYearMonth(signupDateRequest.getYear(),signupDateRequest.getMonth());
        List<TxSignupRecordDay> txSignupRecordDay=txSignupRecordDayDao.getListByMonth(orgId,beginTime,endTime);
        List<StatisticsByDayResponse> statisticsByDayResponse=buildListByMonth(txSignupRecordDay);
        return statisticsByDayResponse;
    }
    
    /**
     * Groups records by mdate and folds each group into one StatisticsByDayResponse. Sign-up
     * records go to signup, website or expend by source type, and refund records go to refund.
     * count is the sum of the three income buckets and leaves out refunds. Example: on one date,
     * sign-up 100.5, website 20 and a refund of 10 give count 120.5 and refund 10.
     */
    private List<StatisticsByDayResponse> buildListByMonth(List<TxSignupRecordDay> txSignupRecordDay)
    {
        List<StatisticsByDayResponse> list = new ArrayList<>();
        // TreeMap compares keys by natural ordering, so every record needs a non-null mdate; it
        // also keeps the groups in date order.
        Map<Date,ArrayList<TxSignupRecordDay>> map = new TreeMap<>();
        for(TxSignupRecordDay s :txSignupRecordDay)
        {
            if(map.containsKey(s.getMdate()))
            {
                map.get(s.getMdate()).add(s);
            }
            else
            {
                ArrayList<TxSignupRecordDay> polist = new ArrayList<>();
                polist.add(s);
                map.put(s.getMdate(), polist);
            }
        }
        
        // One response row is built per distinct date.
        for(ArrayList<TxSignupRecordDay> values:map.values())
        {
            StatisticsByDayResponse dto=new StatisticsByDayResponse();
            for(TxSignupRecordDay value:values)
            {
                // Every record in the group shares this date, so overwriting it on each pass still
                // leaves the group's date.
                dto.setCreateTime(value.getMdate());
                if(value.getOpTo()==SignupAndRefund.SIGNUP.getCode())
                {
                    // SIGNUP and TX_SIANGUP both count as direct sign-up income. A sign-up record
                    // with any other source type changes no bucket, but it still passes through
                    // the count update below.
                    if(value.getOpType()==SignupSourceType.SIGNUP.getCode()||value.getOpType()==SignupSourceType.TX_SIANGUP.getCode())
                    {
                        dto.setSignup(ArithUtil.round(dto.getSignup()+value.getOpPrice(),2));
                    }
                    else if(value.getOpType()==SignupSourceType.WANXIAO.getCode())
                    {
                        dto.setWebsite(ArithUtil.round(dto.getWebsite()+value.getOpPrice(),2));
                    }
                    else if(value.getOpType()==SignupSourceType.TUIGUANG.getCode())
                    {
                        dto.setExpend(ArithUtil.round(dto.getExpend()+value.getOpPrice(),2));
                    }
                }
                else if(value.getOpTo()==SignupAndRefund.REFUND.getCode())
                {
                    // Refund amounts are kept in their own field and are not added into count.
                    dto.setRefund(ArithUtil.round(dto.getRefund()+value.getOpPrice(),2));
                }
                // Recomputed after every record from the three income buckets, so the value left
                // after the last record is the group total. ArithUtil.round with scale 2 is
                // applied each time.
                dto.setCount(ArithUtil.round(dto.getExpend()+dto.getSignup()+dto.getWebsite(),2));
            }
            list.add(dto);
        }
        // The final order is whatever DateUtil.dateCompare defines over createTime, applied on top
        // of the TreeMap's date order.
        Collections.sort(list, new Comparator<StatisticsByDayResponse>() {
            @Override
            public int compare(StatisticsByDayResponse o1, StatisticsByDayResponse o2) {
                return DateUtil.dateCompare(o1.getCreateTime(),o2.getCreateTime());
            }
            
        });
        return list;
    }
    
    /**
     * Produces one summary per month of the requested year, keeping only months with income or
     * refunds, with the newest month first. Each month is queried separately, so one year costs
     * twelve DAO calls plus twelve groupings.
     */
    @Override
    public List<StatisticsByMonthResponse> getListByYear(int orgId,SignupDateRequest signupDateRequest) {
        List<StatisticsByMonthResponse> list = new ArrayList<StatisticsByMonthResponse>();
        Calendar cal= Calendar.getInstance();
        // Starts in January. The day value 12 is replaced by day 1 at the top of each pass.
        cal.set(signupDateRequest.getYear(), Calendar.JANUARY, 12);
        for(int i=1;i<13;i++)
        {
            // Day 1 of the month the calendar points to. In pass i that is calendar month i, so
            // pass 1 is January and pass 12 is December.
            cal.set(Calendar.DATE, 1);
            Date beginTime=cal.getTime();
            // Takes the first ten characters of the formatted date and appends 00:00:00, so the
            // range starts at midnight of day 1.
            String begin=DateUtil.getAllDayStr(beginTime).substring(0, 10)+" 00:00:00";
            beginTime=DateUtil.getDateByStr(begin);
            cal.set(Calendar.DATE, 1);
            // roll changes only the day field and never carries into the month, so rolling day 1
            // back by one lands on the month's last day, e.g. 31 for January or 28/29 for
            // February.
            cal.roll(Calendar.DATE, -1);
            Date endTime=cal.getTime();
            // The end of the range is the last day of the month at 23:59:59.
            String end=DateUtil.getAllDayStr(endTime).substring(0, 10)+" 23:59:59";
            endTime=DateUtil.getDateByStr(end);
            // Calendar months are zero-based, so setting month i moves to the next month for the
            // following pass. The day field still holds the last day here, but the next pass sets
            // day 1 before getTime resolves the fields, so the date does not overflow into a later
            // month.
            cal.set(Calendar.MONTH, i);
            List<TxSignupRecordDay> txSignupRecordDay=txSignupRecordDayDao.getListByMonth(orgId,beginTime, endTime);
            List<StatisticsByDayResponse> statisticsByDayResponse=buildListByMonth(txSignupRecordDay);
            StatisticsByMonthResponse dto=new StatisticsByMonthResponse();
            // Month totals add up the per-day count and refund values, rounding after each
            // addition.
            double count=0;
            double refund=0;
            for(StatisticsByDayResponse s:statisticsByDayResponse)
            {
               count=ArithUtil.round(count+s.getCount(), 2);
               refund=ArithUtil.round(refund+s.getRefund(),2);
            }
            dto.setYear(signupDateRequest.getYear());
            dto.setMonth(i);
            dto.setCount(count);
            dto.setRefund(refund);
            list.add(dto);
        }
        List<StatisticsByMonthResponse> resultList=Lists.newArrayList();
        for(StatisticsByMonthResponse monthDto :list)
        {
            // A month is dropped only when both totals are zero, so a month with refunds but no
            // income is kept.
            if(monthDto.getCount()==0&&monthDto.getRefund()==0)
            {
                continue;
            }
            resultList.add(monthDto);
        }
        Collections.sort(resultList, new Comparator<StatisticsByMonthResponse>() {
            @Override
            public int compare(StatisticsByMonthResponse o1,StatisticsByMonthResponse o2) {
                // Larger month first, which gives a descending list, e.g. 12, 11, 3.
                return o1.getMonth()<o2.getMonth()?1:-1;
            }
            
        });
        return resultList;

    }

    /**
     * Copies an order's display fields into a SignupDetailResponse and, for one course, attaches
     * its refunds, poundage and net profit. courseId 0 means no course: a placeholder course
     * carries the order's total price, and refund, poundage and profit are zero. For a real
     * course, profit = course pay price - poundage - total refunds. Example: pay 300.00, poundage
     * 1.80 and refunds of 50.00 and 20.00 give a total refund of 70.00 and profit 228.20.
     */
    @Override
    public SignupDetailResponse buildDetailList(OrgSingupInfoDto dto,long courseId) {
        SignupDetailResponse detailDto = new SignupDetailResponse();
        detailDto.setChinesePrice(dto.getChinesePrice());
        detailDto.setCourseInfos(dto.getCourseInfos());
        detailDto.setCreateTime(dto.getCreateTime());
        detailDto.setFeeItemDtos(dto.getFeeItemDtos());
        detailDto.setId(dto.getId());
        detailDto.setLastSendTime(dto.getLastSendTime());
        detailDto.setOperator(dto.getOperator());
        detailDto.setOrgId(dto.getOrgId());
        detailDto.setOrgLogoUrl(dto.getOrgLogoUrl());
        detailDto.setOrgName(dto.getOrgName());
        detailDto.setPayResult(dto.getPayResult());
        detailDto.setPayResultStr(dto.getPayResultStr());
        detailDto.setPayTypeStr(dto.getPayTypeStr());
        detailDto.setPayUrlWinxin(dto.getPayUrlWinxin());
        detailDto.setSignUpTime(dto.getSignUpTime());
        // Pay time is copied only when status is not 2, and status must be non-null for intValue.
        // For status 2 the response keeps its default pay time.
        if(dto.getStatus().intValue()!=2)
        {
            detailDto.setPayTime(dto.getPayTime());
        }
        detailDto.setCascadeIdStr(dto.getCascadeIdStr());
        detailDto.setStudentName(dto.getStudentName());
        detailDto.setStudentMobile(dto.getStudentMobile());
        detailDto.setSignupPurchaseId(dto.getSignupPurchaseId());
        detailDto.setStatus(dto.getStatus());
        detailDto.setPayType(dto.getPayType());
        detailDto.setSourceType(dto.getSourceType());
        if(courseId==0)
        {
            
            detailDto.setSignupRefundDto(null);
            detailDto.setTotalRefundMoney(0);
            detailDto.setProfit(0);
            SignupCourseInfoDto c=new SignupCourseInfoDto();
            c.setCount(0);
            c.setOrgCourseName("");
            c.setOriginPrice(0d);
            c.setPayPrice(dto.getTotalPrice());
            c.setPoundage(0);
            detailDto.setCourseInfo(c);
            
        }
        else
        {

            List<OrgSignupRefund> refundDtoList = Lists.newArrayList(); 
            // Loads the refunds for this organization, purchase and course. The result replaces
            // the empty list created on the line above.
            refundDtoList=orgSignupRefundDao.getOrgSignupRefundListByPurchaseId(dto.getOrgId(), dto.getSignupPurchaseId(), courseId);
            List<SignupRefundResponse> signupRefundDto = new ArrayList<>();
            
            for(OrgSignupRefund o : refundDtoList){
                SignupRefundResponse s=new SignupRefundResponse();
                s.setCourseId(o.getCourseId());
                s.setSignupPurchaseId(o.getSignupPurchaseId());
                // Stored refund prices are in cents, so 5000 becomes 50.0.
                s.setRefundMoney(o.getRefundPrice()/100.0);
                s.setRefundTime(o.getCreateTime());
                s.setRemark(o.getRemark());
                s.setRefundType(o.getRefundType());
                signupRefundDto.add(s);
            }
            detailDto.setSignupRefundDto(signupRefundDto);
            // If several entries share the course id, the last one wins. dto.getCourseInfos() must
            // contain a match, because the steps below read the chosen course's id and pay price.
            for(SignupCourseInfoDto c : dto.getCourseInfos())
            {
                if(c.getOrgCourseId()==courseId)
                {
                    detailDto.setCourseInfo(c);
                }
            }
            double totalRefundMoney=0;
            for (SignupRefundResponse  refund : detailDto.getSignupRefundDto()) {
                totalRefundMoney = ArithUtil.round(totalRefundMoney+refund.getRefundMoney(),2);
            }
            detailDto.setTotalRefundMoney(totalRefundMoney);
            double fee=0;
            // Poundage comes from the course purchase row and is used as stored, without dividing
            // by 100. With no row it stays 0.
            CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse(detailDto.getSignupPurchaseId(), detailDto.getCourseInfo().getOrgCourseId());
            if(coursePurchase!=null){
                fee = coursePurchase.getPoundage();
            }
            detailDto.getCourseInfo().setPoundage(fee);
            double profit = ArithUtil.round(detailDto.getCourseInfo().getPayPrice() - fee - detailDto.getTotalRefundMoney(),2);
            detailDto.setProfit(profit);
        }
        return detailDto;
    }

    /**
     * Saves one refund for a course in a purchase after two checks: fewer than five earlier
     * refunds, and a requested amount no greater than price minus poundage minus what was already
     * refunded. A failed check throws BussinessException before anything is written, and the
     * transaction rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refund(Long orgId, SignupRefundRequest signupRefundRequest) {
        // Number of refunds already stored for this organization, purchase and course. Counts 0 to
        // 4 allow one more refund, and a count of 5 or more is rejected.
        int count = orgSignupRefundDao.getRefundTime(orgId, signupRefundRequest.getSignupPurchaseId(), signupRefundRequest.getCourseId());
        if(count < 5) {
            CoursePurchase coursePurchase = coursePurchaseDao.getByPurcahseIdCourse(signupRefundRequest.getSignupPurchaseId(), signupRefundRequest.getCourseId());
            OrgSignupCourse course = orgSignupCourseDao.getByCourseId(orgId, signupRefundRequest.getSignupPurchaseId(), signupRefundRequest.getCourseId());
            double fee = 0;
            if(coursePurchase != null) {
                fee = coursePurchase.getPoundage();
            }
            double price = 0;
            if(course!=null)
            {
                // The course pay price is stored in cents. If the course is missing, price stays
                // 0.
                price = course.getPayPrice()/100.0;
            }
            List<OrgSignupRefund> refundDtoList = orgSignupRefundDao.getOrgSignupRefundListByPurchaseId(orgId, signupRefundRequest.getSignupPurchaseId(), signupRefundRequest.getCourseId());
            double totalRefundMoney = 0;
            for (OrgSignupRefund refund : refundDtoList) {
                // The sum is built in cents first and converted to yuan once, at the end.
                totalRefundMoney = ArithUtil.round(totalRefundMoney+refund.getRefundPrice(),2);
            }
            totalRefundMoney = totalRefundMoney/100.0;
            log.debug("****************fee={},price={},refund={}",fee,price,totalRefundMoney);
            // Example: price 300.00, fee 1.80 and earlier refunds of 50.00 leave 248.20 of room,
            // so a request of 248.00 passes and 250.00 throws.
            if (signupRefundRequest.getRefundMoney() <= price - fee - totalRefundMoney) {
                OrgSignupRefund poRefund = new OrgSignupRefund();
                poRefund.setCourseId(signupRefundRequest.getCourseId());
                poRefund.setCreateTime(new Date());
                poRefund.setOrgId(orgId);
                // The user id is taken from the course row, with the course purchase as fallback.
                poRefund.setUserId(course != null ? course.getUserId() : coursePurchase.getUserId());
                // Converted back to cents. The long cast drops any fraction of a cent.
                poRefund.setRefundPrice((long)(signupRefundRequest.getRefundMoney() * 100));
                poRefund.setSignupPurchaseId(signupRefundRequest.getSignupPurchaseId());
                poRefund.setRemark(signupRefundRequest.getRemark() != null ? signupRefundRequest.getRemark() : "");
                poRefund.setRefundType(signupRefundRequest.getRefundType());
                orgSignupRefundDao.save(poRefund);
            }
            else
            {
                // The message says the refund amount may not exceed the net amount received.
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "退款数目不得超过实收净额");
            }
        }
        else
        {
            // The message says a course may not be refunded more than five times.
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "退款次数不得超过5次");
        }
    }

    /**
     * Aggregates the daily records for one day when a date is given, or for the whole month
     * otherwise. They go into three income buckets and a refund total, and the export is written
     * through the overload below. Each bucket's profit is its summed price minus its summed
     * poundage.
     */
    @Override
    public void summaryExport(Integer orgId, SignupDateRequest signupDateRequest,
            HttpServletResponse response,List<OrgSingupInfoDto> resultList,SingupListRequestDto s) {
        List<TxSignupRecordDay> txSignupRecordDay = Lists.newArrayList();
        if(signupDateRequest.getDate()!=null)
        {
            // The text is built without zero padding, so month 3 and day 7 give "-3-7" after the
            // year. DateUtil.getDateByStr then parses it.
            String sdate = signupDateRequest.getYear()+"-"+signupDateRequest.getMonth()+"-"+signupDateRequest.getDate();
            Date date = DateUtil.getDateByStr(sdate);
            txSignupRecordDay=txSignupRecordDayDao.getListByDate(orgId, date);
        }
        else
        {
            Date beginTime=DateUtil.getDateByYearMonth(signupDateRequest.getYear(),signupDateRequest.getMonth());
            Date endTime=DateUtil.endDateByYearMonth(signupDateRequest.getYear(),signupDateRequest.getMonth());
            txSignupRecordDay=txSignupRecordDayDao.getListByMonth(orgId, beginTime,endTime);
        }
        SummaryExportDto signup = new SummaryExportDto();
        SummaryExportDto website = new SummaryExportDto();
        SummaryExportDto expond = new SummaryExportDto();
        int refundCount = 0;
        double refundMoney = 0.0;
        for(TxSignupRecordDay value :txSignupRecordDay)
        {
            if(value.getOpTo()==SignupAndRefund.SIGNUP.getCode())
            {
                // Uses the same source buckets as buildListByMonth. Order counts come from
                // opCount, and price and poundage are summed per bucket.
                if(value.getOpType()==SignupSourceType.SIGNUP.getCode()||value.getOpType()==SignupSourceType.TX_SIANGUP.getCode())
                {
                    signup.setCount(signup.getCount()+value.getOpCount());
                    signup.setCountPrice(ArithUtil.round(signup.getCountPrice()+value.getOpPrice(),2));
                    signup.setPoundage(ArithUtil.round(signup.getPoundage()+value.getPoundage(),2));
                }
                else if(value.getOpType()==SignupSourceType.WANXIAO.getCode())
                {
                    website.setCount(website.getCount()+value.getOpCount());
                    website.setCountPrice(ArithUtil.round(website.getCountPrice()+value.getOpPrice(),2));
                    website.setPoundage(ArithUtil.round(website.getPoundage()+value.getPoundage(),2));
                }
                else if(value.getOpType()==SignupSourceType.TUIGUANG.getCode())
                {
                    expond.setCount(expond.getCount()+value.getOpCount());
                    expond.setCountPrice(ArithUtil.round(expond.getCountPrice()+value.getOpPrice(),2));
                    expond.setPoundage(ArithUtil.round(expond.getPoundage()+value.getPoundage(),2));
                }
            }
            else if(value.getOpTo()==SignupAndRefund.REFUND.getCode())
            {
                    // Refunds add their op count and price. Poundage on refund records is not
                    // collected.
                    refundCount = refundCount+value.getOpCount();
                    refundMoney = ArithUtil.round(refundMoney+value.getOpPrice(),2);
            }
        }
        // Example: countPrice 500.00 and poundage 3.00 give profit 497.00.
        signup.setProfit(ArithUtil.round((signup.getCountPrice()-signup.getPoundage()),2));
        website.setProfit(ArithUtil.round((website.getCountPrice()-website.getPoundage()),2));
        expond.setProfit(ArithUtil.round((expond.getCountPrice()-expond.getPoundage()),2));
        // Five summary column titles: total order count, order amount, merchant receipt, service
        // fee and net amount received.
        String [] header = { "交易订单总笔数","订单金额（元）","商家实收（元）",  "服务费（元）","实收净额（元）" };
        
        summaryExport(orgId, response, signup, website, expond, signupDateRequest, header,refundCount,refundMoney,resultList,s);
    }
    /**
     * Writes the summary sheet in a fixed row layout: title, account, date range, section marker,
     * column titles in row 4, three source rows, a total row, refund rows, end marker and export
     * time. It then hands the same workbook to detailExport, which adds the detail sheet and
     * streams it. Any exception is rethrown as a RuntimeException, and the workbook is closed in
     * finally, so detailExport must be the last step that uses it.
     */
    public void summaryExport(Integer orgId, HttpServletResponse response,SummaryExportDto signup,SummaryExportDto website,SummaryExportDto expond,SignupDateRequest s,String [] header,int refundCount,double refundMoney,List<OrgSingupInfoDto> resultList,SingupListRequestDto sdto)
    {
        // SXSSFWorkbook streams rows to temporary storage and keeps only a window of recent rows
        // in memory.
        Workbook wb= new SXSSFWorkbook();
        try {
            Sheet sheet=wb.createSheet("汇总");
            Row row0 = sheet.createRow((int)0);
            Cell cell00= row0.createCell(0);
            cell00.setCellValue("#天校报名汇总查询");
            OrgInfo orgInfo =orgInfoDao.getOrgInfo(orgId);
            OrgAccount orgAccount=orgAccountDao.getAccountById(orgId);
            Row row1 = sheet.createRow((int)1);
            Cell cell10 = row1.createCell(0);
            // The account line is the organization's short name followed by its account number in
            // parentheses. Both lookups must return a row.
            cell10.setCellValue("#账号:"+orgInfo.getShortName()+"("+orgAccount.getNumber()+")");
            Row row2 = sheet.createRow((int)2);
            Cell cell20= row2.createCell(0);
            if(s.getDate()!=null) {
            	Date date = DateUtil.getDateByDay(s.getYear(), s.getMonth(), s.getDate());
            	date = DateUtil.getEndOfDay(date);
                // Only the current day of month is compared with the requested day. On a match the
                // end time is now, otherwise it is the end of the requested day.
                if((new Date()).getDate()==s.getDate())
	            {
	               cell20.setCellValue("#起始日期：["+s.getYear()+"年"+s.getMonth()+"月"+s.getDate()+"日 00:00:00]   终止日期：["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
	            }
                else { 
            		cell20.setCellValue("#起始日期："+"["+s.getYear()+"年"+s.getMonth()+"月"+s.getDate()+"日 00:00:00]   终止日期：["+DateUtil.getAllDayStr(date)+"]");
                }
            }else {
            	Date startDate = DateUtil.getDateByYearMonth(s.getYear(),s.getMonth());
            	Date endDate = DateUtil.endDateByYearMonth(s.getYear(),s.getMonth());
            	startDate=DateUtil.getStartOfDay(startDate);
            	endDate = DateUtil.getEndOfDay(endDate);
                // When the requested month equals the current month, the range ends now. Otherwise
                // it spans the whole month, from the start of the first day to the end of the
                // last.
                if(DateUtil.getThisMonth()==s.getMonth())
	            {
	            	cell20.setCellValue("#起始日期："+"["+s.getYear()+"年"+s.getMonth()+"月1日 00:00:00]   终止日期："+"["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
	            }
                else {
                	cell20.setCellValue("#起始日期："+"["+DateUtil.getAllDayStr(startDate)+"]"+"  终止日期："+"["+DateUtil.getAllDayStr(endDate)+"]");
                }

            }
            
	        Row row3 = sheet.createRow((int)3);
	        Cell cell30= row3.createCell(0);
	        cell30.setCellValue("#-----------------------------------------业务汇总列表----------------------------------------");
	        Row row4 = sheet.createRow((int)4);
	        
            // Column titles occupy columns 1 to 5 and column 0 holds each row's label, so
            // header[j-1] lines up title j with data column j.
            for (int j = 1; j < 6; j++) {
	            Cell cellTitle = row4.createCell(j);
	            cellTitle.setCellValue(header[j-1]);
	        }
            
            Row row5 = sheet.createRow((int)5);
            // Sets columns 0 to 5 to width 5120, which in POI's 1/256-character units is 20
            // characters.
            setColumnWidth(row5,5);
            row5.createCell(0).setCellValue("报名收款");
            row5.createCell(1).setCellValue(signup.getCount());
            row5.createCell(2).setCellValue(NumberUtil.get2FromDouble(signup.getCountPrice()));
            // Columns 2 and 3 are both filled from countPrice, so the two show the same figure.
            row5.createCell(3).setCellValue(NumberUtil.get2FromDouble(signup.getCountPrice()));
            row5.createCell(4).setCellValue(NumberUtil.get2FromDouble(signup.getPoundage()));
            row5.createCell(5).setCellValue(NumberUtil.get2FromDouble(signup.getProfit()));
            
            Row row6 = sheet.createRow((int)6);
            setColumnWidth(row6,5);
            row6.createCell(0).setCellValue("微官网报名");
            row6.createCell(1).setCellValue(website.getCount());
            row6.createCell(2).setCellValue(NumberUtil.get2FromDouble(website.getCountPrice()));
            row6.createCell(3).setCellValue(NumberUtil.get2FromDouble(website.getCountPrice()));
            row6.createCell(4).setCellValue(NumberUtil.get2FromDouble(website.getPoundage()));
            row6.createCell(5).setCellValue(NumberUtil.get2FromDouble(website.getProfit()));
            
            Row row7 = sheet.createRow((int)7);
            setColumnWidth(row7,5);
            row7.createCell(0).setCellValue("推广报名");
            row7.createCell(1).setCellValue(expond.getCount());
            row7.createCell(2).setCellValue(NumberUtil.get2FromDouble(expond.getCountPrice()));
            row7.createCell(3).setCellValue(NumberUtil.get2FromDouble(expond.getCountPrice()));
            row7.createCell(4).setCellValue(NumberUtil.get2FromDouble(expond.getPoundage()));
            row7.createCell(5).setCellValue(NumberUtil.get2FromDouble(expond.getProfit()));
            
            Row row8 = sheet.createRow((int)8);
            setColumnWidth(row8,5);
            row8.createCell(0).setCellValue("合计");
            // Each total adds the three buckets, so counts of 4, 2 and 1 give 7.
            row8.createCell(1).setCellValue(signup.getCount()+website.getCount()+expond.getCount());
            row8.createCell(2).setCellValue(NumberUtil.get2FromDouble(signup.getCountPrice()+website.getCountPrice()+expond.getCountPrice()));
            row8.createCell(3).setCellValue(NumberUtil.get2FromDouble(signup.getCountPrice()+website.getCountPrice()+expond.getCountPrice()));
            row8.createCell(4).setCellValue(NumberUtil.get2FromDouble(signup.getPoundage()+website.getPoundage()+expond.getPoundage()));
            row8.createCell(5).setCellValue(NumberUtil.get2FromDouble(signup.getProfit()+website.getProfit()+expond.getProfit()));
            
            
            Row row9 = sheet.createRow((int)9);
            row9.createCell(1).setCellValue("退款订单总笔数");
            row9.createCell(2).setCellValue("退款金额（元）");
            
            Row row10 = sheet.createRow((int)10);
            row10.createCell(0).setCellValue("退款");
            row10.createCell(1).setCellValue(refundCount);
            // The refund cells hold the raw refundMoney without the two-decimal formatting used
            // above. The total row repeats the single refund line.
            row10.createCell(2).setCellValue(refundMoney);
            
            Row row11 = sheet.createRow((int)11);
            row11.createCell(0).setCellValue("合计");
            row11.createCell(1).setCellValue(refundCount);
            row11.createCell(2).setCellValue(refundMoney);
            
            Row row12 = sheet.createRow((int)12);
            Cell cell120= row12.createCell(0);
            cell120.setCellValue("#----------------------------------------业务汇总列表结束-------------------------------------");
            
            Row row13 = sheet.createRow((int)13);
            Cell cell130 = row13.createCell(0);
            cell130.setCellValue("#导出时间："+"["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
            // The detail sheet is appended to this workbook, and the response is written from
            // there.
            detailExport(wb, orgId, response, sdto, resultList, s, refundCount, refundMoney);
        } catch (Exception e) {
            throw new RuntimeException("export data error", e);
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(wb);
        }
    
    }
    
    
    /**
     * Adds a detail sheet with one row per course of each order, or one row for an order without
     * course info. It sums the pay amounts, writes footer lines and streams the workbook as
     * "天校报名记录.xlsx". The refund totals in the footer are the ones summaryExport computed, not
     * recounted from resultList.
     */
    public void detailExport(Workbook wb,Integer orgId, HttpServletResponse response, SingupListRequestDto s,List<OrgSingupInfoDto> resultList,SignupDateRequest dateRequest,int refundCount,double refund ) {
        // Seventeen columns. The data cells below are written in exactly this order.
        String [] header = { "订单号", "摘要","创建时间","支付时间","单价","数量","优惠金额","转班抵扣金额","实收款（元）" ,"累计退款金额","手续费","实收净额","学员","订单状态","支付方式","订单来源","收款人" };
        String fileName="天校报名记录.xlsx";
        try {
            Sheet sheet=wb.createSheet("明细");
            Row row0 = sheet.createRow((int)0);
            Cell cell00= row0.createCell(0);
            cell00.setCellValue("#天校业务明细查询");
            
            OrgInfo orgInfo =orgInfoDao.getOrgInfo(orgId);
            OrgAccount orgAccount=orgAccountDao.getAccountById(orgId);
            Row row1 = sheet.createRow((int)1);
            Cell cell10 = row1.createCell(0);
            cell10.setCellValue("#账号:"+orgInfo.getShortName()+"("+orgAccount.getNumber()+")");
            Row row2 = sheet.createRow((int)2);
            Cell cell20= row2.createCell(0);
            if(dateRequest.getDate()!=null) {
            	Date date = DateUtil.getDateByDay(dateRequest.getYear(), dateRequest.getMonth(), dateRequest.getDate());
            	date = DateUtil.getEndOfDay(date);
                if((new Date()).getDate()==dateRequest.getDate())
	            {
	               cell20.setCellValue("#起始日期：["+dateRequest.getYear()+"年"+dateRequest.getMonth()+"月"+dateRequest.getDate()+"日 00:00:00]   终止日期："+"["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
	            }
                else { 
            		cell20.setCellValue("#起始日期："+"["+dateRequest.getYear()+"年"+dateRequest.getMonth()+"月"+dateRequest.getDate()+"日 00:00:00]   终止日期：["+DateUtil.getAllDayStr(date)+"]");
                }
            }else {
            	
                if(DateUtil.getThisMonth()==dateRequest.getMonth())
	            {
	            	cell20.setCellValue("#起始日期："+"["+dateRequest.getYear()+"年"+dateRequest.getMonth()+"月1日 00:00:00]   终止日期："+"["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
	            }
                else {
                	// For a month other than the current one, the range text comes from the list
                	// request's start and end times rather than from the date request.
                	cell20.setCellValue("#起始日期："+"["+DateUtil.getStrByDateFormate(s.getStartTime(), "yyyy年MM月dd日 HH:mm:ss")+"]"+"   终止日期："+"["+DateUtil.getStrByDateFormate(s.getEndTime(), "yyyy年MM月dd日 HH:mm:ss")+"]");
                }

            }
        
	        Row row3 = sheet.createRow((int)3);
	        Cell cell30= row3.createCell(0);
	        cell30.setCellValue("#-----------------------------------------业务汇总列表----------------------------------------");
            
            Row row4 = sheet.createRow((int)4);
            // index runs across all rows and is taken modulo the 17 headers. Each row must advance
            // it by exactly 17 so the next row starts again at column 0. A status, source or order
            // type outside the branches below writes one cell fewer, so the remaining cells of
            // that row and of every later row land one column further left.
            int index = 0;
            for (int i = 0; i < header.length; i++) {
                Cell cellTitle = row4.createCell(i);
                cellTitle.setCellValue(header[i]);
            }
            // Data starts at row 5, below the title row. count tracks the rows written and pay
            // their summed amount.
            int rowNumber = 5;
            double pay=0;
            int count=0;
            for(OrgSingupInfoDto sdr:resultList)
            {
                if (!CollectionUtils.isEmpty(sdr.getCourseInfos())) {
                    // Each course of an order gets its own row. Quantity shows "<count>小时" for
                    // BY_HOUR, DateUtil.minutesToHourStr of count for other time-based units, and
                    // the lesson count otherwise. The transfer column shows transferClassMoney
                    // only for transfer orders and "/" for all others.
                    for (SignupCourseInfoDto c : sdr.getCourseInfos()) {
                        Row row = sheet.createRow(rowNumber++);
                        count++;
                        // Widths are in 1/256-character units: 20 characters for the order number,
                        // summary and net amount columns, and 25 for the two time columns. They
                        // are reapplied on every row.
                        row.getSheet().setColumnWidth(0, 5120);
                        row.getSheet().setColumnWidth(1, 5120);
                        row.getSheet().setColumnWidth(2, 6400);
                        row.getSheet().setColumnWidth(3, 6400);
                        row.getSheet().setColumnWidth(11, 5120);
    
                        // 1. 订单号
                        row.createCell(index++ % header.length).setCellValue(String.valueOf(sdr.getSignupPurchaseId()));
                        // 2. 摘要
                        row.createCell(index++ % header.length).setCellValue(c.getOrgCourseName());
                        // 3.创建时间
                        row.createCell(index++ % header.length).setCellValue(DateUtil.getStrByDateFormate(sdr.getSignUpTime(),"yyyy年MM月dd日 HH:mm:ss"));
                        // 4.支付时间
                        row.createCell(index++ % header.length).setCellValue(DateUtil.getStrByDateFormate(sdr.getPayTime(),"yyyy年MM月dd日 HH:mm:ss"));
                        //5. 单价
                        row.createCell(index++ % header.length).setCellValue(c.getOriginPriceStr());
                        //6.数量
                        row.createCell(index++ % header.length).setCellValue(ChargeUnit.isByTime(c.getChargeUnit())? c.getChargeUnit()== ChargeUnit.BY_HOUR.getCode() ? String.format("%s小时",c.getCount()) :DateUtil.minutesToHourStr(c.getCount()) : String.valueOf(c.getLessonCount()));
                        //7.优惠
                        row.createCell(index++ % header.length).setCellValue(c.getPreferential());
                        //8.抵扣金额
                        row.createCell(index++ % header.length).setCellValue(sdr.getOrderType()==TransferClassOrder.TRANSFER_ORDER.getCode() ? sdr.getTransferClassMoney().toString() : "/");
                        //9.实收款
                        row.createCell(index++ % header.length).setCellValue(c.getPayPrice());
                        //10.累计退款
                        row.createCell(index++ % header.length).setCellValue(c.getTotalRefundMoney());
                        //11.手续费
                        row.createCell(index++ % header.length).setCellValue(c.getPoundage());
                        //12.实收净额
                        row.createCell(index++ % header.length).setCellValue(c.getProfit());
                        //13.学员
                        String string=sdr.getStudentName()+"("+sdr.getStudentMobile()+")";
                        // The student column is the name followed by the mobile number in
                        // parentheses.
                        row.createCell(index++ % header.length).setCellValue(string);
                        //14.订单状态
                        int status = sdr.getStatus();
                        // Status labels are all, finished, awaiting payment and pending. Any other
                        // status writes no cell.
                        if (status == SignupStatus.ALL.getCode()) {
                            row.createCell(index++ % header.length).setCellValue("全部");
                        } else if (status == SignupStatus.FINISHED.getCode()) {
                            row.createCell(index++ % header.length).setCellValue("已完成");
                        } else if (status == SignupStatus.NOT_PAY.getCode()) {
                            row.createCell(index++ % header.length).setCellValue("待收款");
                        } else if (status == SignupStatus.NOT_SIGN.getCode()) {
                            row.createCell(index++ % header.length).setCellValue("待处理");
                        }
                        //15.支付方式
                        row.createCell(index++ % header.length).setCellValue(sdr.getPayTypeStr());
                        //16.订单来源
                        int source = sdr.getSourceType();
                        // SIGNUP and TX_SIANGUP share the sign-up label, matching the grouping
                        // used in the summary.
                        if (source == SignupSourceType.SIGNUP.getCode().intValue() || source==SignupSourceType.TX_SIANGUP.getCode().intValue()) {
                            row.createCell(index++ % header.length).setCellValue("报名收款");
                        } else if (source == SignupSourceType.TUIGUANG.getCode().intValue()) {
                            row.createCell(index++ % header.length).setCellValue("推广");
                        } else if (source == SignupSourceType.WANXIAO.getCode().intValue()) {
                            row.createCell(index++ % header.length).setCellValue("微官网");
                        }
                        //17.收款人
                        row.createCell(index++ % header.length).setCellValue(sdr.getCascadeIdStr());
                        // The total adds each course's pay price, so an order with three courses
                        // adds three rows and three amounts.
                        pay+=c.getPayPrice();
                    }
                } else {
                    // Orders without course info get a single row. It has a summary for recharge
                    // or times-card orders, blank unit price and quantity, zero discount, refund
                    // and fee, and the order total as both the received and the net amount.
                    Row row = sheet.createRow(rowNumber++);
                    count++;
                    row.getSheet().setColumnWidth(0, 5120);
                    row.getSheet().setColumnWidth(1, 5120);
                    row.getSheet().setColumnWidth(2, 6400);
                    row.getSheet().setColumnWidth(3, 6400);
                    row.getSheet().setColumnWidth(11, 5120);

                    // 1. 订单号
                    row.createCell(index++ % header.length).setCellValue(String.valueOf(sdr.getSignupPurchaseId()));
                    // 2. 摘要
                    if(sdr.getOrderType()==TransferClassOrder.RECHARGE_ORDER.getCode()){
                        row.createCell(index++ % header.length).setCellValue("学生充值");
                    }else if(sdr.getOrderType()==TransferClassOrder.TIMESCARD_ORDER.getCode()){
                        row.createCell(index++ % header.length).setCellValue("购买合同次卡");
                    }
                    // 3.创建时间
                    row.createCell(index++ % header.length).setCellValue(DateUtil.getStrByDateFormate(sdr.getSignUpTime(),"yyyy年MM月dd日 HH:mm:ss"));
                    // 4.支付时间
                    row.createCell(index++ % header.length).setCellValue(DateUtil.getStrByDateFormate(sdr.getPayTime(),"yyyy年MM月dd日 HH:mm:ss"));
                    //5. 单价
                    row.createCell(index++ % header.length).setCellValue("");
                    //6.数量
                    row.createCell(index++ % header.length).setCellValue("");
                    //7.优惠
                    row.createCell(index++ % header.length).setCellValue(0);
                    //8.抵扣金额
                    row.createCell(index++ % header.length).setCellValue(sdr.getOrderType()==TransferClassOrder.TRANSFER_ORDER.getCode() ? sdr.getTransferClassMoney().toString() : "/");
                    //9.实收款
                    row.createCell(index++ % header.length).setCellValue(sdr.getTotalPrice());
                    //10.累计退款
                    row.createCell(index++ % header.length).setCellValue(0);
                    //11.手续费
                    row.createCell(index++ % header.length).setCellValue(0);
                    //12.实收净额
                    row.createCell(index++ % header.length).setCellValue(sdr.getTotalPrice());
                    //13.学员
                    String string=sdr.getStudentName()+"("+sdr.getStudentMobile()+")";
                    row.createCell(index++ % header.length).setCellValue(string);
                    //14.订单状态
                    int status = sdr.getStatus();
                    if (status == SignupStatus.ALL.getCode()) {
                        row.createCell(index++ % header.length).setCellValue("全部");
                    } else if (status == SignupStatus.FINISHED.getCode()) {
                        row.createCell(index++ % header.length).setCellValue("已完成");
                    } else if (status == SignupStatus.NOT_PAY.getCode()) {
                        row.createCell(index++ % header.length).setCellValue("待收款");
                    } else if (status == SignupStatus.NOT_SIGN.getCode()) {
                        row.createCell(index++ % header.length).setCellValue("待处理");
                    }
                    //15.支付方式
                    row.createCell(index++ % header.length).setCellValue(sdr.getPayTypeStr());
                    //16.订单来源
                    int source = sdr.getSourceType();
                    if (source == SignupSourceType.SIGNUP.getCode().intValue() ||  source==SignupSourceType.TX_SIANGUP.getCode().intValue()) {
                        row.createCell(index++ % header.length).setCellValue("报名收款");
                    } else if (source == SignupSourceType.TUIGUANG.getCode().intValue()) {
                        row.createCell(index++ % header.length).setCellValue("推广");
                    } else if (source == SignupSourceType.WANXIAO.getCode().intValue()) {
                        row.createCell(index++ % header.length).setCellValue("微官网");
                    }
                    //17.收款人
                    row.createCell(index++ % header.length).setCellValue(sdr.getCascadeIdStr());
                    // For these orders the total adds the whole order price.
                    pay+=sdr.getTotalPrice();
                }
        }
            // The footer follows directly after the last data row.
            Row row = sheet.createRow(rowNumber++);
            Cell cell = row.createCell(0);
            cell.setCellValue("#----------------------------------------业务汇总列表结束-------------------------------------");
            
            row = sheet.createRow(rowNumber++);
            cell = row.createCell(0);
            // Example: two rows of 100.00 and 50.50 give "2笔" and 150.50 in the total line.
            String payStr="#交易合计："+count+"笔，交易金额共"+NumberUtil.get2FromDouble(pay)+"元";
            cell.setCellValue(payStr);
            
            row=sheet.createRow(rowNumber++); 
            cell=row.createCell(0);
            // refund is printed with Java's default double formatting, not with get2FromDouble.
            String refundStr="#退款合计："+refundCount+"笔，交易退款金额共"+refund+"元";
            cell.setCellValue(refundStr);
            
            row=sheet.createRow(rowNumber++); 
            cell=row.createCell(0);
            cell.setCellValue("#导出时间："+"["+DateUtil.getStrByDateFormate(new Date(),"yyyy年MM月dd日 HH:mm:ss")+"]");
            
            // Streams the workbook to the response. The finally blocks here and in the caller then
            // close it.
            exportExcel(response, wb, fileName);
        } catch (Exception e) {
            throw new RuntimeException("export data error", e);
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(wb);
        }
    
    }
    
    /**
     * Sets download headers and writes the workbook to the response output stream. A blank name
     * becomes the current millisecond timestamp plus ".xlsx". The name is URL-encoded as UTF-8 so
     * that non-ASCII characters fit in the header, and the raw name is used if that encoding were
     * unsupported. Write failures are logged and rethrown as BussinessException.
     */
    public static void exportExcel(HttpServletResponse response, Workbook workBook, String excelFileName) {
        if (StringUtils.isBlank(excelFileName)) {
            excelFileName = System.currentTimeMillis() + ".xlsx";
        }
        response.setContentType("application/vnd.ms-excel");
        try {
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(excelFileName, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            response.setHeader("Content-Disposition", "attachment; filename=" + excelFileName);
        }
        try {
            workBook.write(response.getOutputStream());
            response.getOutputStream().flush();
        } catch (IOException e) {
            log.error("export data catch error:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理失败");
        }
    }
    
    /**
     * Fills each course of each order with its refund list, total refund, poundage and profit, and
     * gives times-card orders their card status. It edits the given list in place and returns it.
     * Related rows are loaded in one batch per table for all purchase ids and indexed in maps, so
     * the per-course loop runs no queries.
     */
    @Override
    public List<OrgSingupInfoDto> addInfo(List<OrgSingupInfoDto> list) 
    {
        Set<Long> purchaseIds = Sets.newHashSet();
        for(OrgSingupInfoDto o :list)
        {
            // Duplicate purchase ids collapse in the set, so each one is queried once.
            purchaseIds.add(o.getSignupPurchaseId());
        }
        Map<String,List<OrgSignupRefund>> refundMap = Maps.newHashMap();
        Map<Long,List<TxTransferClassRecord>> transferRefundMap = Maps.newHashMap();
        Map<String,CoursePurchase> coursePurchaseMap =  Maps.newHashMap();
        Map<String,CoursePurchase> coursePurchaseMap1 =  Maps.newHashMap();
        Map<Long, TxPurchaseTimescardRefund> timescardRefundMap = Maps.newHashMap();
        Map<Long, TxPurchaseTimescard> txPurchaseTimescardMap = Maps.newHashMap();
        // With an empty input list no query runs, all maps stay empty, and the loop below has
        // nothing to do.
        if(purchaseIds != null && purchaseIds.size() > 0) {
            List<OrgSignupRefund> refundDtoList = orgSignupRefundDao.getByPurcahseIds(purchaseIds);
            List<CoursePurchase> coursePurchaseList = coursePurchaseDao.getByPurcahseIds(purchaseIds);
            List<TxPurchaseTimescardRefund> timescardRefunds = timescardRefundDao.getByPurcahseIds(purchaseIds);
            List<TxPurchaseTimescard> txPurchaseTimescards = txPurchaseTimescardDao.getByPurcahseIds(purchaseIds);
            refundMap = CollectorUtil.group(refundDtoList, new Function<OrgSignupRefund,String>() {
                @Override
                public String apply(OrgSignupRefund input) {
                    // The key is the purchase id and the course id joined as text, so purchase 12
                    // with course 345 gives "12345". The lookups below build keys the same way.
                    return input.getSignupPurchaseId()+""+ input.getCourseId();
                }
            });
            // Transfer records are grouped by the purchase they moved into.
            txTransferClassRecordDao.listByInPurchaseIds(purchaseIds).stream().forEach(transfer->{
                List<TxTransferClassRecord> records = transferRefundMap.getOrDefault(transfer.getInPurchaseId(), new ArrayList<>());
                records.add(transfer);
                transferRefundMap.put(transfer.getInPurchaseId(), records);
            });
            timescardRefundMap = CollectorUtil.collectMap(timescardRefunds, new Function<TxPurchaseTimescardRefund, Long>() {
                @Override
                public Long apply(TxPurchaseTimescardRefund txPurchaseTimescardRefund) {
                    return txPurchaseTimescardRefund.getSignupPurchaseId();
                }
            });
            txPurchaseTimescardMap= CollectorUtil.collectMap(txPurchaseTimescards, new Function<TxPurchaseTimescard, Long>() {
                @Override
                public Long apply(TxPurchaseTimescard txPurchaseTimescard) {
                    return txPurchaseTimescard.getSignupPurchaseId();
                }
            });
            coursePurchaseMap = CollectorUtil.collectMap(coursePurchaseList, new Function<CoursePurchase,String>() {
                @Override
                public String apply(CoursePurchase input) {
                    return input.getPurchaseId()+""+ input.getCourseId();
                }
            });
            // A second index is keyed by parent purchase id plus course id, so a row can also be
            // found through its parent purchase. putAll lets these entries replace same-key
            // entries of the first map.
            coursePurchaseMap1 = CollectorUtil.collectMap(coursePurchaseList, new Function<CoursePurchase,String>() {
                @Override
                public String apply(CoursePurchase input) {
                    return input.getParentPurchaseId()+""+ input.getCourseId();
                }
            });
            coursePurchaseMap.putAll(coursePurchaseMap1);
        }
        for(OrgSingupInfoDto o : list){
            // o.getCourseInfos() must be non-null. An empty list skips the per-course step.
            if(o.getCourseInfos().size() >0) {

                Iterator<SignupCourseInfoDto> it =o.getCourseInfos().iterator();
                while(it.hasNext()){
                    SignupCourseInfoDto c =it.next();
                    // Looks up the course purchase by order id and course id, in either index.
                    CoursePurchase cp = coursePurchaseMap.get(o.getSignupPurchaseId()+"" + c.getOrgCourseId());
                    List<OrgSignupRefund> osr = refundMap.get(o.getSignupPurchaseId()+""+ c.getOrgCourseId());
                    // Every transfer record into this purchase is added to the refund total of
                    // each course of the order.
                    List<TxTransferClassRecord> transferClassRecords = transferRefundMap.getOrDefault(o.getSignupPurchaseId(),new ArrayList<>());
                    List<OrgSignupRefund> refundDtoList = Lists.newArrayList(); 
                    List<SignupRefundResponse> signupRefundDto = new ArrayList<>();
                    if(osr!=null)
                    {
                        refundDtoList=osr;
                        for(OrgSignupRefund renfund : refundDtoList){
                            SignupRefundResponse s=new SignupRefundResponse();
                            s.setCourseId(renfund.getCourseId());
                            s.setSignupPurchaseId(o.getSignupPurchaseId());
                            // Cents to yuan, so 1250 becomes 12.5. Refund type is not copied here,
                            // unlike in buildDetailList.
                            s.setRefundMoney(renfund.getRefundPrice()/100.0);
                            s.setRefundTime(renfund.getCreateTime());
                            s.setRemark(renfund.getRemark());
                            signupRefundDto.add(s);
                        }
                    }
                        c.setSignupRefundDto(signupRefundDto);
                        double totalRefundMoney=0;
                        for (SignupRefundResponse  refund : c.getSignupRefundDto()) {
                            totalRefundMoney = ArithUtil.round(totalRefundMoney+refund.getRefundMoney(),2);
                        }
                    for (TxTransferClassRecord  refund : transferClassRecords) {
                        // Transfer refundMoney is divided by 100, so 3000 adds 30.0.
                        totalRefundMoney = ArithUtil.round(totalRefundMoney+new Double(refund.getRefundMoney())/100,2);
                    }
                        c.setTotalRefundMoney(totalRefundMoney);
                        double fee=0;
                        // Poundage applies only when the found row's course id equals this course.
                        // A row whose text key matched but whose course differs adds no fee.
                        if(cp!=null && c.getOrgCourseId() == (long)cp.getCourseId())
                        {
                            fee = cp.getPoundage();
                        }
                        c.setPoundage(fee);
                        // Example: pay 200.00, poundage 1.20, a course refund of 20.00 and a
                        // transfer refund of 30.00 give profit 148.80.
                        double profit = ArithUtil.round(c.getPayPrice() - fee - c.getTotalRefundMoney(),2);
                        c.setProfit(profit);

                }

            }
            // Times-card orders get a TimesCardDto that holds only the card status. If there is no
            // card row, nothing is set.
            if(o.getOrderType()==TransferClassOrder.TIMESCARD_ORDER.getCode())
            {
                TxPurchaseTimescard timescard = txPurchaseTimescardMap.get(o.getSignupPurchaseId());
                if(timescard != null) {
                    TimesCardDto timesCardDto = new TimesCardDto();
                    timesCardDto.setStatus(timescard.getStatus());
                    o.setTimesCardDto(timesCardDto);
                }
            }
        }
        return list;
    }
    
    /**
     * Sets columns 0 through length, inclusive, to 5120 units, which is 20 characters, so length 5
     * covers six columns.
     */
    private void setColumnWidth(Row row,int length)
    {
        for(int i=0;i<=length;i++)
        {
            row.getSheet().setColumnWidth(i, 5120);
        }
    }

    
}
