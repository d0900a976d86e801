/*
 * Holds one row of an income summary for display and export. Each amount is stored as a long and
 * read through a hand-written Str getter. That getter returns ****** when the long is -1, and
 * otherwise ￥ followed by NumberUtil.longToDouble of the long. Lombok skips getters that already
 * exist, so its generated setters can write the Str fields but the getters never read them.
 * AnchorContext marks the exported fields with their column positions and headers.
 */
package com.ixtavan.tianxiao.biz.fee.dto.response;

import com.ixtavan.tianxiao.annotation.AnchorContext;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.util.NumberUtil;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class IncomeSummaryDto extends BaseDto {

    private Long id;

    @AnchorContext(position = 2, header = "校区", exportProperty = true)
    private String name;// 校区名称.
    @AnchorContext(position = 1,header = "排名",exportProperty = true)
    private Integer index;
    
	@AnchorContext(position = 3,header = "校区现金流入",exportProperty=true)
	private String incomeAmountStr="";// 实际收费
	/**
	 * Primitive longs start at 0, so an unset amount renders as a currency value, not as ******.
	 */
	private long incomeAmount = 0L;// 实际收费

	@AnchorContext(position = 6,header = "优惠金额",exportProperty=true)
	private String discountAmountStr="";// 优惠金额
	private long discountAmount;// 优惠金额

	@AnchorContext(position = 7,header = "退款金额",exportProperty=true)
	private String refundAmountStr="";// 退款金额
	private long refundAmount;// 退款金额

	@AnchorContext(position = 4,header = "所选课程分类现金流入",exportProperty=true)
    private String selectedAmountStr;// 所选课程分类现金流入
    private long selectedAmount;// 所选课程分类现金流入

    @AnchorContext(position = 5,header = "所选课程分类现金流入占比",exportProperty=true)
    private String selectAmountrateStr;
    private double selectAmountrate;

    public String getIncomeAmountStr() {
        if (incomeAmount == -1l) {
            return "******";
        }
        return "￥" + NumberUtil.longToDouble(incomeAmount);
    }


    public String getDiscountAmountStr() {
        if (discountAmount == -1l) {
            return "******";
        }
        return "￥" + NumberUtil.longToDouble(discountAmount);
    }


    public String getRefundAmountStr() {
        if (refundAmount == -1l) {
            return "******";
        }
        return "￥" + NumberUtil.longToDouble(refundAmount);
    }


    public String getSelectedAmountStr() {
        if (selectedAmount == -1l) {
            return "******";
        }
        return "￥" + NumberUtil.longToDouble(selectedAmount);
    }

    public String getSelectAmountrateStr() {
        // The rate is appended without scaling or rounding, so 12.5 gives 12.5%; only exactly -1.0
        // is masked.
        if (selectAmountrate == -1d) {
            return "******";
        }
        return selectAmountrate+"%";
    }
}
