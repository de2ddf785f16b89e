package com.dalvadex.paijinbao.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 需要在您工程的 包名.wxapi 目录下添加一个activity叫做WXEntryActivity
 * 用以处理微信终端发起的请求，或微信终端回调第三方程序的请求
 *
 */
public class WXEntryActivity extends WXCallbackActivity{

}
