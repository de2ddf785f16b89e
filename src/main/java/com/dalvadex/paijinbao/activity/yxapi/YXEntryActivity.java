package com.dalvadex.paijinbao.activity.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

/**
 * 需要在您工程的 包名.yxapi目录下添加一个activity叫做YXEntryActivity
 * 用以处理易信终端发起的请求，或易信终端回调第三方程序的请求
*
 */
public class YXEntryActivity extends YXCallbackActivity {

}
