/*
 * Handles the referral records of an activity: it accepts a new referral, lists customers and
 * brokers, marks a record with a gift, settles a broker's records for a month and builds a monthly
 * commission list per broker. Activity details come from infoDao, gift details from giftInfoDao,
 * and records are read and written through recordDao. When a record is marked, the gift's
 * description, way of introduction and type are copied onto it, and later reads rebuild the gift
 * from those copies. A month given as "yyyy-MM" becomes a range from the start of its first day to
 * the start of the next month's first day.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.service.impl;

import com.ixtavan.tianxiao.dal.activity.dao.referral.GiftInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.referral.ReferralRecordDao;
import com.ixtavan.tianxiao.dal.activity.dto.PageInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.GiftInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralInfo;
import com.ixtavan.tianxiao.dal.activity.po.referral.ReferralRecord;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ResultWrapper;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ResultType;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.Status;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TupleUtil;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.BrokerDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionDetail;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.CommissionListDto;
import com.ixtavan.tianxiao.sal.marketing.referral.dto.ReferralCustomer;
import com.ixtavan.tianxiao.sal.marketing.referral.enums.ReferralCode;
import com.ixtavan.tianxiao.sal.marketing.referral.service.ReferralRecordService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Only one method guards its work with synchronized(this), which serializes settlement only among
 * callers of this same bean instance.
 */
@Service
public class ReferralRecordServiceImpl implements ReferralRecordService{
    
    private static final Logger log  = LoggerFactory.getLogger(ReferralRecordServiceImpl.class);
    
    @Autowired
    private ReferralRecordDao recordDao;
    @Autowired
    private ReferralInfoDao infoDao;
    @Autowired
    private GiftInfoDao giftInfoDao;

    /**
     * Runs its checks in this order and returns the code of the first one that fails: the activity
     * exists (looked up with a null org), it is open and within its time window, the referral
     * phone is new, and the broker is under the daily limit. Only then is the record inserted.
     */
    @Override
    public ReferralCode addReferralRecord(ReferralRecord record) {
        ReferralInfo info = infoDao.getReferralInfo(record.getActivityId(), null);
        if(info == null){
            log.warn("[Referral] Add record fail.info is not exit.activityId={}",record.getActivityId());
            return ReferralCode.FAIL;
        }
        ReferralCode validate = validate(info);
        if(validate!=null){
            return validate;
        }
        
        // The lookup uses the phone alone, with no activity id, so a phone already recorded under
        // any activity gives REPEAT.
        ReferralRecord existRecord = recordDao.selectByReferralPhone(record.getReferralPhone());
        if(existRecord!=null){
            log.info("[Referral] Referral phone is exit.phone="+ record.getReferralPhone());
            return ReferralCode.REPEAT;
        }
        Date today = new Date();
        // Counts the broker's records in this activity for the current day; a null count counts as
        // zero.
        Integer count = recordDao.selectCountByBrokerAndTime(record.getActivityId(),record.getBrokerPhone(),DateUtil.getStartOfDay(today),DateUtil.getEndOfDay(today));
        // With 13 records already today the 14th is still accepted, but once 14 exist the next one
        // returns EVIL.
        if(count!=null&&count>=14){
            return ReferralCode.EVIL;
        }
        // Both timestamps come from the same instant that was used for the daily count.
        record.setCreateTime(new Timestamp(today.getTime()));
        record.setUpdateTime(new Timestamp(today.getTime()));
        recordDao.addReferralRecord(record);
        return ReferralCode.SUCCESS;
    }
    /**
     * Returns null when the activity accepts records. A closed status is checked before the dates,
     * and because before and after are strict, a current time equal to the start or the end still
     * passes.
     */
    private ReferralCode validate(ReferralInfo info){
        if(info.getStatus()==Status.CLOSED.getCode()){
            return ReferralCode.CLOSED;
        }
        Date current = new Date();
        Date begin = info.getStartTime();
        Date end = info.getEndTime();
        if(current.before(begin)){
            return ReferralCode.NOT_START;
        }
        if(current.after(end)){
            return ReferralCode.IS_END;
        }
        return null;
    }

