package com.ixtavan.tianxiao.image;

import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The image of an org's follow QR code: the org's name above the account's QR code, the account's name and the
 * org's number below it.
 */
public final class OrgQrImageUtils {

    private static final int WIDTH = 430;
    private static final int QR_SIZE = 344;

    private OrgQrImageUtils() {
    }

    /**
     * @param orgName the org's name (title)
     * @param qrCodeImgUrl where the QR code image is read
     * @param extension the org's number (天校号)
     * @param wechatNickName the official account's name
     */
    public static BufferedImage generateOrgQrFingerPrintImg(String orgName, String qrCodeImgUrl, String extension,
            String wechatNickName) throws IOException {
        byte[] data = HttpClientUtils.download(qrCodeImgUrl);
        BufferedImage qr = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (qr == null) {
            throw new IOException("no QR code image at " + qrCodeImgUrl);
        }
        BufferedImage image = new BufferedImage(WIDTH, 520, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(new Color(0x33, 0x33, 0x33));
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            center(g, orgName == null ? "" : orgName, 45);
            g.drawImage(qr, (WIDTH - QR_SIZE) / 2, 65, QR_SIZE, QR_SIZE, null);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
            center(g, "长按识别二维码，关注" + (wechatNickName == null ? "" : wechatNickName), 450);
            if (extension != null && !extension.isEmpty()) {
                center(g, "天校号：" + extension, 485);
            }
        } finally {
            g.dispose();
        }
        return image;
    }

    private static void center(Graphics2D g, String text, int y) {
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(text, Math.max(0, (WIDTH - metrics.stringWidth(text)) / 2), y);
    }
}
