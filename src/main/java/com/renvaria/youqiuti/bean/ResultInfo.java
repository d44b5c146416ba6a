/*
 * Base response shape with a string code, a message and an untyped data payload. A new instance
 * starts with code "0" and the failure message, so it reads as failed until filled in.
 */
package com.renvaria.youqiuti.bean;

public class ResultInfo {
    private static String msg_code_sucess = "成功";
    private static String msg_code_fail = "失败";
    private static String ret_code_sucess = "1";
    private static String ret_code_fail = "0";

    public String message = msg_code_fail;

    public String code = ret_code_fail;

    public Object data = new Object();
}
