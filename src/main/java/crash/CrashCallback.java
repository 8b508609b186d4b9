package crash;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The crash reporter's callback; it adds no extra data to a report.
 */
public final class CrashCallback extends CrashReport.CrashHandleCallback {
}
