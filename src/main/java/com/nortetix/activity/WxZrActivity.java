/*
 * Pre-purchase screen that turns an entered amount into a recharge order and opens the WeChat mini
 * program to pay it. A tap on the submit button checks that the amount is non-empty, then asks for
 * confirmation; confirming shows a non-cancelable progress dialog and calls recharge. recharge
 * signs a form of paytype, paymoney and uuid and posts it asynchronously with the stored user
 * token as a header. The OkHttp callback forwards the reply to mHandler, which launches the mini
 * program on code "0", renews uuid otherwise, and always closes the progress dialog.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Constants;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 预购 via 微信: the amount makes a recharge order (tripartite_recharge, 微信充值), which is paid in
 * the WeChat mini program. uuid is kept for a repeat of the same order; WXPayEntryActivity renews
 * it when the payment fails.
 */
public class WxZrActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so all instances and other classes share one value. It is replaced in onCreate, on
     * network failure and on a non-zero code, and kept after a code "0" reply.
     */
    public static String uuid = "";
    private MyApplication myApp = MyApplication.getInstance();
    private EditText price;
    /**
     * Created anew for each confirmed purchase and closed by the handler's finally block or by
     * onDestroy.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxzr);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("预购");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.tuichu).setOnClickListener(this);
        price = (EditText) findViewById(R.id.price);
        // Numeric input with a decimal point, e.g. "12.50". The text is sent exactly as typed.
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each opening of the screen starts with a fresh uuid.
        uuid = Utils.getMyUUID();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tuichu:
                // Only an empty field is rejected; values such as "0" or "." reach the server as
                // typed.
                if (price.getText().toString().equals("")) {
                    ToastUtil.show(getApplicationContext(), "请输入预购金额");
                    break;
                }
                // Only a confirm starts the request, and the confirmation dialog is dismissed
                // whether or not the user confirmed.
                new CommonDialog_del(this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            progressDialog = new Dialog(WxZrActivity.this, R.style.progress_dialog);
                            progressDialog.setContentView(R.layout.dialog_show);
                            // Not cancelable, so the user cannot dismiss it while the request is
                            // pending. Only the handler's finally block or onDestroy closes it.
                            progressDialog.setCancelable(false);
                            ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在保存");
                            progressDialog.show();
                            recharge();
                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定购物吗？").show();
                break;
        }
    }

    private void recharge() {
        Map<String, String> map = new HashMap<>();
        map.put("paytype", "微信充值");
        map.put("paymoney", price.getText().toString());
        map.put("uuid", uuid);
        // sign runs after the three fields are in the map and before the map is copied into the
        // form, so the form holds the map exactly as sign leaves it.
        Utils.sign(map);
        // The token comes from the "MyUserInfo" preferences and falls back to "" when absent. It
        // is sent as the usertoken header, not as a form field.
        String token = MyApplication.getAppContext().getSharedPreferences("MyUserInfo", MODE_PRIVATE).getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Every form parameter is logged before being added.
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue());
        }
        // The full URL is the application's current base URL followed by the recharge path.
        Request request = new Request.Builder().post(builder.build()).url(myApp.getNewURL() + HttpToPc.tripartite_recharge)
                .addHeader("usertoken", token).build();
        // enqueue returns at once, and both callbacks run on an OkHttp thread, which is why
        // results are passed to mHandler instead of touching views here.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call gets a new uuid, so the next attempt is sent with a different one.
                uuid = Utils.getMyUUID();
                System.out.println("--------------onFailure--------------" + e.toString());
                // An empty reply fails to parse, so the handler only hides the dialog.
                mHandler.obtainMessage(100, "").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read once, as a string, and is posted as what 100, the same code the
                // failure path uses.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the main thread as a field initializer, so handleMessage runs on the main thread
     * and may update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    // If parsing fails or a key is missing, the catch only prints the stack trace;
                    // the finally block still closes the dialog.
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        // The data field is the order number passed to the mini program.
                        toWXPay(json.getString("data"));
                    } else {
                        uuid = Utils.getMyUUID();
                    }
                    // messgin is shown after either branch. On success it is read only after the
                    // mini program launch has been requested.
                    ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every what-100 message, parsed or not, so the dialog never stays up
                    // after a reply or failure.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };

    /** Opens the WeChat mini program that pays the order, as SytActivity's 微信 option does. */
    private void toWXPay(String orderNo) {
        try {
            // Set before the launch, so code that reads Constants.Name afterwards sees this flow's
            // value.
            Constants.Name = "wxcz";
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            iwxapi.registerApp("YOUR_WX_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            // The order number becomes the scene query value. For example, "A123" gives
            // "pages/zf/index?scene=A123".
            req.path = "pages/zf/index?scene=" + orderNo;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            iwxapi.sendReq(req);
        } catch (Exception e) {
            // A launch error is only printed; the user sees no message from this method.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the screen is destroyed, for example while a request
        // is in flight, so it does not outlive its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
