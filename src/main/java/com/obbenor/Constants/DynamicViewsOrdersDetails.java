/*
 * Builds a TableRow that fills its parent in both directions, with a dark blue background and the
 * id 1.
 */
package com.obbenor.Constants;

import android.content.Context;
import android.graphics.Color;
import android.widget.TableRow;

public class DynamicViewsOrdersDetails {

    Context ctx;

    public DynamicViewsOrdersDetails(Context mContext) {
        ctx = mContext;
    }
    public TableRow tableRow1(Context mContext){

        TableRow.LayoutParams tableRowParams=
                new TableRow.LayoutParams
                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);


        TableRow row = new TableRow(mContext);
        row.setLayoutParams(tableRowParams);
        row.setBackgroundColor(Color.rgb(0, 0, 100));
        // Every row made here gets id 1, so several rows in one table share that id.
        row.setId(1);

        return row;
    }

}
