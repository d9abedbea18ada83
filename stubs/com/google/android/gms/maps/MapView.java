// Stand-in for Google Maps' MapView: maps come from the Play services app, which is not here.
// A plain View that hands out its GoogleMap; it draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never null, unlike Google Maps' getMap.
     */
    public GoogleMap getMap() {
        return map;
    }
}
