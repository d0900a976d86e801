/*
 * Logs formatted messages from static calls through one background daemon thread. Each call fills
 * "{}" or "%s" placeholders and turns arrays and throwables into text. Messages below the
 * configured level are dropped, and the rest are prefixed with a timestamp, thread name, level and
 * the caller's stack frame. Finished lines go into an unbounded queue that LogService drains,
 * writing to the file set by setOutputFile, or to standard output when none is set. The static
 * initializer starts the thread when the class loads, and stopLogService lets it write the queued
 * lines before it returns.
 */
package com.ixtavan.tianxiao.util.bean;

import com.ixtavan.tianxiao.util.GenericsUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LoggerService {

    public static void main(String[] args) throws URISyntaxException {
	LoggerService.info("hahah");
    }

    /**
     * Messages whose level sort is above this one are dropped, so with the INFO default, debug
     * calls print nothing until setLoggerLevel(DEBUG) is called.
     */
    private static LoggerLevel settingLevel = LoggerLevel.INFO;
    private static LogService logService;
    /**
     * Absolute path of the log file; initLogService fills it from the working directory, and
     * setOutputFile reassigns it once a writer is opened.
     */
    private static String outputFild;
    /**
     * The queue is unbounded, so offer in LogService.log always succeeds.
     */
    private static final BlockingQueue<String> infoQueue = new LinkedBlockingQueue<String>();
    static {
	LoggerService.initLogService();
    }

    /**
     * Builds a new LogService on the shared queue and replaces the static reference. The default
     * file is the parent of user.dir plus logs/logService.log, so running from /work/app targets
     * /work/logs/logService.log. The writer is attached before the thread starts.
     */
    private static void initLogService() {
	logService = new LogService(infoQueue);
	// Daemon, so the logging thread does not keep the JVM alive once the other threads end.
	logService.setDaemon(true);
	String property = System.getProperty("user.dir");

	if (GenericsUtils.notNullAndEmpty(property)) {
	    File file = new File(property);
	    if (file != null && file.exists() && file.getParentFile() != null) {
		outputFild = file.getParentFile().getAbsolutePath();
		outputFild += File.separator + "logs" + File.separator
		        + "logService.log";

		System.out.println("======= outputFild is:" + outputFild);
	    }
	}
	if (outputFild != null && outputFild.length() > 0) {
	    setOutputFile(outputFild);
	}
	logService.start();
    }

    /**
     * With this overload the format is empty, so every argument gets its own " %s " slot: info(1,
     * 2) yields " 1  2 ".
     */
    public static void info(Object... printObjs) {
	logMessage("", LoggerLevel.INFO, printObjs);
    }

    public static void info(String format, Object... printObjs) {
	logMessage(format, LoggerLevel.INFO, printObjs);
    }

    /**
     * Takes one Object so that an array, including a primitive one, arrives as a single vararg
     * element that checkoutIfArray expands.
     */
    public static void infoArray(String format, Object printObjs) {
	logMessage(format, LoggerLevel.INFO, printObjs);
    }

    public static void debug(String format, Object... printObjs) {
	logMessage(format, LoggerLevel.DEBUG, printObjs);
    }

    public static void debugArray(String format, Object printObjs) {
	logMessage(format, LoggerLevel.DEBUG, printObjs);
    }

    public static void error(String format, Object... printObjs) {
	logMessage(format, LoggerLevel.ERROR, printObjs);
    }

    public static void errorArray(String format, Object printObjs) {
	logMessage(format, LoggerLevel.ERROR, printObjs);
    }

    public static void warn(String format, Object... printObjs) {
	logMessage(format, LoggerLevel.WARN, printObjs);
    }

    public static void warnArray(String format, Object... printObjs) {
	logMessage(format, LoggerLevel.WARN, printObjs);
    }

    /**
     * Calling this after stopLogService starts a fresh thread that reads from the same static
     * queue.
     */
    public static void startLogService() {
	initLogService();
    }

    public static void stopLogService() {
	logService.stopLogService();
    }

    /**
     * Each "{}" in the format becomes "%s"; when the format has none, one " %s " is appended per
     * argument. For example, ("a={} b={}", 1, 2) gives "a=1 b=2", and ("x", 5) gives "x 5 ". If
     * String.format rejects the format, such as "%d" with a string argument, the message falls
     * back to the raw format followed by Arrays.toString of the arguments.
     */
    private static void logMessage(final String format, LoggerLevel level,
            Object... printObjs) {

	printObjs = checkoutIfArray(printObjs);

	String formatOutput = format.replace("{}", "%s");
	if (format.equalsIgnoreCase(formatOutput) && printObjs != null
	        && printObjs.length != 0) {
	    for (int i = 0; i < printObjs.length; i++) {
		formatOutput += " %s ";
	    }
	}
	String message;
	try {
	    message = String.format(formatOutput,
	            checkoutIfIsExceptioin(printObjs));
	} catch (IllegalFormatException e) {
	    message = format + " " + Arrays.toString(printObjs);
	}
	createCodeInfos(message, level);
    }

    /**
     * Replaces each Throwable argument with its full printed stack trace, working on a new array
     * so the caller's array is left as it was.
     */
    private static Object[] checkoutIfIsExceptioin(Object... printObjs) {
	Object[] retObj = new Object[printObjs.length];
	for (int i = 0; i < printObjs.length; i++) {
	    retObj[i] = printObjs[i];
	    Object obj = retObj[i];
	    if (obj instanceof Throwable) {
		retObj[i] = createExceptionOutput((Throwable) obj);
	    }
	}
	return retObj;
    }

    private static Object createExceptionOutput(Throwable obj) {
	StringWriter sw = new StringWriter();
	obj.printStackTrace(new PrintWriter(sw));
	return sw.toString();
    }

    /**
     * A lone array argument collapses into one string, so new int[]{1, 2} becomes the single
     * element "[1, 2]". Two or more arguments, or a lone non-array, pass through unchanged.
     */
    private static Object[] checkoutIfArray(Object... printObjs) {
	if (printObjs != null && printObjs.length == 1) {
	    Object listObj = printObjs[0];
	    if (listObj != null) {
		if (listObj.getClass().isArray()) {
		    Class<? extends Object> class1 = listObj.getClass();
		    Object[] createArray = createArrayFromObj(listObj, class1);
		    return new String[] { Arrays.toString(createArray) };
		}
	    }
	}
	return printObjs;
    }

    /**
     * Copies any array, primitive or not, element by element through reflection so that
     * Arrays.toString can print it.
     */
    private static Object[] createArrayFromObj(Object listObj,
            Class<? extends Object> class1) {
	Class<?> componentType = class1.getComponentType();
	int size = Array.getLength(listObj);
	// primitive elements are boxed by Array.get, so they need an Object[]
	Class<?> elementType = componentType.isPrimitive() ? Object.class
	        : componentType;
	Object[] createArray = createArray(elementType, size);
	for (int i = 0; i < size; i++) {
	    createArray[i] = Array.get(listObj, i);
	}
	return createArray;
    }

    /**
     * Any exception from log is swallowed and the message is lost, including the
     * IllegalStateException thrown once the service is stopped.
     */
    private static void createCodeInfos(String message, LoggerLevel level) {

	String printStr = message;
	if (checkLevel(level)) {

	    printStr = createLoggerInfo(message, level, printStr);
	    try {
		logService.log(printStr);
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Finds the caller by printing a fresh Throwable's stack, then skipping the header line and
     * every frame that starts with "at " plus this class's name. That prefix also matches nested
     * classes such as LoggerService$LogService. The first other frame, like "at
     * com.foo.Bar.run(Bar.java:12)", is cut after "at " and becomes the location field.
     */
    private static String createLoggerInfo(String message, LoggerLevel level,
            String printStr) {
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	Throwable t = new Throwable();
	t.printStackTrace(pw);
	String stackInfo = sw.toString();
	Scanner scanner = new Scanner(stackInfo);
	String line = null;
	scanner.nextLine();
	while (scanner.hasNextLine()) {
	    line = scanner.nextLine();
	    if (!line.trim().startsWith("at " + LoggerService.class.getName())) {
		break;
	    }
	}
	scanner.close();

	if (line != null && line.length() > 0) {
	    String retStr = line.substring(line.indexOf("at") + 3);
	    printStr = LoggerInfos.instance(retStr, level, message);
	}
	return printStr;
    }

    /**
     * True when the configured sort is at least the message's sort: with INFO (2) set, ERROR (0)
     * passes and DEBUG (3) does not.
     */
    private static boolean checkLevel(LoggerLevel level) {
	return LoggerLevel.isOverLevel(settingLevel, level);
    }

    public static void setLoggerLevel(LoggerLevel level) {
	LoggerService.settingLevel = level;
    }

    /**
     * A name containing the separator is used as a path. A bare name gets ".log" if it has no dot
     * and is resolved under the classpath root, so "app" becomes root/app.log. The file is created
     * if missing, then truncated because FileWriter opens with append false, and the writer
     * autoflushes. If creation fails, for instance because the parent directory is absent, the
     * current writer is kept.
     */
    public static void setOutputFile(String filePathName) {
	if (filePathName == null || filePathName.length() == 0) {
	    return;
	}
	File outputFile = null;
	if (filePathName.contains(File.separator)) {
	    outputFile = new File(filePathName);
	} else {
	    if (!filePathName.contains(".")) {
		filePathName += ".log";
	    }
	    File classpath = getClasspath();
	    if (classpath == null) {
		return;
	    }
	    outputFile = new File(classpath, filePathName);
	}
	if (!outputFile.exists()) {
	    try {
		outputFile.createNewFile();
	    } catch (IOException e) {
		System.out.println("can not createOutputFile: "
		        + outputFile.getAbsolutePath());
		return;
	    }
	}
	System.out.println("==== output File is :{} " + outputFile.getAbsolutePath());
	try {
	    PrintWriter outputFilePw = new PrintWriter(new FileWriter(
		    outputFile, false), true);
	    outputFild = outputFile.getAbsolutePath();
	    logService.setPrintWriter(outputFilePw);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Resolves the root resource of this class's loader to a directory, and returns null when that
     * resource is absent or its URL is not a valid URI.
     */
    private static File getClasspath() {
	File file = null;

	try {
	    ClassLoader classLoader = LoggerService.class.getClassLoader();
	    URL url = classLoader.getResource("");
	    if (url == null) {
		return null;
	    }
	    file = new File(url.toURI());
	    return file;
	} catch (URISyntaxException e) {
	    return null;
	}
    }

    /**
     * Consumer thread that takes lines from the queue and writes them. Its monitor guards the
     * writer, so setPrintWriter cannot swap or close it in the middle of a println.
     */
    private static class LogService extends Thread {
	BlockingQueue<String> outputInfoQueue;
	volatile AtomicBoolean isStopService = new AtomicBoolean(false);
	/**
	 * Counts messages queued but not yet taken. After a stop request, the thread returns once it
	 * reaches zero.
	 */
	AtomicInteger needLogCount = new AtomicInteger(0);
	PrintWriter outputPw = null;

	LogService(BlockingQueue<String> infoqueue) {
	    outputInfoQueue = infoQueue;
	    assert (outputInfoQueue != null);
	}

	/**
	 * Counts the message before queuing it, so a stopping run loop never sees zero while this line
	 * is still in the queue.
	 */
	void log(String outputInfo) {
	    if (isStopService()) {
		throw new IllegalStateException("logService is closeed");
	    }
	    needLogCount.incrementAndGet();
	    outputInfoQueue.offer(outputInfo);
	}

	/**
	 * Closes the previous writer before installing the new one; a null argument sends later lines
	 * to standard output.
	 */
	synchronized void setPrintWriter(PrintWriter pw) {
	    if (outputPw != null) {
		outputPw.close();
	    }
	    this.outputPw = pw;
	}

	/**
	 * Stops only when the stop flag is set and no counted message remains, so lines queued before
	 * stopLogService are still written. An interrupt during take sets the flag instead of ending
	 * the loop. The writer is closed when the loop exits.
	 */
	public void run() {
	    try {
		while (true) {
		    try {
			if (isStopService()) {
			    if (needLogCount.get() <= 0) {
				System.out
				        .println("======Log Service Stop Successfully=====");
				return;
			    }
			}
			String take = outputInfoQueue.take();
			needLogCount.decrementAndGet();
			synchronized (this) {
			    if (outputPw != null) {
				outputPw.println(take);
				outputPw.flush();
			    } else {
				System.out.println(take);
			    }
			}
		    } catch (InterruptedException interruptedException) {
			System.out
			        .println("receive a interruptedException , so will try to stop log service ");
			isStopService.set(true);
		    }
		}
	    } catch (Exception e) {
		throw new RuntimeException(e);
	    } finally {
		if (outputPw != null) {
		    outputPw.close();
		}
	    }
	}

	private boolean isStopService() {
	    return isStopService.get();
	}

	/**
	 * Sets the flag and interrupts, so a thread blocked in take wakes and rechecks the count.
	 */
	void stopLogService() {
	    synchronized (this) {
		isStopService.getAndSet(true);
		this.interrupt();
	    }
	}
    }

    /**
     * A lower sort means more severe, from ERROR at 0 to DEBUG at 3.
     */
    public static enum LoggerLevel {
	ERROR(0), WARN(1), INFO(2), DEBUG(3);

	public int sort;

	private LoggerLevel(int sort) {
	    this.sort = sort;
	}

	public String getShow() {
	    return this.name();
	}

	public static boolean isOverLevel(LoggerLevel settingLevel,
	        LoggerLevel currentLevel) {
	    return settingLevel.sort >= currentLevel.sort;
	}
    }

    /**
     * Builds one output line from a stack location and a timestamp, in the layout "time thread
     * [LEVEL] location : message". Only executeTime and stackLineInfo reach the output.
     */
    static class LoggerInfos {
	private String line;
	private String packageName;
	private String methodName;
	private String executeTime;
	private String stackLineInfo;
	private static final String FORMAT = "%s %s [%s] %s : %s";

	LoggerInfos(String stackLineInfo) {
	    this(stackLineInfo, "");
	}

	public LoggerInfos(String stackLineInfo, String timeInfo) {
	    this.stackLineInfo = stackLineInfo;
	    this.executeTime = timeInfo;

	}

	public String simpleFormat(String output, LoggerLevel level) {
	    return String.format(FORMAT, executeTime,
	            Thread.currentThread().getName(), level.getShow(),
	            stackLineInfo, output);
	}

	public static LoggerInfos instance(String stackInfo) {
	    LoggerInfos li = new LoggerInfos(stackInfo, simpleFormatDateStr());
	    return li;
	}

	public static String instance(String stackInfo, LoggerLevel level,
	        String afterFormat) {
	    LoggerInfos li = new LoggerInfos(stackInfo, simpleFormatDateStr());
	    return li.simpleFormat(afterFormat, level);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance locks on it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
	        "yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Parses text in the pattern above, and returns the current time when the text does not match.
	 */
	public static Date simpleFormatDateStr(String valueStr) {
	    try {
		synchronized (sdf) {
		    return sdf.parse(valueStr);
		}
	    } catch (ParseException e) {
		return new Date();
	    }
	}

	public static String simpleFormatDateStr() {
	    synchronized (sdf) {
		return sdf.format(new Date());
	    }
	}

	public String getLine() {
	    return line;
	}

	public void setLine(String line) {
	    this.line = line;
	}

	public String getPackageName() {
	    return packageName;
	}

	public void setPackageName(String packageName) {
	    this.packageName = packageName;
	}

	public String getMethodName() {
	    return methodName;
	}

	public void setMethodName(String methodName) {
	    this.methodName = methodName;
	}

	public String getExecuteTime() {
	    return executeTime;
	}

	public void setExecuteTime(String executeTime) {
	    this.executeTime = executeTime;
	}

	public String getStackLineInfo() {
	    return stackLineInfo;
	}

	public void setStackLineInfo(String stackLineInfo) {
	    this.stackLineInfo = stackLineInfo;
	}
    }

    /**
     * Creates an array of the given runtime component type; the unchecked cast holds because
     * newInstance uses exactly that type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T[] createArray(Class<T> type, int size) {
	return (T[]) Array.newInstance(type, size);
    }

    /**
     * Unlike logMessage, this appends no slots for extra arguments and lets IllegalFormatException
     * propagate: ("{}-{}", "a", "b") gives "a-b".
     */
    public static String formatOutput(String format, Object... params) {
	return String.format(format.replace("{}", "%s"), params);
    }
}
