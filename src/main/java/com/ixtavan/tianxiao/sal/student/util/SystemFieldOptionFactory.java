/*
 * Builds the selectable options for a system field. SEX and RELATIONSHIP become lists of id and
 * label pairs taken from their enums, in declaration order. Any other field gets an empty list.
 */
package com.ixtavan.tianxiao.sal.student.util;

import com.ixtavan.tianxiao.constant.Relatives;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldOption;
import com.ixtavan.tianxiao.sal.student.enums.SexEnum;
import com.ixtavan.tianxiao.sal.student.enums.SystemFields;

import java.util.ArrayList;
import java.util.List;

public class SystemFieldOptionFactory {
    public static List<FieldOption> getOptions (SystemFields fields){
        List<FieldOption> ret = new ArrayList<>();
        // The fields argument must not be null, since a switch on a null enum throws
        // NullPointerException.
        switch(fields){
            case SEX:
                SexEnum[] enums = SexEnum.values();
                for(SexEnum sexEnum : enums){
                    // The enum id is widened to a long for the option id.
                    ret.add(new FieldOption(sexEnum.getId().longValue(), sexEnum.getLabel()));
                }
                break;
            case RELATIONSHIP:
                Relatives[] relatives = Relatives.values();
                for(Relatives relation : relatives){
                    ret.add(new FieldOption(new Long(relation.getValue()), relation.getLabel()));
                }
                break;
            // The caller gets an empty, mutable list here, never null.
            default:
                break;
        }
        return ret;
    }
}
