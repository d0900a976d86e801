package com.ixtavan.tianxiao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ProgramStartTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void monitorAnswersSuccessToGetAndPost() {
        assertEquals(0, rest.getForObject("/monitor/index.task", Map.class).get("code"));
        assertEquals(0, rest.postForObject("/monitor/index.task?taskId=7", null, Map.class).get("code"));
    }
}
