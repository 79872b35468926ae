/*
 * Empty subclass of the JPush message receiver that adds nothing to the library's behaviour.
 */
package com.ixronor.partner.main.activity;

import cn.jpush.android.service.JPushMessageReceiver;

public class MyJpushReciver extends JPushMessageReceiver {
}
