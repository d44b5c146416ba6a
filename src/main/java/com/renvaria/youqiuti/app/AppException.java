/*
 * Uncaught-exception handler that logs the throwable with the failing thread's name through
 * Logger, then finishes every tracked Activity and kills the process via AppManager.
 */
package com.renvaria.youqiuti.app;

import com.renvaria.youqiuti.logger.Logger;

/**
 * 未捕获异常处理：记录日志后退出应用
 */
public class AppException implements Thread.UncaughtExceptionHandler {

    private AppException() {
    }

    public static AppException getAppExceptionHandler() {
        return new AppException();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(ex, "uncaught exception in thread " + thread.getName());
        AppManager.getAppManager().AppExit(AppContext.getInstance());
    }
}
