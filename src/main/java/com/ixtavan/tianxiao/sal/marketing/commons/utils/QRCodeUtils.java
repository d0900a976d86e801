/*
 * Renders text as a QR code image, and reads text back from one, using ZXing. The full genQrCode
 * overload encodes the contents into a bit matrix and paints it into a BufferedImage in the chosen
 * colors. It can draw a centered logo on top, then writes the image to the caller's stream through
 * ImageIO. The shorter overloads only fill in default size, format, charset and colors. Failures
 * are logged and reported as a false return rather than thrown, and decode works independently to
 * reverse the process.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二维码生成工具类
 */

public class QRCodeUtils {
  private static Logger logger = LoggerFactory.getLogger(QRCodeUtils.class);
    
    /**
     * Defaults used by the convenience overloads: an 800×800 pixel image written as PNG through
     * ImageIO.
     */
    public static final int DEF_WIDTH = 800;
    public static final int DEF_HEIGHT = 800;
    public static final String DEF_FORMAT = "png";//png,jpg,gif
    
    /**
     * Colors are ARGB ints; the logo overload passes this pair, while the other default overloads
     * pass BLACK and WHITE.
     */
    public static final int DEF_FRONT_COLOR = 0xFF00000F;
    public static final int DEF_BACKGROUND_COLOR = 0xffffffff;
    
    public static final int BLACK = 0xFF000000;
    public static final int WHITE = 0xFFFFFFFF;
    
    public static final String DEF_CHARSET = "UTF-8";
    /**
     * 默认使用的生成二维图片的参数
     */
    public static final Map<EncodeHintType,Object> DEF_HINTS = 
            Collections.unmodifiableMap(new HashMap<EncodeHintType,Object>(){{
               // Makes the writer encode contents as UTF-8 so non-ASCII text such as Chinese
               // survives; decode reads with the same charset.
               put(EncodeHintType.CHARACTER_SET,DEF_CHARSET);
            }});
    
    /**
     * One writer instance is shared by every genQrCode call.
     */
    private static final MultiFormatWriter factory = new MultiFormatWriter();

    /**
     * 生成二维码，使用默认参数
     * @param contents 二维码所表示的文本内容
     * @param out 二维码图片输出流
     */
    public static boolean genQrCode(String contents,OutputStream out){
       // Plain black-on-white code with no logo, which takes the one-bit image path.
       return genQrCode(contents,
                        DEF_WIDTH,
                        DEF_HEIGHT,
                        DEF_FORMAT,
                        DEF_HINTS,
                        out, 
        		              BLACK, WHITE, null);
    }
    
    /**
     * Same defaults with caller-chosen ARGB colors; anything other than exactly BLACK on WHITE
     * yields an RGB image.
     */
    public static boolean genQrCode(String contents,OutputStream out,int frontColor,int backgroundColor){
       return genQrCode(contents,
                        DEF_WIDTH,
                        DEF_HEIGHT,
                        DEF_FORMAT,
                        DEF_HINTS,
                        out,
                        frontColor, 
        		            backgroundColor,
        		            null);
    }
    
    /**
     * 
     * @param contents 二维码所表示的文本内容
     * @param out 二维码输出流
     * @param imageIn 二维码中间录入图片(比如公司的LOGO等)
     * @throws IOException
     */
    public static boolean genQrCode(String contents, OutputStream out, InputStream imageIn) throws IOException {
        // A null imageIn simply means no logo; read and draw errors are caught inside the full
        // overload, which returns false.
        return genQrCode(contents,
                    DEF_WIDTH,
                    DEF_HEIGHT,
                    DEF_FORMAT,
        		        DEF_HINTS,
        		        out, 
        		        DEF_FRONT_COLOR, 
        		        DEF_BACKGROUND_COLOR,
        		        imageIn);
    }


