package com.tencent.bugly.agent;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for the crash service's game agent, which the crash-report package does not hold: it
 * hands the exception on to the real CrashReport.postException.
 */
public class GameAgent {

    public static void postException(int category, String name, String reason, String stack, boolean flag) {
        CrashReport.postException(category, name, reason, stack, null);
    }
}
