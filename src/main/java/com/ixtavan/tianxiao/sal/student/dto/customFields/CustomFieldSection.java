package com.ixtavan.tianxiao.sal.student.dto.customFields;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A section of the student or clue form; fields name it by id.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CustomFieldSection {

    private Integer id;
    private String label;
}
