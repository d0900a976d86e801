/*
 * Holds a message body with a numeric type, a unique id, a record file and a call type, all set
 * through the all-arguments constructor.
 */
package com.ixtavan.tianxiao.sal.callservice.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MnsMessageBodyDto {

    private int type;

    private String uniqueId;

    private String recordFile;

    /**
     * The call type here is a String, unlike the int codes of MnsCallType.
     */
    private String callType;

    public enum MnsCallType {
        ORG_400(1),
        THREE_WAY(2),
        KEFU(3),
        RL(4);

        /**
         * Each constant has a fixed code from 1 to 4, in declaration order, and getCode returns
         * it.
         */
        private int code;

        MnsCallType(int code) {
            this.code = code;
        }


        public int getCode() {
            return code;
        }
    }
}
