// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (JPush Android SDK 3.x; no reachable registry serves it).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
