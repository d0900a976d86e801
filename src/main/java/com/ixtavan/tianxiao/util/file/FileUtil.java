package com.ixtavan.tianxiao.util.file;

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

public class FileUtil {

	/**
	 * 创建文件夹路径
	 * 
	 * @param f
	 *            文件夹路径
	 * @return 总是返回 true
	 * @throw Exception 创建异常
	 */
	public static boolean mkdir(String f) throws Exception {
		// The result of File.mkdir is ignored and missing parent directories are not created, so a
		// failure goes unnoticed.
		try {
			File file = new File(f);
			file.mkdir();
			return true;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param f
	 *            文件路径或文件名
	 * @return 文件已不存在时返回 true
	 * @throw Exception 删除异常
	 */
	public static boolean delete(String f) throws Exception {
		// A file that is already missing yields true; a failed delete yields false.
		try {
			File file = new File(f);
			return file.delete() || !file.exists();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 读取文件
	 * 
	 * @param file
	 *            文件全路径
	 * @return 文件内容
	 * @throw Exception
	 */
	public static String read(String file) throws Exception {
		// A null encoding makes read decode with the platform default charset.
		return read(file, null);
	}

	/**
	 * 读取输入流
	 * 
	 * @param in
	 *            输入流
	 * @return 输入流内容
	 * @throw Exception
	 */
	public static String read(InputStream in) throws Exception {
		return read(in, System.getProperty("file.encoding"));
	}

	/**
	 * 读取输入流
	 * 
	 * @param in
	 *            输入流
	 * @param encoding
	 *            编码方式
	 * @return 输入流内容
	 * @throw Exception
	 */
	public static String read(InputStream in, String encoding) throws Exception {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			// Closing br below also closes the caller's stream.
			br = new BufferedReader(new InputStreamReader(in, encoding));// 指定按照某种编码读取文件

			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);// 不作换行处理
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

	/**
	 * 读取文件
	 * 
	 * @param file
	 *            文件全路径
	 * @param encoding
	 *            编码方式
	 * @return 文件内容
	 * @throw Exception
	 */
	public static String read(String file, String encoding) throws Exception {
		BufferedInputStream result = null;
		try {
			result = new BufferedInputStream(new FileInputStream(file));
			byte[] cont = new byte[1024];
			int conlen;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The whole file is buffered in memory, 1024 bytes per read, before it is decoded.
			while ((conlen = result.read(cont)) >= 0)
				baos.write(cont, 0, conlen);

			if (encoding != null) {
				return new String(baos.toByteArray(), encoding);
			} else {
				return new String(baos.toByteArray());
			}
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

	/**
	 * 写入文件
	 * 
	 * @param f
	 *            文件全路径
	 * @param s
	 *            写入内容
	 * @param append
	 *            是否追加
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean write(String f, String s, boolean append) throws Exception {
		// getBytes() encodes with the platform default charset.
		return FileUtil.write(f, s.getBytes(), append);
	}

	/**
	 * 写入文件
	 * 
	 * @param f
	 *            文件全路径
	 * @param s
	 *            写入内容
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean write(String f, String s) throws Exception {
		return FileUtil.write(f, s.getBytes(), false);
	}

	/**
	 * 写入文件
	 * 
	 * @param f
	 *            文件全路径
	 * @param b
	 *            写入内容
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean write(String f, byte[] b) throws Exception {
		return FileUtil.write(f, b, false);
	}

	/**
	 * 写入文件
	 * 
	 * @param f
	 *            文件全路径
	 * @param b
	 *            写入内容
	 * @param append
	 *            是否追加
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean write(String f, byte[] b, boolean append)
			throws Exception {
		FileOutputStream fos = null;

		try {
			// getPath cuts f at its last File.separator, or gives the current directory. The
			// parent directory is created with mkdirs. This method returns true or throws.
			File file = new File(FileUtil.getPath(f));
			if (!file.exists()) {
				file.mkdirs();
			}

			fos = new FileOutputStream(f, append);
			fos.write(b);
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

	/**
	 * 读取对象
	 * 
	 * @param file
	 *            对象文件全路径
	 * @return 对象
	 * @throw Exception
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

	/**
	 * 写入对象
	 * 
	 * @param f
	 *            对象文件全路径
	 * @param o
	 *            对象
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean writeObject(String f, Object o) throws Exception {
		ObjectOutputStream oos = null;

		try {
			File file = new File(FileUtil.getPath(f));
			if (!file.exists()) {
				file.mkdirs();
			}

			// Always overwrites, so the file holds exactly one serialized object.
			oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(o);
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

	/**
	 * 写入压缩文件
	 * 
	 * @param f
	 *            文件
	 * @param s
	 *            写入内容
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean writeGZIPFile(String f, String s) throws Exception {
		return FileUtil.writeGZIPFile(f, s.getBytes());
	}

	/**
	 * 写入压缩文件
	 * 
	 * @param f
	 *            文件
	 * @param b
	 *            写入内容
	 * @return 写入成功true,写入失败false
	 * @throw Exception
	 */
	public static boolean writeGZIPFile(String f, byte[] b) throws Exception {
		GZIPOutputStream fos = null;

		try {
			File file = new File(FileUtil.getPath(f));
			if (!file.exists()) {
				file.mkdirs();
			}

			// close() in finally writes the GZIP trailer. The file is incomplete until it runs.
			fos = new GZIPOutputStream(new FileOutputStream(f));
			fos.write(b);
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

	/**
	 * 获取文件扩展名
	 * 
	 * @param file
	 *            文件路径
	 * @return 扩展名
	 */
	public static String getExtension(String file) {
		String extName = "";
		int idx = file.lastIndexOf(".");
		// Because idx must be > 0, a leading-dot name such as ".profile" has no extension. The dot
		// is searched over the whole path, so "a.b/c" yields "b/c".
		if (idx > 0)
			extName = new String(file.substring(idx + 1));

		return extName.trim();
	}

	/**
	 * 获取格式化的文件扩展名
	 * 
	 * @param file
	 *            文件路径
	 * @return 扩展名
	 */
	public static String getFormatedExtension(String file) {
		return getExtension(file).toLowerCase();
	}

	/**
	 * 获取文件路径
	 * 
	 * @param f
	 *            文件全路径
	 * @return 文件路径
	 */
	private static String getPath(String f) {
		// For example, "/tmp/x/a.txt" gives "/tmp/x". With no separator, the current directory
		// "." is returned.
		int idx = f.lastIndexOf(File.separator);
		return idx < 0 ? "." : f.substring(0, idx);
	}

}
