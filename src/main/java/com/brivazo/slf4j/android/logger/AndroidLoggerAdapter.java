/*
 * Sends SLF4J-style log calls to android.util.Log under one shared tag, and drops any call whose
 * level is below a shared minimum. Calls that take arguments pass through MessageFormatter, which
 * builds the text and may pull out a trailing Throwable. Plain-message and Throwable calls skip
 * formatting. Every written message gets the caller's simple class name, method, line and current
 * thread appended. The caller is found by scanning a new stack trace for the innermost frame whose
 * class matches this logger's name. The level and tag are static, so changing them affects every
 * instance at once.
 */
package com.brivazo.slf4j.android.logger;

import android.util.Log;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Logger for Android platform
 */
public class AndroidLoggerAdapter implements Serializable {

    private static final long serialVersionUID = -1227274521521287937L;

    private static final StackTraceElement NOT_FOUND =
            new StackTraceElement("", "", "", 0);

    private static final String NO_MESSAGE = "";

    protected String name;

    /**
     * Built once in the constructor from name; determineCaller tests each frame's class name
     * against it on every written message.
     */
    private final Pattern mClassNamePattern;


    /** Storage for log level */
    private static LogLevel sLogLevel = LogLevel.INFO;

    /** Storage for log tag. */
    private static String sLogTag = "Slf4jAndroidLogger";

    /**
     * With name "com.x.Foo" the pattern matches "com.x.Foo" and "com.x.Foo$1", but not
     * "com.x.FooBar" or "com.x.Foo.Bar".
     */
    AndroidLoggerAdapter(String name) {
        this.name = name;
        // Matches the logger name and any $-suffixed nested or anonymous class. The name is
        // quoted, so its dots and dollar signs match literally.
        mClassNamePattern = Pattern.compile(Pattern.quote(this.name) + "(\\$+.*)?");
    }

    public String getName() {
        return name;
    }

    public static LogLevel getLogLevel() {
        return sLogLevel;
    }

    /**
     * The next isLevelEnabled check on any instance reads this value; a null level makes that
     * check throw a NullPointerException.
     */
    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static String getLogTag() {
        return sLogTag;
    }

    /**
     * Read again on every write, so a new tag applies to the next message from every instance.
     */
    public static void setLogTag(String tag) {
        sLogTag = tag;
    }

    public boolean isTraceEnabled() {
        return isLevelEnabled(LogLevel.TRACE);
    }

    /**
     * The message goes to log unformatted, so any {} placeholders in it are printed as written.
     */
    public void trace(String msg) {
        log(LogLevel.TRACE, msg, null);
    }

    /**
     * Formatting is deferred to formatAndLog, which builds the message only if TRACE is enabled.
     */
    public void trace(String msg, Object arg1) {
        formatAndLog(LogLevel.TRACE, msg, arg1);
    }

    public void trace(String msg, Object arg1, Object arg2) {
        formatAndLog(LogLevel.TRACE, msg, arg1, arg2);
    }

    public void trace(String msg, Object...args) {
        formatAndLog(LogLevel.TRACE, msg, args);
    }

    /**
     * Java picks this overload over the one-Object form when the argument's static type is
     * Throwable, so the stack trace is logged instead of being formatted into the text.
     */
    public void trace(String msg, Throwable th) {
        log(LogLevel.TRACE, msg, th);
    }

    public boolean isDebugEnabled() {
        return isLevelEnabled(LogLevel.DEBUG);
    }

    public void debug(String msg) {
        log(LogLevel.DEBUG, msg, null);
    }

    public void debug(String msg, Object arg1) {
        formatAndLog(LogLevel.DEBUG, msg, arg1);
    }

    public void debug(String msg, Object arg1, Object arg2) {
        formatAndLog(LogLevel.DEBUG, msg, arg1, arg2);
    }

    public void debug(String msg, Object...args) {
        formatAndLog(LogLevel.DEBUG, msg, args);
    }

    public void debug(String msg, Throwable th) {
        log(LogLevel.DEBUG, msg, th);
    }

