/*
 * Installs a singleton as the default uncaught-exception handler; on a non-null crash it writes
 * the time, the device model and the stack traces to a text file on external storage, then kills
 * the process. start must run first: it saves the earlier default handler and builds mErrorPath.
 * The file helpers ignore I/O errors, so a failed write gives no sign.
 */
package www.ijoysoft.browser.utilities;

import android.os.Build;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Created once when the class loads; getInstance returns this same object every time.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();
	private String mErrorPath;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void start(String errorPath) {
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Example: errorPath "app" gives the external storage root, then app/error/, with a
		// trailing separator so a file name can be appended directly.
		mErrorPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + errorPath + File.separator + "error" + File.separator;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable; only then does the saved
		// earlier handler get the crash, if there is one.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并写入文件.
	 * 
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		StringBuffer sb = new StringBuffer();
		// 错误信息搜集时间
		DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
		// The same stamp heads the report and names the file, so two crashes within one second
		// share a name and the later file replaces the earlier.
		String times = formatter.format(new Date(System.currentTimeMillis()));

		sb.append("Time: " + times);
		sb.append("\n");
		// 手机型号
		sb.append("Phone :" + Build.MODEL);
		sb.append("\n");
		sb.append("Exception: " + getExceptionMsg(ex));
		// 输出文件

		String fileName = "crash-" + times + ".txt";
		this.writeStringToFile(sb.toString(), mErrorPath + fileName);
		return true;
	}

	/**
	 * Create a new empty file, replacing an existing one and creating missing parent folders.
	 * 
	 * @param path
	 *            the file's full path
	 */
	public boolean createFile(String path) {

		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		if (file.exists()) {
			file.delete();
		}

		boolean ret = false;
		try {
			// ret stays false on an IOException, and writeStringToFile then writes nothing.
			ret = file.createNewFile();
		} catch (IOException e) {
		}
		return ret;
	}

	/**
	 * Write the string to a file.
	 * 
	 * @param string
	 *            the string to write
	 * @param path
	 *            the full path of the file
	 */
	public void writeStringToFile(String string, String path) {
		if (!this.createFile(path)) {
			return;
		}

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			// getBytes uses the platform's default charset.
			outputStream.write(string.getBytes());
		} catch (Exception e) {
		} finally {
			closeStream(outputStream);
		}
	}

	/**
	 * Get exception info string.
	 */
	public String getExceptionMsg(Throwable ex) {

		StringWriter strWriter = null;
		PrintWriter printWriter = null;
		Throwable temp = null;
		String res = null;
		try {
			strWriter = new StringWriter();
			printWriter = new PrintWriter(strWriter);
			// printStackTrace already prints the cause chain, so the loop below adds each cause's
			// full trace once more after it.
			ex.printStackTrace(printWriter);

			temp = ex.getCause();
			while (temp != null) {
				temp.printStackTrace(printWriter);
				temp = temp.getCause();
			}

			// res stays null if printing throws before this line.
			res = strWriter.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.closeStream(printWriter);
			this.closeStream(strWriter);
		}

		return res;
	}

	/**
	 * Close stream.
	 */
	public void closeStream(Closeable stream) {

		// A null stream is skipped and errors from close are ignored.
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Append the string to a file.
	 * 
	 * @param string
	 *            the string to write
	 * @param path
	 *            the full path of the file
	 */
	public void appendStringToFile(String string, String path) {

		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
		}

		FileOutputStream outputStream = null;
		try {
			// The second argument opens in append mode, so existing content is kept, unlike
			// writeStringToFile, which recreates the file first.
			outputStream = new FileOutputStream(path, true);
			outputStream.write(string.getBytes());
		} catch (Exception e) {
		} finally {
			closeStream(outputStream);
		}
	}
}
