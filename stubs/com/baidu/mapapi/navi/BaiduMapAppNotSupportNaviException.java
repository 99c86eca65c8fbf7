// Stand-in written for this project for the Baidu Map SDK (com.baidu.mapapi API).
package com.baidu.mapapi.navi;

/** No installed map app can take the route. */
public class BaiduMapAppNotSupportNaviException extends Exception {
}
