/*
 * Watches a directory for file events and turns ANR trace files into reports for this app's own
 * process. For each event whose name contains "trace", onEvent reads /data/anr/<name> through
 * getMainContent, which keeps the header and the main thread's stack, or returns a marker when the
 * trace belongs to another process. Repeated identical content is skipped via mLastTraceContent,
 * and a time kept in SharedPreferences drops ANRs less than 10 seconds after the last one handled.
 * Traces that pass get the other threads' stacks appended and go to MGACRA.sendAnr; while the
 * static sIsInfocus flag is false, every event is ignored.
 */
package com.brivazo.mgacra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.text.TextUtils;

import com.brivazo.mgacra.MGACRA;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcraFileObserver extends FileObserver {

	private static final String PID_MASK = "----- pid";
	private static final String CMD_LINE_MASK = "Cmd line:";
	/**
	 * Returned by getMainContent when the trace's Cmd line names another process; onEvent compares
	 * against it ignoring case.
	 */
	private static final String OTHER_PROCESS = "other_process";
	private static final String LAST_ANR_TIME = "last_anr_time";
	private static final String LAST_ANR_INFO = "last_anr_info";

	private SharedPreferences mCrashSp;

	public static final String DATA_ANR_FILE = "/data/anr/";
	public static boolean sIsInfocus = true;

	private Context mContext;
	/**
	 * Matches the "----- pid N at <date time> -----" header; group 2 captures the yyyy-MM-dd
	 * HH:mm:ss text parsed by getAnrTimeFromTrace.
	 */
	Pattern pid = Pattern
			.compile("(-{5}\\spid\\s\\d+\\sat\\s)(\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2})\\s-{5}");
	Pattern cmdLine = Pattern.compile("(Cmd\\sline:\\s)(\\S+)");

	public AcraFileObserver(Context context, String path, int mask) {
		super(path, mask);
		mContext = context;
	}

	private long mLastAnrTime = 0;

	/**
	 * Holds the last content handled, so one file that fires several events is reported once; it
	 * can also hold the OTHER_PROCESS marker.
	 */
	private String mLastTraceContent = "";

	@Override
	public void onEvent(int event, String path) {

		if (sIsInfocus && AcraUtils.getIntance().shouldInit(mContext)
				&& !TextUtils.isEmpty(path) && path.contains("trace")) {
			String anrPath = DATA_ANR_FILE + path;
			String traceContent = getMainContent(anrPath);

			if (TextUtils.isEmpty(traceContent)) {
				return;
			}

			if (mLastTraceContent.equalsIgnoreCase(traceContent)) {
				return;
			}

			// Stored before the other-process check, so a repeated foreign trace is also dropped
			// by the check above next time.
			mLastTraceContent = traceContent;

			if (OTHER_PROCESS.equalsIgnoreCase(traceContent)) {
				return;
			}

			long anrTime = getAnrTimeFromTrace(traceContent);

			// 10秒只会发送一个anr
			if (anrTime - getLastAnrTime() < 10 * 1000) {
				return;
			}

			// Saved before the validity check, so an incomplete trace still starts a new 10-second
			// window; e.g. a stored 100,000 with this trace at 105,000 gives 5,000 and is dropped.
			setLastAnrTime(anrTime);

			if (isValidTrace(traceContent)) {
				String otherThreadContent = AcraUtils.getIntance()
						.getOtherThreadStackTrace("main");
				traceContent += otherThreadContent;
				MGACRA.sendAnr(traceContent);
			}
		}
	}

	/**
	 * Appends lines with "\r\n" from the top of the file up to, but not including, the first
	 * thread header after the main thread's header. A Cmd line naming another process stops
	 * reading and yields OTHER_PROCESS. Read errors are swallowed and whatever was read is
	 * returned, so a missing file gives "".
	 */
	private synchronized String getMainContent(String filePath) {
		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		boolean isBeginOfMainThread = false;
		boolean isCommandProcess = false;
		try {
			br = new BufferedReader(new FileReader(filePath));
			String temp = br.readLine();
			while (temp != null) {

				// 这个anr中的process不是要关注的进程
				if (isCmdLineContainOtherProcess(temp)) {
					isCommandProcess = true;
					break;
				}

				// 已经过了正常进程的内容且到了下一个线程
				if (isBeginOfMainThread && isOtherThreadBeginLine(temp)) {
					break;
				}

				if (!isBeginOfMainThread && isMainThreadBeginLine(temp)) {
					isBeginOfMainThread = true;
				}

				sb.append(temp);
				sb.append("\r\n");
				temp = br.readLine();
			}
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		if (isCommandProcess) {
			return OTHER_PROCESS;
		}
		return sb.toString();
	}

	private boolean isValidTrace(String trace) {
		if (TextUtils.isEmpty(trace)) {
			return false;
		}

		return trace.contains(PID_MASK) && trace.contains(CMD_LINE_MASK);
	}

	/**
	 * True only for a Cmd line whose process name differs, ignoring case, from this process's
	 * name; any other line gives false.
	 */
	private boolean isCmdLineContainOtherProcess(String cmdLine) {
		if (TextUtils.isEmpty(cmdLine)) {
			return false;
		}
		boolean result = false;
		String pName = AcraUtils.getIntance().getProcessName(mContext);
		try {
			Matcher matcher = this.cmdLine.matcher(cmdLine);
			if (matcher.find()) {
				String name = matcher.group(2);
				if (!name.equalsIgnoreCase(pName)) {
					result = true;
				}
			}
		} catch (Exception e) {
			// If matching throws, a substring test is used instead: a Cmd line not containing this
			// process name counts as foreign.
			if (cmdLine.contains(CMD_LINE_MASK) && !cmdLine.contains(pName)) {
				result = true;
			}
		}
		return result;

	}

	private boolean isMainThreadBeginLine(String line) {
		return !TextUtils.isEmpty(line) && line.contains("main")
				&& line.contains("tid") && line.contains("prio");
	}

	private boolean isOtherThreadBeginLine(String line) {
		return !TextUtils.isEmpty(line) && !line.contains("main")
				&& line.contains("tid") && line.contains("prio");
	}

	/**
	 * 获取当前anr的时间
	 * 
	 * @param traceContent
	 */
	private long getAnrTimeFromTrace(String traceContent) {
		// Parsed in the device's default time zone; when no header matches or parsing fails,
		// anrTime stays 0 and the current time is used.
		long anrTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Matcher matcher = pid.matcher(traceContent);
		if (matcher.find()) {
			String time = matcher.group(2);

			try {
				anrTime = sdf.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (anrTime == 0) {
			return System.currentTimeMillis();
		}
		return anrTime;
	}

	/**
	 * mLastAnrTime was just refreshed from preferences by getLastAnrTime in onEvent, so an equal
	 * value skips the write; commit writes synchronously.
	 */
	private void setLastAnrTime(long lastAnrTime) {
		if (mLastAnrTime == lastAnrTime) {
			return;
		}

		SharedPreferences.Editor editor = getCrashSp().edit();
		editor.putLong(LAST_ANR_TIME, lastAnrTime);
		editor.commit();
	}

	private long getLastAnrTime() {
		mLastAnrTime = getCrashSp().getLong(LAST_ANR_TIME, 0);
		return mLastAnrTime;
	}

	/**
	 * Opened lazily and cached; MODE_MULTI_PROCESS is requested so the app's other processes see
	 * the stored time.
	 */
	private SharedPreferences getCrashSp() {
		if (mCrashSp == null) {
			mCrashSp = mContext.getSharedPreferences(LAST_ANR_INFO,
					Context.MODE_MULTI_PROCESS);
		}

		return mCrashSp;
	}
}
