/*
 * Reads and writes files as text, raw bytes, Java-serialized objects or gzip data, and also splits
 * file names into extension and parent directory. Each writer first creates the parent directory
 * that the private getPath finds, then opens a new stream on the full path, so callers need not
 * prepare directories. Text readers use the JVM's file.encoding property by default, while the
 * string writers encode through getBytes with the platform default charset. Streams are closed in
 * finally blocks, and an exception from close is rethrown as well.
 */
package com.ixtavan.tianxiao.assignment.common.util;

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
 * Static file helpers. Every method rethrows any failure unchanged, and the boolean results are
 * true whenever no exception was raised, except delete, which gives false when the file stays.
 */
public class FileUtil {
    public static boolean mkdir(String path) throws Exception {
        try {
            File file = new File(path);
            // File.mkdir creates only the final path element and needs its parent to exist; its
            // own boolean result is ignored here.
            file.mkdir();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean delete(String path) throws Exception {
        try {
            File file = new File(path);
            // A file that is already missing gives true; a failed delete gives false.
            return file.delete() || !file.exists();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * If the file.encoding property is unset, null is passed on and the bytes are decoded with the
     * platform default charset.
     */
    public static String read(String file) throws Exception {
        return read(file, System.getProperty("file.encoding"));
    }

    public static String read(InputStream in) throws Exception {
        return read(in, System.getProperty("file.encoding"));
    }

    public static String read(InputStream in, String encoding) throws Exception {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
            // readLine drops line terminators and lines are appended with nothing between them, so
            // the input "a\nb" comes back as "ab"; closing the reader also closes the caller's
            // stream.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }

    }

    public static String read(String file, String encoding) throws Exception {
        BufferedInputStream result = null;
        int conlen;
        try {
            result = new BufferedInputStream(new FileInputStream(file));
            byte[] cont = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Loops until read returns -1, collecting the whole file in memory before decoding it,
            // so it keeps line breaks, unlike the stream overload.
            while ((conlen = result.read(cont)) >= 0) {
                baos.write(cont, 0, conlen);
            }
            if (encoding != null) {
                return new String(baos.toByteArray(), encoding);
            }
            return new String(baos.toByteArray());
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (result != null) {
                    result.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static boolean write(String path, String content, boolean append) throws Exception {
        // getBytes encodes with the platform default charset, which can differ from the encoding a
        // later read is given.
        return write(path, content.getBytes(), append);
    }

    public static boolean write(String path, String content) throws Exception {
        return write(path, content.getBytes(), false);
    }

    public static boolean write(String path, byte[] bytes) throws Exception {
        return write(path, bytes, false);
    }

    public static boolean write(String path, byte[] bytes, boolean append) throws Exception {
        FileOutputStream fos = null;
        try {
            // getPath cuts path at its last File.separator, or gives the current directory.
            File file = new File(getPath(path));
            if (!file.exists()) {
                // mkdirs creates every missing ancestor, so for "a/b/c.txt" with "/" as separator
                // it creates "a/b"; a name with no separator resolves to ".", which already
                // exists.
                file.mkdirs();
            }
            // With append false the file is truncated, and with true the bytes go after its
            // current end.
            fos = new FileOutputStream(path, append);
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static Object readObject(String file) throws Exception {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            // Returns only the first serialized object in the file, and the caller must cast it.
            return ois.readObject();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Closing the object stream also closes the file stream beneath it, so fis is
                // closed directly only when the ObjectInputStream constructor failed, for example
                // on a bad stream header.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }

    }

    public static boolean writeObject(String path, Object object) throws Exception {
        ObjectOutputStream oos = null;
        try {
            File file = new File(getPath(path));
            if (!file.exists()) {
                file.mkdirs();
            }
            oos = new ObjectOutputStream(new FileOutputStream(path));
            // The object graph must be Serializable, otherwise writeObject throws
            // NotSerializableException and the file is left partly written.
            oos.writeObject(object);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static boolean writeGZIPFile(String path, String content) throws Exception {
        return writeGZIPFile(path, content.getBytes());
    }

    public static boolean writeGZIPFile(String path, byte[] bytes) throws Exception {
        GZIPOutputStream fos = null;
        try {
            File file = new File(getPath(path));
            if (!file.exists()) {
                file.mkdirs();
            }
            fos = new GZIPOutputStream(new FileOutputStream(path));
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (fos != null) {
                    // close finishes the gzip data and writes its trailer, so the file is not a
                    // complete gzip file until this runs.
                    fos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static String getExtension(String file) {
        String extName = "";
        int idx = file.lastIndexOf(".");
        // idx > 0 skips a leading dot, so ".profile" gives "", "a.tar.gz" gives "gz" and "name."
        // gives "".
        if (idx > 0) {
            extName = new String(file.substring(idx + 1));
        }
        return extName.trim();
    }

    public static String getFormatedExtension(String file) {
        // toLowerCase uses the default locale.
        return getExtension(file).toLowerCase();
    }

    /**
     * Everything before the last separator. With no separator this is the current directory ".".
     */
    private static String getPath(String path) {
        int idx = path.lastIndexOf(File.separator);
        return idx < 0 ? "." : path.substring(0, idx);
    }

    public static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream baos = null;
        byte[] b = new byte[1024];
        int len;
        try {
            baos = new ByteArrayOutputStream();
            // Stops at end of stream; the caller's stream stays open and must be closed by the
            // caller.
            while ((len = in.read(b)) > 0) {
                baos.write(b, 0, len);
            }
            byte[] data = baos.toByteArray();
            return data;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    public static String getLowercaseExt(String file) {
        return getExt(file).toLowerCase();
    }

    /**
     * Gives the same result as getExtension: the trimmed text after the last dot, or "" when the
     * only dot is at the start or there is none.
     */
    public static String getExt(String file) {
        String ext = "";

        int idx = file.lastIndexOf(".");

        if (idx > 0) {
            ext = new String(file.substring(idx + 1)).trim();
        }

        return ext;
    }

    public static String getFilePath(String path) {
        String dir = "";
        // Unlike getPath, a path with no separator, or with one only at the start, gives "" rather
        // than "."; "dir/file.txt" with "/" as separator gives "dir".
        int idx = path.lastIndexOf(File.separator);

        if (idx > 0) {
            dir = new String(path.substring(0, idx)).trim();
        }

        return dir;
    }

    public static boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }
}
