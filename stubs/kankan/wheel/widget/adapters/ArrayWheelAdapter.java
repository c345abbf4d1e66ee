/*
 * Stand-in for the kankan wheel library's ArrayWheelAdapter, which no package registry serves:
 * written here from this app's calls. It hands a WheelView the texts of an array's items.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setItems(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * @return the item's text, or null for an index outside the items
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length)
			return null;
		return items[index].toString();
	}
}
