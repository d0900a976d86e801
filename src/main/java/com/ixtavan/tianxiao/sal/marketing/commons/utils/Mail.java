package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A mail to send with MailUtils: sender, receivers, subject, HTML content and attachments.
 */
@Data
public class Mail {
    private String from;
    private List<String> toAddress = new ArrayList<>();
    private List<String> ccAddress = new ArrayList<>();
    private List<String> bccAddress = new ArrayList<>();
    private String subject;
    private String content;
    private List<AttachBean> attachs = new ArrayList<>();

    public void addToAddress(String address) {
        toAddress.add(address);
    }

    public void addCcAddress(String address) {
        ccAddress.add(address);
    }

    public void addBccAddress(String address) {
        bccAddress.add(address);
    }

    public void addAttach(AttachBean attach) {
        attachs.add(attach);
    }

    /** Attaches the file under its own name (also its content id). */
    public void addAttach(File file) {
        AttachBean attach = new AttachBean();
        attach.setCid(file.getName());
        attach.setFile(file);
        attach.setFileName(file.getName());
        attachs.add(attach);
    }
}
