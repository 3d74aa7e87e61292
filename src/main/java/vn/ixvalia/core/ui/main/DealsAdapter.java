/*
 * Adapter that turns a list of News items into rows with a title, a description and a circular
 * thumbnail that Picasso loads. Row views are reused, and a ViewHolder stored in each view's tag
 * keeps the child lookups from being repeated.
 */
package vn.ixvalia.core.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import vn.ixvalia.core.R;
import vn.ixvalia.core.dao.News;
import vn.ixvalia.core.ui.CircleTransform;

@SuppressLint("NewApi")
public class DealsAdapter extends BaseAdapter {
    private List<News> dealsDetails;
    private LayoutInflater inflater;
    private Context context;

    public DealsAdapter(Context ctx, List<News> dealsDetailsArray) {
        context = ctx;
        dealsDetails = dealsDetailsArray;
    }

    @Override
    public int getCount() {
        return dealsDetails.size();
    }

    @Override
    public News getItem(int position) {
        // A null entry yields null. A position outside the list throws from List.get.
        return (dealsDetails.get(position) != null) ? dealsDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A null entry maps to id 0; otherwise the item's id is converted with Long.valueOf.
        return (dealsDetails.get(position) != null) ? Long.valueOf(dealsDetails.get(position).getId()) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and findViewById happen only for a new row; recycled rows take their cached
        // holder from the tag.
        if(convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_view_item_deal_row, null);
            holder = new ViewHolder();
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.deal_row_title);
            holder.textViewDescription = (TextView) convertView.findViewById(R.id.deal_row_description);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon_wallet_saved);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding assumes the entry at this position is non-null.
        holder.textViewTitle.setText(dealsDetails.get(position).getTitle());
        holder.textViewDescription.setText(dealsDetails.get(position).getDescription());

        // The placeholder shows until the image arrives, and fit with centerInside scales it to
        // the ImageView's bounds. A new request into a recycled ImageView replaces the one left
        // from its previous row.
        Picasso.with(context).
                load(dealsDetails.get(position).getThumbnail()).
                transform(new CircleTransform()).
                placeholder(R.drawable.icon_x).
                fit().
                centerInside().
                into(holder.imageView);

        return convertView;
    }

    /**
     * Holds the three child views of a row so they are looked up once per inflated view.
     */
    private class ViewHolder {
        public TextView textViewTitle;
        public TextView textViewDescription;
        public ImageView imageView;
    }
}
