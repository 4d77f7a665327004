package com.elvora.cce.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.elvora.cce.lib.datatype.CCEConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Logger provides logging at different levels
 */
public class Logger {
	/**
	 * Used only inside the synchronized log method, since SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat format = null;
	private Level _level = Level.DEVELOPER;
	private File _logFile;
	private String _logFileName = "";
	/**
	 * Every file write and close takes this lock with tryLock, which never waits: if another
	 * thread holds it, that call does nothing and the line is dropped rather than queued.
	 */
	private final Lock _lockLog = new ReentrantLock();
	/**
	 * Nothing in this class assigns this, so getFullLogFileName returns whatever it holds from
	 * elsewhere, initially "".
	 */
	private static String _currentLogFileName = "";

	/** Instance is a singleton */
	private static Logger _instance;
	private String _tag = CCEConstants.LOGTAG;

	/**
	 * Logger default constructor
	 *
	 * @param context
	 */
	public Logger(Context context) {
		// The constructor keeps the default tag; init then sets the level to DEBUG, replacing the
		// DEVELOPER default.
		init(context, _tag, LOGFILENAME);
	}

	/**
	 * method to get the log file; no log file is created here
	 *
	 * @param context
	 * @param fileName
	 * @return always null
	 */
	private File createWriter(Context context, String fileName) {
		return null;
	}

	/**
	 * method to deleteAllLogs
	 *
	 * @param file
	 */
	private void deleteAllLogs(File file) {
		// Same name scheme as rotate: "ofacceapp.log" gives "ofacceapp-1.log" to
		// "ofacceapp-4.log", and a name without a dot gets the suffix at its end.
		int end = file.getName().lastIndexOf('.');
		try {
			if (end < 0)
				end = file.getName().length();
			String left = file.getName().substring(0, end);
			String right = file.getName().substring(end);
			File afile = new File(file.getParentFile(), left + "-" + (MAX_LOGS - 1) + right);
			if (afile.exists())
				afile.delete();
			for (int i = MAX_LOGS - 1; i >= 1; i--) {
				afile = new File(file.getParentFile(), left + "-" + i + right);
				if (afile.exists())
					afile.delete();
			}
			// The last file removed is the one in _logFile, not the argument.
			if (_logFile != null) {
				_logFile.delete();
			}
		} catch (Exception e) {
			error("Failed while deleting the log file: ", e, false);
		}
	}

	/**
	 * method to get logging message
	 *
	 * @param message
	 */
	public static void developerDebug(String message) {
		try {
			if (_instance != null)
				_instance.devDebug(message);
			else
				Log.d(CCEConstants.LOGTAG, message);
		} catch (Exception e) {
			Log.e(CCEConstants.LOGTAG, "logMessage: " + e.getMessage());
		}
	}

	/**
	 * method to get error logging message
	 *
	 * @param prefix
	 * @param e
	 * @param isError
	 */
	public static void error(String prefix, Exception e, boolean isError) {
		try {
			String exceptionMessage = "";
			if (e != null) {
				e.printStackTrace();
				exceptionMessage = e.getMessage();
			}
			// The text is joined with no separator, and a null exception message is appended as
			// the text "null".
			if (_instance != null)
				_instance.error(prefix + exceptionMessage);
			else
				Log.e(CCEConstants.LOGTAG, prefix + exceptionMessage);
		} catch (Exception exc) {
			Log.e(CCEConstants.LOGTAG, "logErrorMessage: " + exc.getMessage());
		}
	}

	/**
	 * method to get current/full log file name
	 *
	 * @return
	 */
	public static String getFullLogFileName() {
		return _currentLogFileName;
	}


