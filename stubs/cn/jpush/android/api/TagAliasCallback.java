// Stand-in for JPush's callback interface cn.jpush.android.api.TagAliasCallback (setAlias takes
// one; no push service runs here to call it back, so it has no callback).
package cn.jpush.android.api;

public interface TagAliasCallback {
}
