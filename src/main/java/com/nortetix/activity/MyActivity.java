/*
 * Shows the signed-in member's account summary and acts as a hub that opens the other account
 * screens. Each time the screen resumes, meminfo posts an empty form with the stored token in the
 * "usertoken" header. The OkHttp callback passes the raw body to mHandler as message 100, which
 * parses the JSON and fills the text views on the main thread. onCreate must bind every view
 * before the first resume, because the handler writes to those fields. onClick picks an action by
 * view id, and the recharge entry opens a bottom popup through showPop that dims the window until
 * it is dismissed.
 */
package com.nortetix.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Application.HTTPSUtils;
import com.nortetix.Application.MyApplication;
import com.nortetix.dialog.CommonDialog_call;
import com.nortetix.dialog.CommonDialog_del;
import com.nortetix.http.HttpToPc;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One onClick method serves every view registered in onCreate, so a new clickable row needs both a
 * setOnClickListener call there and a matching case in onClick.
 */
public class MyActivity extends AppCompatActivity  implements View.OnClickListener{
    /**
     * Rows bound in onCreate only so this activity can register as their listener; onClick tells
     * them apart by view id, not by these references.
     */
    private LinearLayout set, tuichu,fhscore,allscore, chongzhi,myfins,addson,order,call,qgk_ll,gxscore_ll,beshorder,xszn,phoness,smrz,dfyj_ll,jkjzc,jkjzf,yjfk,aboutus,newlist,mymoney,change,change1,dfyj;
    /**
     * Name of the private preferences file from which meminfo reads the login token.
     */
    private static final String PREFS_NAME = "MyUserInfo";
    /**
     * Reloaded from preferences on every meminfo call; it becomes "" when no token is stored, and
     * the empty value is still sent as the header.
     */
    private String token;
    private TextView user_name,leftscore,score,phone,yf_yj,yf_yjs,yj_money,qgk,btk;
    /**
     * A new popup is assigned here on each showPop call, and the option listeners dismiss whatever
     * this field holds at click time.
     */
    private PopupWindow mPopupWindow;
    /**
     * Inflated once in onCreate and reused by every popup, so showPop rebinds its click listeners
     * each time it runs.
     */
    private View bottomView;
    private MyApplication myApp = MyApplication.getInstance();
    private String child = "";
    /**
     * Takes the invite code from the latest successful member-info response.
     */
    private String pcode = "";
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there; this lets the OkHttp background callback update views indirectly.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 is the only code meminfo sends, and any other message is ignored.
            if (msg.what == 100) {
                try {
                    // msg.obj holds the full response body string read in onResponse.
                    String message = Utils.nullToempty(msg.obj.toString());
                    JSONObject respose = new JSONObject(message);
                    System.out.println(message);
                    // 获取json对象的码值描述
                    String code = respose.getString("code");
                    // messgin is read before the success check, so a response without that key
                    // throws here and is dropped even when code is "0".
                    String messgin = respose.getString("messgin");
                    // The code is compared as a string: "0" fills the views, and any other value
                    // only shows messgin in a toast.
                    if (code.equals("0")) {
                        // Views are set one after another, so a key missing partway through throws
                        // and leaves the earlier views updated and the later ones unchanged.
                        JSONObject detail = respose.getJSONObject("data");
                        // A lev of "0" shows the nickname alone; for example nickname "abc" with
                        // lev "2" shows "abc - 2".
                        if(detail.getString("lev").equals("0")){
                            user_name.setText(detail.getString("nickname"));
                        }else{
                            user_name.setText(detail.getString("nickname")+" - "+detail.getString("lev"));
                        }
                        // The invite code is shown with a prefix, and the copy action copies this
                        // whole text, prefix included.
                        phone.setText("邀请码:"+detail.getString("invitecode"));
                        leftscore.setText(detail.getString("leftmoney"));
                        score.setText(detail.getString("score"));
                        yj_money.setText(detail.getString("yj_money"));
                        yf_yj.setText(detail.getString("yf_yj"));
                        yf_yjs.setText(detail.getString("yj"));
                        pcode = detail.getString("invitecode");
                        qgk.setText(detail.getString("rush_card"));
                        // Two fields are merged into one label; for example freeca "3" and
                        // freeca_rate "50" give "福利卡:3|比例:50%".
                        btk.setText("福利卡:"+detail.getString("freeca")+"|比例:"+detail.getString("freeca_rate")+"%");
                    } else {
                        ToastUtil.show(getApplicationContext(), messgin);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so the screen keeps whatever values it showed
                    // before.
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_my);
        Utils.fullScreen(this);
        // Registers this activity with the application singleton's own list of open activities.
        myApp.addActivity(this);
        user_name=(TextView)findViewById(R.id.user_name);
        set=(LinearLayout)findViewById(R.id.set);
        set.setOnClickListener(this);
        // user_name gets a listener, but onClick has no case for its id, so tapping it does
        // nothing.
        user_name.setOnClickListener(this);
        tuichu=(LinearLayout)findViewById(R.id.tuichu);
        tuichu.setOnClickListener(this);
        leftscore=(TextView)findViewById(R.id.leftscore);
        score=(TextView)findViewById(R.id.score);
        fhscore=(LinearLayout)findViewById(R.id.fhscore);
        fhscore.setOnClickListener(this);
        allscore=(LinearLayout)findViewById(R.id.allscore);
        allscore.setOnClickListener(this);
        aboutus=(LinearLayout)findViewById(R.id.aboutus);
        aboutus.setOnClickListener(this);
        yjfk=(LinearLayout)findViewById(R.id.yjfk);
        yjfk.setOnClickListener(this);
        newlist=(LinearLayout)findViewById(R.id.newlist);
        newlist.setOnClickListener(this);
        mymoney=(LinearLayout)findViewById(R.id.mymoney);
        mymoney.setOnClickListener(this);
        chongzhi=(LinearLayout)findViewById(R.id.chongzhi);
        chongzhi.setOnClickListener(this);
        // Views that are never touched again get their listener directly, with no field kept.
        findViewById(R.id.gwz).setOnClickListener(this);
        myfins=(LinearLayout)findViewById(R.id.myfins);
        myfins.setOnClickListener(this);
        addson=(LinearLayout)findViewById(R.id.addson);
        addson.setOnClickListener(this);
        phone=(TextView)findViewById(R.id.phone);
        order=(LinearLayout)findViewById(R.id.order);
        order.setOnClickListener(this);
        yf_yj=(TextView)findViewById(R.id.yf_yj);
        yf_yjs=(TextView)findViewById(R.id.yf_yjs);
        yj_money=(TextView)findViewById(R.id.yj_money);
        qgk_ll=(LinearLayout)findViewById(R.id.qgk_ll);
        qgk_ll.setOnClickListener(this);
        qgk=(TextView)findViewById(R.id.qgk);
        gxscore_ll=(LinearLayout)findViewById(R.id.gxscore_ll);
        gxscore_ll.setOnClickListener(this);
        change=(LinearLayout)findViewById(R.id.change);
        change.setOnClickListener(this);
        change1=(LinearLayout)findViewById(R.id.change1);
        change1.setOnClickListener(this);
        beshorder=(LinearLayout)findViewById(R.id.beshorder);
        beshorder.setOnClickListener(this);
        findViewById(R.id.bdsh).setOnClickListener(this);
        findViewById(R.id.jfzc).setOnClickListener(this);
        xszn=(LinearLayout)findViewById(R.id.xszn);
        xszn.setOnClickListener(this);
        dfyj=(LinearLayout)findViewById(R.id.dfyj);
        dfyj.setOnClickListener(this);
        dfyj_ll=(LinearLayout)findViewById(R.id.dfyj_ll);
        dfyj_ll.setOnClickListener(this);
        smrz=(LinearLayout)findViewById(R.id.smrz);
        smrz.setOnClickListener(this);
        btk=(TextView)findViewById(R.id.btk);
        // The popup content is inflated here without a parent; showPop wraps it in a PopupWindow
        // only when recharge is tapped.
        bottomView = View.inflate(this, R.layout.activity_czselect, null);
        jkjzc=(LinearLayout)findViewById(R.id.jkjzc);
        jkjzc.setOnClickListener(this);
        jkjzf=(LinearLayout)findViewById(R.id.jkjzf);
        jkjzf.setOnClickListener(this);
        phoness=(LinearLayout)findViewById(R.id.phoness);
        phoness.setOnClickListener(this);
        call=(LinearLayout)findViewById(R.id.call);
        call.setOnClickListener(this);
        findViewById(R.id.copy).setOnClickListener(this);
        findViewById(R.id.yuanimage).setOnClickListener(this);
        findViewById(R.id.scorelog).setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The profile is requested on every resume, not only in onCreate, so values changed in
        // screens opened from here appear when the user returns.
        meminfo();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and only the navigation cases fill and start it; copy,
        // exit, call and recharge leave it unused.
        Intent intent = new Intent();
        // Ids with no matching case, such as user_name, fall through and nothing happens.
        switch (v.getId()){
            case R.id.set:
                intent.setClass(this, SetActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target to the front instead
                // of stacking a new one; that instance then gets the intent through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.tuichu:
                CommonDialog_del dig= new CommonDialog_del(MyActivity.this, R.style.dialogno, new CommonDialog_del.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // On confirm the whole process ends through System.exit rather than
                            // only this activity finishing; on cancel only the dialog closes.
                            System.exit(0);
                        }
                        dialog.dismiss();
                    }
                }).setTitle("确定退出吗？");
                dig.show();
                break;
            case R.id.smrz:
                // "time" is the current epoch time in whole seconds as a string, for example
                // 12345678 ms becomes "12345".
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, SmrzActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.fhscore:
                // ScoreLogActivity is shared, and oper_type selects which record set it shows;
                // qgk_ll uses the same screen with "抢购卡".
                intent.putExtra("oper_type","积分");
                intent.setClass(this, ScoreLogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.myfins:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, MyKhActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.qgk_ll:
                intent.putExtra("oper_type","抢购卡");
                intent.setClass(this, ScoreLogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.chongzhi:
                showPop();
                break;
            case R.id.gwz:
                intent.setClass(this, GwzActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.beshorder:
                intent.setClass(this, FlOrderTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.bdsh:
                intent.setClass(this, BdshActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.jfzc:
                intent.setClass(this, JfzcActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.order:
                intent.setClass(this, OrderTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.gxscore_ll:
                intent.setClass(this, JfjlTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.xszn:
                intent.setClass(this, SchoolActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.change:
                // type "0" with this label and type "1" in change1 give the two conversion
                // directions on the same ChangeScoreActivity.
                intent.putExtra("textname","余额转消费积分数量:");
                intent.putExtra("type","0");
                intent.setClass(this, ChangeScoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.change1:
                intent.putExtra("textname","消费积分转余额数量:");
                intent.putExtra("type","1");
                intent.setClass(this, ChangeScoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.aboutus:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                // aboutus and newlist open the same screen with the same extras, so the two
                // entries behave the same.
                intent.setClass(this, NewsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.newlist:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, NewsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.copy:
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text comes from the phone view, so the clip includes the "邀请码:" prefix and
                // not only pcode.
                ClipData clip = ClipData.newPlainText("simple text", phone.getText().toString());
                copy.setPrimaryClip(clip);
                ToastUtil.show(getApplicationContext(), "已复制到剪切板");
                break;
            case R.id.yuanimage:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, AddHeadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.addson:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, EwmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.yjfk:
                intent.setClass(this, LxkfActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.mymoney:
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, MySocreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.allscore:
                intent.putExtra("oper_type","余额");
                intent.setClass(this, MoneyLogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.dfyj:
                // logtype chooses which log LogTabMenu shows ("佣金" here, "业绩" for dfyj_ll), and
                // both pass an empty cycleid.
                intent.putExtra("logtype","佣金");
                intent.putExtra("cycleid","");
                intent.setClass(this, LogTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.dfyj_ll:
                intent.putExtra("logtype","业绩");
                intent.putExtra("cycleid","");
                intent.setClass(this, LogTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.jkjzc:
                intent.setClass(this, YezcActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.phoness:
                intent.setClass(this, SchoolVideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.call:
                CommonDialog_call dig1= new CommonDialog_call(MyActivity.this, R.style.dialogno, new CommonDialog_call.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // The contact dialog has no confirm action, and either button only
                        // dismisses it.
                        dialog.dismiss();
                    }
                }).setTitle("联系客服");
                dig1.show();
                break;
            case R.id.jkjzf:
                intent.putExtra("textname","健康金转积分数量:");
                intent.putExtra("title","健康金转积分");
                // This sends the same type "0" as the change row, so ChangeScoreActivity sees only
                // a different textname and the extra title to tell the two apart.
                intent.putExtra("type","0");
                intent.putExtra("time",System.currentTimeMillis()/1000+"");
                intent.setClass(this, ChangeScoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            case R.id.scorelog:
                // scorelog opens the same tab menu as gxscore_ll.
                intent.setClass(this, JfjlTabMenu.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    private void showPop() {
        // A new PopupWindow is built on every call around the shared bottomView, with full width
        // and content height.
        mPopupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可以获取集点
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        //设置pop透明效果
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The whole activity window is dimmed to half opacity while the popup shows.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //设置pop关闭监听，用于改变背景透明度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of dismissing the popup runs this listener, so the window always
                // returns to full opacity.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.DialogWindowStyle);
        // The popup is anchored to the bottom of the window's decor view with no offset.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        TextView fws=(TextView) bottomView.findViewById(R.id.fws);
        TextView smgwq=(TextView) bottomView.findViewById(R.id.smgwq);
        TextView zfb=(TextView) bottomView.findViewById(R.id.zfb);
        TextView kjzf=(TextView) bottomView.findViewById(R.id.kjzf);
        // Listeners are rebound on every show because bottomView is reused; each one starts its
        // screen, then dismisses the popup, which triggers the opacity reset.
        fws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyActivity.this, WxZrActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyActivity.this, ZfbZrActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        smgwq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only this option passes a type extra to its target.
                intent.putExtra("type","0");
                intent.setClass(MyActivity.this, ZrActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        kjzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyActivity.this, LjzfZrActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        ImageView del=(ImageView) bottomView.findViewById(R.id.del);
        // The close icon only dismisses, and the dismiss listener then restores the window
        // opacity.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    private void meminfo() {
        // The endpoint is the application's base URL followed by the meminfo path constant.
        String url = myApp.getNewURL()+ HttpToPc.meminfo;
        //创建一个Map,表示key-value存储数据
        Map<String, String> map = new HashMap<String, String>();

        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
        // The token is read fresh on each call, so a login or logout made elsewhere affects the
        // next refresh.
        token = sp.getString("token","");
        //创建表单对象:
        FormBody.Builder builder = new FormBody.Builder();
        //取出map集合
        Set<Map.Entry<String,String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            //取出entry的key--value存入表单对象
            Log.i("参数:", entry.getKey()+":"+entry.getValue());
            builder.add(entry.getKey(), entry.getValue().toString());
        }
        FormBody build = builder.build();
        //获取请求对象
        Request request = new Request.Builder()
                .post(build)
                .url(url)
                .addHeader("usertoken", token)
                .build();
        //获取call对象
        //准备方法,等待执行访问网络
        HTTPSUtils httpSUtils = new HTTPSUtils(MyActivity.this);
        Call call = httpSUtils.getInstance().newCall(request);
        //执行操作,入队
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed, so the views keep their previous values and
                // no toast is shown.
                System.out.println("--------------onFailure--------------"+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // The body is read fully into a string here, which consumes the body, so it cannot
                // be read a second time.
                msg.obj = response.body().string();
                msg.what = 100;
                // The string is posted to mHandler so that parsing and view updates happen on the
                // main thread.
                mHandler.sendMessage(msg);
            }
        });

    }
}
