/*
 * Shows one good passed in the Intent as the serializable extra "good": its flash-sale price, a
 * struck-through original price, a one-slide banner of its image and name, and its HTML
 * description in a WebView. onCreate reads the extra first, because every view that follows is
 * filled from it.
 */
package com.nortetix.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.nortetix.Application.MyApplication;
import com.nortetix.entity.Good;
import com.nortetix.unit.Utils;
import com.nortetix.view.GlideImageLoader;

import java.util.ArrayList;

public class BdshGooddescActivity extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApp = MyApplication.getInstance();
    private static final String PREFS_NAME = "MyUserInfo";
    private ImageView back1;
    private String userid;
    private TextView price;
    private TextView goodname;
    private WebView new_web;
    private TextView firstprice;
    private Good good;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> imageTitle = new ArrayList<>();
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdshgooddesc);
        //全屏显示
        Utils.fullScreen(this);
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid","");
        firstprice = (TextView) findViewById(R.id.firstprice);
        back1 = (ImageView) findViewById(R.id.back1);
        back1.setOnClickListener(this);
        goodname=(TextView) findViewById(R.id.goodname);
        price=(TextView) findViewById(R.id.price);
        // Without a "good" extra this is null and the next line throws.
        good=(Good)getIntent().getSerializableExtra("good");
        price.setText("秒杀价: ￥"+good.getPrice());
        goodname.setText(good.getName());
        String str="原价: ￥"+good.getFirstprice();
        //给原价加删除线
        SpannableString spannable = new SpannableString(str);
        // The strike-through spans the whole string, label included, from index 0 to its length.
        spannable.setSpan(new StrikethroughSpan(), 0,str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstprice.setText(spannable);
        new_web=(WebView) findViewById(R.id.new_web);
        // The banner gets exactly one image and one title at the same index.
        images.add(good.getUrl());
        imageTitle.add(good.getName());
        // 设置图片标题:自动对应
        initView();
        new_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tapped links open inside this same WebView; returning true tells it the
                // navigation was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // The regex \/uploads matches "/uploads", and \/ in the replacement yields a plain "/";
        // e.g. src="/uploads/a.jpg" becomes the base URL followed by /uploads/a.jpg, an absolute
        // address that resolves even with the null base URL used below.
        String content=good.getGoodContent().replaceAll("\\/uploads", myApp.getNewURL()+"\\/uploads");
        System.out.println("str="+content);
        //在内容前加上图片自适应宽度的样式
        String imgStyle="<style>\n" +
                "img{\n" +
                " max-width:100%;\n" +
                "height:auto\n" +
                "}\n" +
                "</style>";
        // The style is prepended so its img rules apply to the whole description; max-width 100%
        // shrinks wide images to the view's width and keeps their aspect ratio.
        content=imgStyle+content;
        //加载html源码
        new_web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
    private void initView() {
        banner = (Banner) findViewById(R.id.banner);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE);
        // Glide 加载图片简单用法
        banner.setImageLoader(new GlideImageLoader());
        // 设置轮播动画
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播要显示的标题和图片对应
        banner.setBannerTitles(imageTitle);
        // 设置轮播时间
        banner.setDelayTime(3000);
        // 设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);
        // 设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // 设置轮播要显示的图片，banner设置方法全部调用完毕时最后调用start
        banner.setImages(images).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        // userid is re-read on every click; only back1 is handled, and it closes this screen.
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        userid = sp.getString("userid","");
        switch (view.getId()) {
            case R.id.back1:
                finish();
                break;
        }
    }
}
