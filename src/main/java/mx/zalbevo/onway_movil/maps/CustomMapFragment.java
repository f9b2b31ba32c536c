package mx.zalbevo.onway_movil.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a MapWrapperLayout, so drags on the map can be seen.
 */
public class CustomMapFragment extends SupportMapFragment {

    /**
     * Null until onCreateView has run; setOnDragListener relies on it being set by then.
     */
    private MapWrapperLayout mMapWrapperLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper, not the map's own view, is returned, so every touch on the map passes
        // through its dispatchTouchEvent first.
        mMapWrapperLayout = new MapWrapperLayout(getActivity());
        mMapWrapperLayout.addView(mapView);
        return mMapWrapperLayout;
    }

    /**
     * The view exists once the layout holding this fragment is inflated.
     */
    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        // Calling this before onCreateView throws a NullPointerException, because the wrapper does
        // not exist yet.
        mMapWrapperLayout.setOnDragListener(onDragListener);
    }
}
