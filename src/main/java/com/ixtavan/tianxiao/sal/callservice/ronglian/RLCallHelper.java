package com.ixtavan.tianxiao.sal.callservice.ronglian;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.callservice.constants.CallServiceErrorCode;
import com.ixtavan.tianxiao.sal.callservice.dto.RLBiCallResponse;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Two-way call-back (the platform rings the org's phone, then the client's, and bridges them) through the Ronglian
 * cloud-communications REST API, with the sub-account of callservice.properties (ronglian.*). The platform sends
 * each call's bill (CDR) to the application's bill address, where it reaches CallService.bidirectionalCallRecord.
 */
public final class RLCallHelper {

    /** Key (in callservice.properties) of the number both parties see as the calling number. */
    public static final String FROM_DISPLAY = "ronglian.display.number";

    private static final String PROPERTIES = "callservice";
    private static final String SUCCESS = "000000";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

    private RLCallHelper() {
    }

    /**
     * Asks the platform to ring from, then to; userData comes back in the call's bill. Throws BussinessException when
     * the platform refuses the call.
     */
    public static RLBiCallResponse bidirectionalCall(String userData, String from, String to) {
        String display = PropertiesReader.getValue(PROPERTIES, FROM_DISPLAY);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("from", from);
        body.put("to", to);
        body.put("customerSerNum", display);
        body.put("fromSerNum", display);
        body.put("userData", userData);
        JsonNode callBack = post("Calls/Callback", body).path("CallBack");

        RLBiCallResponse response = new RLBiCallResponse();
        response.setCallSid(callBack.path("callSid").asText(null));
        response.setOrderId(callBack.path("orderId").asText(null));
        response.setAppId(PropertiesReader.getValue(PROPERTIES, "ronglian.app.id"));
        response.setCustomerSerNum(display);
        response.setFromSerNum(display);
        return response;
    }

    /** Hangs up a call-back at any stage. Throws BussinessException when the platform refuses. */
    public static void cancelBidirectionalCall(String callSid) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("appId", PropertiesReader.getValue(PROPERTIES, "ronglian.app.id"));
        body.put("callSid", callSid);
        body.put("type", "0");
        post("Calls/CallCancel", body);
    }

    /**
     * POSTs the JSON body to the sub-account's action, signed as the platform asks: sig = upper-case MD5 of sid, token
     * and time stamp, header Authorization = Base64 of "sid:timestamp".
     */
    private static JsonNode post(String action, Map<String, Object> body) {
        String sid = PropertiesReader.getValue(PROPERTIES, "ronglian.subaccount.sid");
        String token = PropertiesReader.getValue(PROPERTIES, "ronglian.subaccount.token");
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String sig = DigestUtils.md5Hex(sid + token + timeStamp).toUpperCase();
        String url = PropertiesReader.getValue(PROPERTIES, "ronglian.server.url") + "/SubAccounts/" + sid + "/"
                + action + "?sig=" + sig;

        HttpPost post = new HttpPost(url);
        post.setHeader("Accept", "application/json");
        post.setHeader("Authorization",
                Base64.getEncoder().encodeToString((sid + ":" + timeStamp).getBytes(StandardCharsets.UTF_8)));
        JsonNode answer;
        try {
            post.setEntity(new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));
            try (CloseableHttpResponse response = CLIENT.execute(post)) {
                answer = MAPPER.readTree(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("ronglian " + action + " failed", e);
        }
        String statusCode = answer.path("statusCode").asText();
        if (!SUCCESS.equals(statusCode)) {
            throw new BussinessException(CallServiceErrorCode.RONGLIAN_ERROR,
                    "ronglian " + action + " error " + statusCode + ": " + answer.path("statusMsg").asText());
        }
        return answer;
    }
}
