/*
 * Lays a flat list out as rows of two cells in portrait or three in landscape, so row p shows the
 * entries starting at index itemCount * p. Entries are normally Strings shown in TextViews, but in
 * portrait row 1 can embed a View stored at INDEX_LOVE_POSITION1 in place of its second cell. Each
 * cell passes clicks to the listener given to setAaClickListener. The orientation is read once, in
 * the constructor.
 */
package com.talrabex.android.input.riyu.mashup;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class AaAdapter extends BaseAdapter {
    /**
     * Flat index that may hold a RelativeLayout instead of a String. With two cells per row it is
     * the second cell of row 1, since 2 * 1 + 1 = 3. The field is static and mutable, so a change
     * affects every adapter.
     */
    public static int INDEX_LOVE_POSITION1 = 3;
    private List<Object> data;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Cells per row. It is fixed when the adapter is built, so a later rotation does not change
     * the layout of this instance.
     */
    private int itemCount = 2;


    public AaAdapter(final Context context, List<Object> data) {
        super();

        this.context = context;
        this.data = data;

        inflater = LayoutInflater.from(context);
        itemCount = isLand() ? 3 : 2;
    }


    @Override
    public int getCount() {
        if (data == null || data.size() == 0) {
            return 0;
        }

        // Ceiling division of entries by cells per row. For example, 7 entries in portrait give 7
        // / 2 + 1 = 4 rows, and in landscape 7 / 3 + 1 = 3 rows.
        return data.size() / itemCount + (data.size() % itemCount > 0 ? 1 : 0);
    }


    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;

        // On first use the row is inflated and its child lookups are cached in a Holder tag.
        // Recycled rows reuse that tag and skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.conpane_aa_items, null);

            holder = new Holder();
            holder.aa1 = (TextView) view.findViewById(R.id.aa_item1);
            holder.aa2 = (TextView) view.findViewById(R.id.aa_item2);
            holder.aa3 = (TextView) view.findViewById(R.id.aa_item3);
            holder.view = (RelativeLayout) view.findViewById(R.id.aa_view);

            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        if (itemCount == 2) {

        }

        // The first cell is always present because getCount rounds up. This entry must be a
        // String, or the cast throws.
        holder.aa1.setText((String) data.get(itemCount * position));

        holder.aa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aaClick != null) {
                    aaClick.aaClick(holder.aa1);
                }
            }
        });

        holder.aa1.setVisibility(View.VISIBLE);

        if (holder.view != null) {
            // A recycled row may still hold the embedded view from an earlier bind, so it is
            // cleared before the row is refilled.
            holder.view.removeAllViews();
        }

        if (itemCount == 2) {
            // This applies only to row 1 in portrait, and only when index 3 exists and is a View.
            // That row then shows the text at index 2 with the embedded view beside it, and its
            // second text cell is hidden.
            if (position == 1 && data != null && data.size() >= INDEX_LOVE_POSITION1 + 1 && data.get(INDEX_LOVE_POSITION1) instanceof View) {
                holder.view.setVisibility(View.VISIBLE);
                holder.view.removeAllViews();
                // The stored view must be a RelativeLayout. Android rejects addView for a view
                // that still has another parent, so it can be shown in only one row at a time.
                holder.view.addView((RelativeLayout) data.get(INDEX_LOVE_POSITION1));

                holder.aa2.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.GONE);

                // The second cell exists only if the list has an entry at 2p + 1. For example,
                // with 5 entries, row 2 has index 4 but not index 5, so its second cell is made
                // INVISIBLE. INVISIBLE keeps the cell's space, which keeps the first cell aligned.
                if (data.size() > itemCount * position + 1) {
                    holder.aa2.setText((String) data.get(itemCount * position + 1));

                    holder.aa2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (aaClick != null) {
                                aaClick.aaClick(holder.aa2);
                            }
                        }
                    });

                    holder.aa2.setVisibility(View.VISIBLE);
                } else {
                    holder.aa2.setVisibility(View.INVISIBLE);
                }
            }
        } else if (itemCount == 3) {
            // In landscape the row uses indices 3p, 3p + 1 and 3p + 2. For example, with 7
            // entries, row 2 shows index 6 and leaves its other two cells invisible.
            if (data.size() > itemCount * position + 1) {
                holder.aa2.setText((String) data.get(itemCount * position + 1));

                holder.aa2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (aaClick != null) {
                            aaClick.aaClick(holder.aa2);
                        }
                    }
                });

                holder.aa2.setVisibility(View.VISIBLE);
            } else {
                holder.aa2.setVisibility(View.INVISIBLE);
            }

            if (data.size() > itemCount * position + 2) {
                holder.aa3.setText((String) data.get(itemCount * position + 2));

                holder.aa3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (aaClick != null) {
                            aaClick.aaClick(holder.aa3);
                        }
                    }
                });

                holder.aa3.setVisibility(View.VISIBLE);
            } else {
                holder.aa3.setVisibility(View.INVISIBLE);
            }
        }

        // Returning true consumes the touch. Returning false, when the row root is a
        // RelativeLayout, lets the touch reach the child TextViews and their click listeners.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!(view instanceof RelativeLayout)) {
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    private class Holder {
        public TextView aa1;
        public TextView aa2;
        public TextView aa3;
        public RelativeLayout view;
    }

    public interface AaClickListener {
        public void aaClick(TextView text);
    }

    /**
     * If this is null, cell clicks are ignored.
     */
    private AaClickListener aaClick;


    public void setAaClickListener(AaClickListener aaClick) {
        this.aaClick = aaClick;
    }


    private boolean isLand() {
        Configuration config = context.getResources().getConfiguration();
        if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }
}
