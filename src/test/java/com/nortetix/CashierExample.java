package com.nortetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pay.nft.paytypelibrary.base.NFTPayUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

/**
 * An example of a caller of the cashier library: Shop plays the app that pays an order with
 * NFTPayUtil.CashierPaySingle, against the gateway stand-in in stubs/server. Pays three orders and
 * prints what each gives (README: mvn -q -B test -Dtest=CashierExample).
 */
public class CashierExample extends AppTest {

    /** The app: builds an order with the product code it is given, pays it, shows the cashier page's URL or the error. */
    public static class Shop extends Activity {
        /**
         * Package-private so pay can read it. It is set by the library's callback or by the
         * cashier URL, and pay waits for either.
         */
        String shown;
        private TextView screen;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            screen = new TextView(this);
            setContentView(screen);
            String order;
            try {
                // The order is fixed except product_code. A null extra removes that key, which
                // gives the malformed case.
                order = new JSONObject().put("jump_scheme", "nortetix").put("mer_key", "MK0001")
                        .put("notify_url", "http://127.0.0.1:8866/notify").put("return_url", "http://127.0.0.1:8866/return")
                        .put("goods_name", "保温杯").put("order_amt", "25.00")
                        .put("product_code", getIntent().getStringExtra("product_code"))
                        .put("pay_extra", "{\"userId\":\"1\"}").put("sign", "c2lnbg==").toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // show is the callback, so an error text from the library ends up on screen and in
            // shown.
            NFTPayUtil.CashierPaySingle(this, order, this::show);
        }

        /** The library opens UrlWebActivity on the cashier page for the result. */
        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            // Shown before the start goes ahead, so pay has the URL even though no cashier screen
            // runs here.
            show(intent.getStringExtra("url"));
            super.startActivityForResult(intent, requestCode);
        }

        private void show(String text) {
            shown = text;
            screen.setText(text);
            System.out.println(text);
        }
    }

    private static void pay(String label, String productCode) throws Exception {
        System.out.print(label + ": ");
        // Each order gets its own Shop, built from an intent carrying only the product code.
        Shop shop = Robolectric.buildActivity(Shop.class, new Intent().putExtra("product_code", productCode)).setup().get();
        waitFor(() -> shop.shown != null);
        // Only a URL is fetched; an error text has already been printed by show.
        if (shop.shown.startsWith("http")) {
            try (InputStream in = new URL(shop.shown).openStream()) {
                // Drops the head and all tags and collapses whitespace, leaving the page's visible
                // words on one line.
                System.out.println("  the page: " + new String(in.readAllBytes(), "UTF-8").replaceAll("(?s)<head>.*</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            }
        }
    }

    @Test
    public void pay() throws Exception {
        // The three payments run in turn against one server, each waiting for its own answer.
        pay("product code 04010001", "04010001");
        pay("product code 99999999", "99999999");
        pay("order without product code (malformed)", null);
    }
}
