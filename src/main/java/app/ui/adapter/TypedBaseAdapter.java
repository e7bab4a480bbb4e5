/*
 * Abstract generic base that adds no members to BaseAdapter.
 */
package app.ui.adapter;

import android.widget.BaseAdapter;

public abstract class TypedBaseAdapter<T>  extends BaseAdapter {
}
