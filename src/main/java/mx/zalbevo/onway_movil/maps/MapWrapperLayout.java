package mx.zalbevo.onway_movil.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map's view so that every touch it dispatches is reported to the drag listener first.
 */
public class MapWrapperLayout extends FrameLayout {

    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }

    private OnDragListener mOnDragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every action, not only moves, and cannot consume it; the map still
        // gets each event and its return value stands.
        if (mOnDragListener != null)
            mOnDragListener.onDrag(ev);
        return super.dispatchTouchEvent(ev);
    }
}
