// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands the route to an installed map app; without one it throws (no web fallback here). */
public final class BaiduMapNavigation {
    public static void setSupportWebNavi(boolean support) { }

    public static void openBaiduMapNavi(NaviParaOption o, Context context) throws BaiduMapAppNotSupportNaviException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=name:"
                + Uri.encode(o.startName) + "|latlng:" + o.start.latitude + "," + o.start.longitude
                + "&destination=name:" + Uri.encode(o.endName) + "|latlng:" + o.end.latitude + "," + o.end.longitude));
        if (intent.resolveActivity(context.getPackageManager()) == null) throw new BaiduMapAppNotSupportNaviException();
        context.startActivity(intent);
    }
}
