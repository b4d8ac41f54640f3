/*
 * Shows each ActionConstraints in the list as one row of the actions_list_view layout. The row's
 * text is the action's alias, drawn in black when the action is active and in gray when it is not.
 */
package com.telrevio.wifipa.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrevio.wifipa.R;
import com.telrevio.wifipa.data.model.ActionConstraints;

import java.util.List;

public class ActionsArrayAdapter extends ArrayAdapter<ActionConstraints> {

    private final Context context;
    private final List<ActionConstraints> values;

    public ActionsArrayAdapter(Context context, List<ActionConstraints> values) {
        super(context, R.layout.actions_list_view, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionConstraints actionConstraints = values.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and does not reuse convertView. Passing attachToRoot false
        // lets the parent list attach the row itself.
        View rowView = inflater.inflate(R.layout.actions_list_view, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.actionName);
        textView.setText(actionConstraints.getAlias());
        if (actionConstraints.isActive())
            textView.setTextColor(Color.BLACK);
        else
            textView.setTextColor(Color.GRAY);
        return rowView;
    }
}
