package com.renvaria.youqiuti.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Printer 的实现：经 android.util.Log 输出，带线程信息和调用栈
 */
final class LoggerPrinter implements Printer {

    private String tag = "Logger";
    private final Settings settings = new Settings();
    private final ThreadLocal<String> localTag = new ThreadLocal<String>();
    private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<Integer>();

    @Override
    public Settings init(String tag) {
        this.tag = tag;
        return settings;
    }

    @Override
    public Printer t(String tag, int methodCount) {
        localTag.set(tag);
        if (methodCount >= 0) {
            localMethodCount.set(methodCount);
        }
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
        String text = xml == null ? "" : xml;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(text)), new StreamResult(out));
            text = out.toString();
        } catch (Exception e) {
            // 不是合法的xml，按原样输出
        }
        log(Log.DEBUG, text);
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private void log(int priority, String message) {
        String logTag = localTag.get() != null ? localTag.get() : tag;
        Integer count = localMethodCount.get();
        int methodCount = count != null ? count : settings.getMethodCount();
        localTag.remove();
        localMethodCount.remove();
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        if (settings.isShowThreadInfo()) {
            Log.println(priority, logTag, "Thread: " + Thread.currentThread().getName());
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int offset = stackOffset(trace);
        for (int i = 0; i < methodCount && offset + i < trace.length; i++) {
            Log.println(priority, logTag, "  at " + trace[offset + i]);
        }
        for (String line : message.split("\n")) {
            Log.println(priority, logTag, line);
        }
    }

    /** 跳过日志类自身的栈帧，返回调用者所在的位置 */
    private static int stackOffset(StackTraceElement[] trace) {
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
