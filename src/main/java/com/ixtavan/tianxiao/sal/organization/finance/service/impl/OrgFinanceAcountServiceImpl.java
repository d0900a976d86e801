/*
 * Assembles an organization's finance views from two sources: a remote pay service reached through
 * PayHttpRestUtil, and local DAOs for sign-ups, withdrawals and daily income. Remote replies are
 * screened by isNotNullJsonNode, mapped to snake_case DTOs with JacksonUtil, then converted field
 * by field into persistence objects whose empty strings become defaults. getInfo ties the pieces
 * together: it loads the remote account, then calls the local sums and settleList to derive the
 * displayed totals. Parse failures are logged and yield null or empty results, so callers cannot
 * tell them apart from a genuinely empty reply.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.finance.dao.CwDrawcashPurchaseDao;
import com.ixtavan.tianxiao.dal.finance.po.CWDrawcashPurchase;
import com.ixtavan.tianxiao.dal.org.dao.OrgFinanceAccountRecordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.statistic.dao.TxFinanceRecordDayDao;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpType;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceStatus;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgFinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgFinanceAccountRecordDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountIncomeDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.OrgFinanceAccountRecordFromPay;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFreezeAccountListDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgFinanceAccountService;
import com.ixtavan.tianxiao.sal.organization.finance.service.TxBankCardService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.pay.PayHttpRestUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrgFinanceAcountServiceImpl implements OrgFinanceAccountService{
    private static final Logger log = LoggerFactory.getLogger(OrgFinanceAcountServiceImpl.class);
    /**
     * Split-course states that count a paid sign-up as not yet settled; signupList passes this
     * list, and getInfo builds the same two codes inline.
     */
    private static List<Integer> SPLIT_CODES_NOT_SIGN = Lists.newArrayList(SplitCourseResult.PENDING.getCode(), SplitCourseResult.NOT_COMMIT.getCode());
    /**
     * Purchase states accepted by signupList; only successful payments are listed.
     */
    private static List<Integer> PURCHASE_CODES_NOT_SIGN = Lists.newArrayList(PayResult.SUCCESS.getCode());
    @Resource
    private OrgSignupInfoDao orgSignupInfoDao;
    @Resource
    private CwDrawcashPurchaseDao cwDrawcashPurchaseDao;
    @Resource
    private TxBankCardService txBankCardService;
    @Resource
    private OrgFinanceAccountRecordDao orgFinanceAccountRecordDao;
    @Resource
    private TxFinanceRecordDayDao txFinanceRecordDayDao;

    /**
     * Rejects the empty forms a pay-service reply can take: null, anything equal to the string
     * "null", and anything whose text is an empty object or array. Every remote call here parses
     * the reply only when this returns true.
     */
    private static boolean isNotNullJsonNode(Object node) {
        if (node == null || node.equals("null") || node.toString().equals("{}")|| node.toString().equals("[]")) {
            return false;
        }
        return true;
    }
    @Override
    public FinanceAccountDto getInfo(Long orgId) throws Exception {
        // A null account means the pay service returned nothing usable, so an empty DTO is
        // returned and no local sums are run.
        OrgFinanceAccount account = this.getAccountInfo(orgId);
        if (account == null){
            return new FinanceAccountDto();
        }
        // The sum is in hundredths; buildDto divides it by 100 before display and treats null as
        // zero.
        Long signupMoney = orgSignupInfoDao.sumByPurchaseStatus(orgId, Lists.newArrayList(PayResult.SUCCESS.getCode()), 
                Lists.newArrayList(SplitCourseResult.PENDING.getCode(), SplitCourseResult.NOT_COMMIT.getCode()), null, true);
        double withdrawMoney = orgFinanceAccountRecordDao.sumDrawcashMoney(orgId);
        // Makes a second, unpaged pay-service call through settleList, so this total covers every
        // unsettled record rather than one page.
        double settleMoney = getSettleMoney(orgId);
        // Start and end are both today's date, so this counts today's withdrawals only.
        int drawCashTime = txBankCardService.drawCashCount(orgId, DateUtil.getStrByDate(new Date()), DateUtil.getStrByDate(new Date()));
        return buildDto(account, signupMoney, withdrawMoney, settleMoney, drawCashTime);
    }
    /**
     * Formats every amount for display, stripping the first character of each NumberUtil result.
     * Assure money is what remains once withdrawals, settlements and sign-ups are taken out of
     * freeze plus expected earning. For example, freeze 500, expected 200, withdraw 100, settle
     * 150 and signup 20000 give 700 - 100 - 150 - 200 = 250.
     */
    private FinanceAccountDto buildDto(OrgFinanceAccount account, Long signupMoney, double withdrawMondy, double settleMoney, int drawCashTime) {
        FinanceAccountDto dto = new FinanceAccountDto();
        dto.setBalance(NumberUtil.numberWithDelimiter(account.getBalance()).substring(1));
        dto.setWithdrawMoney(NumberUtil.numberWithDelimiter(withdrawMondy).substring(1));
        dto.setSettleMoney(NumberUtil.numberWithDelimiter(settleMoney).substring(1));
        // A null sum is shown as the literal "0", skipping the formatter and the character strip.
        dto.setSignupMoney(signupMoney==null?"0":NumberUtil.numberWithDelimiter(ArithUtil.div(signupMoney, 100d, 2)).substring(1));
        dto.setFreezeMoney(NumberUtil.numberWithDelimiter(account.getFreezeMoney()+account.getExpectedEarning()).substring(1));
        dto.setAssureMoney(NumberUtil.numberWithDelimiter(account.getFreezeMoney()+account.getExpectedEarning()-withdrawMondy-settleMoney-ArithUtil.div(signupMoney==null?0:signupMoney, 100d, 2)).substring(1));
        // One withdrawal per day is allowed: count 0 gives 1, count 1 gives 0, and a count of 2
        // would show -1.
        dto.setWithdrawLeftTimes(1-drawCashTime);
        return dto;
    }
    /**
     * Sums the opMoney strings that settleList produced, so those strings must parse back as
     * doubles or parseDouble throws. An empty list gives 0.
     */
    private Double getSettleMoney(Long orgId) {
        List<TxFreezeAccountListDto> txFreezeAccountListDtos = settleList(orgId, null);
        double result = 0d;
        for(TxFreezeAccountListDto txFreezeAccountListDto : txFreezeAccountListDtos){
            result += Double.parseDouble(txFreezeAccountListDto.getOpMoney());
        }
        return result;
    }
    @Override
    public List<TxFreezeAccountListDto> signupList(Long orgId, PageDto pageDto) {
        // The cascade id comes from the current request context, so this must run inside a request
        // where TianxiaoMContext is populated.
        List<OrgSignupInfo> signupInfos = orgSignupInfoDao.listByStatus(orgId, PURCHASE_CODES_NOT_SIGN, SPLIT_CODES_NOT_SIGN, TianxiaoMContext.getTXCascadeId(), true, pageDto);
        if (signupInfos.isEmpty()){
            // The shared empty list is immutable, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }
        List<TxFreezeAccountListDto> result = Lists.newArrayList();
        for (OrgSignupInfo orgSignupInfo : signupInfos) {
            TxFreezeAccountListDto txFreezeAccountListDto = new TxFreezeAccountListDto();
            // totalPrices is in hundredths and fractions are dropped by longValue; for example
            // 12345 becomes 123.45 after the division below.
            double opMoney = orgSignupInfo.getTotalPrices().longValue();
            // Unlike buildDto, the formatter output is kept whole here with no character stripped.
            txFreezeAccountListDto.setOpMoney(NumberUtil.numberWithDelimiter((opMoney)/100));
            txFreezeAccountListDto.setPayTypeStr("支付");
            txFreezeAccountListDto.setPayTime(DateUtil.getPayTime(orgSignupInfo.getPayTime()));
            // Sign-up rows carry a blank status text and no status code.
            txFreezeAccountListDto.setStatusStr("");
            txFreezeAccountListDto.setOpInfo("机构报名收款");
            result.add(txFreezeAccountListDto);
        }
        return result;
    }
    @Override
    public List<TxFreezeAccountListDto> settleList(Long orgId, PageDto pageDto) {
        List<OrgFinanceAccountRecordFromPay> dto = Lists.newArrayList();
        Map<String, String> params=new HashMap<String,String>();
        params.put("user_id", orgId+"");
        params.put("user_role", UserRole.ORGANIZATION.getRole()+"");
        if(pageDto!=null){
            params.put("page", String.valueOf(pageDto.getPageNum()));
            params.put("size", String.valueOf(pageDto.getPageSize()));
        }
        // Adds the current millisecond time so the query parameters differ on every request.
        params.put("_time", System.currentTimeMillis()+"");
        Object data=PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE+"/wallet/noSettlementRecords", params);
        if(isNotNullJsonNode(data)){
            JSONArray jsondata=JSONArray.fromObject(data);
            try {
                dto=JacksonUtil.str2List(jsondata.toString(),OrgFinanceAccountRecordFromPay.class);
            } catch (Exception e) {
                log.warn("e", e);
            }

        }
        if (dto.isEmpty()){
            return  Collections.EMPTY_LIST;
        }
        List<TxFreezeAccountListDto> result = Lists.newArrayList();
        for(OrgFinanceAccountRecordFromPay financeAccountRecord : dto){
            TxFreezeAccountListDto listDto = new TxFreezeAccountListDto();
            listDto.setOpInfo(financeAccountRecord.getOp_info());
            // Every row from this endpoint is marked settled regardless of its op_type.
            listDto.setStatusStr(FinanceStatus.SETTLE.getValue());
            listDto.setStatus(FinanceStatus.SETTLE.getCode());
            // create_time must match yyyy-MM-dd HH:mm:ss for DateUtil to parse it.
            listDto.setPayTime(DateUtil.getPayTime(DateUtil.getStrToDate("yyyy-MM-dd HH:mm:ss", financeAccountRecord.getCreate_time())));
            listDto.setOpMoney(NumberUtil.get2FromDouble(financeAccountRecord.getOp_money()));
            listDto.setPayTypeStr(FinanceOpType.getByCode(financeAccountRecord.getOp_type()));
            // The purchase id is carried through so callers can link the row to its purchase.
            listDto.setPurchase_id(financeAccountRecord.getPurchase_id());
            result.add(listDto);
        }
        return result;
    }
    @Override
    public List<TxFreezeAccountListDto> withdrawList(Long orgId, Integer status, PageDto pageDto) {
        List<CWDrawcashPurchase> list = Lists.newArrayList();
        // Status 0 lists only withdrawals still in progress; null or any other value lists all of
        // them.
        if(status !=null && status==0){
            list = cwDrawcashPurchaseDao.listDrawcashing(orgId, pageDto);
        }else{
            list = cwDrawcashPurchaseDao.listAll(orgId,pageDto);
        }
        if (list.isEmpty()){
            return  Collections.EMPTY_LIST;
        }
        List<TxFreezeAccountListDto> result = Lists.newArrayList();
        for(CWDrawcashPurchase dto : list){
            TxFreezeAccountListDto listDto = new TxFreezeAccountListDto();
            listDto.setPayTime(DateUtil.getPayTime(dto.getUpdateTime()));
            // Statuses 3 and 5 are returned withdrawals, so the amount comes back as positive;
            // every other status shows as money out.
            if(dto.getStatus()==3 || dto.getStatus() == 5){
                listDto.setOpMoney(NumberUtil.numberWithDelimiter(dto.getAmount()));
            } else{
                listDto.setOpMoney(NumberUtil.numberWithDelimiter(-dto.getAmount()));
            }
            listDto.setPayTypeStr("提现");
            // Status 2 is success, 3 or 5 is returned, and anything else is shown as in progress.
            listDto.setStatusStr(dto.getStatus()==2?"提现成功":(dto.getStatus()==3||dto.getStatus()==5)?"提现退回":"提现中");
            // Appends the last four card digits in parentheses when the number is longer than
            // four; for example 6222001234 gives (1234). A null or short number adds nothing.
            listDto.setOpInfo("提现至"+dto.getBankName()+(dto.getCardNum()==null||dto.getCardNum().length()<=4?"":"("+dto.getCardNum().substring(dto.getCardNum().length()-4)+")"));
            // Only in-progress rows get a status code; success and returned rows keep the DTO's
            // default status.
            if(listDto.getStatusStr().equals("提现中")){
                listDto.setStatus(FinanceStatus.WITHDRAW.getCode());
            }
            result.add(listDto);
        }
        return result;
    }
    
    @Override
    public OrgFinanceAccount getAccountInfo(Long orgId) {
        OrgFinanceAccountDto dto=null;
        Map<String, String> params=new HashMap<String,String>();
        params.put("org_id", String.valueOf(orgId));
        // Returns null when the reply is empty or fails to map, because bulidAccount passes a null
        // DTO straight through.
        Object data=PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE+"/org/orgAccountInfo", params);
        if(isNotNullJsonNode(data)){
            JSONObject jsondata=JSONObject.fromObject(data);
            try {
                dto = JacksonUtil.str2Obj(jsondata.toString(),OrgFinanceAccountDto.class);
            } catch (Exception e) {
                log.warn("e", e);
            }
        }
        return bulidAccount(dto);
    }
    @Override
    public Map<Integer, OrgFinanceAccountDto> getAccountInfos(List<Long> orgIds) {
        Map<Integer, OrgFinanceAccountDto> map = Maps.newHashMap();
        StringBuffer stringBuffer = new StringBuffer();
        for (Long id : orgIds){
            stringBuffer.append(",").append(id);
        }
        // Drops the leading comma, so ids [3, 7] are sent as "3,7".
        String param = stringBuffer.toString().substring(1);
        Map<String, String> params=new HashMap<String,String>();
        params.put("orgIds", param);
        Object data=PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE+"/org/getBatchAccountInfo", params);
        if(isNotNullJsonNode(data)){
            try {
                JSONObject jsonObject = JSONObject.fromObject(data);
                Map<String,Object> mapJson = JSONObject.fromObject(jsonObject);
                // Any failure inside the loop stops it, so entries mapped before the failure stay
                // in the returned map.
                for (Map.Entry<String,Object> entry : mapJson.entrySet()){
                    Object strval1 = entry.getValue();
                    JSONObject str = JSONObject.fromObject(strval1);
                    OrgFinanceAccountDto oo = JacksonUtil.str2Obj(str.toString(),OrgFinanceAccountDto.class);
                    map.put(Integer.parseInt(entry.getKey()),oo);
                }
            } catch (Exception e) {
                log.warn("e", e);
            }
        }
        return map;
    }
    @Override
    public OrgFinanceAccountRecord getAccountRecordInfo(Long orgId, Date date) {
        OrgFinanceAccountRecordDto dto=null;
        Map<String, String> params=new HashMap<String,String>();
        params.put("org_id", String.valueOf(orgId));
        // The date is sent in Date.toString form, and a null date is sent as the text "null".
        params.put("create_time", String.valueOf(date));
        Object data=PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE+"/org/getRecordInfo", params);
        if(isNotNullJsonNode(data)){
            JSONObject jsondata=JSONObject.fromObject(data);
            try {
                dto=JacksonUtil.str2Obj(jsondata.toString(), OrgFinanceAccountRecordDto.class);
            } catch (Exception e) {
                log.warn("e", e);
            }

        }
        // A DTO without an id counts as no record, so null is returned instead of a partly built
        // record.
        if(dto!=null && dto.getId()!=null){
            return buildRecord(dto);
        }
        return null;
    }
    @Override
    public List<OrgFinanceAccountRecord> getAccountRecordInfos(Long syncId,Integer maxSize) {
        List<OrgFinanceAccountRecordDto> list=Lists.newArrayList();
        Map<String, String> params=new HashMap<String,String>();
        params.put("id", String.valueOf(syncId));
        params.put("maxSize", maxSize.toString());
        Object data=PayHttpRestUtil.rest(PayHttpRestUtil.PAY_SERVICE+"/org/orgAccountIncreasedRecord", params);
        if(isNotNullJsonNode(data)){
            JSONArray records=JSONArray.fromObject(data);
            try {
                list=JacksonUtil.str2List(records.toString(),OrgFinanceAccountRecordDto.class);
            } catch (Exception e) {
                log.warn("e", e);
            }
        }
        // Each DTO goes through buildRecord, so every record in the reply needs a numeric id.
        return buildAccounts(list);
    }
    private OrgFinanceAccount bulidAccount(OrgFinanceAccountDto dto){
        // no account data from the pay service
        if (dto == null) {
            return null;
        }
        OrgFinanceAccount account = new OrgFinanceAccount();
        // Empty numeric fields become 0, an empty name becomes "", and empty times or org ids
        // become null.
        account.setExpectedEarning(StringUtils.isEmpty(dto.getExpected_earning())?0:Double.parseDouble(dto.getExpected_earning()));
        account.setBalance(StringUtils.isEmpty(dto.getBalance())?0:Double.parseDouble(dto.getBalance()));
        account.setFreezeMoney(StringUtils.isEmpty(dto.getFreeze_money())?0:Double.parseDouble(dto.getFreeze_money()));
        account.setCreatTime(StringUtils.isEmpty(dto.getCreate_time())?null:DateUtil.getDateByStr(dto.getCreate_time()));
        // A missing id becomes 0 rather than null.
        account.setId(StringUtils.isEmpty(dto.getId())?0:Integer.parseInt(dto.getId()));
        account.setIncome(StringUtils.isEmpty(dto.getIncome())?0:Double.parseDouble(dto.getIncome()));
        account.setOrgName(StringUtils.isEmpty(dto.getOrg_name())?"":dto.getOrg_name());
        account.setUpdateTime(StringUtils.isEmpty(dto.getUpdate_time())?null:DateUtil.getDateByStr(dto.getUpdate_time()));
        account.setOrgId(StringUtils.isEmpty(dto.getOrg_id())?null:Long.parseLong(dto.getOrg_id()));
        return account;
    }
    /**
     * Converts the pay service's string fields into typed record fields. Empty numbers default to
     * 0 or null as the field allows, while is_show and op_type default to 1.
     */
    private OrgFinanceAccountRecord buildRecord(OrgFinanceAccountRecordDto dto){
        OrgFinanceAccountRecord record=new OrgFinanceAccountRecord();
        record.setCurrBalance(StringUtils.isEmpty(dto.getCurr_balance())?0:Double.parseDouble(dto.getCurr_balance()));
        record.setCurrFreezeMoney(StringUtils.isEmpty(dto.getCurr_freeze_money())?0:Double.parseDouble(dto.getCurr_freeze_money()));
        record.setCurrExpectedEarning(StringUtils.isEmpty(dto.getCurr_expected_earning())?0:Double.parseDouble(dto.getCurr_expected_earning()));
        record.setActivitySourceUserRole(StringUtils.isEmpty(dto.getActivity_source_user_role())?null:Integer.parseInt(dto.getActivity_source_user_role()));
        // A null or all-zero create_time is replaced with the current time; any other value must
        // fit Timestamp.valueOf's yyyy-mm-dd hh:mm:ss form or an IllegalArgumentException is
        // thrown.
        record.setCreateTime((dto.getCreate_time()==null||dto.getCreate_time().equals("0000-00-00 00:00:00"))?(new Timestamp(System.currentTimeMillis())):Timestamp.valueOf(dto.getCreate_time()));
        record.setCurrIncome(StringUtils.isEmpty(dto.getCurr_income())?0:Double.parseDouble(dto.getCurr_income()));
        record.setCurrPayType(StringUtils.isEmpty(dto.getCurr_pay_type())?null:dto.getCurr_pay_type());
        record.setDestId(StringUtils.isEmpty(dto.getDest_id())?null:Long.parseLong(dto.getDest_id()));
        // Unlike the other fields, id has no default, so a missing or non-numeric id throws
        // NumberFormatException.
        record.setId(Integer.parseInt(dto.getId()));
        record.setIsShow(StringUtils.isEmpty(dto.getIs_show())?1:Integer.parseInt(dto.getIs_show()));
        record.setNote(dto.getNote());
        record.setOpDesc(dto.getOp_desc());
        record.setOpInfo(dto.getOp_info());
        record.setOpMoney(StringUtils.isEmpty(dto.getOp_money())?0:Double.parseDouble(dto.getOp_money()));
        record.setOpMoneyType(StringUtils.isEmpty(dto.getOp_money_type())?null:Integer.parseInt(dto.getOp_money_type()));
        record.setOpStatus(StringUtils.isEmpty(dto.getOp_status())?null:Integer.parseInt(dto.getOp_status()));
        record.setOpType(StringUtils.isEmpty(dto.getOp_type())?1:Integer.parseInt(dto.getOp_type()));
        record.setOrderLessonId(StringUtils.isEmpty(dto.getOrder_lesson_id())?null:Long.parseLong(dto.getOrder_lesson_id()));
        record.setOrgId(StringUtils.isEmpty(dto.getOrg_id())?0:Long.parseLong(dto.getOrg_id()));
        record.setOrgName(dto.getOrg_name());
        record.setPayType(dto.getPay_type());
        record.setPreBalance(StringUtils.isEmpty(dto.getPre_balance())?0:Double.parseDouble(dto.getPre_balance()));
        record.setPreExpectedEarning(StringUtils.isEmpty(dto.getPre_expected_earning())?0:Double.parseDouble(dto.getPre_expected_earning()));
        record.setPreFreezeMoney(StringUtils.isEmpty(dto.getPre_freeze_money())?0:Double.parseDouble(dto.getPre_freeze_money()));
        record.setPreIncome(StringUtils.isEmpty(dto.getPre_income())?0:Double.parseDouble(dto.getPre_income()));
        record.setPurchaseId(StringUtils.isEmpty(dto.getPurchase_id())?null:Long.parseLong(dto.getPurchase_id()));
        return record;
    }
    private List<OrgFinanceAccountRecord> buildAccounts(List<OrgFinanceAccountRecordDto> list){
        List<OrgFinanceAccountRecord> result=Lists.newArrayList();
        for(OrgFinanceAccountRecordDto dto:list){
            OrgFinanceAccountRecord o=buildRecord(dto);
            result.add(o);
        }
        return result;
    }
    @Override
    public FinanceAccountIncomeDto getIncome(Long orgId) {
        FinanceAccountIncomeDto dto = new FinanceAccountIncomeDto();
        // The range runs from the current date to the date one day ahead, as DateUtil gives it.
        Double day = txFinanceRecordDayDao.getIncome(orgId,DateUtil.getCurrentDate(),DateUtil.getDayDiff(1));
        Double week = txFinanceRecordDayDao.getIncome(orgId,DateUtil.getStartOfWeek(),DateUtil.getEndOfWeek());
        Double month = txFinanceRecordDayDao.getIncome(orgId,DateUtil.getStartOfMonth(),DateUtil.getEndOfMonth());
        // Null bounds ask the DAO for the organization's income with no date limit.
        Double total = txFinanceRecordDayDao.getIncome(orgId, null, null);
        log.debug("---------------{},{},{},{}",day,week,month,total);
        // As in buildDto, the first character of each formatted amount is stripped before display.
        String incomeToday = NumberUtil.numberWithDelimiter(day).substring(1);
        String  incomeWeek = NumberUtil.numberWithDelimiter(week).substring(1);
        String incomeMonth =NumberUtil.numberWithDelimiter(month).substring(1);
        String income = NumberUtil.numberWithDelimiter(total).substring(1);

        dto.setIncome(income);
        dto.setIncomeToday(incomeToday);
        dto.setIncomeMonth(incomeMonth);
        dto.setIncomeWeek(incomeWeek);
        return dto;
    }
}
