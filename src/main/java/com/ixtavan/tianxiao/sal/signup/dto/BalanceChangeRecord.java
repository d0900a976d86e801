/*
 * Holds one row of a student's balance history for display and for Excel export. newInstance fills
 * it from a finance record and turns amounts kept in hundredths into decimal units. The
 * @ExcelColumn fields are the exported columns, and opMoneyDesc and banlanceDesc are filled only
 * by initProperties.
 */
package com.ixtavan.tianxiao.sal.signup.dto;

import com.ixtavan.tianxiao.constant.StudentFiannceOpType;
import com.ixtavan.tianxiao.dal.finance.po.TxStudentFinanceRecord;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;
import com.ixtavan.tianxiao.excel.ExcelType;
import com.ixtavan.tianxiao.excel.InitAble;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

import java.util.List;

@Data
@ExcelExporterDto
public class BalanceChangeRecord implements InitAble {

    private Long recordId; // 记录id
    @ExcelColumn(value = "日期", excelType = ExcelType.DATE, dataFormat = "yyyy-MM-dd")
    private long opTime = 0; // 操作时间
    @ExcelColumn("摘要")
    private String abstractDesc; // 摘要
    @ExcelColumn("类型")
    private String opTypeDesc;
    @ExcelColumn("金额")
    private String opMoneyDesc; // 操作金额
    @ExcelColumn("余额")
    private String banlanceDesc; // 余额
    @ExcelColumn("操作员")
    private String operator; // 操作员
    @ExcelColumn("备注")
    private String comment; // 备注

    private int opTo; // 	操作方向 ( 1:转入 ) 
    private double balance; // 余额
    private double opMoney; // 操作金额
    private Integer opType;
    private List<SignupRefundStorageDto> remarkImages; // 备注图片
    
    @JsonIgnore
    private Integer operatorId; // 操作人id
    private String opInfo;

    public static BalanceChangeRecord newInstance(TxStudentFinanceRecord record) {
        BalanceChangeRecord bcr = new BalanceChangeRecord();
        bcr.setAbstractDesc(record.getOpInfo()); 
        // longValue drops any fraction before the division, so 12345 becomes 123.45.
        bcr.setBalance(record.getCurrBalance().longValue() / 100d);
        // A null or empty remark is stored as "", so the comment column is never null.
        bcr.setComment(GenericsUtils.isNullOrEmpty(record.getRemark()) ? "" : record.getRemark());
        bcr.setOpMoney(record.getOpMoney().longValue() / 100d);
        bcr.setOpTime(record.getUpdateTime().getTime());
        bcr.setOpType(record.getOpType());
        bcr.setOpTypeDesc(StudentFiannceOpType.getByCode(record.getOpType()).getName());
        bcr.setRecordId(record.getId().longValue());
        // The operator id comes from the record's cascadeId.
        bcr.setOperatorId(record.getCascadeId());
        bcr.setOpInfo(record.getOpInfo()); 
        bcr.setOpTo(record.getOpTo());
        
        return bcr;
    }

    @Override
    public void initProperties() {
        // Rebuilds the display text from the numeric fields, so it must run after they are set.
        opTypeDesc = StudentFiannceOpType.getByCode(opType).getName();
        String desc = String.valueOf(opMoney);
        // Only opTo 1 gets a plus sign, so opMoney 50 gives "+ 50.0" and any other direction gives
        // "- 50.0".
        opMoneyDesc = 1 == opTo ? "+ " + desc : "- " + desc;
        banlanceDesc = String.valueOf(balance);
    }
}
