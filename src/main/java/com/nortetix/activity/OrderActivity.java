/*
 * Shows an order list that setData fills with ten sample orders per call, appended to a list
 * shared with OrderAdapter. Tapping a row passes that Order, as the serializable extra "order", to
 * OrderdescActivity. loadMore waits one second, bumps page and calls setData again, which appends
 * ten more rows.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mingle.widget.LoadingView;
import com.nortetix.Application.MyApplication;
import com.nortetix.adapter.OrderAdapter;
import com.nortetix.entity.Order;
import com.nortetix.unit.Utils;
import com.nortetix.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends AppCompatActivity {
    private static final String PREFS_NAME = "MyUserInfo";
    private LoadMoreListView list_new;
    private LinearLayout nomessage;
    private LoadingView loadView;


    private OrderAdapter adapter;
    /**
     * Shared by the adapter and the click listener; setData only appends and never clears, so each
     * call grows it by ten.
     */
    List<Order> list = new ArrayList<>();


    private String userid;
    private MyApplication myApp = MyApplication.getInstance();

    int page = 1;
    int limit = 10;
    int total=0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        Utils.fullScreen(OrderActivity.this);
        myApp.addActivity(this);

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Empty when no user id has been stored.
        userid = pref.getString("userid", "");

        list_new = (LoadMoreListView) findViewById(R.id.list_new);
        nomessage = (LinearLayout) findViewById(R.id.nomessage);
        loadView=findViewById(R.id.loadView);
        loadView.setLoadingText("加载中...");

        adapter=new OrderAdapter(OrderActivity.this,list);
        list_new.setAdapter(adapter);


        // The loading view is hidden from the start, since setData fills the list at once rather
        // than waiting on a request.
        loadView.setVisibility(View.GONE);

        list_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent=new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", list.get(i));
                intent.putExtras(bundle);
                intent.setClass(OrderActivity.this, OrderdescActivity.class);
                // If an OrderdescActivity is already in the task, it is brought to the front
                // instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        setData();


    }
    private void loadMore() {
        // A Handler made with no arguments runs the task on the calling thread's looper after 1000
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;

                setData();
            }
        }, 1000);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    // Fills the list with sample orders
    private void  setData() {
        // Ids "0" to "9" repeat on every call; money and score are 500 plus i, so i = 3 gives
        // "503" for both.
        for (int i=0;i<10;i++) {
            Order order = new Order();
            order.setId(""+i);
            order.setOrderno("DSLF89032840932");
            order.setAdr("示例省-示例市-示例区-示例大厦1号");
            order.setBuyPhone("13000000000");
            order.setBuyTime("2022-03-29 15:21:12");
            order.setLinkName("李四");
            order.setMoney((500+i)+"");
            order.setType("待评价");
            order.setBuySay("");
            order.setGoodname("金骏眉茶叶正山小种红茶 2021年新茶武夷浓香蜜香金俊眉100g/500g");
            order.setImageurl("http://img.example/uploads/c2/fb310ce33974375b6530aa9cb94092.jpg");
            order.setScore((500+i)+"");
            order.setOrdertype("待评价");
            order.setPaytype("");
            list.add(order);
        }

        // Notifying after the loop makes the adapter redraw all the rows appended in this call.
        adapter.notifyDataSetChanged();
        list_new.setLoadCompleted();
        loadView.setVisibility(View.GONE);
        // The empty-state view stays hidden, since the list always holds at least ten rows at this
        // point.
        nomessage.setVisibility(View.GONE);



}
}