   /**
    * A null or empty page gives an immutable empty list; otherwise each record is converted in
    * page order.
    */
   @Override
    public List<ReferralCustomer> getCustomerListByActivityId(long activityId,PageInfo pageInfo){
       List<ReferralRecord> records = recordDao.selectRecordsByPage(activityId,pageInfo);
       if(records == null || records.size() < 1){
           return Collections.emptyList();
       }
       List<ReferralCustomer> customers = new ArrayList<ReferralCustomer>(records.size());
       for(ReferralRecord record : records){
           customers.add(ReferralCustomer.getInstanceFromRecord(record));
       }
       return customers;
    }
   /**
    * Only a null result is replaced by the immutable empty list; an empty result becomes a new
    * empty ArrayList.
    */
   @Override
   public List<BrokerDto> getBrokerList(long activityId,PageInfo page){
       List<ReferralRecord> brokers = recordDao.selectBrokersByActivityId(activityId,page);
       if(brokers == null){
           return Collections.emptyList();
       }
       List<BrokerDto> dtos = new ArrayList<BrokerDto>(brokers.size());
       for(ReferralRecord broker : brokers){
           dtos.add(BrokerDto.getInstance(broker));
       }
       return dtos;
   }

    /**
     * Checks run in order: the record exists, it is not settled, the activity exists for this org,
     * and the gift exists. Each failure returns FAIL with a message and leaves the record
     * unchanged.
     */
    @Override
    public ResultWrapper<ReferralRecord> setBrokerGift(long recordId, long giftId,long orgId){
        ResultWrapper<ReferralRecord> result = new ResultWrapper<ReferralRecord>();
        ReferralRecord record = recordDao.selectRecordById(recordId);
        if(record == null){
            result.setRetType(ResultType.FAIL);
            result.setRetDesc("标记失败");
            log.warn("[Referral] mark gift fail.record is not exit.recordId="+recordId);
            return result;
        }
        // Re-marking is blocked only when a mark time exists and the settlement status is 1, so a
        // record with status 1 but no mark time can still be marked.
        if(record.getMarkTime()!=null && record.getSettlementStatus()==1){
            result.setRetDesc("该记录已结算，不能再标记");
            result.setRetType(ResultType.FAIL);
            return result;
        }
        // Passing orgId here limits marking to records whose activity the given org can see.
        ReferralInfo info = infoDao.getReferralInfo(record.getActivityId(),orgId);
        if(info == null){
            result.setRetType(ResultType.FAIL);
            result.setRetDesc("标记失败");
            log.warn("[Referral] mark gift fail.info is not exit.activityId={},orgId={}",record.getActivityId(),orgId);
            return result;
        }
        GiftInfo gift = giftInfoDao.selectGiftById(giftId);
        if(gift==null){
            result.setRetType(ResultType.FAIL);
            result.setRetDesc("标记失败");
            log.warn("[Referral] mark gift fail.Gift is not exit.giftId="+ giftId);
            return result;
        }
        // These copies are what getGift reads later. The mark time is set here, but the update
        // time is left as it was.
        record.setGiftId(giftId);
        record.setGiftDesc(gift.getGiftDesc());
        record.setIntroduceWayDesc(gift.getIntroduceWayDesc());
        record.setMarkTime(new Timestamp(new Date().getTime()));
        //TODO 确认type
        record.setType(gift.getType());
        recordDao.updateReferralRecord(record);
        result.setRetType(ResultType.SUCC);
        result.setData(record);
        return result;
    }

    /**
     * Returns an empty list when the activity is not found for this org. Otherwise the broker
     * phone, status, month range and page go to the DAO, and each record is paired with the gift
     * rebuilt from its own fields.
     */
    @Override
    public List<CommissionDetail> referralRecordDetail(long activityId, long orgId, String brokerPhone, String month,
            Integer status, PageInfo pageInfo) {
        ReferralInfo ri = infoDao.getReferralInfo(activityId, orgId);
        if (ri == null) {
            log.info("can not find any activity with id : {} and orgId {} ", activityId, orgId);
            return Collections.emptyList();
        }

        TwoTuple<Date, Date> timeRange = findStartAndEnd(month);
        List<ReferralRecord> referralRecords =
                recordDao.selectReferralRecordDetail(activityId, brokerPhone, status, timeRange.first, timeRange.second,
                        pageInfo);
        List<CommissionDetail> cds = new ArrayList<CommissionDetail>();
        for (ReferralRecord rr : referralRecords) {
            GiftInfo gift = getGift(rr);

            CommissionDetail cd = CommissionDetail.buildDto(rr, gift);
            cds.add(cd);
        }
        return cds;
    }