    public boolean isInfoEnabled() {
        return isLevelEnabled(LogLevel.INFO);
    }

    public void info(String msg) {
        log(LogLevel.INFO, msg, null);
    }

    public void info(String msg, Object arg1) {
        formatAndLog(LogLevel.INFO, msg, arg1);
    }

    public void info(String msg, Object arg1, Object arg2) {
        formatAndLog(LogLevel.INFO, msg, arg1, arg2);
    }

    public void info(String msg, Object...args) {
        formatAndLog(LogLevel.INFO, msg, args);
    }

    public void info(String msg, Throwable th) {
        log(LogLevel.INFO, msg, th);
    }

    public boolean isWarnEnabled() {
        return isLevelEnabled(LogLevel.WARN);
    }

    public void warn(String msg) {
        log(LogLevel.WARN, msg, null);
    }

    public void warn(String msg, Object arg1) {
        formatAndLog(LogLevel.WARN, msg, arg1);
    }

    public void warn(String msg, Object arg1, Object arg2) {
        formatAndLog(LogLevel.WARN, msg, arg1, arg2);
    }

    public void warn(String msg, Object...args) {
        formatAndLog(LogLevel.WARN, msg, args);
    }

    public void warn(String msg, Throwable th) {
        log(LogLevel.WARN, msg, th);
    }

    public boolean isErrorEnabled() {
        return isLevelEnabled(LogLevel.ERROR);
    }

    public void error(String msg) {
        log(LogLevel.ERROR, msg, null);
    }

    public void error(String msg, Object arg1) {
        formatAndLog(LogLevel.ERROR, msg, arg1);
    }

    public void error(String msg, Object arg1, Object arg2) {
        formatAndLog(LogLevel.ERROR, msg, arg1, arg2);
    }

    public void error(String msg, Object...args) {
        formatAndLog(LogLevel.ERROR, msg, args);
    }

    public void error(String msg, Throwable th) {
        log(LogLevel.ERROR, msg, th);
    }

    /**
     * The level is checked before arrayFormat runs, so a disabled level costs no formatting; log
     * checks it again, which is harmless.
     */
    private void formatAndLog(LogLevel Level, String msg, Object...args) {
        if (isLevelEnabled(Level)) {
            MessageFormatter.FormattingTuple message = MessageFormatter.arrayFormat(msg, args);
            log(Level, message.getMessage(), message.getThrowable());
        }
    }

    /**
     * Chooses the android.util.Log method from the level's Android value; a value other than
     * VERBOSE, DEBUG, INFO, WARN or ERROR matches no case and nothing is written.
     */
    private void log(LogLevel level, String message, Throwable throwable) {
        if (isLevelEnabled(level)) {
            switch (level.getAndroidLogLevel()) {
                case Log.DEBUG:
                    logAndroidDebug(message, throwable);
                    break;
                case Log.ERROR:
                    logAndroidError(message, throwable);
                    break;
                case Log.INFO:
                    logAndroidInfo(message, throwable);
                    break;
                case Log.WARN:
                    logAndroidWarn(message, throwable);
                    break;
                case Log.VERBOSE:
                    logAndroidVerbose(message, throwable);
                    break;
            }
        }
    }

    /**
     * Each of these five helpers uses the three-argument Log call only when a throwable is
     * present, and otherwise uses the two-argument call.
     */
    private void logAndroidVerbose(String msg, Throwable throwable) {
        if (null != throwable) {
            Log.v(getLogTag(), enhanced(msg), throwable);
        } else {
            Log.v(getLogTag(), enhanced(msg));
        }
    }

    private void logAndroidDebug(String msg, Throwable throwable) {
        if (null != throwable) {
            Log.d(getLogTag(), enhanced(msg), throwable);
        } else {
            Log.d(getLogTag(), enhanced(msg));
        }
    }

    private void logAndroidInfo(String msg, Throwable throwable) {
        if (null != throwable) {
            Log.i(getLogTag(), enhanced(msg), throwable);
        } else {
            Log.i(getLogTag(), enhanced(msg));
        }
    }

