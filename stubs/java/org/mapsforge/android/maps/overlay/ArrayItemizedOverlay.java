/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps.overlay), written from the app's
 * callers, not the library's source.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An ItemizedOverlay that keeps its items in a list. The caller redraws the MapView after
 * changing the items.
 */
public class ArrayItemizedOverlay extends ItemizedOverlay {
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ArrayItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public void addItem(OverlayItem item) {
		// Unlike the library, this does not call populate().
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return items.get(index);
	}
}