    /**
     * A null gift id or -1 means no gift and gives null. Otherwise a GiftInfo is built from the
     * fields copied onto the record when it was marked; the gift table is not read again.
     */
    private GiftInfo getGift(ReferralRecord rr) {
        Long id = rr.getGiftId();
        GiftInfo giftInfo = null;
        if (id != null && id != -1L) {
            giftInfo = new GiftInfo();
            String giftDesc = rr.getGiftDesc();
            String introduceWayDesc = rr.getIntroduceWayDesc();
            Integer type = rr.getType();
            giftInfo.setId(id);
            giftInfo.setGiftDesc(giftDesc);
            giftInfo.setIntroduceWayDesc(introduceWayDesc);
            giftInfo.setType(type);
        }
        return giftInfo;
    }
    
    /**
     * The month range is computed outside the lock. Inside it, records selected with the value 2
     * are each given settlement status 1 and a fresh update time, with one update per record.
     */
    @Override
    public void settleReferralByMonth(long activityId,String brokerPhone,String month){
        TwoTuple<Date, Date> findStartAndEnd = findStartAndEnd(month);
        synchronized (this) {
            List<ReferralRecord> records = recordDao.selectBrokersByTime(activityId,brokerPhone,2,findStartAndEnd.first,findStartAndEnd.second);
            if(records!=null&&records.size()>0){
                for(ReferralRecord record : records){
                    // getCommissionListByMonth uses this update time as the settle time when it is
                    // called with status 1.
                    record.setUpdateTime(new Timestamp(new Date().getTime()));
                    record.setSettlementStatus(1);
                    recordDao.updateReferralRecord(record);
                }
            }
        }
        
    }