    private void logAndroidWarn(String msg, Throwable throwable) {
        if (null != throwable) {
            Log.w(getLogTag(), enhanced(msg), throwable);
        } else {
            Log.w(getLogTag(), enhanced(msg));
        }
    }

    /**
     * Like the other helpers, this builds the enhanced text, and so walks the stack, only once the
     * level has already passed.
     */
    private void logAndroidError(String msg, Throwable throwable) {
        if (null != throwable) {
            Log.e(getLogTag(), enhanced(msg), throwable);
        } else {
            Log.e(getLogTag(), enhanced(msg));
        }
    }

    private String enhanced(String message) {

        // This builds a new stack trace on every written message, so each enabled log call pays
        // for a full stack capture.
        final StackTraceElement sourceElement = determineCaller();
        final String mSource = getClassNameOnly(sourceElement.getClassName());
        final String mMethod = sourceElement.getMethodName();
        final int mLineNumber = sourceElement.getLineNumber();

        final Thread mThread = Thread.currentThread();

        return String.format(Locale.ENGLISH, "%s [%s:%s:%s] %s",
                message, mSource, mMethod, mLineNumber, mThread);
    }

    /**
     * Frames run from innermost to outermost, so the nearest frame of the named class (or a
     * $-nested class of it) wins. If the call came from some other class, an outer frame of the
     * named class may be reported, or NOT_FOUND if none is on the stack.
     */
    private StackTraceElement determineCaller() {
        DetermineCallerException exception;
        StackTraceElement[] stackArray;

        // The exception is created only to capture the current stack and is never thrown.
        exception = new DetermineCallerException();
        stackArray = exception.getStackTrace();

        for (StackTraceElement element : stackArray) {
            if (mClassNamePattern.matcher(element.getClassName()).matches()) {
                return element;
            }
        }

        return NOT_FOUND;
    }

    /**
     * "com.x.Foo$1" gives "Foo$1", and a name with no dot, such as "", comes back unchanged.
     */
    private static String getClassNameOnly(final String fullyQualifiedClassName) {
        final int dot = fullyQualifiedClassName.lastIndexOf('.');

        if (dot == -1) {
            return fullyQualifiedClassName;
        } else {
            return fullyQualifiedClassName.substring(dot + 1);
        }
    }

    /**
     * A level passes when its Android value is at least that of the current minimum, so raising
     * sLogLevel silences every lower level across all instances.
     */
    protected static boolean isLevelEnabled(final LogLevel level) {
        return level.getAndroidLogLevel() >= sLogLevel.getAndroidLogLevel();
    }

    /**
     * Converts string like "trace", "info" etc to {@link LogLevel}
     *
     * @param level - string, containing the name of the log level.
     *
     * @return - a log level object, represented by the input string.
     */
    private static LogLevel stringToLevel(final String level) {
        // "verbose" is accepted as another name for TRACE. A null or unrecognized string matches
        // no branch, because equalsIgnoreCase(null) is false, and falls through to INFO.
        if ("trace".equalsIgnoreCase(level)) {
            return LogLevel.TRACE;
        } else if ("verbose".equalsIgnoreCase(level)) {
            return LogLevel.TRACE;
        } else if ("debug".equalsIgnoreCase(level)) {
            return LogLevel.DEBUG;
        } else if ("info".equalsIgnoreCase(level)) {
            return LogLevel.INFO;
        } else if ("warn".equalsIgnoreCase(level)) {
            return LogLevel.WARN;
        } else if ("error".equalsIgnoreCase(level)) {
            return LogLevel.ERROR;
        }

        return LogLevel.INFO;
    }

    /**
     * determineCaller creates one of these only to read its stack trace and does not throw it.
     */
    public static class DetermineCallerException extends RuntimeException {

        private static final long serialVersionUID = -6987929757213786107L;

        public DetermineCallerException() {
        }

        public DetermineCallerException(final String message) {
            super(message);
        }

        public DetermineCallerException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public DetermineCallerException(final Throwable cause) {
            super(cause);
        }
    }

}
