/*
 * GridView subclass that changes only measurement: both constructors defer to GridView, and
 * onMeasure replaces the incoming height spec before delegating.
 */
package xin.sparkle.brightness.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 以不受限的高度测量，使所有行都能显示
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by 2 keeps the size within MeasureSpec's size bits, and AT_MOST
        // lets the grid take the height of all its rows.
        int expandHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandHeightSpec);
    }
}
