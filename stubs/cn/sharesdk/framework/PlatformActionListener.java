// Stand-in for the ShareSDK interface cn.sharesdk.framework.PlatformActionListener: the outcome of
// an action (here only sharing) on a platform; the stand-in platform only ever completes.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);
}
