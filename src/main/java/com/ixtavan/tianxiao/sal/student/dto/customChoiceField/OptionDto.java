package com.ixtavan.tianxiao.sal.student.dto.customChoiceField;

import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;

import org.springframework.beans.BeanUtils;

import lombok.Data;

/**
 * An option of a choice field (tx_custom_option); isDel 1 asks to delete it when the field is saved.
 */
@Data
public class OptionDto {

    private Long id;
    private Long parentId;
    private String label;
    private Integer sort;
    private Integer isDefault;
    private Integer isPaused;
    private Integer isUsed;
    private Integer isDel = 0;

    public static TXCustomOption buildTXCustomOption(OptionDto dto) {
        TXCustomOption option = new TXCustomOption();
        BeanUtils.copyProperties(dto, option);
        return option;
    }
}
