/*
 * Runs the platform logcat tool in dump mode and gathers up to a capped number of its output lines
 * into one string. GetLog builds the command from a tag filter and a priority threshold, and
 * GetErrorLog calls it with the threshold fixed at Error. Every call clears and refills the single
 * static SBF buffer, so all calls share that one buffer.
 */
package com.galtenor.open;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogcatUtil {

    /**
     * Shared output buffer. GetLog empties it at the start of each call and returns its contents
     * as a new string.
     */
    public static StringBuffer SBF = new StringBuffer();

    /** 日志类型*/
    public enum LogType {
        Verbose,
        Debug,
        Info,
        Warn,
        Error,
        Fatal,
        Silent
    }

    /**
     * 获取错误日志
     * @param filterRules 过滤规则
     * @param lines  行数
     */
    public static String GetErrorLog(String filterRules, int lines) {
        return GetLog(filterRules, LogType.Error, lines);
    }

    /**
     * 获取日志文件文本
     * @param filterRules  过滤规则
     * @param logType   日志类型
     * @param lines  行数
     */
    public static String GetLog(String filterRules, LogType logType, int lines) {
        if (filterRules == null || filterRules.length() == 0) {
            filterRules = "*";
        }

        // Silent leaves the threshold at "*", and an empty or null filter also becomes "*". When
        // both are "*" the filterspec argument is left out, so the command is plain "logcat -d".
        String threshold = "*";
        switch (logType) {
            case Verbose:
                threshold = "v";
                break;
            case Debug:
                threshold = "d";
                break;
            case Info:
                threshold = "i";
                break;
            case Warn:
                threshold = "w";
                break;
            case Error:
                threshold = "e";
                break;
            case Fatal:
                threshold = "f";
                break;
            case Silent:
                break;
        }
        // A negative count falls back to 100 and anything above 999 is capped. Zero stays zero, so
        // the loop reads nothing and an empty string is returned.
        if (lines < 0)
            lines = 100;
        if (lines > 999)
            lines = 999;
        SBF.setLength(0);
        // read log
        ArrayList<String> cmdLine = new ArrayList<String>();
        cmdLine.add("logcat");
        cmdLine.add("-d");
        // For example, an empty filter with Error gives "*:e", so the command becomes "logcat -d
        // *:e".
        if (!filterRules.equals("*") || !threshold.equals("*"))
            cmdLine.add(filterRules + ":" + threshold);
        try {
            Process myProcess = Runtime.getRuntime().exec(
                    cmdLine.toArray(new String[cmdLine.size()]));
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    myProcess.getInputStream()));
            String str = null;
            while (lines > 0 && (str = myReader.readLine()) != null) {
                // Each line is prefixed with a newline, so any non-empty result starts with "\n".
                SBF.append("\n" + str);
                lines--;
            }
            myReader.close();
            myProcess.getInputStream().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SBF.toString();
    }


}
