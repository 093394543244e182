// Stand-in for the cn.smssdk SMS verification service: the code is "sent" to the log instead of by SMS.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();
    private static EventHandler handler;

    /** No service account is needed here, so the app key and secret are not used. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler eventHandler) {
        handler = eventHandler;
    }

    public static void unregisterEventHandler(EventHandler eventHandler) {
        if (handler == eventHandler) {
            handler = null;
        }
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        Log.i("SMSSDK", "code for " + phone + ": " + code);
        // Here afterEvent runs at once on the calling thread, before this method returns, while
        // the real SDK calls it later from its own thread.
        handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code.equals(codes.get(phone))) {
            handler.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, info(country, phone));
        } else {
            handler.afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    private static Map<String, String> info(String country, String phone) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }
}
