/*
 * Answers GET and POST requests on the monitor path with the same success response for every
 * request.
 */
package com.ixtavan.tianxiao.controller;

import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.util.WebResponseHelper;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MonitorController {

    /**
     * ResponseBody makes Spring serialize the returned object into the HTTP body instead of
     * resolving a view name.
     */
    @ResponseBody
    @RequestMapping(value = "/monitor/index.task", method = {RequestMethod.GET, RequestMethod.POST})
    public WebResponse<?> getProgress(Long taskId) {
        return WebResponseHelper.success();
    }
}
