/*
 * Instrumentation tests for the login endpoint: one checks that ServiceHelper.Login equals the
 * expected address, and the other sends a real HTTP request to it and passes only when the
 * response body contains "success".
 */
package com.renvaria.youqiuti.test;

import android.test.AndroidTestCase;

import com.renvaria.youqiuti.api.ServiceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.Assert;

public class LoginTest extends AndroidTestCase {

    private String mLoginUrl = "http://203.0.113.76:8080/benz4s/login/android";

    public void testLogin() {
        String url = ServiceHelper.Login;
        Assert.assertEquals(mLoginUrl, url);
    }

    public void testLoginRight() {
        String result = "";
        URL loginUrl;
        try {
            loginUrl = new URL(mLoginUrl);
            try {
                HttpURLConnection httpConn = (HttpURLConnection) loginUrl.openConnection();
                httpConn.connect();

                BufferedReader is = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));// 获取响应信息的输入流

                String lines;

                // Lines are joined without separators; an IOException or malformed URL is only
                // printed, which leaves result empty so the assertion below fails.
                while ((lines = is.readLine()) != null) {
                    result += lines;
                }
                is.close();
                httpConn.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        boolean resultResult = false;
        // A plain substring check: a body such as {"status":"success"} passes, and so does any
        // body that contains the word anywhere.
        if (result.contains("success")) {
            resultResult = true;
        }
        Assert.assertEquals(true, resultResult);
    }
}
