/*
 * Binds a list of Agency items to rows showing the name and a prefixed address. Tapping a row
 * opens a dialog with the same details in larger text. getView follows the view-holder pattern: a
 * holder is made once per inflated row and stored in its tag, and later binds only refresh the
 * text and the click listener.
 */
package vn.ixvalia.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.Agency;

public class CardAgencyAdapter extends ArrayAdapter<Agency> {

	private Activity context;
	private int layoutId;
	private ArrayList<Agency> agencyArray;

	public CardAgencyAdapter(Activity context, int layoutId,
							 ArrayList<Agency> items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
		this.agencyArray = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		LayoutInflater inflater = context.getLayoutInflater();
		// A recycled convertView already carries its holder in the tag, so the lookups run only
		// for newly inflated rows. A convertView built from another layout would fail the cast
		// below.
		if (convertView == null) {
			vi = inflater.inflate(layoutId, null);

			AgencyHolder holder = new AgencyHolder();
			holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) vi.findViewById(R.id.tv_address);
			holder.llAgency = (LinearLayout) vi.findViewById(R.id.ll_agency);

			vi.setTag(holder);
		}

		AgencyHolder holder = (AgencyHolder) vi.getTag();

		holder.tvName.setText(agencyArray.get(position).getName());
		holder.tvAddress.setText("Địa chỉ: " + agencyArray.get(position).getAddress());

		// The listener is set again on every bind so that a recycled row opens the dialog for its
		// current position, not the one it was first built for.
		holder.llAgency.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogAgency(context, position);
			}

		});

		return vi;
	}

	/**
	 * Reuses the row layout inside a title-less dialog. setTextSize takes scaled pixels here: 25
	 * for the name and 20 for the address.
	 */
	protected void showDialogAgency(Activity context, int position) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.card_agency_row);
		TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
		TextView tvAddress = (TextView) dialog.findViewById(R.id.tv_address);
		tvName.setTextSize(25);
		tvAddress.setTextSize(20);
		tvName.setText(agencyArray.get(position).getName());
		tvAddress.setText("Địa chỉ: " + agencyArray.get(position).getAddress());
		
		dialog.show();
	}

	private class AgencyHolder {
		TextView tvName;
		TextView tvAddress;
		LinearLayout llAgency;
	}
}
