/*
 * Holds a consult user's id, account type and consulter out-line type, and decides from that type
 * whether the user id should be added.
 */
package com.ixtavan.tianxiao.dal.solr.constant;

import lombok.Data;

@Data
public class TxConsultUserConfig {
    public Integer accountType = 0;
    private Long userId;
    private Integer consulterOutLineType;
    public TxConsultUserConfig(Long userId){
        this.userId = userId;
    }
    /**
     * Returns false only when consulterOutLineType matches ConsultConstant.INVALID; a null or any
     * other type gives true.
     */
    public  boolean  needAddUserId(){
        boolean need = true;
        if(consulterOutLineType == ConsultConstant.INVALID){
          need = false;
        }
      return need;
    }
}