	/**
	 * method to initialize logging
	 *
	 * @param context
	 * @param tag
	 * @param logFileName
	 */
	private void init(Context context, String tag, String logFileName) {
		try {

			// The writer is closed before a new file is chosen, so no handle to the previous file
			// stays open.
			if (_lockLog.tryLock()) {
				if (_writer != null) {
					_writer.flush();
					_writer.close();
					_writer = null;
				}

				_logFileName = logFileName;
				_tag = tag;
				_level = Level.DEBUG;
				format = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS z",
						Locale.US);
				_logFile = createWriter(context, _logFileName);

				// The lock is released before the console lines below, so an exception there
				// cannot leave it held.
				_lockLog.unlock();
				Log.d(_tag, "--- Open log file: " + _logFile);
				Log.d(_tag, "--- Log level = " + _level.toString());
			}

		} catch (Exception e) {
			Log.e(_tag, "Failed to init Logger: " + e.toString());

		}
	}

	/**
	 * method to initialized lazy
	 *
	 * @param context
	 * @return
	 */
	public static Logger initInstance(Context context) {
		// Not synchronized; only the first call's context is used, and later calls return the same
		// instance until shutdown clears it.
		if (_instance == null) {
			_instance = new Logger(context);
		}
		return _instance;
	}

	/**
	 * method to synchronized print log
	 *
	 * @param level
	 * @param message
	 */
	private synchronized void log(Level level, String message) {
		try {
			// The lock is reentrant, so the close call below reacquires it on this thread and its
			// unlock only lowers the hold count; this method's own unlock releases it.
			if (_lockLog.tryLock()) {

				if (_writer != null) {
					Date date = new Date();

					_writer.print(format.format(date));
					_writer.print(" ");
					_writer.print(level.toString());
					_writer.print(" ");
					_writer.print(_tag);
					_writer.print(" ");
					_writer.print(Thread.currentThread().getName());
					_writer.print(" - ");
					_writer.println(message);
					// The size is checked after the line is written, so a file can grow past
					// MAXLOGSIZE (5 * 1024 * 1024 = 5,242,880 bytes) by one line before it
					// rotates.
					if (_logFile != null && _logFile.exists()
							&& _logFile.length() >= MAXLOGSIZE) {
						close();
						rotate(_logFile);

						try {
							// Without the append flag, the reopened file starts empty, because
							// rotate has already moved the full one to "-1".
							_writer = new PrintWriter(
									new FileWriter(_logFile), true);
						} catch (IOException e) {
							Log.e(_tag, "Exception: ", e);
						}

					}

				}

				_lockLog.unlock();

			}
		} catch (Exception e) {
			Log.e(_tag, "Failed to write to log: " + e.toString());
		}
	}

	/**
	 * method to get logging message
	 *
	 * @param message
	 */
	public static void log(String message) {
		try {
			if (_instance != null)
				_instance.devDebug(message);
			else
				Log.d(CCEConstants.LOGTAG, message);
		} catch (Exception e) {
			Log.e(CCEConstants.LOGTAG, "logMessage: " + e.getMessage());
		}
	}

	/**
	 * method to open a new print writer for the log file
	 *
	 * @param context
	 * @param logFile
	 * @return
	 */
	private File openLogFile(Context context, File logFile) {
		if (logFile != null) {
			try {
				// Opened for appending with auto-flush, so each println reaches the file and
				// earlier sessions are kept.
				_writer = new PrintWriter(new FileWriter(logFile, true), true);
			} catch (Exception e) {
				Log.e(_tag, "Failed while opening the log file.", e);
				return null;
			}
			try {
				PackageInfo pInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				if (pInfo != null) {
					CCEConstants.ApplicationVersion = pInfo.versionName;

					String hardwareInfo = String.format(
							"Android: %s, %s - %s", Build.VERSION.RELEASE,
							Build.MANUFACTURER, Build.MODEL);

					try {
						if (_writer != null) {
							// Blank lines separate this session's banner from the previous
							// session's lines in the appended file.
							_writer.println("");
							_writer.println("");
							_writer.println("");
						}
					} catch (Exception e) {
						Log.e(_tag,
								"Failed to write to log: " + e.toString());
					}

					// Calls log directly, so the banner is written whatever the current level is.
					log(Level.DEBUG,
							"########################### Starting CCE Control App: v"
									+ pInfo.versionName
									+ "#######################");
					log(Level.DEBUG, hardwareInfo);
				}
			} catch (Exception e) {

			}
			
		}
		return logFile;

	}

	/**
	 * method to rotate
	 *
	 * @param file
	 */
	private void rotate(File file) {
		int end = file.getName().lastIndexOf('.');
		try {
			if (end < 0)
				end = file.getName().length();
			String left = file.getName().substring(0, end);
			String right = file.getName().substring(end);
			File afile = new File(file.getParentFile(), left + "-" + (MAX_LOGS - 1) + right);
			if (afile.exists())
				afile.delete();
			// Shifts from the highest number down, so no rename overwrites a file not yet moved.
			// With MAX_LOGS 5, "-4" is deleted, "-3" becomes "-4" … "-1" becomes "-2", then the
			// current file becomes "-1": five files at most.
			for (int i = MAX_LOGS - 1; i >= 1; i--) {
				afile = new File(file.getParentFile(), left + "-" + i + right);
				if (afile.exists())
					afile.renameTo(new File(file.getParentFile(), left + "-" + (i + 1) + right));
			}
			file.renameTo(new File(file.getParentFile(), left + "-1" + right));
		} catch (Exception e) {
			Log.e(_tag, "Failed while rotating the log file.", e);
		}
	}

	/**
	 * method to get instance of logger singleton
	 *
	 * @return
	 */
	public static Logger singleton() {
		return _instance;
	}

	/**
	 * method to close
	 */
	public void close() {
		try {
			// A failed tryLock leaves the writer open.
			if (_lockLog.tryLock()) {
				if (_writer != null) {
					_writer.flush();
					_writer.close();
					_writer = null;
				}
				_lockLog.unlock();
			}
		} catch (Exception e) {
			error("Logger.close:", e);
		}
	}

	/**
	 * method to debug log messages
	 *
	 * @param message
	 * @param params
	 */
	public void debug(String message, Object... params) {
		if (loggable(Level.DEBUG)) {
			// MessageFormat runs only when params are given, so braces and apostrophes in a plain
			// message are kept literally.
			if (params != null && params.length > 0) {
				message = MessageFormat.format(message, params);
			}
			String debugMsg = String.format("%s - %s", Thread.currentThread()
					.getName(), message);

			Log.d(_tag, debugMsg);
			log(Level.DEBUG, message);
		}
	}

	/**
	 * method using like developer log messages
	 *
	 * @param message
	 * @param params
	 */
	public void devDebug(String message, Object... params) {
		// Formatting always runs, and the file line is written whatever the level is; only the
		// console output depends on DEVELOPER being loggable.
		if (params != null && params.length > 0) {
			message = MessageFormat.format(message, params);
		}

		if (loggable(Level.DEVELOPER)) {
			String debugMsg = String.format("%s - %s", Thread.currentThread()
					.getName(), message);
			Log.d(_tag, debugMsg);
		}

		log(Level.DEVELOPER, message);

	}

	/**
	 * method to error log messages
	 *
	 * @param message
	 * @param params
	 */
	public void error(String message, Object... params) {

		try {
			if (params != null && params.length > 0) {

				message = MessageFormat.format(message, params);
			}
		} catch (Exception e) {
			Log.e(_tag, message + " " + e.toString());
		}
		String errorMsg = String.format("%s - %s", Thread.currentThread()
				.getName(), message);

		Log.e(_tag, errorMsg);
		log(Level.ERROR, message);

	}

	/**
	 * method to log the stack trace of an error or exception
	 *
	 * @param t
	 */
	public void error(Throwable t) {
		String s = Log.getStackTraceString(t);
		Log.e(_tag, s, t);
		log(Level.ERROR, s);
	}

	/**
	 * Logger method to get level
	 *
	 * @return
	 */
	public Level getLevel() {
		return _level;
	}

	/**
	 * method to get log file name
	 *
	 * @return
	 */
	public String getLogFileName() {
		if (_logFile != null)
			return _logFile.getAbsolutePath();

		return "";
	}

	/**
	 * Logger method to info
	 *
	 * @param message
	 * @param params
	 */
	public void info(String message, Object... params) {
		if (loggable(Level.INFO)) {
			if (params != null && params.length > 0) {
				message = MessageFormat.format(message, params);
			}
			Log.i(_tag, message);
			log(Level.INFO, message);
		}
	}

	/**
	 * This enum defines the supported logger levels.
	 */
	public enum Level {
		DEVELOPER(5), DEBUG(4), INFO(3), WARN(2), ERROR(1);

		/**
		 * Creates a new level.
		 * 
		 * @param value
		 *            The level.
		 */
		private Level(int value) {
			this.intValue = value;
		}

		/**
		 * Returns the level value
		 * 
		 * @return The level value.
		 */
		public int toInteger() {
			return intValue;
		}

		/** Level value. */
		private int intValue;
	}

	/**
	 * method to log level and return true or false
	 *
	 * @param level
	 * @return
	 */
	public boolean loggable(Level level) {
		// Lower values are more severe. At level DEBUG(4), INFO(3) passes and DEVELOPER(5) does
		// not.
		return level.toInteger() <= _level.toInteger();
	}

	/**
	 * method to reinitialized on change of config
	 *
	 * @param context
	 */
	public void reinitInstance(Context context) {
		// init resets the level to DEBUG, so a level set with setLevel does not survive this call.
		init(context, _tag, LOGFILENAME);
	}

	/**
	 * method to restart log
	 */
	public void restart() {
		try {
			close();
			// No writer is reopened here, so nothing is written to a file until init runs again.
			deleteAllLogs(_logFile);


		} catch (Exception e) {
			error("Failed while opening the test mode log file.", e);
		}
	}

	/**
	 * method to set level onchange configuration
	 *
	 * @param level
	 */
	public void setLevel(Level level) {
		_level = level;
	}

	/**
	 * method to shutdown
	 */
	public void shutdown() {
		close();
		// A later initInstance then builds a new Logger.
		_instance = null;
	}

	/**
	 * method to warn string log
	 *
	 * @param message
	 * @param params
	 */
	public void warn(String message, Object... params) {
		if (loggable(Level.WARN)) {
			if (params != null && params.length > 0) {
				message = MessageFormat.format(message, params);
			}
			Log.w(_tag, message);
			log(Level.WARN, message);
		}
	}


	/** The print writer. When not null then it must be flushed and closed on exit. */
	private PrintWriter _writer;

	/** Max size of log file in bytes */
	private static final long MAXLOGSIZE = 5 * 1024 * 1024;

	/** Max number of log files, the current one included */
	private static final int MAX_LOGS = 5;

	/** Default log file name */
	public static final String FILENAME = "ofacceapp";
	public static final String LOGFILENAME = "ofacceapp.log";
	private static final String LOGFOLDERNAME = "OFACCE";
}
