/*
 * Receives the Douyin SDK's callback intent and reports the outcome to the Unity object
 * AdsManager. After a successful authorization, it trades the returned auth code for tokens over
 * HTTP. onCreate hands the intent to the SDK, which calls back onResp or onErrorIntent. onResp
 * starts getAccessToken on a one-shot executor thread and then finishes the activity at once. The
 * request's state string picks the outcome: "user_info" chains into getUserInfo on the same thread
 * and ends in LoginSucceeded, while "auth_code" sends the token set to douYinAuthData; failures
 * along the way are reported through LoginFailed.
 */
package com.pelvenia.color.paint.cn.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DouYinEntryActivity  extends Activity implements IApiEventHandler {
    /**
     * Created in onCreate and used only there, to dispatch the launching intent.
     */
    DouYinOpenApi douYinOpenApi;
    /**
     * Bound to the thread that constructs the activity, which is the main thread; getUserInfo
     * posts its success message through it from the worker thread.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // Parses the SDK result out of the intent and calls back into this object's onReq, onResp
        // or onErrorIntent.
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }
    @Override
    public void onResp(BaseResp resp1) {
        Log.e("LY===","respType=" + resp1.getType());
        // Type 2 responses are cast to Authorization.Response, which supplies authCode and the
        // state string that the authorization request carried.
        if (resp1.getType() == 2) { // 授权回调
            Authorization.Response resp = (Authorization.Response) resp1;
            if (resp1.isSuccess()) {
                Log.e("LY===", "授权成功，获得权限：" + resp.authCode);
                getAccessToken(resp.authCode,resp.state);
            } else {
                // On denial or SDK failure, the numeric SDK error code is sent as text, unlike the
                // fixed message used for network failures below.
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", String.valueOf(resp1.errorCode));
            }
        }else if (resp1.getType() == 4) { // 分享回调
            Share.Response resp = (Share.Response) resp1;
        }
        // Runs for every response type, including the success path, so the activity closes while
        // the token exchange is still running on its worker thread; only the handler field is used
        // from there.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, "登录出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    private void getAccessToken(final String code, final String state) {
        // A fresh single-thread executor is made per call; shutdown right after execute lets the
        // one queued task finish and then frees the thread, so each login uses exactly one
        // background thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Runnable runnable = () -> {
            // The code from the authorization response is concatenated into the query of a GET
            // request.
            String url="https://open.douyin.com/oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code="+code+"&grant_type=authorization_code";
            try {
                URL url1 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");

                // Any non-200 status ends in the same LoginFailed message as an exception anywhere
                // in the try block, such as an I/O failure, malformed JSON or a missing key.
                if (urlConnection.getResponseCode() == 200) {
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuilder stringBuilder = new StringBuilder();

                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String buf=null;
                    // Lines are concatenated without separators, which does not affect JSON
                    // parsing.
                    while((buf=br.readLine())!=null){
                        stringBuilder.append(buf);
                    }
                    br.close();
                    urlConnection.disconnect();
                    String json=stringBuilder.toString();
                    JSONObject jo = new JSONObject(json);
                    // getJSONObject and getString throw when a key is absent, so a response
                    // without data, or without any of the five token fields, goes to the catch
                    // block.
                    JSONObject data = jo.getJSONObject("data");
                    final String access_token = data.getString("access_token");
                    final String open_id = data.getString("open_id");
                    final String expires_in = data.getString("expires_in");
                    final String refresh_expires_in = data.getString("refresh_expires_in");
                    final String refresh_token = data.getString("refresh_token");
                    // Because equalsIgnoreCase is used, "USER_INFO" also matches. A state other
                    // than the two handled values sends nothing to Unity, and a null state throws
                    // and is reported as LoginFailed.
                    if (state.equalsIgnoreCase("user_info")) {
                        // Called synchronously on this same worker thread, so the user-info
                        // request runs only after the token response has been parsed.
                        getUserInfo(access_token, open_id, expires_in, refresh_expires_in, refresh_token);
                    } else if (state.equalsIgnoreCase("auth_code")) {
                        JSONObject result = new JSONObject();
                        // state 1 with an empty msg marks success in this payload; the tokens are
                        // nested under douyinAuthData, with the open id under the key openId.
                        result.put("state",1);
                        result.put("msg","");
                        JSONObject authData = new JSONObject();
                        authData.put("accessToken", access_token);
                        authData.put("openId", open_id);
                        authData.put("expiresIn", expires_in);
                        authData.put("refreshExpiresIn", refresh_expires_in);
                        authData.put("refreshToken", refresh_token);
                        result.put("douyinAuthData", authData);
                        // Sent directly from the worker thread, unlike the user_info path, which
                        // posts its success through handler.
                        UnityPlayer.UnitySendMessage("AdsManager", "douYinAuthData", result.toString());
                    }
                } else {
                    urlConnection.disconnect();
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
                }
            }catch (Exception e){
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
            }
        };
        executorService.execute(runnable);
        executorService.shutdown();
    }

    /**
     * Runs on getAccessToken's worker thread. Only access_token and open_id go into the request;
     * the other token fields are just copied into the login payload.
     */
    private void getUserInfo(String access_token, String open_id, String expires_in, String refresh_expires_in, String refresh_token) {
        String url = "https://open.douyin.com//oauth/userinfo?access_token=" + access_token +
                "&open_id="+open_id;
        try {
            URL url2 = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");

            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                StringBuilder stringBuilder = new StringBuilder();

                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String buf=null;
                while((buf=br.readLine())!=null){
                    stringBuilder.append(buf);
                }
                br.close();
                urlConnection.disconnect();
                String json=stringBuilder.toString();
                JSONObject jo = new JSONObject(json);
                JSONObject data = jo.getJSONObject("data");
                // Province is filled from the response's city key, and getInt makes a non-numeric
                // gender throw into the catch block.
                final String AvatarURL = data.getString("avatar");
                final String Province = data.getString("city");
                final String Nickname = data.getString("nickname");
                final String unionid = data.getString("union_id");
                final int Gender = data.getInt("gender");
                String pt = "douyin";
                // The payload carries pt "douyin", the user fields, and douyinAuthData with the
                // five token values; there the open id key is openid, not the openId used in the
                // auth_code payload.
                final JSONObject userInfo = new JSONObject();
                userInfo.put("pt", pt);
                userInfo.put("openid", open_id);
                userInfo.put("Nickname", Nickname);
                userInfo.put("AvatarURL", AvatarURL);
                userInfo.put("Province", Province);
                userInfo.put("Gender", Gender);
                userInfo.put("unionid", unionid);
                JSONObject authData = new JSONObject();
                authData.put("accessToken", access_token);
                authData.put("openid", open_id);
                authData.put("expiresIn", expires_in);
                authData.put("refreshExpiresIn", refresh_expires_in);
                authData.put("refreshToken", refresh_token);

                userInfo.put("douyinAuthData", authData);
                // handler is set at construction and never reassigned in this class, so the check
                // always passes; the post moves the success message onto the main thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("AdsManager", "LoginSucceeded", userInfo.toString());
                        }
                    });
                }
            } else {
                urlConnection.disconnect();
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
            }
        }catch (Exception e){
            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
        }
    }
}
