package com.ixtavan.tianxiao.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Runs the parts' @Scheduled jobs (e.g. the sign-in message job of 055) in the program.
 */
@Configuration
@EnableScheduling
public class SchedulingConfig {
}
