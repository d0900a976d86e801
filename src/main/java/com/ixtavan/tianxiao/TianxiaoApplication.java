package com.ixtavan.tianxiao;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The program's start: one Spring context over every service, DAO and component under com.ixtavan.tianxiao.
 */
@SpringBootApplication
public class TianxiaoApplication {

    public static void main(String[] args) {
        SpringApplication.run(TianxiaoApplication.class, args);
    }
}
