/*
 * Binds the reply's data object to PayResultMap, whose pay_result key Jackson maps to a
 * PayResultDto; other keys inside data are skipped by ignoreUnknown rather than failing the parse.
 */
package com.ixtavan.tianxiao.dto.signup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Reply of pay.orgsignupdetail.url: data carries the pay result under "pay_result".
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PayResultMapResponseDto extends PayResponseDto {

    private static final long serialVersionUID = -2660794937263127017L;

    private PayResultMap data;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PayResultMap implements Serializable {

        private static final long serialVersionUID = 6102533377683180375L;

        /**
         * Stays null when data has no pay_result key.
         */
        @JsonProperty("pay_result")
        private PayResultDto payResultDto;
    }
}
