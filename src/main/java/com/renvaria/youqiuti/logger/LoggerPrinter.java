/*
 * Formats messages and writes them to logcat under one tag. Each level method formats its
 * arguments and calls log, which follows Settings. Nothing prints at LogLevel.NONE; otherwise log
 * writes an optional thread line, then up to methodCount caller frames found by stackOffset, then
 * the message one line per entry.
 */
package com.renvaria.youqiuti.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Printer 的实现：经 android.util.Log 输出，带线程信息和调用栈
 */
final class LoggerPrinter implements Printer {

    private String tag = "Logger";
    private final Settings settings = new Settings();

    @Override
    public Settings init(String tag) {
        this.tag = tag;
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        // Ignores both arguments and returns this printer, so the tag and method count stay as
        // init and Settings set them.
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, format(message, args));
    }

    @Override
    public void e(String message, Object... args) {
        log(Log.ERROR, format(message, args));
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        String text = format(message, args);
        if (throwable != null) {
            // The full stack trace is appended to the message, so log splits it into one entry per
            // line like any other text.
            text += " : " + Log.getStackTraceString(throwable);
        }
        log(Log.ERROR, text);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, format(message, args));
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, format(message, args));
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, format(message, args));
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, format(message, args));
    }

    @Override
    public void json(String json) {
        // Null logs as an empty line; text starting with { or [ is re-indented by two spaces, and
        // text that fails to parse is logged trimmed but otherwise as given.
        String text = json == null ? "" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (Exception e) {
            // 不是合法的json，按原样输出
        }
        log(Log.DEBUG, text);
    }

    @Override
    public void xml(String xml) {
        log(Log.DEBUG, xml == null ? "" : xml);
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        // With no arguments the message skips String.format, so a literal % in it prints as it is
        // instead of throwing.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private void log(int priority, String message) {
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        if (settings.isShowThreadInfo()) {
            Log.println(priority, tag, "Thread: " + Thread.currentThread().getName());
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int offset = stackOffset(trace);
        // The offset + i bound stops at the bottom of the stack when fewer frames remain than
        // methodCount.
        for (int i = 0; i < settings.getMethodCount() && offset + i < trace.length; i++) {
            Log.println(priority, tag, "  at " + trace[offset + i]);
        }
        for (String line : message.split("\n")) {
            Log.println(priority, tag, line);
        }
    }

    /** 跳过日志类自身的栈帧，返回调用者所在的位置 */
    private static int stackOffset(StackTraceElement[] trace) {
        // Scans every frame and keeps the index after the last Logger or LoggerPrinter frame; if
        // that frame sits at index 4, the result is 5, which is the caller's frame.
        int offset = 0;
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (name.equals(LoggerPrinter.class.getName()) || name.equals(Logger.class.getName())) {
                offset = i + 1;
            }
        }
        return offset;
    }
}
