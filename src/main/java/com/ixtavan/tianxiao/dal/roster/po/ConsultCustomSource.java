/*
 * A persisted custom consult source of one org, mapped column by column to
 * yunying.tx_consult_custom_source through the sqlbuilder annotations, with Lombok generating
 * accessors, equals and hashCode. The static label check needs no instance and throws on the first
 * rule a label breaks. It reads the built-in source list from MessageSource on every call, so a
 * label is tested against whatever that list holds at that moment.
 */
package com.ixtavan.tianxiao.dal.roster.po;

import com.ixtavan.tianxiao.dal.commons.ConfigEnum;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's own clue source.
 */
@Data
@Entity
@Table(name = "tx_consult_custom_source", catalog = "yunying")
public class ConsultCustomSource {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "label")
    private String label;

    /**
     * Held in Java as desc but stored in the column named description.
     */
    @Column(name = "description")
    private String desc;

    @Column(name = "sort")
    private Integer sort;

    @Column(name = "is_paused")
    private Integer isPaused;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * Checks a new label: at most 15 characters, only letters, digits and Chinese characters, and not
     * the label of a system source. Throws BussinessException (PARAM_ERROR) otherwise.
     */
    public static void vaildateLabel(String label) {
        // A null label fails here, before the regex runs. Length counts Java chars, and each
        // character in the allowed Chinese range is one char, so a label of 15 Chinese characters
        // passes and one of 16 fails.
        if (label == null || label.length() > 15) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "名称最多允许输入15个字符");
        }
        // matches needs the whole string to fit the class. One space or punctuation mark rejects
        // the label, and so does an empty label, because + needs at least one character.
        if (!label.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+")) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "名称只允许英文字母、汉字和数字。");
        }
        for (ConfigEnum source : MessageSource.listConsultSource()) {
            // equals is exact and case-sensitive, so a label that differs from a built-in label
            // only in letter case is accepted.
            if (source.getLabel().equals(label)) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "指定名称与系统内置文案冲突,请更换名称。");
            }
        }
    }
}
