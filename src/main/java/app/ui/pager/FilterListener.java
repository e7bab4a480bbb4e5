package app.ui.pager;

import java.util.List;

/**
 * Receives the items produced by a filtering pass; the element type is left open.
 */
public interface FilterListener {
	/*
	 * callback method, called when the list changes are being filtered
	 */
	public void onFiltered(List<?> items);
}
