// Stand-in for the ShareSDK class cn.sharesdk.tencent.weibo.TencentWeibo: the name of the Tencent Weibo platform.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
