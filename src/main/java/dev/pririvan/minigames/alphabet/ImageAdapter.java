/*
 * Feeds a GridView with one square ImageView per entry of AlphabetView's image array. The array is
 * read again on every call, so the count, the items and the tiles all follow what that array holds
 * at that moment.
 */
package dev.pririvan.minigames.alphabet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Fills the alphabet grid with AlphabetView's image array, one tile each.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return AlphabetView.getImageArray().length;
	}

	public Object getItem(int position) {
		return AlphabetView.getImageArray()[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled tile is reused as it is and only its image changes; a new tile gets its 48 dp
		// square (48 px times the density) once, when it is made.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			int size = (int) (48 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(AlphabetView.getImageArray()[position]);
		return imageView;
	}
}
