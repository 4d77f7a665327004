package com.elvora.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Logger is simple class that allows the application to log events to a log file without
 * impacting the Android System Log buffer should many logs be generated.  It also allows for
 * a log level to be applied.
 * 
 */
public class Logger {
	/**
	 * Rotated copies insert "-1" or "-2" before the extension, e.g. NevoPlugin.log becomes
	 * NevoPlugin-1.log.
	 */
	private static final String LOGFILENAME = "NevoPlugin.log";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; checked when the file is opened and again after every
	 * written line.
	 */
	private static final long MAXLOGSIZE = 5 * 1024 * 1024; // 5 MB
	@SuppressWarnings("unused")
	private static final int MAX_LOGS = 3;
	
	private static final Lock lock = new ReentrantLock();
	private static volatile Logger _instance = null;
	/**
	 * Kept so singleton() can build a new Logger after close() has cleared _instance.
	 */
	private static Context _context = null;
	private static final String LOGFOLDERNAME = "QuickSetCloud";

	/**
	 * The logging levels available
	 */
	public static enum Level {
		/** developer debug logging (very large) */
		DEVELOPER,
		/** debug logging (large) */
		DEBUG,
		/** informational logging (small) */
		INFO,
		/** warning logging (very small) */
		WARN, 
		/** error logging (minimal) */
		ERROR
	}

	/**
	 * DEBUG is the default, so devDebug() output is dropped until setLevel(Level.DEVELOPER) is
	 * called.
	 */
	private Level _level = Level.DEBUG;
	private File _logFile;
	private SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss z");
	private PrintWriter _writer;
	/**
	 * Used for both Android system log entries and each line written to the file.
	 */
	private String _tag = "UEI.IRMgr";
	
	/**
	 * 
	 * @param context The context so we can find the directory.
	 */
	private Logger(Context context) {
		_level = Level.DEBUG;
		init(context, _tag, LOGFILENAME, _level);
	}
	
	/**
	 * Opens the log file in append mode in the app's private folder, rotating it first if it is
	 * already at the size limit. Returns null on any failure and leaves _writer null, which makes
	 * log() a no-op.
	 */
	private File createWriter(Context context, String file) {

		try {
			File logDirPath = context.getDir(LOGFOLDERNAME, 0);
			if (logDirPath != null) {
				File f = new File(logDirPath, file);
				if (f.exists() && f.length() >= MAXLOGSIZE) {
					rotate(f);
					// Same path again. After rotate() renames the old file away, FileWriter
					// creates a fresh, empty file here.
					f = new File(logDirPath, file);
				}
				// Auto-flush is on. Appending keeps earlier lines from before the app restarted.
				_writer = new PrintWriter(new FileWriter(f, true), true);
				return f;
			} else {
				Log.w(_tag, "Could not create log file because Log folder does not exist!");
			}
		} catch (Exception e) {
			Log.e(_tag, "Failed while opening the log file.", e);
		}
		return null;
	}
	
	/**
	 * Get the singleton {@link Logger} using the {@code context}.
	 * @param context The context to use to get the Logger.
	 * @return The loaded Instance of {@link Logger}.
	 */
	public static Logger initInstance(Context context) {
		boolean acquiredLock = false;
		if (_instance == null) {
			// lock() waits for a thread that is building the instance, and the check is made
			// again under it, so the instance is built only once. Later calls just replace
			// _context.
			lock.lock();
			try {
				if (_instance == null)
					_instance = new Logger(context);
			} finally {
				lock.unlock();
			}
		}
		// update the static member variable 
		try {
			acquiredLock = lock.tryLock();
			_context = context;
		} finally {
			if (acquiredLock) 
				lock.unlock();
		}
		return _instance;
	}

	/**
	 * Each line reads "<date> <LEVEL> <tag> <thread> - <msg>", e.g. "... DEBUG UEI.IRMgr main -
	 * connected".
	 */
	private void log(Level level, String msg) {
		if (_writer == null)
			return; // not configured
		if (isLoggable(level)) {
			try {
				Date date = new Date();
				_writer.print(format.format(date));
				_writer.print(" ");
				_writer.print(level.toString());
				_writer.print(" ");
				_writer.print(_tag);
				_writer.print(" ");
				_writer.print(Thread.currentThread().getName());
				_writer.print(" - ");
				_writer.println(msg);
				_writer.flush();
			} catch (Exception e) {
				Log.e(_tag, "Exception: ", e);
			}

			// close the file and rotate if necessary
			if (_logFile.length() >= MAXLOGSIZE) {
				// Reached after a write has taken the file to MAXLOGSIZE or more, so one file can
				// pass the limit by at most one line. Only the writer is closed; this Logger stays
				// the instance.
				_writer.close();
				rotate(_logFile);
				try {
					// No append flag is needed here: the old file was renamed away, so writing
					// starts in an empty file at the same path.
					_writer = new PrintWriter(new FileWriter(_logFile), true);
				} catch (IOException e) {
					Log.e(_tag, "Exception: ", e);
				}
			}
		}
	}

