package com.renvaria.youqiuti.logger;

public enum LogLevel {

    /**
     * Prints all logs
     */
    FULL,

    /**
     * No logs will be printed
     */
    NONE
    
}
