/*
 * Defines the lifecycle, menu, theme, view-lookup, title and content-view hooks that subclasses
 * must implement, and keeps a static set of active delegates held through weak references so the
 * set does not keep them alive. unregister walks that set under delegateLock and, in one pass,
 * drops both the given delegate and every entry whose referent has been collected. wrapContext
 * hands back its argument unchanged, and setTitleResource does nothing unless overridden.
 */
package actionbar;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import androidx.collection.ArraySet;

/**
 * ActionBar委托，接口的实现由继承具体类实现
 */
public abstract class ActionBarDelegate {

    /**
     * Keep the active instance of the delegate
     */
    public static final ArraySet<WeakReference<ActionBarDelegate>> activeDelegates = new ArraySet<WeakReference<ActionBarDelegate>>();

    /**
     * Lock manipulation of this static state
     */
    public static final Object delegateLock = new Object();

    /**
     * 注销指定代理，同时清除已被回收的引用
     */
    public static void unregister(ActionBarDelegate actionBarDelegate) {
        synchronized (delegateLock) {
            for (Iterator<WeakReference<ActionBarDelegate>> iterator = activeDelegates.iterator(); iterator.hasNext(); ) {
                ActionBarDelegate next = iterator.next().get();
                // Matching is by identity, and a null referent means the delegate was
                // garbage-collected, so stale entries are pruned on each call.
                if (next == actionBarDelegate || next == null) {
                    iterator.remove();
                }
            }
        }
    }

    public abstract  void onCreate();

    public abstract  void onStart();

    public abstract void onStop();

    public abstract void onPostResume();

    public abstract void onDestroy();

    public abstract void invalidateOptionsMenu();

    public abstract void onSupportContentChanged();

    public abstract void invalidatePanels();

    public abstract boolean requestFeature(int featureId);

    public abstract MenuInflater getMenuInflater();

    public abstract void setThemeResource(int resid);

    public Context wrapContext(final Context context) { return context; }

    public abstract  <T extends View> T findViewById(int id);

    public abstract void setContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setCustomView(View view);

    public abstract void setTitle(CharSequence title);

    public void setTitleResource(int resid) {
    }

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);
}
