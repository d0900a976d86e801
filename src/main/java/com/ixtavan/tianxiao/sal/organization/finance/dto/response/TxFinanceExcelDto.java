package com.ixtavan.tianxiao.sal.organization.finance.dto.response;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

/**
 * 导出excel
 *
 */
@Data
public class TxFinanceExcelDto extends BaseDto {
    // 类型
    private Integer type;
    // 类型描述
    private String typeStr;
    // 进账个数
    private Integer incomeNum = 0;
    // 进账金额
    private Double incomeSum = 0.00;
    // 出账个数
    private Integer expendNum = 0;
    // 出账金额
    private Double expendSum = 0.00;
    // 合计金额
    private Double allSum = 0.00;
}
