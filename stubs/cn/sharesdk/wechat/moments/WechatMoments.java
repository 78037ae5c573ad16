// Stand-in for the ShareSDK class cn.sharesdk.wechat.moments.WechatMoments: the name and share parameters of the
// WeChat Moments platform.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
