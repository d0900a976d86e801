package com.ixtavan.tianxiao.sal.wechat.helper.common;

import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * WeChat's message encryption (safe mode) with the platform's keys (WechatProperties): AESKey =
 * Base64(EncodingAESKey + "="), 32 bytes; a message is random(16) + length(4, network order) + message + appid,
 * PKCS#7-padded to 32 bytes, AES-256-CBC with the key's first 16 bytes as IV, Base64. The signature is the SHA1
 * (hex) of token, timestamp, nonce and the encrypted text, sorted and joined.
 */
public final class WechatCryptUtils {

    private static final int BLOCK_SIZE = 32;
    private static final Pattern ENCRYPT = Pattern.compile("<Encrypt><!\\[CDATA\\[(.*?)\\]\\]></Encrypt>", Pattern.DOTALL);
    private static final Random RANDOM = new SecureRandom();

    private WechatCryptUtils() {
    }

    /**
     * The message XML WeChat posted (postData, its Encrypt) after checking the signature msg_signature of the
     * query's timestamp and nonce; WechatException when it does not match or the message is not for the platform.
     */
    public static String decryptMsg(String msgSignature, String timestamp, String nonce, String postData) {
        Matcher matcher = ENCRYPT.matcher(postData == null ? "" : postData);
        if (!matcher.find()) {
            throw new WechatException(SalWechatErrorCode.WECHAT_WRONG_COMPONET, "no Encrypt in the posted data");
        }
        String encrypted = matcher.group(1);
        if (!signature(timestamp, nonce, encrypted).equals(msgSignature)) {
            throw new WechatException(SalWechatErrorCode.WECHAT_WRONG_COMPONET, "wrong msg_signature");
        }
        return decrypt(encrypted);
    }

    /** The passive reply (text message from fromUser, the account, to toUser, the fan), encrypted. */
    public static String encryptMsg(String toUser, String fromUser, String msgType, String content) {
        return encryptReply(toUser, fromUser, msgType, "<Content>" + cdata(content) + "</Content>");
    }

    /** The passive reply of the type (from fromUser, the account, to toUser, the fan; body its elements), encrypted. */
    public static String encryptReply(String toUser, String fromUser, String msgType, String body) {
        String xml = "<xml><ToUserName>" + cdata(toUser) + "</ToUserName><FromUserName>" + cdata(fromUser)
                + "</FromUserName><CreateTime>" + System.currentTimeMillis() / 1000 + "</CreateTime><MsgType>"
                + cdata(msgType) + "</MsgType>" + body + "</xml>";
        return encryptReply(xml);
    }

    /** The reply XML in WeChat's encrypted envelope (Encrypt, MsgSignature, TimeStamp, Nonce). */
    private static String encryptReply(String xml) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(100000000 + RANDOM.nextInt(900000000));
        String encrypted = encrypt(xml);
        return "<xml><Encrypt>" + cdata(encrypted) + "</Encrypt><MsgSignature>"
                + cdata(signature(timestamp, nonce, encrypted)) + "</MsgSignature><TimeStamp>" + timestamp
                + "</TimeStamp><Nonce>" + cdata(nonce) + "</Nonce></xml>";
    }

    /** The signature of an encrypted text. */
    public static String signature(String timestamp, String nonce, String encrypted) {
        String[] parts = {WechatProperties.getComponentToken(), timestamp, nonce, encrypted};
        Arrays.sort(parts);
        return DigestUtils.sha1Hex(String.join("", parts));
    }

    /** The text encrypted (Base64) for the platform's app id. */
    public static String encrypt(String text) {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        byte[] msg = text.getBytes(StandardCharsets.UTF_8);
        byte[] appId = WechatProperties.getComponentAppId().getBytes(StandardCharsets.UTF_8);
        int length = 16 + 4 + msg.length + appId.length;
        int pad = BLOCK_SIZE - length % BLOCK_SIZE;
        ByteBuffer plain = ByteBuffer.allocate(length + pad);
        plain.put(random).putInt(msg.length).put(msg).put(appId);
        for (int i = 0; i < pad; i++) {
            plain.put((byte) pad);
        }
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, plain.array()));
    }

    /** The text of an encrypted one; WechatException when it was encrypted for another app id. */
    public static String decrypt(String encrypted) {
        byte[] plain;
        try {
            plain = cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted));
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new WechatException(SalWechatErrorCode.WECHAT_WRONG_COMPONET, "can not decrypt: " + e.getMessage());
        }
        int pad = plain[plain.length - 1] & 0xff;
        if (pad < 1 || pad > BLOCK_SIZE) {
            pad = 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(plain, 0, plain.length - pad);
        buffer.position(16);
        int msgLength = buffer.getInt();
        if (msgLength < 0 || msgLength > buffer.remaining()) {
            throw new WechatException(SalWechatErrorCode.WECHAT_WRONG_COMPONET, "wrong message length");
        }
        byte[] msg = new byte[msgLength];
        buffer.get(msg);
        byte[] appId = new byte[buffer.remaining()];
        buffer.get(appId);
        if (!WechatProperties.getComponentAppId().equals(new String(appId, StandardCharsets.UTF_8))) {
            throw new WechatException(SalWechatErrorCode.WECHAT_WRONG_COMPONET, "message of another app id");
        }
        return new String(msg, StandardCharsets.UTF_8);
    }

    private static byte[] cipher(int mode, byte[] data) {
        byte[] key = Base64.getDecoder().decode(WechatProperties.getComponentEncodingAesKey() + "=");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(key, 0, 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("wechat message crypto failed", e);
        }
    }

    /** The text as XML character data. */
    public static String cdata(String text) {
        return "<![CDATA[" + (text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>")) + "]]>";
    }
}
