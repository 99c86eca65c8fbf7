/*
 * Receives WeChat OpenSDK results for payments and mini-program launches. The IWXAPI built in
 * onCreate handles the starting intent, and onNewIntent passes any later intent to the same
 * instance, with this activity as the handler. onResp shows a toast for the outcome and closes the
 * activity; response types other than the two checked leave it open.
 */
package com.nortetix.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nortetix.activity.R;
import com.nortetix.activity.WxZrActivity;
import com.nortetix.unit.Constants;
import com.nortetix.unit.ToastUtil;
import com.nortetix.unit.Utils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);	
    	        
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);		
        api.handleIntent(getIntent(), this);

    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {



			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				ToastUtil.show(getApplicationContext(), "支付成功");
				if(Constants.Name.equals("wxcz")) {

				}
			} else {
				ToastUtil.show(getApplicationContext(), "支付失败");
				// When Constants.Name is "wxcz", a failed payment replaces WxZrActivity.uuid with
				// a new value from Utils.getMyUUID.
				if(Constants.Name.equals("wxcz")) {
					WxZrActivity.uuid

									=Utils.getMyUUID();
				}

			}
			WXPayEntryActivity.this.finish();
		}
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			String extMsg= ((WXLaunchMiniProgram.Resp) resp).extMsg;

			ToastUtil.show(getApplicationContext(), extMsg);
			WXPayEntryActivity.this.finish();
		}

	}
}
