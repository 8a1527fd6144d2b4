/*
 * Array adapter for LanguageItem rows. The parent adapter inflates or recycles the row; getView
 * then fills a cached Holder with the item's display name and checked state.
 */
package com.welreria.imagevideosafelocker.language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welreria.imagevideosafelocker.R;
import com.welreria.imagevideosafelocker.gallerylock.CheckableRelativeLayout;
import com.rey.material.widget.CheckBox;

public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

	public LanguageAdapter(Context context, int resId) {
		super(context, resId, R.id.lang_name);
	}

	private class Holder {
		TextView name;
		CheckableRelativeLayout select;
		CheckBox check;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The parent adapter inflates or recycles the row and writes item.toString() into
		// lang_name; that text is replaced below with item.language.
		View row = super.getView(position, convertView, parent);
		final Holder holder;

		// A Holder is built only for freshly inflated rows; recycled rows get theirs back from the
		// view tag set here.
		if (convertView == null) {
			holder = new Holder();
			holder.name = (TextView) row.findViewById(R.id.lang_name);
			holder.select = (CheckableRelativeLayout) row
					.findViewById(R.id.checkable);
			holder.check = (CheckBox) row.findViewById(R.id.check);

			// A checkbox tap toggles the surrounding checkable layout.
			holder.check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					holder.select.toggle();
					if (holder.check.isChecked()) {
						holder.check.setChecked(true);
					} else {
						holder.check.setChecked(false);
					}
				}
			});
			row.setTag(holder);

		} else
			holder = (Holder) convertView.getTag();

		LanguageItem item = getItem(position);
		if (item.language != null) {
			holder.name.setText(item.language);
		}
		// The checked state is only set to true here; a selected flag of false makes no change to
		// the row.
		if (item.selected) {
			holder.select.setChecked(item.selected);
		}

		return row;
	}

}
