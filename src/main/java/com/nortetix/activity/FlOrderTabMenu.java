/*
 * Shows the member's shop orders as a paged list and opens a detail screen for a tapped order.
 * onCreate sets up the list, its load-more callback and its tap handler, then asks for page 1.
 * Each later page is requested by incrementing page before setData posts again. Replies come back
 * through mHandler, which turns each JSON row into a GoodsOrder, clears the shared list only for
 * page 1, appends otherwise, and refreshes the adapter. The adapter, the tap handler and mHandler
 * all use the same list instance, so positions in the list match what is drawn.
 */
package com.nortetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.entity.GoodsOrder;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地生活订单: the member's local-shop orders, page by page. A tap opens the order's detail.
 */
public class FlOrderTabMenu extends AppCompatActivity {
    private MyApplication myApp = MyApplication.getInstance();
    /**
     * Backing rows shared by the adapter and the tap handler. mHandler changes this instance in
     * place, so the adapter, built once on it, sees each change after notifyDataSetChanged.
     */
    private List<GoodsOrder> list = new ArrayList<>();
    private GoodsOrderAdapter adapter;
    private LoadMoreListView list_new;
    private TextView nomessage;
    /**
     * Page being requested, starting at 1. The limit below is the page size sent with every
     * request.
     */
    int page = 1;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fl_order);
        Utils.fullScreen(this);
        myApp.addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("本地生活订单");
        findViewById(R.id.btn_one).setVisibility(View.GONE);
        findViewById(R.id.btn_two).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nomessage = (TextView) findViewById(R.id.nomessage);
        list_new = (LoadMoreListView) findViewById(R.id.list_new);
        adapter = new GoodsOrderAdapter(this, list);
        list_new.setAdapter(adapter);
        list_new.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                // Incremented before the request, so setData sends the next page. With limit 20,
                // the second load asks for page 2 and its rows are appended after the first 20.
                page++;
                setData();
            }
        });
        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FlOrderTabMenu.this, BdshGoodsdescActivity.class);
                Bundle bundle = new Bundle();
                // position indexes list directly, so the order passed is the one the adapter drew
                // at that row.
                bundle.putSerializable("order", list.get(position));
                intent.putExtras(bundle);
                // With this flag, an existing detail instance in the task is brought to the front
                // instead of a new one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        setData();
    }

    private void setData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", limit + "");
        // The reply arrives later in mHandler, which reads the current page field rather than the
        // value sent here.
        new HTTPSUtils(this).post(HttpToPc.shop_order_list, Utils.sign(params), mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 100 are handled. Any other message is ignored and does not
            // end the load-more state.
            if (msg.what == 100) {
                try {
                    JSONObject json = new JSONObject(Utils.nullToempty(msg.obj.toString()));
                    if (json.getString("code").equals("0")) {
                        // A page-1 reply replaces the rows; later pages append to them.
                        if (page == 1) {
                            list.clear();
                        }
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            GoodsOrder order = new GoodsOrder();
                            order.setOrderno(o.getString("order_no"));
                            order.setShopname(o.getString("shopname"));
                            order.setMoney(o.getString("ordermoney"));
                            order.setScore(o.getString("ordermoney"));
                            order.setLinkName(o.getString("getman"));
                            order.setBuyPhone(o.getString("linkphone"));
                            order.setBuyTime(o.getString("create_time"));
                            order.setType(o.getString("orderflag"));
                            order.setOrdertype(o.getString("orderflag"));
                            list.add(order);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.getString("messgin"));
                    }
                    // Evaluated after a success or a non-zero code, so an error on page 1 with no
                    // earlier rows shows the empty-state text.
                    nomessage.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so it runs after a success, a non-zero code, or a JSON exception
                    // such as a missing field.
                    list_new.setLoadCompleted();
                }
            }
        }
    };
}
