package com.solrimex.shine.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * Name: JPushService
 * Description:极光推送service
 */
public class JPushService extends JCommonService {
}
