/*
 * Drives the payment library's single-order cashier from a bare Robolectric activity against the
 * local test server and checks each stage: the order the gateway stores, the web page it opens,
 * and the result handed back. Each test builds an order with order(), passes it to pay(), which
 * routes every library error into the shared errors list, then waits until a started activity or
 * an error appears. paysOneOrder follows the page to its paid return link, the camera test
 * exercises the web view's permission and file-chooser hooks, and refusesWhatItCannotPay reads the
 * error messages for bad input.
 */
package com.nortetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.nortetix.AppTest;
import com.pay.nft.paytypelibrary.activity.UrlWebActivity;
import com.pay.nft.paytypelibrary.base.NFTPayUtil;
import com.pay.nft.paytypelibrary.base.OrderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Sand cashier library pays one order through the stand-in gateway. */
public class CashierTest extends AppTest {
    /**
     * Receives each message from the library's error callback; tests wait until it is non-empty
     * and take entries off the front with remove(0), so a leftover message from one call would be
     * read by the next check. JUnit builds a new instance per test, so it starts empty each time.
     */
    private final List<String> errors = new ArrayList<>();

    private static JSONObject order(String productCode) throws Exception {
        return new JSONObject().put("jump_scheme", "nortetix").put("mer_key", "MK0001")
                .put("notify_url", "http://127.0.0.1:8866/notify").put("return_url", "http://127.0.0.1:8866/return")
                .put("goods_name", "保温杯").put("order_amt", "25.00").put("product_code", productCode)
                .put("pay_extra", "{\"userId\":\"1\"}").put("sign", "c2lnbg==");
    }

    /** The app's screen that pays the order through the library. */
    private Activity pay(JSONObject order) {
        // A plain Activity is enough as host because the tests only inspect what it starts,
        // through its shadow.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The call can report its outcome later, which is why callers wait before reading errors
        // or started activities.
        NFTPayUtil.CashierPaySingle(app, order.toString(), errors::add);
        return app;
    }

    /**
     * Decodes the whole body as UTF-8 so the Chinese goods name and state can be matched;
     * try-with-resources closes the stream.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void paysOneOrder() throws Exception {
        Activity app = pay(order("04010001"));
        // Waiting on either outcome makes an early library error end the wait at once; with no
        // started activity the next line then returns null and the test fails there.
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null || !errors.isEmpty());
        ShadowActivity.IntentForResult cashier = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(NFTPayUtil.PAY_CODE, cashier.requestCode);
        assertEquals(UrlWebActivity.class.getName(), cashier.intent.getComponent().getClassName());
        // The first gateway_orders row must still read 未支付 (unpaid) before the page is paid; its
        // token_id is used later to mark it paid.
        JSONObject kept = server.table("gateway_orders").getJSONObject(0);
        assertEquals("保温杯", kept.getString("goods_name"));
        assertEquals("未支付", kept.getString("state"));
        String url = cashier.intent.getStringExtra("url");
        // The page is fetched straight from the URL in the intent so its content can be checked
        // without a working WebView.
        String page = fetch(url);
        assertTrue(page, page.contains("保温杯") && page.contains("25.00") && page.contains("未支付"));
        assertFalse(page.contains("paysuccess"));

        // Built with the same intent, UrlWebActivity must load exactly that URL into its web view,
        // as the next line checks.
        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class, cashier.intent).setup().get();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        server.markGatewayPaid(kept.getString("token_id"));
        Matcher back = Pattern.compile("href=\"(sandyunaccount://[^\"]*)\"").matcher(fetch(url));
        assertTrue(back.find());
        // Passing the link to the web view client simulates the user following it; the activity
        // must then finish with RESULT_OK and an OrderInfo whose account-pay flag reads success.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, back.group(1));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        OrderInfo info = (OrderInfo) shadowOf(web).getResultIntent().getSerializableExtra("orderInfo");
        assertEquals("success", info.getAccountPaySuccess());
        assertTrue(errors.isEmpty());
    }

    /** A page of this origin asks for the camera; the answer goes into answers. */
    private static PermissionRequest camera(String origin, List<String> answers) {
        // Anonymous request for video capture only, which records "grant" or "deny" into answers
        // so the order of decisions can be compared.
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant");
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
    }

    @Test
    public void theCashierPageAloneGetsTheCameraAndItsFileInputIsAlwaysAnswered() throws Exception {
        Activity app = pay(order("04010001"));
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        UrlWebActivity web = Robolectric.buildActivity(UrlWebActivity.class, shadowOf(app).getNextStartedActivityForResult().intent).setup().get();
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        chrome.onPermissionRequest(camera("http://127.0.0.1:8866/", answers));
        chrome.onPermissionRequest(camera("http://127.0.0.2:8866/", answers));
        assertEquals(List.of("grant", "deny"), answers);

        // Write-storage is never granted on this Android; with the camera, the file input opens the camera or album.
        List<Uri[]> files = new ArrayList<>();
        // With CAMERA granted, the chooser must start an activity for result with request code
        // 1000.
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(web.webView, files::add, null);
        assertEquals(1000, shadowOf(web).getNextStartedActivityForResult().requestCode);
        // A cancel with null data must still deliver one value to the page's callback, otherwise
        // the file input would stay waiting.
        web.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals(1, files.size());

        // The user denies the camera: the page hears that no file was chosen.
        shadowOf(web.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(web.webView, files::add, null);
        // Request code 1 with PERMISSION_DENIED plays the user's answer to the runtime prompt; the
        // callback must then receive null, the second entry in files.
        web.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, files.size());
        assertNull(files.get(1));
    }

    @Test
    public void refusesWhatItCannotPay() throws Exception {
        // Code 99999999 is refused with an error and no cashier is started.
        Activity unknown = pay(order("99999999"));
        waitFor(() -> !errors.isEmpty());
        assertEquals("不支持的产品编码", errors.remove(0));
        assertNull(shadowOf(unknown).getNextStartedActivity());

        JSONObject unsigned = order("04010001");
        unsigned.remove("sign");
        // Without sign the error is expected at once, so no wait precedes the remove below.
        pay(unsigned);
        assertEquals("请检查请求参数", errors.remove(0));

        // An amount of "0" is refused after a wait, and again no activity is started.
        Activity free = pay(order("04010001").put("order_amt", "0"));
        waitFor(() -> !errors.isEmpty());
        assertEquals("金额不正确", errors.remove(0));
        assertNull(shadowOf(free).getNextStartedActivity());
        assertEquals(1, server.table("gateway_orders").length());
    }
}
