/*
 * Shows a payee's bank details loaded from the server, lets the user copy each detail, attach a
 * payment-proof image from the gallery and submit a pre-purchase amount. onCreate calls meminfo1,
 * whose OkHttp reply reaches mHandler4 on the main thread and fills the detail views and spid.
 * Tapping the image opens the gallery picker; the picked file is compressed, uploaded on a worker
 * thread, and handler turns the reply into imgurl and a preview. Submitting runs meminfo, which
 * signs the form fields including spid and imgurl, while mHandler arms an eight-second timeout
 * dialog and mHandler2 handles the reply. The list load and the upload need to finish before
 * submit, otherwise sp_id or payimage is sent empty.
 */
package com.nortetix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.dialog.CommonDialog_http;
import com.nortetix.entity.User;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.Common;
import com.nortetix.unit.Constants;
import com.nortetix.unit.MD5;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.UploadUtil;
import com.nortetix.unit.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable view wired in onCreate; all network and upload
 * results come back through Handler fields, so views are touched only on the main thread.
 */
public class ZrActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * khbankname ends up showing the payee phone and bank the branch name, as filled in mHandler4;
     * the copy buttons copy whatever these views currently show.
     */
    private TextView title,btn_one,btn_two,bank,bankcard,name,bankname,khbankname;
    private ImageView back;
    private TextView tuichu;
    private ImageView img;
    private EditText price;

    public static final int  TO_SELECT_PHOTO = 3;
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    private static final int IMAGE = 7;
    private Uri imageUri;
    private AlertDialog alertDialog1;
    private final static int CAMERA_REQUEST_CODE = 8; // 相机
    private final static int IMAGE_REQUEST_CODE = 6; // 相册
    private final static int RESULT_REQUEST_CODE = 9; // 照片裁剪 自定义返回identification

    public static final String IMAGE_FILE_NAME = "faceImage.jpg";
    public static final String IMAGE_FILE_NAME_TEMP = "faceImage_temp.jpg";
    private TextView copy,copy1,copy2,copy3,copybank;
    private String userid;
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private Dialog progressDialog;
    /**
     * Never assigned, so it holds 0; the timeout message is therefore sent and matched as what ==
     * 0.
     */
    private static int MSG_DISMISS_DIALOG;
    /**
     * Created during construction on the main thread, so delayed messages run there. A timeout
     * acts only if progressDialog is still showing; mHandler2 dismisses it when the reply arrives,
     * so a reply at 3 s turns the 8 s message into a no-op.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((MSG_DISMISS_DIALOG == msg.what)
                    && (ZrActivity.this.progressDialog != null)
                    && (ZrActivity.this.progressDialog.isShowing())) {
                ZrActivity.this.progressDialog.dismiss();
                // On retry the same progress dialog is shown again and a fresh 8 s timeout is
                // posted; no request is re-sent here, so only the earlier meminfo reply can still
                // dismiss it.
                new CommonDialog_http(ZrActivity.this, R.style.dialogno, new CommonDialog_http.OnCloseListener() {
                    public void onClick(Dialog dialog, boolean confirm) {
                        if(confirm){
                            ZrActivity.this.progressDialog.show();
                            ZrActivity.this.mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000L);
                        }
                        dialog.dismiss();
                    }
                }).setTitle("链接超时，请重试！").show();
            }
        }
    };


    /**
     * Picker output target, handed to the gallery intent as EXTRA_OUTPUT when storage is mounted.
     */
    private File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);// 相机、相册路径
    /**
     * Replaced in the 1001 result by the file resolved from the picked Uri.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME_TEMP);// 裁剪后的照片
    /**
     * Compressed copy written in the 1001 result; this exact file is what setImageToView uploads.
     */
    private File cropFile1 = new File(Environment.getExternalStorageDirectory(), "faceImage_temp1.jpg");// 压缩后的照片
    /**
     * Built once from the initial cropFile, so later reassignment of cropFile does not change
     * where the crop intent writes.
     */
    private Uri imageCropUri=Uri.fromFile(cropFile);
    /**
     * Set only by a successful upload reply; otherwise it stays empty and is sent empty as
     * payimage.
     */
    private String imgurl="";
    /**
     * Filled from the first list entry in mHandler4 and sent as sp_id on submit.
     */
    private String spid="";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_zr);
        Utils.fullScreen(this);
        // userid first holds the stored user id; meminfo1 below replaces it with the stored token
        // before any upload can start, so later uploads pass the token.
        SharedPreferences userSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = userSettings.getString("userid", "");
        title=(TextView)findViewById(R.id.title);
        title.setText("预购");
        btn_one=(TextView)findViewById(R.id.btn_one);
        btn_one.setText("记录");
        btn_one.setVisibility(View.GONE);
        tuichu=(TextView)findViewById(R.id.tuichu);
        tuichu.setOnClickListener(this);
        btn_two=(TextView)findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        btn_two.setOnClickListener(this);
        back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        bank = (TextView) findViewById(R.id.bank);
        khbankname = (TextView) findViewById(R.id.khbankname);
        bankcard = (TextView) findViewById(R.id.bankcard);
        name = (TextView) findViewById(R.id.name);
        copy=(TextView)findViewById(R.id.copy);
        copy.setOnClickListener(this);
        copy1=(TextView)findViewById(R.id.copy1);
        copy1.setOnClickListener(this);
        copy2=(TextView)findViewById(R.id.copy2);
        copy2.setOnClickListener(this);
        copy3=(TextView)findViewById(R.id.copy3);
        copy3.setOnClickListener(this);
        copybank=(TextView)findViewById(R.id.copybank);
        copybank.setOnClickListener(this);
        bankname = (TextView) findViewById(R.id.bankname);
        img=(ImageView)findViewById(R.id.img);
        img.setOnClickListener(this);
        price=(EditText)findViewById(R.id.price);
        // Limits the keyboard to digits and a decimal point; the submit check only rejects an
        // empty field.
        price.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL );
        // Loads the payee details asynchronously; the views stay unchanged until mHandler4 gets a
        // reply with code 0.
        meminfo1();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public void onClick(View v)
    {
        // Fetched on every click but used only by the copy cases.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        switch (v.getId())
        {
            case R.id.img:
                // 1001 is the request code that onActivityResult treats as a gallery pick.
                showListAlertDialog(1001);
                break;

            case R.id.back:
                finish();
                break;
            case R.id.copy:
                // Each copy case puts the current text of one view on the clipboard; copy1 copies
                // khbankname, which mHandler4 fills with the phone number, hence its toast.
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",bank.getText().toString()));
                ToastUtil.show(getApplicationContext(), "已复制到剪切板");
                break;
            case R.id.copy1:
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",khbankname.getText().toString()));
                ToastUtil.show(getApplicationContext(), "联系电话已复制到剪切板");
                break;
            case R.id.copy2:
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",bankcard.getText().toString()));
                ToastUtil.show(getApplicationContext(), "卡号已复制到剪切板");
                break;
            case R.id.copy3:
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",name.getText().toString()));
                ToastUtil.show(getApplicationContext(), "收款人姓名已复制到剪切板");
                break;
            case R.id.copybank:
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",bankname.getText().toString()));
                ToastUtil.show(getApplicationContext(), "银行已复制到剪切板");
                break;
            case R.id.tuichu:
            {
                if (!price.getText().toString().equals("")) {
                    new CommonDialog_del(this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                // A new dialog is built on each confirm, replacing any earlier
                                // one, and the timeout is posted before the request so it counts
                                // from the moment of submit.
                                progressDialog = new Dialog(ZrActivity.this, R.style.progress_dialog);
                                progressDialog.setContentView(R.layout.dialog_show);
                                progressDialog.setCancelable(false);
                                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                                msg.setText("正在保存");
                                progressDialog.show();
                                mHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 8000L);
                                meminfo();
                            }
                            dialog.dismiss();
                        }
                    }).setTitle("确定购物吗？").show();
                }else{
                    ToastUtil.show(getApplicationContext(), "请输入预购金额");
                }
            }
            break;
        }
    }

    /**
     * Receives the upload result from the worker thread in setImageToView and hands the raw reply
     * text to setImageShow on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_FILE_DONE) {
                setImageShow(msg.obj.toString());
            }

            super.handleMessage(msg);
        }
    };
    /**
     * 显示选择图片来源的对话框
     */
    public void showListAlertDialog(final int requestCode) {
        // Only one source is offered, so the clicked index is not checked.
        String[] items = new String[]{"相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("图片来源");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // 判断存储卡是否可以用，可用进行存储
                if (hasSdcard()) {
                    // With storage mounted, the picker is asked to write into file rather than
                    // return data; the 1001 result still reads the chosen Uri from
                    // intent.getData().
                    intent.putExtra("return-data", false);
                    imageUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                    intent.putExtra("noFaceDetection", true); // no face detection
                }
                // The requestCode passed in comes back unchanged in onActivityResult.
                ZrActivity.this.startActivityForResult(intent, requestCode);
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or crop ends here, so the cases below assume a result was produced.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 1001: // 选择相册
                // Resolves the picked content Uri to a file, compresses it into cropFile1 and
                // starts the upload; this assumes the result intent carries data.
                Uri thisUri2 = intent.getData();
                cropFile = Utils.uriToFileApiQ(thisUri2, this);
                Utils.compressBitmap(cropFile.getPath(), 200 , cropFile1.getPath());
                setImageToView(); //显示
                break;
            case CAMERA_REQUEST_CODE: // 拍照
                // Takes the bitmap from the "data" extra and writes it as full-quality JPEG to
                // faceImage.jpg at the storage root.
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                String filePath = Environment.getExternalStorageDirectory()+ "/faceImage.jpg";
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }finally {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                imageUri = Uri.fromFile(file);
                if (!hasSdcard()) {
                    ToastUtil.show(getApplicationContext(), "未找到存储卡，无法存储照片！");
                }

                break;
            case IMAGE_REQUEST_CODE: // 选择相册
                    // Starts the crop with request code 1, so its result comes back through
                    // onActivityResult with requestCode 1.
                    startPhotoZoom(intent.getData(), 1);
                break;
            case 2001:
                // Uploads only when the result carries an intent.
                if (intent != null) {
                    setImageToView();
                }
                break;
        }
    }
    /**
     * 上传选中的图片并显示
     */
    private void setImageToView() {
        try {
            // The upload is blocking network work, so it runs on a new thread and reports back
            // through handler instead of touching views.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sends cropFile1 to the upload endpoint together with userid, which holds the
                    // token by then; the reply text becomes msg.obj.
                    String res=UploadUtil.uploadFile(cropFile1, myApp.getNewURL()+ HttpToPc.uploadImages,userid);

                    System.out.print(res);
                    Message msg2 = Message.obtain();
                    // UPLOAD_FILE_DONE is the only code that handler reacts to. arg1 is not read.
                    msg2.what = UPLOAD_FILE_DONE;
                    msg2.arg1 = 11;
                    msg2.obj = res;
                    handler.sendMessage(msg2);
                }
            });
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri, int num) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android N, another app reading or writing a Uri needs these grants on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 400 by 300 result written to imageCropUri as JPEG.
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("output", imageCropUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, num);
    }
    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // True only when the storage state is exactly MEDIA_MOUNTED; a read-only mount counts as
        // unavailable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects JSON with code, domain and data; on code "0" the image URL is domain followed by
     * data, so domain "D/" and data "p.jpg" give "D/p.jpg". A parse failure or any other code
     * leaves imgurl and the preview unchanged.
     */
    private void setImageShow(String sString){
        try {
            JSONObject root = new JSONObject(sString);
            // getString turns a numeric 0 into the string "0", so both forms of the code match.
            String ret1= ""+root.getString("code");
            if(ret1.equals("0")) {
                imgurl=root.getString("domain")+root.getString("data");
                Glide.with(this).load(imgurl).into(img);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    /**
     * 提交预购充值
     */
    private void meminfo(){
        // Posts the submit form. The signature covers every other field: the map is signed before
        // "sign" is added, Utils.yanzheng() is appended to the getSign string, and the whole is
        // MD5-hashed.
        String url=myApp.getNewURL()+ HttpToPc.recharge;
        Map<String, String> map = new HashMap<>();
        map.put("sp_id",spid);
        map.put("paytype","用户充值");
        map.put("bankcard",bankcard.getText().toString());  //	银行卡号
        map.put("payimage",imgurl);  //	付款凭证图片
        map.put("paymoney",price.getText().toString());  //	预购金额

        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        map.put("timestamp", System.currentTimeMillis()/1000+"");
        String sign=Utils.getSign(Utils.toUpperKey(map))+Utils.yanzheng();
        sign= MD5.md5(sign);//md5编码
        map.put("sign",sign);
        SharedPreferences userSettings = MyApplication.getAppContext().getSharedPreferences(
                "MyUserInfo",MODE_PRIVATE);
        // The header value comes from the stored token; the field userid is reused to hold it.
        userid = userSettings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        // HashMap iteration order is unspecified, so form field order can vary; every value must
        // be non-null or toString throws.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url).addHeader("usertoken",userid)
                .build();
        // enqueue runs the call off the main thread and onResponse hands the body to mHandler2.
        // onFailure only logs, so the progress dialog then stays up until the 8 s timeout shows
        // the retry dialog.
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read on the OkHttp thread, so only the finished String crosses to
                // the main thread.
                msg.obj = response.body().string();
                msg.what = 100;
                mHandler2.sendMessage(msg);
            }
        });
    }
    /**
     * Handles the submit reply on the main thread: code "0" closes the activity, and the server's
     * messgin text is toasted in both cases. The finally block dismisses the progress dialog,
     * which also turns the pending timeout message into a no-op.
     */
    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String sString = Utils.nullToempty(msg.obj.toString());
                    JSONObject root = new JSONObject(sString);
                    System.out.println(sString);
                    String sRet = root.getString("code");
                    String smessage =root.getString("messgin");
                    if (sRet.equals("0"))
                    {
                        finish();
                    }
                    ToastUtil.show(getApplicationContext(), root.getString("messgin"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if ((ZrActivity.this.progressDialog != null) && (ZrActivity.this.progressDialog.isShowing())) {
                        ZrActivity.this.progressDialog.dismiss();
                    }
                }
            }
        }
    };
    /**
     * 列表
     */
    private void meminfo1(){
        // Requests the payee list with the "type" extra of the launching intent and the app
        // version code; callers must supply that extra, since a null value throws in the form loop
        // below.
        int verCode=Common.getVerCode(getApplicationContext());
        System.out.println("vercode:"+verCode);
        String url=myApp.getNewURL()+ HttpToPc.sp_list;
        Map<String, String> map = new HashMap<>();
        map.put("type",getIntent().getStringExtra("type"));
        map.put("vercode",verCode+"");

        SharedPreferences userSettings = MyApplication.getAppContext().getSharedPreferences(
                "MyUserInfo",MODE_PRIVATE);
        userid = userSettings.getString("token", "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.i("参数:", entry.getKey() + ":" + entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url).addHeader("usertoken",userid)
                .build();
        new HTTPSUtils(this).getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("--------------onFailure--------------" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 100;
                // Uses what 100 like meminfo but a different handler, so the two replies never
                // mix.
                mHandler4.sendMessage(msg);
            }
        });
    }
    /**
     * Parses the list reply. Only the first entry of data is shown, and its sp_id becomes spid. An
     * empty array leaves the views and spid unchanged, and a non-zero code toasts messgin.
     */
    private Handler mHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    String sString = Utils.nullToempty(msg.obj.toString());
                    JSONObject root = new JSONObject(sString);
                    System.out.println(sString);
                    String sRet = root.getString("code");
                    String smessage =root.getString("messgin");
                    if (sRet.equals("0"))
                    {
                        JSONArray root2 = root.getJSONArray("data");
                        for (int i = 0; i < root2.length(); i++) {
                            JSONObject item = root2.getJSONObject(i);
                            // Each entry must carry all seven keys; a missing one throws, ends the
                            // loop and is caught below.
                            User user = new User();
                            user.setId(item.getString("sp_id"));
                            user.setBank(item.getString("bank"));
                            user.setName(item.getString("memname"));
                            user.setBankcode(item.getString("bankcard"));
                            user.setKhh(item.getString("branchbank"));
                            user.setPhone(item.getString("loginphone"));
                            user.setLinkman(item.getString("shopname"));
                            if (i==0)
                            {
                                spid=item.getString("sp_id");
                                bankname.setText(user.getBank());
                                name.setText(user.getName());
                                bankcard.setText(user.getBankcode());
                                // The mapping: khbankname shows loginphone and bank shows
                                // branchbank.
                                khbankname.setText(user.getPhone());
                                bank.setText(user.getKhh());
                            }
                        }
                    }else
                    { ToastUtil.show(getApplicationContext(), smessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Kept in a field so the background runnable can reach it after toWXPay returns.
     */
    private IWXAPI iwxapi; //微信支付
    /**
     * Reads the prepay fields from the order's app_response object, stores the app id in
     * Constants, registers it and sends a PayReq on a new thread. A missing field throws before
     * anything is sent and is only logged.
     */
    private void toWXPay(JSONObject order) {
        try {

            JSONObject tenpay_json = order.getJSONObject("app_response");
            final String appid = tenpay_json.getString("appid");
            // Shared static state, set before the request so later readers of Constants see this
            // app id.
            Constants.APP_ID=appid;
            Constants.Name="telephone";
            final String partnerId = tenpay_json.getString("partnerid");
            final String prepayId = tenpay_json.getString("prepayid");
            final String nonceStr = tenpay_json.getString("noncestr");
            final String timeStamp = tenpay_json.getString("timestamp");
            final String sign = tenpay_json.getString("sign");

            iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
            iwxapi.registerApp(appid); //注册appid

            Runnable payRunnable = new Runnable() {  //这里注意要放在子线程
                @Override
                public void run() {
                    PayReq request = new PayReq(); //调起微信APP的对象
                    request.appId = appid;
                    request.partnerId = partnerId;
                    request.prepayId= prepayId;
                    // Fixed package value expected by the WeChat pay request format.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr= nonceStr;
                    request.timeStamp= timeStamp;
                    request.sign= sign;
                    iwxapi.sendReq(request);//发送调起微信的请求
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if((progressDialog != null)&&(progressDialog.isShowing()))
            progressDialog.dismiss();
    }
}
