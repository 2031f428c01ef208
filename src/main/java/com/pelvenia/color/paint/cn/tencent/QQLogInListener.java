package com.pelvenia.color.paint.cn.tencent;

public interface QQLogInListener {
    /**
     * res is "success" with the openid and the JSON QQ returned as data; otherwise it is the error
     * message or "cancel", and openid and data are empty.
     */
    void onLoginResult(String res, String openid, String data);
}
