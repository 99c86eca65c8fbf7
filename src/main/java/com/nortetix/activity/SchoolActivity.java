/*
 * Shows a fixed screen of participation rules. onCreate inflates the layout, switches to full
 * screen, sets the page title, hides the two header buttons and fills the rules view with one
 * hard-coded multi-line string. The back control is the only view given a click listener, and
 * tapping it closes the activity.
 */
package com.nortetix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetix.Application.MyApplication;
import com.nortetix.unit.BaseActivity;
import com.nortetix.unit.Utils;

/**
 * 操作手册
 */
public class SchoolActivity extends BaseActivity implements View.OnClickListener {
    private static final String PREFS_NAME = "MyUserInfo";
    private MyApplication myApp = MyApplication.getInstance();
    private TextView title;
    private TextView btn_one;
    private TextView btn_two;
    private ImageView back;
    private TextView gz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        Utils.fullScreen(this);

        title = findViewById(R.id.title);
        title.setText("操作手册");
        btn_one = findViewById(R.id.btn_one);
        // GONE rather than INVISIBLE, so the hidden header buttons also take up no layout space.
        btn_one.setVisibility(View.GONE);
        btn_two = findViewById(R.id.btn_two);
        btn_two.setVisibility(View.GONE);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        gz = findViewById(R.id.gz);
        // The rules are one string literal with embedded newline characters, so each numbered rule
        // starts on its own line; changing the wording means editing this literal.
        gz.setText("品荐专区参与规则\n" +
                "1、本品荐专区由安禾甄选平台精选联盟厂家共同组建，旨在邀请广大消费者成为安禾平台品荐官，用户自主参与产品认购，公司将给予相应的品荐补贴发放；\n" +
                "2、每期产品认购金额递增30%，当期产品认购完成后，其倒数第四期分批奖励消费金额+8%的品荐补贴；\n" +
                "3、品荐专区产品认购限时限量（每期参与时效为72小时），超时未满即为本期产品认购失败；\n" +
                "4、当最后一期产品认购失败时，系统自动进行品荐活动重启，失败当期将给予当期用户全额退回购买金额+1张抢购卡（优先品荐专区参与权）\n" +
                "5、产品认购失败的前倒数3期用户将获得消费金额60%品荐补贴（健康金）+100%的健康积分（可在积分商城兑换产品）+相应数量的抢购卡（优先品荐专区参与权）；\n" +
                "6、品荐活动重启后，用户可再从第1期重新开始参与，以此类推循环反复；\n" +
                "7、每期产品认购活动开始到品荐补贴发放结束时间周期一般为10天；\n" +
                "8、品荐补贴中为用户发放的健康积分是平台赠送用户的行为，有不可逆性及最终性，用户需根据平台活动规则获得品荐补贴（健康金）。平台赠送品荐补贴（健康金）回馈用户的活动不存在长期性和固定性，公司可根据市场情况设立或取消此活动；\n" +
                "9、参与品荐专区的款项可多次循环使用，每参与认购一次即获得一次等额商品，请您慎重对待并理性消费，如您不同意该条款，请切勿参与品荐专区活动，您可以阅读《用户购买协议》了解详细信息，如您同意点击“同意并继续”后，即表示您已充分阅读理解并接受协议的全部内容！\n" +
                "以上内容最终解释权归安禾集团公司所有。\n");
    }

    //表示暂时从活动返回
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The activity registers itself as the listener, so the id tells which view was tapped.
        // Only back is registered, so no other id reaches this method.
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
