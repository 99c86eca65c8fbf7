/*
 * Places a single order: it reads the merchant's order JSON, adds app metadata, URL-encodes the
 * outgoing fields and posts the result to the gateway. When the reply succeeds and the product
 * code is supported, its token_id is posted to the member-wallet endpoint. The jumpUrl returned
 * there is opened in UrlWebActivity with request code PAY_CODE, so the caller gets an "orderInfo"
 * extra in its onActivityResult. Each failure (bad input, network error, parse error, non-"000000"
 * ret_code, unsupported product) goes to the OnErrorListener instead, and no activity is started.
 */
package com.pay.nft.paytypelibrary.base;

import cashier.sdk.core.lib.net.HttpCallback;
import cashier.sdk.core.lib.net.HttpExecutor;
import cashier.sdk.core.lib.net.HttpRequestTask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.pay.nft.paytypelibrary.R;
import com.pay.nft.paytypelibrary.activity.UrlWebActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFTPayUtil {

    /**
     * Request code that callers match in onActivityResult to pick up the result of UrlWebActivity.
     */
    public final static int PAY_CODE = 100;

    private final static String TAG = "NFTPayUtil";

    /**
     * Rewritten from the gateway_url string resource on every CashierPaySingle call before any
     * request uses it.
     */
    private static String BASE_URL_SINGLE;

    private final static String URL_MEMBER_WALLET = "/gateway/order/memberWallet";

    private final static String URL_GATEWAY = "/gateway/api";

    private final static String ERR_NETWORK = "网络出错，请再试一次";

    private final static String ERR_EXCEPTION = "出错啦，请再试一次";

    /**
     * 单一下单模式
     */
    public static void CashierPaySingle(Activity activity, String orderInfo, OnErrorListener errorListener) {
        BASE_URL_SINGLE = activity.getString(R.string.gateway_url);
        OrderInfo result = new OrderInfo();
        JSONObject orderJson;
        Map<String, String> meta;
        JSONArray jsonArray;
        String productCode;
        try {
            orderJson = new JSONObject(orderInfo);
            meta = new HashMap<>();
            // The metadata keys are s (platform), n (app label), id (package name) and sc (the
            // merchant's jump_scheme).
            meta.put("s", "Android");

            String appName = null;
            try {
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                Resources resources = packageManager.getResourcesForApplication(packageInfo.packageName);
                // A failed label lookup is only printed, which leaves n as null instead of
                // aborting the order.
                appName = resources.getText(resources.getIdentifier("app_name", "string", packageInfo.packageName)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            meta.put("n", appName);

            String pkgName = null;
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                pkgName = packageInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            meta.put("id", pkgName);
            // getString throws JSONException for a missing key, so the input must contain
            // jump_scheme, mer_key, notify_url, return_url, goods_name, product_code, pay_extra
            // and sign, or the order stops with the parameter error.
            meta.put("sc", orderJson.getString("jump_scheme"));


            jsonArray  = new JSONArray();
            jsonArray.put(new JSONObject(meta));

            // meta_option is sent as a URL-encoded JSON array holding the one metadata object.
            orderJson.put("meta_option",URLEncoder.encode(jsonArray.toString()));
            orderJson.put("mer_key",URLEncoder.encode(orderJson.getString("mer_key")));
            orderJson.put("notify_url",URLEncoder.encode(orderJson.getString("notify_url")));
            orderJson.put("return_url",URLEncoder.encode(orderJson.getString("return_url")));
            orderJson.put("goods_name",URLEncoder.encode(orderJson.getString("goods_name")));
            productCode = orderJson.getString("product_code");
            result.setProductCode(productCode);
            orderJson.put("pay_extra",URLEncoder.encode(orderJson.getString("pay_extra")));
            orderJson.put("sign",URLEncoder.encode(orderJson.getString("sign")));

            //对可选参数 编码
            if(orderJson.has("extend")) {
                // Decoding before encoding avoids double-encoding values the caller already
                // encoded: both "a%20b" and "a b" end up as "a+b".
                orderJson.put("extend", URLEncoder.encode(URLDecoder.decode(orderJson.getString("extend"))));
            }

            if(orderJson.has("extend_params")) {
                orderJson.put("extend_params",URLEncoder.encode(URLDecoder.decode(orderJson.getString("extend_params"))));
            }

        } catch (JSONException e) {
            // Input that is not JSON, or lacks a required key, is reported without making any
            // request.
            errorListener.onError("请检查请求参数");
            return;
        }
        // First request: the whole prepared order is posted to the gateway path.
        HttpExecutor.executor.execute(new HttpRequestTask(
                BASE_URL_SINGLE + URL_GATEWAY,
                orderJson.toString(),
                activity,
                new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("000000".equals(jsonObject.getString("ret_code"))) {
                        // 成功，根据对应的productCode发送对应请求
                        String tokenId = jsonObject.getJSONObject("data").getString("token_id");
                        // The four listed product codes fall through to one branch; any other code
                        // is reported as unsupported after the order request has already
                        // succeeded.
                        switch (productCode) {
                            case "00000001":
                            case "04010001":

                            case "04010003":

                            case "04010004": {
                                // 跳转收银台获取有对应的本地跳转链接
                                JSONObject requestParam = new JSONObject();
                                requestParam.put("token_id", tokenId);

                                // Second request: only the token_id is posted, to the
                                // member-wallet path, to get the page URL.
                                HttpExecutor.executor.execute(new HttpRequestTask(
                                        BASE_URL_SINGLE + URL_MEMBER_WALLET,
                                        requestParam.toString(),
                                        activity,
                                        new HttpCallback() {

                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if ("000000".equals(jsonObject.getString("ret_code"))) {
                                                String data = jsonObject.getString("data");
                                                // data holds a JSON string rather than an object, so
                                                // it is parsed again to read jumpUrl.
                                                String jumpUrl = new JSONObject(data).getString("jumpUrl");
                                                Intent intent = new Intent(activity, UrlWebActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", jumpUrl);
                                                intent.putExtras(bundle);
                                                // The caller's activity receives PAY_CODE together
                                                // with the OrderInfo that UrlWebActivity sets, or
                                                // RESULT_CANCELED when none is set.
                                                activity.startActivityForResult(intent,PAY_CODE);
                                            } else {
                                                String errMsg = jsonObject.getString("ret_msg");
                                                errorListener.onError(errMsg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            errorListener.onError(ERR_EXCEPTION);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        e.printStackTrace();
                                        errorListener.onError(ERR_NETWORK);
                                    }
                                }));
                                break;
                            }
                            default:
                                errorListener.onError("不支持的产品编码");
                                break;
                        }
                    } else {
                        // The server's ret_msg is passed to the listener unchanged.
                        String errMsg = jsonObject.getString("ret_msg");
                        errorListener.onError(errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed or incomplete responses, such as a missing data or token_id, end
                    // up here as the generic error.
                    errorListener.onError(ERR_EXCEPTION);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Transport failures use a separate network message so the user can retry.
                errorListener.onError(ERR_NETWORK);
            }
        }));
    }
}
