/*
 * Turns a message XML into a typed message object. fields flattens the root's child elements into
 * a name-to-text map, and build picks the message class from MsgType and fills that class's own
 * fields. For events, build hands over to event, which picks the class again from Event. build
 * then sets the fields every message shares; a missing element is passed on as null, and malformed
 * XML ends as WechatException.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.common;

import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgEvent;
import com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg.WechatMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatLocationEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatSCANEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatSubscribeEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatImageMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatOrdinaryMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatTextMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatVoiceMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The message object of a (decrypted) message XML WeChat posted, by its MsgType and Event.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    public static WechatAbstractMessage build(String xml) {
        Map<String, String> f = fields(xml);
        // The MsgType text is looked up once and used twice: to choose the class here and as the
        // message's type after the switch.
        WechatMsgType type = WechatMsgType.getByVaule(f.get("MsgType"));
        WechatAbstractMessage message;
        // TEXT, IMAGE and VOICE read their own elements; any MsgType other than these and EVENT
        // falls to UnknownMessage, which still gets the common fields and the MsgId below.
        switch (type) {
        case TEXT:
            message = new WechatTextMessage(f.get("Content"));
            break;
        case IMAGE:
            WechatImageMessage image = new WechatImageMessage();
            image.setPicUrl(f.get("PicUrl"));
            image.setMediaId(f.get("MediaId"));
            message = image;
            break;
        case VOICE:
            WechatVoiceMessage voice = new WechatVoiceMessage();
            voice.setMediaId(f.get("MediaId"));
            voice.setFormat(f.get("Format"));
            voice.setRecognition(f.get("Recognition"));
            message = voice;
            break;
        case EVENT:
            message = event(f);
            break;
        default:
            message = new UnknownMessage();
            break;
        }
        // The common fields are set after the switch, so each branch, the event and unknown ones
        // included, gets them the same way.
        message.setToUserName(f.get("ToUserName"));
        message.setFromUserName(f.get("FromUserName"));
        message.setMsgType(type);
        // CreateTime is in seconds, so "60" becomes a Date of 60000 ms. A missing, empty or signed
        // value fails isNumeric and leaves the time unset rather than throwing.
        if (StringUtils.isNumeric(f.get("CreateTime"))) {
            message.setCreateTime(new Date(Long.parseLong(f.get("CreateTime")) * 1000));
        }
        // Only message classes derived from WechatOrdinaryMessage, UnknownMessage among them, take
        // a MsgId, and only when it is all digits.
        if (message instanceof WechatOrdinaryMessage && StringUtils.isNumeric(f.get("MsgId"))) {
            ((WechatOrdinaryMessage) message).setMsgId(Long.valueOf(f.get("MsgId")));
        }
        return message;
    }

    /**
     * Builds the event message from the Event element. Subscribe and SCAN events carry a Ticket,
     * LOCATION carries three coordinates, and any other event becomes a plain WechatEventMessage;
     * each one gets Event and EventKey after the switch.
     */
    private static WechatEventMessage event(Map<String, String> f) {
        WechatMsgEvent event = WechatMsgEvent.getByVaule(f.get("Event"));
        WechatEventMessage message;
        switch (event) {
        case SUBSCRIBE:
            WechatSubscribeEventMessage subscribe = new WechatSubscribeEventMessage();
            subscribe.setTicket(f.get("Ticket"));
            message = subscribe;
            break;
        case SCAN:
            WechatSCANEventMessage scan = new WechatSCANEventMessage();
            scan.setTicket(f.get("Ticket"));
            message = scan;
            break;
        case LOCATION:
            WechatLocationEventMessage location = new WechatLocationEventMessage();
            location.setLatitude(number(f.get("Latitude")));
            location.setLongitude(number(f.get("Longitude")));
            location.setPrecision(number(f.get("Precision")));
            message = location;
            break;
        default:
            message = new WechatEventMessage();
            break;
        }
        message.setEvent(event);
        message.setEventKey(f.get("EventKey"));
        return message;
    }

    /**
     * Blank or missing text gives null; other text is trimmed and parsed, so a non-numeric
     * coordinate throws NumberFormatException out of build.
     */
    private static Double number(String text) {
        return StringUtils.isBlank(text) ? null : Double.valueOf(text.trim());
    }

    /** The text of each child element of the root. */
    private static Map<String, String> fields(String xml) {
        Map<String, String> fields = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE in the message makes parsing fail, so such a message ends as the
            // WechatException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            DocumentBuilder builder = factory.newDocumentBuilder();
            Element root = builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList nodes = root.getChildNodes();
            // Only direct children of the root that are elements are kept, so whitespace text
            // between them is skipped. A child with nested elements yields their concatenated
            // text, and a repeated name keeps the last value.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    fields.put(node.getNodeName(), node.getTextContent());
                }
            }
        } catch (Exception e) {
            // Parse errors, and a null xml failing at getBytes, all surface as this one
            // WechatException carrying the cause's message.
            throw new WechatException(SalWechatErrorCode.WECHAT_API_RETURN_ERROR, "bad message xml: " + e.getMessage());
        }
        return fields;
    }

    /** A message of a type the platform does not handle. */
    private static final class UnknownMessage extends WechatOrdinaryMessage {
    }
}