	/**
	 * Shifts backups by one: name-2 is deleted, name-1 becomes name-2, and the current file
	 * becomes name-1. At most two rotated files remain besides the live one. Failures are logged,
	 * not thrown.
	 */
	private void rotate(File logFile) {
		// get the log file name without extention
		int ix = logFile.getName().lastIndexOf('.');
		try {
			// A name with no dot gets an empty extension, e.g. "app" rotates to "app-1".
			if (ix < 0)
				ix = logFile.getName().length();
			String logFileName = logFile.getName().substring(0, ix);
			String logFileExt = logFile.getName().substring(ix);
			// first delete last log file
			File f = new File(logFile.getParentFile(), logFileName + "-" + 2 + logFileExt);
			if (f.exists()) {
				// delete the file
				f.delete();
			}
			// now rotate the files
			for (int i = 2; i >= 1; i--) {
				f = new File(logFile.getParentFile(), logFileName + "-" + i + logFileExt);
				if (f.exists()) {
					// Runs from the highest number down, so no rename lands on a file that still
					// has to move.
					f.renameTo(new File(logFile.getParentFile(), logFileName + "-" + (i + 1) + logFileExt));
				}
			}
			// now rotate current log file
			logFile.renameTo(new File(logFile.getParentFile(), logFileName + "-" + 1 + logFileExt));
		} catch (Exception e) {
			Log.e(_tag, "Failed while rotating the log file.", e);
		}
	}
	
	/**
	 * Get the Singleton version of Logger using the context set by {@link #initInstance(Context)}.  
	 */
	public static Logger singleton() {
		if (_instance != null) {
			return _instance;
		} else if (_context != null) {
			return initInstance(_context);
		} else {
			// Reached only when initInstance() has never been given a context.
			throw new IllegalStateException("an initInstance must be called before to set context of the application");
		}
	}
	
	/**
	 * Close the logger.
	 */
	public void close() {
		if (_writer != null) {
			_writer.flush();
			_writer.close();
			_writer = null;
		}
		// Clearing _instance makes the next singleton() call create a new Logger from the stored
		// context.
		_instance = null;
	}

	/**
	 * Log that contains debugging data
	 * @param msg A string to log or a formattable string to log.  
	 * @param args Zero, one or more entries that represent the formattable string. Formatting
	 * uses the {@link MessageFormat string formatting} syntax.
	 */
	public void debug(String msg, Object ... args) {
		if (isLoggable(Level.DEBUG)) {
			// MessageFormat runs only when arguments are given. A plain message containing braces
			// or single quotes is therefore logged verbatim.
			String message = (args.length > 0 ? MessageFormat.format(msg, args) : msg);
			log(Level.DEBUG, message);
		}
	}

	/**
	 * Developer log that contains debugging data
	 * @param msg A string to log or a formattable string to log.  
	 * @param args Zero, one or more entries that represent the formattable string. Formatting
	 * uses the {@link MessageFormat string formatting} syntax.
	 */
	public void devDebug(String msg, Object ... args) {
		if (isLoggable(Level.DEVELOPER)) {
			String message = (args.length > 0 ? MessageFormat.format(msg, args) : msg);
			log(Level.DEVELOPER, message);
		}
	}

	/**
	 * Log an error string
	 * @param msg A string to log or a formattable string to log.  
	 * @param args Zero, one or more entries that represent the formattable string. Formatting
	 * uses the {@link MessageFormat string formatting} syntax.
	 */
	public void error(String msg, Object ... args) {
		// Errors always go to the Android log. They also always pass the file's level check,
		// because ERROR has the highest ordinal.
		String message = (args.length > 0 ? MessageFormat.format(msg, args) : msg);
		Log.e(_tag, message);
		log(Level.ERROR, message);
	}

	/**
	 * Log an error string built from the throwable
	 * @param th The throwable to create a string from to log.  
	 */
	public void error(Throwable th) {
		String message = Log.getStackTraceString(th);
		Log.e(_tag, message, th);
		log(Level.ERROR, message);
	}
	
	/**
	 * Get the log level
	 */
	public Level getLevel() {
		return _level;
	}
	
	/**
	 * Log an informational string
	 * @param msg A string to log or a formattable string to log.  
	 * @param args Zero, one or more entries that represent the formattable string. Formatting
	 * uses the {@link MessageFormat string formatting} syntax.
	 */
	public void info(String msg, Object ... args) {
		if (isLoggable(Level.INFO)) {
			String message = (args.length > 0 ? MessageFormat.format(msg, args) : msg);
			log(Level.INFO, message);
		}
	}

	/**
	 * Configure the logger
	 * @param context The context to use to find the proper directory to log into
	 * @param tag The Tag to use for the logs
	 * @param file The filename to log to in the directory
	 * @param level The log level to use.
	 */
	public void init(Context context, String tag, String file, Level level) {
		// Closes any writer still open, so calling init() again does not leave the old file handle
		// open.
		if (_writer != null) {
			_writer.flush();
			_writer.close();
			_writer = null;
		}
		_tag = tag;
		// Null when the file could not be opened. log() then returns early, because _writer is
		// also null.
		_logFile = createWriter(context, file);
		_level = level;
	}
		
	/**
	 * Determine if the given {@code level} is loggable.
	 * @param level The level to test
	 * @return Returns true if {@code level} is loggable, otherwise false.
	 */
	public boolean isLoggable(Level level) {
		// Compares ordinals in declaration order. With level INFO, INFO, WARN and ERROR pass,
		// while DEBUG and DEVELOPER are dropped.
		return level.ordinal() >= _level.ordinal();
	}
	
	/**
	 * Set the log level
	 */
	public void setLevel(Level level) {
		_level = level;
	}

	/**
	 * Log a warning 
	 * @param msg A string to log or a formattable string to log.  
	 * @param args Zero, one or more entries that represent the formattable string. Formatting
	 * uses the {@link MessageFormat string formatting} syntax.
	 */
	public void warn(String msg, Object ... args) {
		if (isLoggable(Level.WARN)) {
			String message = (args.length > 0 ? MessageFormat.format(msg, args) : msg);
			log(Level.WARN, message);
		}
	}
}
