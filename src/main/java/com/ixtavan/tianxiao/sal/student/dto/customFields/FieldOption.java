package com.ixtavan.tianxiao.sal.student.dto.customFields;

import com.ixtavan.tianxiao.dal.roster.po.TXCustomOption;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One option of a choice field as shown with a value: id and label.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldOption {

    private Long id;
    private String label;

    public static FieldOption buildDto(TXCustomOption option) {
        return new FieldOption(option.getId(), option.getLabel());
    }
}
