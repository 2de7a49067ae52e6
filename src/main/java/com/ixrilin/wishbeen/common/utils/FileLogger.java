/*
 * Writes tagged messages to rotating text files on external storage, but only in debug builds. A
 * static initializer builds the logger once when the class loads. If that step is skipped or
 * fails, logger stays null and v silently does nothing.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Environment;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FileLogger {
	public static final int LOG_FILE_SIZE_LIMIT = 512 * 1024;		//512KB
	public static final int LOG_FILE_MAX_COUNT = 2;
	public static final String LOG_FILE_NAME = "FileLog%g.txt";
	public static final SimpleDateFormat formatter = new SimpleDateFormat(
			"########## MM-dd HH:mm:ss: ", Locale.getDefault());
	public static final Date date = new Date();
	public static Logger logger;
	
	/**
	 * Set log file<br>
	 * 디버그모드일 때만 파일로그 생성(외부 저장공간)<br>
	 * 실패시 로그에 남기지 않고 logger 객체는 null 로 남음
	 */
	static {
			if (Utils.isDebugBuild(BaseWishBeenApplication.context)) {
				try {
					// %g in the file name is the rotation generation, so at most two files of
					// 512KB each are kept, and true appends to existing files.
					FileHandler fh = new FileHandler(
							Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_NAME,
							LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
					
					fh.setFormatter(new Formatter() {
						@Override
						public String format(LogRecord record) {
							// The shared Date and formatter are reused for every record, putting a
							// marker and the time before each message.
							date.setTime(System.currentTimeMillis());
							final StringBuilder sb = new StringBuilder(80)
									.append(formatter.format(date))
									.append(record.getMessage());
							return sb.toString();
						}
					});
					
					logger = Logger.getLogger(FileLogger.class.getName());
					logger.addHandler(fh);
					logger.setLevel(Level.ALL);
					// Keeping records out of the parent handlers sends them only to the file.
					logger.setUseParentHandlers(false);
				} catch (IOException e) {
					// do nothing
				}
			}
	}
	
	/**
	 * File Log 를 Level.INFO 로 남김
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (logger != null) {
			// The newline is added here because the custom formatter appends none.
			logger.log(Level.INFO, String.format("%s : %s\n", tag, msg));
		}
	}
}
