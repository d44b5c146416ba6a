/*
 * Static entry point backed by one LoggerPrinter: init sets the tag and returns the printer's
 * Settings for chaining, while e, i and json pass straight through to the printer.
 */
package com.renvaria.youqiuti.logger;

/**
 * 日志入口：Logger.init(tag) 之后用 Logger.i / json / e 打印
 */
public final class Logger {

    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static Settings init(String tag) {
        return printer.init(tag);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        printer.i(message, args);
    }

    public static void json(String json) {
        printer.json(json);
    }
}
