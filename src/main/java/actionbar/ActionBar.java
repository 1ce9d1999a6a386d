/*
 * Declares an abstract action-bar base whose only contents are a no-argument callback interface
 * and a layout-params type that adds a gravity to the usual margins.
 */
package actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.R;

public abstract class ActionBar {

    public interface ActionBarCallback {
        void onAction();
    }

    /**
     * 自定义布局参数
     */
    public static class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams{
        public int gravity;

        public ActionBarLayoutParams(Context context, AttributeSet attrs){
            super(context, attrs);
            gravity = Gravity.NO_GRAVITY;
            // Gravity is read from the android:layout_gravity attribute of the ActionBarLayout
            // styleable, defaulting to no gravity, and the TypedArray is recycled right after.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);
            gravity = a.getInt(R.styleable.ActionBarLayout_android_layout_gravity, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public ActionBarLayoutParams(ViewGroup.LayoutParams source){
            super(source);
            gravity = Gravity.NO_GRAVITY;
        }

        public  ActionBarLayoutParams(ActionBarLayoutParams source){
            super(source);
            gravity = Gravity.NO_GRAVITY;
            gravity = source.gravity;
        }

        /**
         * Params made in code wrap content both ways and sit at the start, centred vertically.
         */
        public ActionBarLayoutParams(){
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }
}
