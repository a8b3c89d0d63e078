/*
 * Shows each cloud choice as a checked row in a single-choice list, with the item's icon on the
 * left and its name, plus any non-empty status in square brackets.
 */
package com.obbemex.cloud.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.obbemex.cloud.CloudModel;
import com.obbemex.passwalletfree.R;

import java.util.List;

public class CloudAdapter extends ArrayAdapter<CloudModel.CloudItem>{
    private LayoutInflater inflater;

    public CloudAdapter(Context context, int textViewResourceId, List<CloudModel.CloudItem> items) {
        super(context, textViewResourceId, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and android.R.id.text1 in this layout must be a
        // CheckedTextView, or the cast fails.
        View view = inflater.inflate(R.layout.cloud_single_choice_item, null);
        CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);

        CloudModel.CloudItem item = getItem(position);

        tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // For example, name "Drive" with status "off" shows as Drive[off], and an empty status
        // shows just the name. getStatus must not return null here.
        if (item.getStatus().length() > 0) {
            tv.setText(item.getName() + "[" + item.getStatus() + "]");
        } else {
            tv.setText(item.getName());
        }
		return view;
    }
}
