/*
 * Binds CoinProduct items to rows showing the title and a label-prefixed price, reusing each row's
 * views through a holder kept in the view's tag. A second routine fills a title-less dialog with
 * one product's title and price.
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
import vn.ixvalia.core.dao.CoinProduct;

public class CreditCardAdapter extends ArrayAdapter<CoinProduct> {

	private Activity context;
	private int layoutId;
	private ArrayList<CoinProduct> typeArray;

	public CreditCardAdapter(Activity context, int layoutId,
			ArrayList<CoinProduct> items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
		this.typeArray = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		LayoutInflater inflater = context.getLayoutInflater();
		// Lookups run only when a row is newly inflated; recycled rows bring their holder in the
		// tag.
		if (convertView == null) {
			vi = inflater.inflate(layoutId, null);

			CoinProductHolder holder = new CoinProductHolder();
			holder.tvTitle = (TextView) vi.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) vi.findViewById(R.id.tv_price);
			holder.llCreditCard = (LinearLayout) vi.findViewById(R.id.ll_creditcard);

			vi.setTag(holder);
		}

		// The text is rebound on every call, because a recycled row may still show another
		// product.
		CoinProductHolder holder = (CoinProductHolder) vi.getTag();

		holder.tvTitle.setText(typeArray.get(position).getTitle());
		holder.tvPrice.setText("Gia\u0301: " + typeArray.get(position).getPrice());

		return vi;
	}

	/**
	 * Builds the dialog from the agency row layout, so the title goes into tv_name and the price
	 * into tv_address, behind the same fixed prefix the agency dialog uses. The text sizes are 25
	 * and 20 scaled pixels.
	 */
	protected void showDialogCoinProduct(Activity context, int position) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.card_agency_row);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) dialog.findViewById(R.id.tv_address);
		tvTitle.setTextSize(25);
		tvPrice.setTextSize(20);
		tvTitle.setText(typeArray.get(position).getTitle());
		tvPrice.setText("Địa chỉ: " + typeArray.get(position).getPrice());
		
		dialog.show();
	}

	private class CoinProductHolder {
		TextView tvTitle;
		TextView tvPrice;
		LinearLayout llCreditCard;
	}
}