    /**
     * If the month cannot be parsed, the warning is logged and the current date is used, so the
     * range falls back to the current month.
     */
    public TwoTuple<Date,Date> findStartAndEnd(String month){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date startTime = new Date();
        try{
            startTime = sdf.parse(month);
        }catch(ParseException e){
            log.warn("[Referral] Param error.month="+ month);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startTime = DateUtil.getStartOfDay(calendar.getTime());
        // Calendar.add carries a December month into January of the next year, so the end bound is
        // always the first day of the following month.
        calendar.add(Calendar.MONTH, 1);
        Date endTime = DateUtil.getStartOfDay(calendar.getTime());
        return TupleUtil.tuple(startTime,endTime);
        
    }
    
    /**
     * Builds the same month range as findStartAndEnd inline, groups the matching records by broker
     * phone into one CommissionDto each, sorts the brokers newest first, totals their amounts and
     * returns one page.
     */
    @Override
    public CommissionListDto getCommissionListByMonth(long activityId,String month,int status,PageDto pageDto){
        CommissionListDto listDto = new CommissionListDto();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date startTime = new Date();
        try{
            startTime = sdf.parse(month);
        }catch(ParseException e){
            log.warn("[Referral] Param error.month="+ month);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startTime = DateUtil.getStartOfDay(calendar.getTime());
        calendar.add(Calendar.MONTH, 1);
        Date endTime = DateUtil.getStartOfDay(calendar.getTime());
        // Passes an empty broker phone, where settleReferralByMonth passes a specific one.
        List<ReferralRecord> records = recordDao.selectBrokersByTime(activityId,"",status,startTime,endTime);
        log.info("referralRecords are :{}",records);
        Map<String, CommissionDto> map = new HashMap<String,CommissionDto>();
        if(records!=null&&records.size()>0){
            // The count is the number of records before grouping, so 5 records from 2 brokers give
            // a count of 5 and a list of 2.
            listDto.setCount(records.size());
            for(ReferralRecord record : records){
                //每个人取最新一次结算记录
                log.info("record is : {} ",record);
                CommissionDto dto  = map.get(record.getBrokerPhone());
                //避免下一步重复计算
                boolean isInit = false;
                //！！！时间必须存有值！！！
                if(dto==null){
                    dto = CommissionDto.getInstanceFromRecord(record);
                    isInit = true;
                }else{
                    // For status 2 the broker name follows the record with the latest mark time.
                    // Amounts are added whichever record is newer.
                    if(status==2&&dto.getLastMarkTime()<record.getMarkTime().getTime()){
                        dto.setBrokerName(record.getBrokerName());
                        dto.setLastMarkTime(record.getMarkTime().getTime());
                    }
                    // For status 1 the latest update time, which settlement sets, chooses the
                    // broker name and the settle time.
                    if(status==1&&dto.getSettleTime()<record.getUpdateTime().getTime()){
                        dto.setBrokerName(record.getBrokerName());
                        dto.setSettleTime(record.getUpdateTime().getTime());
                    }
                }
                // The record that created the dto already carries its own amount, so isInit skips
                // it here to avoid counting it twice. Later type 1 records add their gift
                // description to the running amount; a description that is not digits is left out.
                if(record.getType() == 1 &&!isInit&& isDigits(dto.getAmount())&& isDigits(record.getGiftDesc())){
                    log.info(" isDigits {} ",dto.getAmount());
                    // For example, a running amount of "10" and a gift description of "5.9" become
                    // 10 and 5, giving "15".
                    String amount = dto.getAmount().trim();
                    amount = removeDot(amount);
                   Integer value = Integer.parseInt(amount);
                   String giftValue = record.getGiftDesc().trim();
                   giftValue = removeDot(giftValue);
                   value += Integer.parseInt(giftValue);
                   dto.setAmount(value.toString());
                }
                //TODO金额为钱数
                map.put(record.getBrokerPhone(), dto);
            }

            // The comparator orders newest first, by last mark time for status 2 and by settle
            // time for any other status.
            List<CommissionDto> list = new ArrayList<CommissionDto>(map.values());
            log.info("record list is : {} ",list);
            Collections.sort(list, new Comparator<CommissionDto>() {
                @Override
                public int compare(CommissionDto o1, CommissionDto o2) {
                    if(status==2){
                       return Long.compare(o2.getLastMarkTime(), o1.getLastMarkTime());
                    }
                    return Long.compare(o2.getSettleTime(), o1.getSettleTime());
                }
            });
            // The total is summed over all brokers before paging, so it is the same on every page.
            Integer totalAmount = 0; 
            for (CommissionDto cd : list) {
                // A first amount with a fraction, such as "12.5", is truncated before parsing.
                String amount = removeDot(cd.getAmount().trim());
                log.info("amount is :{} ",totalAmount);
                // Only brokers whose dto has gift type 1 count toward the total.
                if (GenericsUtils.notNullAndEmpty(amount) && cd.getGiftType()==1) {
                    try {
                        Integer value = Integer.parseInt(amount);
                        totalAmount += value;
                    } catch (NumberFormatException e) {
                        // non-numeric amounts are left out of the total
                    }

                }
            }
            // Page numbers start at 1: page 2 with size 10 starts at index 10. A start index equal
            // to the list size passes this check and yields an empty sublist.
            int startIndex = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
            listDto.setTotalAmount(totalAmount);
            if (GenericsUtils.isNullOrEmpty(list) || startIndex > list.size()) {
                listDto.setList(Collections.<CommissionDto> emptyList());
                listDto.setHasMore(0);
                return listDto;
            }

            // With 25 brokers, page 3 of size 10 covers indexes 20 to 24.
            int endIndex = Math.min(startIndex + pageDto.getPageSize(), list.size());

            listDto.setList(list.subList(startIndex, endIndex));

            return listDto;
        }
        // With no records, the count, list and total keep the defaults of a new CommissionListDto.
        listDto.setHasMore(0);
        return listDto;
    }

    /**
     * Keeps each run of digits and drops a dot and the digits after it, so "12.50" becomes "12"
     * and "7" stays "7".
     */
    private String removeDot(String number) {
        return number.replaceAll("([0-9]+)\\.?[\\d]*","$1");
    }
    
    /**
     * Accepts a trimmed value that starts with 1 to 9, optionally followed by a dot and more
     * digits. "3.75" and "12." match, while "0", "05", "-3" and an empty string do not.
     */
    private static boolean isDigits(String amount){
        String regex = "[1-9][0-9]*\\.?[\\d]*";
        return Pattern.matches(regex, amount.trim());
    }
    
}
