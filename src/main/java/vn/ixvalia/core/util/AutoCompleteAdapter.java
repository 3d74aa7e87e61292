/*
 * Keeps two lists built from the given rows: all, which filtering reads and which never changes
 * after construction, and shown, which backs the ArrayAdapter and is refilled on each publish.
 */
package vn.ixvalia.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * A list adapter whose filter keeps the rows containing the typed text (ignoring case); an empty
 * text shows every row.
 */
public class AutoCompleteAdapter<T> extends ArrayAdapter<T> {
	private final List<T> all;
	private final List<T> shown;

	public AutoCompleteAdapter(Context context, int resource, List<T> objects) {
		// Separate copies mean that clearing shown never loses rows from all, and the caller's
		// list is left alone.
		this(context, resource, new ArrayList<T>(objects), new ArrayList<T>(objects));
	}

	private AutoCompleteAdapter(Context context, int resource, List<T> all, List<T> shown) {
		// ArrayAdapter is given shown itself, so refilling it changes what the list displays once
		// notifyDataSetChanged runs.
		super(context, resource, shown);
		this.all = all;
		this.shown = shown;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence text) {
				List<T> rows = new ArrayList<T>();
				// Null becomes "", which every row contains. Locale.ROOT avoids locale-specific
				// case rules. For example, typing "ha" keeps "Ha Noi" and "Thanh Hoa" but not
				// "Hue".
				String typed = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
				for (T row : all) {
					if (row.toString().toLowerCase(Locale.ROOT).contains(typed)) {
						rows.add(row);
					}
				}
				FilterResults results = new FilterResults();
				results.values = rows;
				results.count = rows.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence text, FilterResults results) {
				// publishResults runs on the UI thread, so shown is only changed there, while
				// performFiltering reads only all.
				shown.clear();
				shown.addAll((List<T>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
