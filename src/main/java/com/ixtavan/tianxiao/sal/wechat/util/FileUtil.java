package com.ixtavan.tianxiao.sal.wechat.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Each method rethrows its exceptions; only delete can return false.
 */
public class FileUtil {

    /**
     * 创建文件夹
     * 
     * @param path
     * @return
     * @throws Exception
     */
    public static boolean mkdir(String path) throws Exception {
        try {
            File f = new File(path);
            // The mkdir result is not checked, and only the last path level is created.
            f.mkdir();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 删除文件
     * 
     * @param path
     * @return
     * @throws Exception
     */
    public static boolean delete(String path) throws Exception {
        try {
            File f = new File(path);
            // A file that is already missing gives true; a failed delete gives false.
            return f.delete() || !f.exists();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 文件读取
     * 
     * @param file
     * @return
     * @throws Exception
     */
    public static String read(String file) throws Exception {
        // A null encoding means the platform default charset.
        return read(file, null);
    }

    /**
     * 通过输入流读取， 内码读取系统默认
     * 
     * @param in
     * @return
     * @throws Exception
     */
    public static String read(InputStream in) throws Exception {
        return read(in, System.getProperty("file.encoding"));
    }

    /**
     * 通过输入流读取
     * 
     * @param in
     * @param encoding
     * @return
     * @throws Exception
     */
    public static String read(InputStream in, String encoding) throws Exception {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        try {
            br = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
            // readLine drops line terminators, so lines are joined with no separator: "a\nb" reads
            // as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * @param file 指定的文件名称
     * @param encoding 指定的内码
     * @return 返回读取的字符串
     * @throws Exception
     */
    public static String read(String file, String encoding) throws Exception {
        BufferedInputStream result = null;
        try {
            result = new BufferedInputStream(new FileInputStream(file));

            byte[] cont = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int conlen;
            // Copies in 1024-byte chunks until read returns -1, so empty files give "".
            while ((conlen = result.read(cont)) >= 0) {
                baos.write(cont, 0, conlen);
            }

            if (encoding != null)
                return new String(baos.toByteArray(), encoding);
            else
                return new String(baos.toByteArray());
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (result != null)
                    result.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 文件写入
     * 
     * @param path 写入路径
     * @param content 写入内容
     * @param append 是否添加
     * @return 结果
     * @throws Exception
     */
    public static boolean write(String path, String content, boolean append) throws Exception {
        // getBytes uses the platform default charset.
        return write(path, content.getBytes(), append);
    }

    /**
     * 文件写入
     * 
     * @param path 写入路径
     * @param content 写入内容
     * @return 结果
     * @throws Exception
     */
    public static boolean write(String path, String content) throws Exception {
        return write(path, content.getBytes(), false);
    }

    /**
     * @param path 指定文件路径
     * @param data 字节形式的内容
     * @return 返回写入成功与否
     * @throws Exception
     */
    public static boolean write(String path, byte[] data) throws Exception {
        return write(path, data, false);
    }

    /**
     * @param path 指定文件路径
     * @param data 字节形式的内容
     * @param append 添加写体，不覆盖原有内容
     * @return 返回写入成功与否
     * @throws Exception
     */
    public static boolean write(String path, byte[] data, boolean append) throws Exception {
        FileOutputStream fos = null;
        try {
            // getPath cuts path at its last File.separator, or gives the current directory. The
            // parent directories are created before opening the file.
            File file = new File(getPath(path));
            if (!file.exists()) {
                file.mkdirs();
            }

            fos = new FileOutputStream(path, append);
            fos.write(data);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * @param file 指定反序列化对象文件
     * @return 返回反序列化后的对象
     * @throws Exception
     */
    public static Object readObject(String file) throws Exception {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            return obj;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (ois != null)
                    ois.close();
                else if (fis != null)
                    fis.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * @param path 指定文件路径
     * @param obj 被序列化的对象
     * @return 返回写入成功与否
     * @throws Exception
     */
    public static boolean writeObject(String path, Object obj) throws Exception {
        ObjectOutputStream oos = null;
        try {
            File file = new File(getPath(path));
            if (!file.exists()) {
                file.mkdirs();
            }
            oos = new ObjectOutputStream(new FileOutputStream(path));
            oos.writeObject(obj);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * @param path 指定文件路径
     * @param content 写入内容
     * @return 返回写入成功与否
     * @throws Exception
     */
    public static boolean writeGZIPFile(String path, String content) throws Exception {
        return writeGZIPFile(path, content.getBytes());
    }

    /**
     * @param path 指定文件路径
     * @param data 压缩前字节形式的内容
     * @return
     * @throws Exception
     */
    public static boolean writeGZIPFile(String path, byte[] data) throws Exception {
        GZIPOutputStream fos = null;
        try {
            File file = new File(getPath(path));
            if (!file.exists()) {
                file.mkdirs();
            }

            // close writes the GZIP trailer, so the file is complete only after the finally block.
            fos = new GZIPOutputStream(new FileOutputStream(path));
            fos.write(data);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 取得扩展名
     * 
     * @param file 指定文件名称
     * @return 文件扩展名
     */
    public static String getExtension(String file) {
        String extName = "";
        // "a.b.TXT" gives "TXT", and "name." gives "".
        int idx = file.lastIndexOf(".");
        // .a 需要去除
        if (idx > 0) {
            extName = new String(file.substring(idx + 1));
        }
        return extName.trim();
    }

    /**
     * 取得格式化后的扩展名
     * 
     * @param file 指定文件名称
     * @return 文件扩展名
     */
    public static String getFormatedExtension(String file) {
        return getExtension(file).toLowerCase();
    }

    /**
     * 获得路径
     * 
     * @param path 指定文件路径
     * @return 返回路径
     */
    private static String getPath(String path) {
        // "/tmp/x.txt" gives "/tmp" on Unix. A path with no separator gives the current
        // directory ".".
        int idx = path.lastIndexOf(File.separator);
        return idx < 0 ? "." : path.substring(0, idx);
    }
}
