/*
 * Shows one order's details. onCreate reads the Order passed as the extra "order" and copies its
 * fields into text views, loading its image with Glide. Back finishes the screen, and PassMag
 * opens PossMagActivity with the order's id and this screen's own "ordertype" extra.
 */
package com.nortetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.nortetix.Application.MyApplication;
import com.nortetix.entity.Order;
import com.nortetix.unit.Utils;

public class OrderdescActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView back,image;
    private TextView title,btn_one,btn_two;


    private TextView shopname,name,price,PassMag;
    private TextView allmoney,orderno,orderflag,addtime,paytime;
    private TextView userName,userPhoto,userAdr,count;
    private TextView express_name,express_no,send_time;


    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private String userid;
    /**
     * Set once in onCreate and read again in onClick for the id.
     */
    private Order order;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_orderdesc);
        Utils.fullScreen(OrderdescActivity.this);
        myApp.addActivity(this);

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userid = pref.getString("userid", "");

        title = (TextView) findViewById(R.id.title);
        title.setText("订单详情");

        btn_one = (TextView) findViewById(R.id.btn_one);
        btn_one.setText("新增");
        btn_one.setVisibility(View.GONE);

        btn_two = (TextView) findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // The launching intent must carry an Order under "order"; if it is absent the cast yields
        // null and the next line throws, so the screen fails to open.
        order=(Order)getIntent().getSerializableExtra("order");


        allmoney=findViewById(R.id.allmoney);
        allmoney.setText( order.getMoney());

        name=findViewById(R.id.name);
        name.setText(order.getGoodname());

        price=findViewById(R.id.price);
        // The price view shows the order's score field; in OrderActivity's sample data this equals
        // money.
        price.setText(order.getScore());

        image=findViewById(R.id.image);
        // Glide loads the image asynchronously, tied to this activity's lifecycle.
        Glide.with(this).load(order.getImageurl()).into(image);

        userName=findViewById(R.id.userName);
        userName.setText(order.getLinkName());


        userPhoto=findViewById(R.id.userPhoto);
        userPhoto.setText(order.getBuyPhone());

        userAdr=findViewById(R.id.userAdr);
        userAdr.setText(order.getAdr());

        count=findViewById(R.id.count);
        // A unit is appended to the count, so a goodcount of 2 shows as "2份".
        count.setText(order.getGoodcount()+"份");

        orderno=findViewById(R.id.orderno);
        orderno.setText(order.getOrderno());

        orderflag=findViewById(R.id.orderflag);
        orderflag.setText(order.getType());

        addtime=findViewById(R.id.addtime);
        addtime.setText(order.getBuyTime());


        paytime=findViewById(R.id.paytime);
        // Both the add time and the pay time show the order's buy time.
        paytime.setText(order.getBuyTime());

        shopname=findViewById(R.id.shopname);
        shopname.setText(order.getShopname());

        PassMag=findViewById(R.id.PassMag);
        PassMag.setOnClickListener(this);

        express_name=findViewById(R.id.express_name);
        express_name.setText(order.getExpress_name());

        express_no=findViewById(R.id.express_no);
        express_no.setText(order.getExpress_no());

        send_time=findViewById(R.id.send_time);
        send_time.setText(order.getSend_time());




    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.PassMag:
                Intent intent=new Intent();
                intent.putExtra("shoporderd",order.getId());
                // Passes on whatever "ordertype" extra this activity was started with; when there
                // is none, getStringExtra returns null and that null is forwarded.
                intent.putExtra("type", getIntent().getStringExtra("ordertype"));
                intent.setClass(OrderdescActivity.this, PossMagActivity.class);
                startActivity(intent);
                break;
        }
    }


}
