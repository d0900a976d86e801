/*
 * Holds one call record for display: raw numeric status and manner codes, a sound id and URL, and
 * a creation time. It also exposes text labels that are derived from those codes by lookup in the
 * call-record enums.
 */
package com.ixtavan.tianxiao.biz.consult.dto.response;

import com.ixtavan.tianxiao.dal.callservice.constant.ConsultCallRecordManner;
import com.ixtavan.tianxiao.dal.callservice.constant.ConsultCallRecordStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class ConsultCallRecordDto {

    private Long id;

    private Integer seconds;

    private Integer callStatus;

    private Integer callManner;


    private Long soundId;

    private String soundUrl;

    private Long createTime;

    private String callMannerStr;

    private String callStatusStr;

    /**
     * Lombok does not generate a getter that is already written, so this one runs the lookup on
     * every read and never returns the stored callMannerStr field; when the lookup returns null
     * the label is the empty string.
     */
    public String getCallMannerStr(){
        ConsultCallRecordManner _callManner = ConsultCallRecordManner.getTypeByCode(callManner );
        if(_callManner!=null){
            return _callManner.getMsg();
        }
        return "";
    };

    /**
     * Same lookup and empty-string fallback as the manner label, but driven by callStatus.
     */
    public String getCallStatusStr(){
        ConsultCallRecordStatus _callStatus = ConsultCallRecordStatus.getTypeByCode(callStatus);
        if(_callStatus!=null){
            return _callStatus.getMsg();
        }
        return "";
    };
}
