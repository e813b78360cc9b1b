/*
 * Serves a list of branches to a list view through the stock ArrayAdapter, keeping the row layout
 * id.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CTBranchAdapter extends ArrayAdapter<CTBranch> {
    Context context;
    int resource;
    String response;
    public CTBranchAdapter(Context context, int resource, List<CTBranch> objects) {
        super(context, resource, objects);
        this.resource=resource;

    }
}
