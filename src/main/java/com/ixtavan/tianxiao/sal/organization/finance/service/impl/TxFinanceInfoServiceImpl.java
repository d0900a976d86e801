/*
 * Serves an organization's finance ledger in three forms: a filtered, paged list for the web, a
 * simplified list for the app, and an Excel export. Both lists build a TxxFinanceInfo query object
 * and pass it to the same paged DAO call. The web list then converts rows to DTOs in buildDto,
 * signing amounts by direction and summing balances. The app list also asks
 * OrgFinanceAccountService for settlement entries and looks up course purchases to label rows as
 * settled. The export writes caller-supplied summary and detail rows into two sheets of a
 * streaming workbook and sends it through ExcelFinanceExportService.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import com.ixtavan.commons.lang.utils.JacksonUtil;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.dal.finance.dao.TxFinanceInfoDao;
import com.ixtavan.tianxiao.dal.finance.po.TxxFinanceInfo;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpTo;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceOpType;
import com.ixtavan.tianxiao.sal.organization.finance.constant.FinanceStatus;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceInfoRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.TxFinanceRecordRequest;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceInfoAppDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceRecordDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFreezeAccountListDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.ExcelFinanceExportService;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgFinanceAccountService;
import com.ixtavan.tianxiao.sal.organization.finance.service.TxFinanceInfoService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TxFinanceInfoServiceImpl implements TxFinanceInfoService {

    private static final Logger log = LoggerFactory.getLogger(TxFinanceInfoServiceImpl.class);

    @Resource
    private TxFinanceInfoDao txFinanceinfoDao;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private OrgAccountDao orgAccountDao;
    @Resource
    private OrgFinanceAccountService orgFinanceAccountService;
    @Resource
    private CoursePurchaseDao coursePurchaseDao;

    /**
     * Each list filter (op types, op directions, pay types) is set only when its list is non-null
     * and non-empty, so an empty list means "no filter" rather than "match nothing". Start and end
     * time are always passed, even when null.
     */
    @Override
    public List<TxFinanceInfoDto> list(Long orgId, TxFinanceInfoRequest request, PageDto page) {
        TxxFinanceInfo txFinanceInfo = new TxxFinanceInfo();
        if (request.getOpType() != null && request.getOpType().size() != 0) {
            // Request op types are passed through FinanceOpType.getByOpType and are not used as
            // given.
            txFinanceInfo.setOpTypes(FinanceOpType.getByOpType(request.getOpType()));
        }
        if (request.getOpTo() != null && request.getOpTo().size() != 0) {
            txFinanceInfo.setOpTos(request.getOpTo());
        }
        if (request.getPayType() != null && request.getPayType().size() != 0) {
            txFinanceInfo.setPayTypes(request.getPayType());
        }
        // The amount range applies only when both bounds are present; a single bound is ignored
        // and does not narrow the result.
        if (request.getStartPrice() != null && request.getEndPrice() != null) {
            txFinanceInfo.setStartBalance(request.getStartPrice());
            txFinanceInfo.setEndBalance(request.getEndPrice());
        }
        txFinanceInfo.setStartTime(request.getStartTime());
        txFinanceInfo.setEndTime(request.getEndTime());
        txFinanceInfo.setOrgId(orgId);
        List<TxxFinanceInfo> result = txFinanceinfoDao.list(txFinanceInfo, request.getSearchKey(), page);
        // An empty page returns the shared Collections.EMPTY_LIST, which callers cannot add to.
        if (CollectionUtils.isEmpty(result)) {
            return Collections.EMPTY_LIST;
        }

        return buildDto(result);

    }

    /**
     * Filters only by time, organization and search key; any op type, direction, pay type or price
     * range in the request is ignored here. Each row gets a signed, delimited amount string and a
     * status that is set to settled only for rows tied to a settlement entry.
     */
    @Override
    public List<TxFinanceInfoAppDto> appList(Long orgId, TxFinanceInfoRequest request, PageDto page) {

        TxxFinanceInfo txFinanceInfo = new TxxFinanceInfo();
        txFinanceInfo.setStartTime(request.getStartTime());
        txFinanceInfo.setEndTime(request.getEndTime());
        txFinanceInfo.setOrgId(orgId);

        List<TxxFinanceInfo> data = txFinanceinfoDao.list(txFinanceInfo, request.getSearchKey(), page);
        if (CollectionUtils.isEmpty(data)) {
            return Collections.EMPTY_LIST;
        }

        // Settlement entries for the whole organization are loaded once, so per-row status checks
        // are map lookups rather than queries.
        List<TxFreezeAccountListDto> txFreezeAccountListDtos = orgFinanceAccountService.settleList(orgId, null);
        Set<Long> purchaseIds = Sets.newHashSet();
        // keyed by purchase id; also collects the ids for the sub-purchase lookup below
        Map<String, TxFreezeAccountListDto> purchaseMap = CollectorUtil.collectMap(txFreezeAccountListDtos,
                new Function<TxFreezeAccountListDto, String>() {
                    @Override public String apply(TxFreezeAccountListDto txFreezeAccountListDto) {
                        purchaseIds.add(txFreezeAccountListDto.getPurchase_id());
                        return txFreezeAccountListDto.getPurchase_id() + "";
                    }
                });



        // Stays empty when there are no settlement entries, so the lookup in the loop still works
        // without a null check.
        Map<String, CoursePurchase> signPurchaseMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(purchaseIds)) {
            List<CoursePurchase> coursePurchaseList = coursePurchaseDao.getByPurcahseIds(purchaseIds);
            // The purchases returned for the settlement purchase ids are keyed by their parent
            // purchase id. A row whose purchase id is the parent of such a purchase therefore also
            // counts as settled.
            Map<String, CoursePurchase> signPurchaseMap1 =
                    CollectorUtil.collectMap(coursePurchaseList, new Function<CoursePurchase, String>() {
                        @Override
                        public String apply(CoursePurchase coursePurchase) {
                            return coursePurchase.getParentPurchaseId() + "";
                        }
                    });

            signPurchaseMap.putAll(signPurchaseMap1);
        }



        List<TxFinanceInfoAppDto> result = Lists.newArrayList();

        for (TxxFinanceInfo txxFinanceInfo : data) {
            TxFinanceInfoAppDto txFinanceInfoAppDto = new TxFinanceInfoAppDto();
            txFinanceInfoAppDto.setPayTime(DateUtil.getPayTime(txxFinanceInfo.getCreateTime()));
            txFinanceInfoAppDto.setOpInfo(txxFinanceInfo.getOpInfo());
            // Expense rows are negated before formatting, so the string for an expense of 50
            // starts with "-". The status check below depends on that sign.
            if (txxFinanceInfo.getOpTo() == FinanceOpTo.EXPEND.getCode()) {
                txFinanceInfoAppDto.setOpMoney(NumberUtil.numberWithDelimiter(-txxFinanceInfo.getOpMoney()));
            } else {
                txFinanceInfoAppDto.setOpMoney(NumberUtil.numberWithDelimiter(txxFinanceInfo.getOpMoney()));
            }
            txFinanceInfoAppDto.setPayTypeStr(FinanceOpType.getByCode(txxFinanceInfo.getOpType()));

            TxFreezeAccountListDto txfreeAccount = purchaseMap.get(txxFinanceInfo.getPurchaseId());

            CoursePurchase coursePurchase = null;
            // The parent-purchase map is consulted only when the direct settlement lookup misses.
            if (txfreeAccount == null) {
                 coursePurchase = signPurchaseMap.get(txxFinanceInfo.getPurchaseId()); 
            } 

            // Evaluates as (no settlement match and no purchase match) or (amount starts with
            // "-"), because && binds tighter than ||. An expense row therefore never shows a
            // status even when it matches. In the blank case the numeric status is left unset.
            if (txfreeAccount == null && coursePurchase == null || txFinanceInfoAppDto.getOpMoney().startsWith("-")) {
                txFinanceInfoAppDto.setStatusStr("");
            } else {
                txFinanceInfoAppDto.setStatusStr(FinanceStatus.SETTLE.getValue());
                txFinanceInfoAppDto.setStatus(FinanceStatus.SETTLE.getCode());

            }
            result.add(txFinanceInfoAppDto);

        }
        return result;
    }

    /**
     * Copies each ledger row into a web DTO in input order. It adds readable labels for op type
     * and pay type and computes a combined balance and a signed amount, both rounded to two
     * decimals.
     */
    private List<TxFinanceInfoDto> buildDto(List<TxxFinanceInfo> list) {
        List<TxFinanceInfoDto> result = Lists.newArrayList();
        for (TxxFinanceInfo txFinanceInfo : list) {
            TxFinanceInfoDto dto = new TxFinanceInfoDto();
            dto.setPurchaseId(txFinanceInfo.getPurchaseId());
            dto.setCourseId(txFinanceInfo.getCourseId());
            dto.setCreateTime(txFinanceInfo.getCreateTime());
            dto.setOpType(txFinanceInfo.getOpType());
            dto.setOpTypeStr(FinanceOpType.getByCode(dto.getOpType()));
            dto.setOpTo(txFinanceInfo.getOpTo());
            dto.setPayType(txFinanceInfo.getPayType());
            dto.setPayTypeStr(PayType.getByCode(dto.getPayType()));
            // The shown balance is available plus frozen plus expected earning. For example,
            // 100.10 + 20.25 + 5.00 gives 125.35 after rounding.
            dto.setBalance(txFinanceInfo.getCurrBalance() + txFinanceInfo.getCurrFreezeMoney()+txFinanceInfo.getExpectedEarning());
            dto.setBalance(ArithUtil.round(dto.getBalance(), 2));
            dto.setOpInfo(txFinanceInfo.getOpInfo());
            // Expense rows are negated, so an expense of 30 becomes -30.0 and income of 30 stays
            // 30.0. The value is unboxed with doubleValue, so a null amount throws
            // NullPointerException.
            dto.setOpMoney(txFinanceInfo.getOpTo() == FinanceOpTo.EXPEND.getCode() ? -txFinanceInfo.getOpMoney().doubleValue() : txFinanceInfo
                    .getOpMoney().doubleValue());
            dto.setOpMoney(ArithUtil.round(dto.getOpMoney(), 2));
            result.add(dto);
        }
        return result;
    }
    
    /**
     * Both lists must be non-null; Preconditions throws IllegalArgumentException with the given
     * message before any lookup. The organization's name and account number fill the sheet titles.
     * The date range in the titles comes from the request, not from the rows themselves.
     */
    @Override
    public void export(HttpServletResponse response, TxFinanceRecordRequest recordRequest,
            List<TxFinanceRecordDto> recordDtos, List<TxFinanceInfoDto> infoDtos) {
        Preconditions.checkArgument(recordDtos != null, "汇总数据不能为空");
        Preconditions.checkArgument(infoDtos != null, "明细数据不能为空");

        // The org id is narrowed to int for both lookups. A null OrgInfo or OrgAccount is not
        // caught here; it fails later inside the try, where it is turned into a
        // BussinessException.
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(recordRequest.getOrgId().intValue());
        OrgAccount orgAccount = orgAccountDao.getAccountById(recordRequest.getOrgId().intValue());
        Date startDate = null, endDate = null;
        // With a day given, the range is that single day. Otherwise it spans the given month, from
        // its first day to its last.
        if(recordRequest.getDate() != null) {
            startDate = endDate = DateUtil.getDateByDay(recordRequest.getYear(), recordRequest.getMonth(), recordRequest.getDate());
        } else {
            startDate = DateUtil.getDateByYearMonth(recordRequest.getYear(), recordRequest.getMonth());
            endDate = DateUtil.endDateByYearMonth(recordRequest.getYear(), recordRequest.getMonth());
        }
        // Widens the range to whole days, so a single-day request covers that day from its start
        // to its end.
        startDate = DateUtil.getStartOfDay(startDate);
        endDate = DateUtil.getEndOfDay(endDate);
        SXSSFWorkbook workbook = null;
        try {
            // A streaming workbook keeps at most 1000 rows per sheet in memory and flushes older
            // rows to temporary files. Those files are what dispose removes in the finally block.
            workbook = new SXSSFWorkbook(1000);
            // One style map is passed to both sheet builders.
            Map<String, CellStyle> cellStyleMap = new HashMap<>();
            List<ExportField> recordFields = Lists.newArrayList();
            // In POI, column widths are in 1/256 of a character, so 20 * 256 is about 20
            // characters; the "@" format marks cells as text.
            recordFields.add(new ExportField("类型", "@", 20 * 256));
            recordFields.add(new ExportField("收入笔数", "@", 20 * 256));
            recordFields.add(new ExportField("收入金额（+元）", "@", 20 * 256));
            recordFields.add(new ExportField("支出笔数", "@", 20 * 256));
            recordFields.add(new ExportField("支出金额（-元））", "@", 20 * 256));
            recordFields.add(new ExportField("总金额（元）", "@", 20 * 256));
            List<String> recordTitles = Lists.newArrayList();
            recordTitles.add("#天校资金汇总查询");
            recordTitles.add("#账号:" + orgInfo.getShortName() + "(" + orgAccount.getNumber() + ")");
            recordTitles.add("#起始日期：[" + DateUtil.getAllDayStr(startDate) + "]  终止日期：[" + DateUtil.getAllDayStr(endDate) + "]");
            recordTitles.add(" #-----------------------------------------账务汇总列表----------------------------------------");
            // The summary sheet is built first, then the detail sheet, so the summary appears as
            // the first sheet of the file.
            ExcelFinanceExportService.createFinanceRecordSheet(workbook, "汇总", recordTitles, cellStyleMap, recordFields, recordDtos);
            List<ExportField> infoFields = Lists.newArrayList();
            infoFields.add(new ExportField("业务流水号", "@", 20 * 256));
            infoFields.add(new ExportField("业务类型", "@", 20 * 256));
            infoFields.add(new ExportField("业务摘要", "@", 20 * 256));
            infoFields.add(new ExportField("业务时间", "@", 20 * 256));
            infoFields.add(new ExportField("收入金额（+元）", "@", 20 * 256));
            infoFields.add(new ExportField("支出金额（-元）", "@", 20 * 256));
            infoFields.add(new ExportField("资金类型", "@", 20 * 256));
            infoFields.add(new ExportField("天校账户余额", "@", 20 * 256));
            List<String> infoTitles = Lists.newArrayList();
            infoTitles.add("#天校业务明细查询");
            infoTitles.add("#账号:" + orgInfo.getShortName() + "(" + orgAccount.getNumber() + ")");
            infoTitles.add("#起始日期：[" + DateUtil.getAllDayStr(startDate) + "]  终止日期：[" + DateUtil.getAllDayStr(endDate) + "]");
            infoTitles.add(" #-----------------------------------------业务明细列表----------------------------------------");
            ExcelFinanceExportService.createFinanceInfoSheet(workbook, "明细", infoTitles, cellStyleMap, infoFields, infoDtos);
            // Writes the finished workbook to the HTTP response under the given file name.
            ExcelFinanceExportService.exportExcel(response, workbook, "天校收支记录.xlsx");
        } catch (Exception e) {
            log.warn("export catch exception:", e);
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "导出数据处理异常");
        } finally {
            // The workbook's temp files are deleted and it is closed on both the success and
            // failure paths. A close failure is only logged, so it never replaces the outcome above.
            try {
                workbook.dispose();
                workbook.close();
            } catch (IOException e) {
                log.warn("close workbook catch error:", e);
            }
        }
    }

    /**
     * Builds the same two sheets outside Spring from two JSON files, with fixed title text instead
     * of org data, and writes the workbook to a local file.
     */
    public static void main(String[] args) throws IOException {
        String json1 = FileUtils.readFileToString(new File("/Users/devuser/Downloads/response1.json"));
        // Each file must hold a JSON array that JacksonUtil can map to the DTO class.
        List<TxFinanceRecordDto> recordDtos = JacksonUtil.str2List(json1, TxFinanceRecordDto.class);
        
        String json2 = FileUtils.readFileToString(new File("/Users/devuser/Downloads/response2.json"));
        List<TxFinanceInfoDto> infoDtos = JacksonUtil.str2List(json2, TxFinanceInfoDto.class);
        
        SXSSFWorkbook workbook = new SXSSFWorkbook(1000);
        workbook = new SXSSFWorkbook(1000);
        Map<String, CellStyle> cellStyleMap = new HashMap<>();
        List<ExportField> recordFields = Lists.newArrayList();
        recordFields.add(new ExportField("类型", "@", 20 * 256));
        recordFields.add(new ExportField("收入笔数", "@", 20 * 256));
        recordFields.add(new ExportField("收入金额（+元）", "@", 20 * 256));
        recordFields.add(new ExportField("支出笔数", "@", 20 * 256));
        recordFields.add(new ExportField("支出金额（-元））", "@", 20 * 256));
        recordFields.add(new ExportField("总金额（元）", "@", 20 * 256));
        List<String> recordTitles = Lists.newArrayList();
        recordTitles.add("#天校资金汇总查询");
        recordTitles.add("#账号: ()");
        recordTitles.add("#起始日期：[]  终止日期：[]");
        recordTitles.add(" #-----------------------------------------账务汇总列表----------------------------------------");
        ExcelFinanceExportService.createFinanceRecordSheet(workbook, "汇总", recordTitles, cellStyleMap, recordFields, recordDtos);
        List<ExportField> infoFields = Lists.newArrayList();
        infoFields.add(new ExportField("业务流水号", "@", 20 * 256));
        infoFields.add(new ExportField("业务类型", "@", 20 * 256));
        infoFields.add(new ExportField("业务摘要", "@", 20 * 256));
        infoFields.add(new ExportField("业务时间", "@", 20 * 256));
        infoFields.add(new ExportField("收入金额（+元）", "@", 20 * 256));
        infoFields.add(new ExportField("支出金额（-元）", "@", 20 * 256));
        infoFields.add(new ExportField("资金类型", "@", 20 * 256));
        infoFields.add(new ExportField("天校账户余额", "@", 20 * 256));
        List<String> infoTitles = Lists.newArrayList();
        infoTitles.add("#天校业务明细查询");
        infoTitles.add("#账号: )");
        infoTitles.add("#起始日期：[");
        infoTitles.add(" #-----------------------------------------业务明细列表----------------------------------------");
        ExcelFinanceExportService.createFinanceInfoSheet(workbook, "明细", infoTitles, cellStyleMap, infoFields, infoDtos);
        File excelFile = new File("/Users/devuser/Documents/test1.xlsx");
        // try-with-resources closes the stream. The finally block then removes the workbook's
        // temporary files and closes it, even if the write fails.
        try (FileOutputStream out = new FileOutputStream(excelFile)) {
            workbook.write(out);
        } finally {
            workbook.dispose();
            workbook.close();
        }
    }
}
