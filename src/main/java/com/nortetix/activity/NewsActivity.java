/*
 * Shows one message passed in the NewsData extra: its title, its date, and its HTML content
 * rendered as styled text. Nothing is fetched. The extra must be present, because its getters are
 * called directly.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.MyApplication;
import com.nortetix.entity.NewsData;
import com.nortetix.unit.Utils;

/** One message of the news centre (extra NewsData): title, date and content (HTML, as carousel_list sends it). */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_info);
        Utils.fullScreen(this);
        MyApplication.getInstance().addActivity(this);
        NewsData news = (NewsData) getIntent().getSerializableExtra("NewsData");
        ((TextView) findViewById(R.id.title)).setText("消息详情");
        ((TextView) findViewById(R.id.newstitle)).setText(news.getNewsTitle());
        ((TextView) findViewById(R.id.newsdate)).setText(news.getNewsDate());
        ((TextView) findViewById(R.id.textcox)).setText(Html.fromHtml(news.getTextcox()));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
