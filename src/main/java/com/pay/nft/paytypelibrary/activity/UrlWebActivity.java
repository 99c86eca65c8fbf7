/*
 * Hosts the web cashier page passed in the "url" extra in a WebView and maps the page's
 * custom-scheme navigations to an activity result for the caller. onCreate configures the WebView
 * and its chrome and navigation callbacks, then loads the page. File inputs store their callback
 * and first accept type in fields and may ask for runtime permissions (request code 1). Then
 * launchCameraChooser starts capture or album selection (request code 1000), and
 * handleFileChooserResult hands the chosen Uris back to the page. The JsBridge starts an external
 * payment by reflection, and its result (request code 10) is sent back to the page through
 * callJavascriptFunction.
 */
package com.pay.nft.paytypelibrary.activity;

import cashier.sdk.core.lib.permission.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pay.nft.paytypelibrary.R;
import com.pay.nft.paytypelibrary.base.OrderInfo;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;

public class UrlWebActivity extends Activity {

    public WebView webView;
    public String currentUrl;

    /**
     * Pending file-input callback from onShowFileChooser; it is non-null only while a chooser or
     * its permission request is outstanding, and it is cleared once a value (possibly null) has
     * been delivered.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Target file Uri handed to the camera as EXTRA_OUTPUT; handleFileChooserResult returns it
     * when the camera result carries no data Uri.
     */
    public Uri photoUri;
    public String acceptType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.WHITE);
        setContentView(R.layout.sand_activity_web);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no page to show, so the activity closes before any WebView
        // setup.
        if (extras == null) {
            finish();
            return;
        }
        findViewById(R.id.title_ll).setVisibility(View.GONE);
        // Also rewritten when the face-verification page is opened, so it always names the page
        // whose origin may use camera and microphone.
        currentUrl = extras.getString("url");

        webView = findViewById(R.id.webview);
        // 获取WebSettings对象
        WebSettings settings = webView.getSettings();
        // 设置JavaScript是否可用，false不可用，true可用
        settings.setJavaScriptEnabled(true);
        // 系统默认会通过window.open()打开的新窗口屏蔽掉，不会打开，
        // 设置WebView自动处理js的window.open
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许WebView访问文件数据
        settings.setAllowFileAccess(true);
        // 支持设置页面缩放
        settings.setBuiltInZoomControls(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // Appending rather than replacing keeps the default WebView agent and adds a suffix that
        // loaded pages can check for.
        settings.setUserAgentString(settings.getUserAgentString() + "; sandsdkyun");

        // 注册供页面调用的原生接口
        JsBridge jsBridge = new JsBridge();
        // Pages reach jsCallNativeToUnionPay as window.jsObject.jsCallNativeToUnionPay(tn).
        webView.addJavascriptInterface(jsBridge, "jsObject");

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is confirmed at once without showing a dialog, so page scripts that
                // call alert() continue immediately.
                result.confirm();
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Granting or denying is done on the UI thread, which is where the activity
                // handles the request.
                UrlWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 仅当前打开的页面（收银台或人脸核验页）的源可使用相机和麦克风，其他源一律拒绝
                        Uri page = Uri.parse(currentUrl);
                        Uri origin = request.getOrigin();
                        if (TextUtils.equals(page.getScheme(), origin.getScheme())
                                && TextUtils.equals(page.getAuthority(), origin.getAuthority())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                if (fileChooserParams != null) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes != null && acceptTypes.length > 0) {
                        acceptType = acceptTypes[0];
                    }
                }

                // Stored before any permission request so that onRequestPermissionsResult can
                // still launch the chooser or cancel it for this input.
                UrlWebActivity.this.filePathCallback = filePathCallback;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 先判断是否有相机和读写存储权限

                    boolean requestCamera = false;
                    boolean requestStorage = false;

                    int checkCamera = ContextCompat.checkSelfPermission(UrlWebActivity.this, Manifest.permission.CAMERA);
                    int checkStorage = ContextCompat.checkSelfPermission(UrlWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Despite their names, requestCamera and requestStorage are true when the
                    // permission is already held.
                    if (checkCamera == PackageManager.PERMISSION_GRANTED) {
                        // 已经有相机权限
                       requestCamera = true;
                    }
                    // 33起系统不再授予写存储权限，照片写在应用自己的缓存目录，无需此权限
                    if (checkStorage == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // 已经有写存储权限
                        requestStorage = true;
                    }
                    // All three branches use request code 1 and return true, leaving the page's
                    // file input pending until onRequestPermissionsResult launches the chooser or
                    // delivers null.
                    if (!requestCamera && !requestStorage){
                        ActivityCompat.requestPermissions(UrlWebActivity.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return true;
                    }else if (!requestCamera) {
                        ActivityCompat.requestPermissions(UrlWebActivity.this, new String[] {Manifest.permission.CAMERA}, 1);
                        return true;
                    }else if (!requestStorage){
                        ActivityCompat.requestPermissions(UrlWebActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        return true;
                    }
                }

                // Reached below API 23, or when both permissions are already held.
                launchCameraChooser();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The face-verification page is loaded in this same WebView instead of leaving it
                // to default handling.
                if (url.startsWith("https://api.megvii.com/faceid/lite")) {
                    currentUrl = url;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the check reports false nothing is loaded here;
                        // onRequestPermissionsResult reloads currentUrl only when request code 2
                        // is granted.
                        if (PermissionHelper.checkPermissions(UrlWebActivity.this)) {
                            UrlWebActivity.this.webView.loadUrl(currentUrl);
                        }
                    }else {
                        UrlWebActivity.this.webView.loadUrl(currentUrl);
                    }

                }
                    else {
                    // 支付完成，收银台通知应用结果的协议
                    if (url.startsWith("sandyunaccount://")) {
                        // 首个参数的值；无参数或无值时视为未支付成功
                        String[] query = url.split("\\?");
                        String[] first = query.length > 1 ? query[1].split("&")[0].split("=") : new String[0];
                        String resType = first.length > 1 ? first[1] : "";
                        // Any other value consumes the navigation but keeps the activity open with
                        // no result set.
                        if (!"paysuccess".equals(resType)) {
                            return true;
                        }
                        OrderInfo info = new OrderInfo();
                        info.setAccountPaySuccess("success");
                        Intent intent = new Intent();
                        intent.putExtra("orderInfo", info);
                        UrlWebActivity.this.setResult(RESULT_OK, intent);
                    } else if (url.startsWith("sandh5payres://")) {
                        OrderInfo info = new OrderInfo();
                        int index = url.indexOf("://") + 3;
                        String action;
                        if (index == url.length()) {
                            action = "no action";
                        } else {
                            int nextSlash = url.indexOf("/", index);
                            if (nextSlash != -1) {
                                action = url.substring(index, nextSlash);
                            } else {
                                action = url.substring(index);
                            }
                        }
                        info.setH5PayResAction(action);
                        Intent intent = new Intent();
                        intent.putExtra("orderInfo", info);
                        UrlWebActivity.this.setResult(RESULT_OK, intent);
                    } else if (url.startsWith("sandcashiers://") || url.contains("about:blank")) {

                    } else {
                        // 交由当前webView加载
                        return false;
                    }

                    UrlWebActivity.this.finish();
                }
                // The face-verification branch also returns true, because it has already loaded
                // the URL itself or deliberately loaded nothing.
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }
        });

        //添加返回按键监听事件
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //按返回按键 && 非重复按键 && 有上级页面
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && webView.canGoBack()) {
                    //返回上级页面
                    webView.goBack();
                    // The key is consumed only when there is history to go back to.
                    return true;
                }
                // Returning false lets the activity handle back itself, which finishes the page
                // when the WebView has no history.
                return false;
            }
        });

        // The initial page load; later navigations pass through shouldOverrideUrlLoading.
        webView.loadUrl(currentUrl);
    }

    @Override
    public void onDestroy() {
        // The client is unset and the view is detached from its parent before destroy(), so no
        // navigation callback reaches a finished activity and the destroyed view is no longer in
        // the layout.
        if (webView != null) {
            webView.clearHistory();
            webView.setWebViewClient(null);
            webView.removeAllViews();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复webview的计时器与运行状态
        if (webView != null) {
            // resumeTimers applies to every WebView in the process, not only this one; onResume
            // resumes this view's own processing.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code that launchCameraChooser uses for capture or album selection.
        if (requestCode == 1000) {
            // 调用相机和相册的回调
            if (filePathCallback != null) {
                handleFileChooserResult(resultCode, data);
            }
        }
        else if (requestCode == 10){
            // Request code 10 carries the external payment result; anything other than RESULT_OK
            // is reported to the page as "cancel".
            String tag = "cancel";
            if (resultCode == RESULT_OK) {
                // 银联支付返回的结果
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // getString can return null, which callJavascriptFunction then passes to the
                    // page as the string "null".
                    tag = extras.getString("pay_result");
                }
            }

            callJavascriptFunction("nativePassUnionPayResult", tag);
        }
    }

    /**
     * Prepares a fresh output file and starts either video capture or a chooser that offers the
     * camera alongside the image album; the result comes back to onActivityResult with code 1000.
     */
    public final void launchCameraChooser() {
        // 打开相机 或 开启相册选择
        String imagePath = getExternalCacheDir() + File.separator + Environment.DIRECTORY_PICTURES;
        File dir = new File(imagePath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Toast.makeText(UrlWebActivity.this, "存储路径创建失败", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 生成图片保存路径
        String imageName = dir.getPath() + File.separator +System.currentTimeMillis() + ".jpg";
        File imageFile = new File(imageName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(
                    this, getPackageName() + ".cashierProvider", imageFile);
        } else {
            photoUri = Uri.fromFile(imageFile);
        }

        Intent intent;
        if ("video/*".equals(acceptType)) {
            // 录像模式
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // EXTRA_DURATION_LIMIT is in seconds, so recordings are capped at 10 seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // The album picker is added as an extra initial intent, so the chooser lists it next
            // to the camera apps.
            Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
            openAlbumIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            intent = Intent.createChooser(captureIntent, "请选择要打开的应用");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{openAlbumIntent});

        }
        startActivityForResult(intent, 1000);
    }

    /**
     * Converts a capture or pick result into the Uri array the page expects and must run at most
     * once per chooser, since it consumes filePathCallback; a non-OK result leaves uriArr null,
     * which tells the page that nothing was chosen.
     */
    public final void handleFileChooserResult(int resultCode, Intent data) {
        Uri[] uriArr = null;
        // 选取或拍摄文件后的回调
        if (resultCode == RESULT_OK) {
            // Camera apps that write to EXTRA_OUTPUT often return no Intent, so the prepared
            // photoUri is used.
            if (data == null) {
                // 相机拍摄时使用预设的photoUri
                uriArr = new Uri[]{photoUri};
            } else {
                // 单个内容由getData返回
                Uri uri = data.getData();
                if (uri != null) {
                    uriArr = new Uri[]{uri};
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // 多选返回
                        uriArr = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            uriArr[i] = clipData.getItemAt(i).getUri();
                        }
                    } else {
                        // An Intent with neither a data Uri nor ClipData is taken as a camera
                        // result written to photoUri.
                        uriArr = new Uri[]{photoUri};
                    }
                }
            }
        }

        filePathCallback.onReceiveValue(uriArr);
        filePathCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; in the combined camera and storage request, that is
        // the camera result.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode为申请权限与响应回调的对应编码，相机权限为1
            if (requestCode == 1) {
                launchCameraChooser();
            } else if (requestCode == 2){
                // 生物检测相关权限申请
                webView.loadUrl(currentUrl);
            }
        } else if (requestCode == 1 && filePathCallback != null) {
            // 拒绝授权时告知页面未选文件，页面的文件选择才不会一直挂起
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Calls a global JavaScript function in the page with one string argument and ignores its
     * return value.
     */
    public final void callJavascriptFunction(String methodName,String data) {
        // For methodName "nativePassUnionPayResult" and data say"hi", the script is
        // javascript:nativePassUnionPayResult("say\"hi"), because JSONObject.quote adds quotes and
        // escapes.
        StringBuilder sb = new StringBuilder("javascript:" + methodName + "(");
        // 转义参数，避免拼接出的脚本被注入
        sb.append(JSONObject.quote(String.valueOf(data)));
        sb.append(")");
        String url = sb.toString();
        try {
            // The callback is empty, so the value the page returns is discarded.
            webView.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void jsCallNativeToUnionPay(String tn) {
            //调用银联支付
            try {
                // The payment bridge is looked up by class name at run time; if that class or its
                // method is absent, the exception is printed and the page gets no reply.
                Class<?> taskBridgeClass = Class.forName("com.sand.cashier.bridge.TaskBridge");
                Object object = taskBridgeClass.newInstance();
                Method startUnionPay = taskBridgeClass.getMethod("startUnionPay", Context.class, String.class);
                startUnionPay.invoke(object, UrlWebActivity.this, tn);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