    /**
     * 生成二维码
     * @param contents 二维码所表示的文本内容
     * @param width 二维码的宽度(px)
     * @param height 二维码的高度(px)
     * @param format 二维码所以保存的图片类型
     * @param hints 二维码生成的参数
     * @param out 二维码图片输出流
     * @param frontColor 二维码的前景色
     * @param backgroundColor 二维码的背景色
     * @param imageIn 二维码中间录入图片(比如公司的LOGO等)
     */
    public static boolean genQrCode(String contents,int width, int height, String format,
            Map<EncodeHintType,Object> hints,OutputStream out,int frontColor,int backgroundColor, InputStream imageIn){
        // Steps run in order: encode, rasterize, overlay and write; any exception is logged and
        // becomes false. Neither stream is closed here, so the caller still owns both.
        BitMatrix matrix = null;
        try {
            matrix = factory.encode(contents, BarcodeFormat.QR_CODE, width, height,hints);

            // Telling the rasterizer a logo follows forces an RGB image, since a one-bit image
            // could not hold the logo's colors.
            BufferedImage image = toBufferedImage(matrix, frontColor, backgroundColor, imageIn != null);
            if (imageIn != null) {
                BufferedImage logo = ImageIO.read(imageIn);
                overlapImage(image, logo);
            }

            writeToStream(image, format, out);
        } catch (WriterException e) {
            logger.error("QR encode fail! contents[{}], e:{}", contents, e);
            return false;
        } catch (IOException e) {
            logger.error("QR writeToStream fail! contents[{}], format[{}], e:{}", new Object[]{contents, format, e});
            return false;
        }catch(Exception e){
            logger.error("genQrCode fail! contents[{}], format[{}], e:{}", new Object[]{contents, format, e});
            return false;
        }
        return true;
    }
    
    /**
     * Maps each matrix module to one pixel, frontColor where the bit is set and backgroundColor
     * elsewhere; the image takes the matrix's own size.
     */
    private static BufferedImage toBufferedImage(BitMatrix matrix, int frontColor,
            int backgroundColor, boolean isEmbedded) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int imageType = getBufferedImageColorModel(frontColor, backgroundColor, isEmbedded);
        BufferedImage image = new BufferedImage(width, height, imageType);
        for (int x = 0; x < width; x++) {
          for (int y = 0; y < height; y++) {
            image.setRGB(x, y, matrix.get(x, y) ? frontColor
                                    : backgroundColor);
          }
        }
        return image;
    }
    
    /**
     * Only black on white without a logo gets TYPE_BYTE_BINARY, one bit per pixel, so
     * genQrCode(contents, out) lands here. Any other colors, or a logo, give TYPE_INT_RGB, which
     * drops the alpha byte.
     */
    private static int getBufferedImageColorModel(int frontColor,int backgroundColor, boolean isEmbedded) {
        if(!isEmbedded&& 
                frontColor == BLACK && 
                backgroundColor == WHITE) {
          return BufferedImage.TYPE_BYTE_BINARY;
        }
        return BufferedImage.TYPE_INT_RGB;
    }
    
    private static void writeToStream(BufferedImage image, String format, OutputStream stream)throws IOException{
        // ImageIO.write returns false when no writer handles the format name; this is turned into
        // an IOException so genQrCode returns false.
        if (!ImageIO.write(image, format, stream)) {
          throw new IOException("Could not write an image of format " + format);
        }
    }
    
    /**
     * Scales the logo to a fifth of each side and centers it, so a default 800×800 image gets a
     * 160×160 logo at (320, 320). Errors are logged and swallowed, and the code is then written
     * without the logo.
     */
    private static void overlapImage(BufferedImage image,BufferedImage logo){
      try {
        Graphics2D g = image.createGraphics();
        int width   = image.getWidth() / 5;
        int height  = image.getHeight() / 5;
        int x = (image.getWidth() - width) / 2;
        int y = (image.getHeight() - height) / 2;
        g.drawImage(logo, x, y, width, height, null);
        g.dispose();
      }catch (Exception e) {
        logger.error("overlapImage fail!", e);
      }
    }
    
    /**
     * 解析二维码内容
     */
    public static String decode(BufferedImage image) throws IOException, ReaderException{
        // A null image yields null instead of an exception.
        if (image == null) {
            return null;
        } else {
            // Binarizes with HybridBinarizer and lets MultiFormatReader try each supported format,
            // reading text as UTF-8. A ReaderException is thrown when no code is found.
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Map hints = new HashMap();
            hints.put(DecodeHintType.CHARACTER_SET, DEF_CHARSET);
            Result result = new MultiFormatReader().decode(bitmap, hints);
            return result.getText();
        }
    }
    
    
    /**
     * Manual round trip: writes a QR code with a logo to a file, decodes that file and prints the
     * text before and after.
     */
    public static void main(String[] args)throws Exception {
      String filePath = "/tmp/qrtest.png";
      String contents = "http://demo.example/";
      String logoPath = "/tmp/logo.jpg";
        InputStream logo = new FileInputStream(logoPath);
        System.out.println("["+contents+"]");
        System.out.println(genQrCode(contents,new FileOutputStream(filePath),logo));
        System.out.println("["+decode(ImageIO.read(new FileInputStream(filePath)))+"]");
    }
    
}
