/*
 * Builds widgets in code: a small label with black text, and two text fields set up the same way
 * with a drawable background and plain-text input. Each method creates its widget with the Context
 * passed to that call.
 */
package com.obbenor.Constants;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbenor.R;

public class DynamicViews {

    Context ctx;

    public DynamicViews(Context mContext) {
        ctx = mContext;
    }
    public TextView TextView1(Context mContext,String etemp){
        // WRAP_CONTENT in both directions lets the label take the size of its text.
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(mContext);
        tv.setLayoutParams(mLayoutParams);
        // The plain setTextSize overload reads 10 as scaled pixels (sp), so the size follows the
        // user's font-size setting.
        tv.setTextSize(10);
        tv.setTextColor(Color.rgb(0, 0, 0));
        // The text is padded with one space on each side, so "Tea" is shown as " Tea ".
        tv.setText(" "+etemp+" ");
        // Width is capped at 8 ems, and longer text wraps onto more lines.
        tv.setMaxEms(8);

        return tv;
    }



    public EditText EditText1(Context mContext){
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText ed = new EditText(mContext);
        // Every field built here gets the same id 0, so the id cannot tell two fields apart.
        ed.setId(0);
        ed.setBackgroundResource(R.drawable.field_shape);
        ed.setMinEms(2);

        ed.setTextColor(Color.rgb(0, 0, 0));
        ed.setInputType(InputType.TYPE_CLASS_TEXT);

        return ed;

    }

    /**
     * Builds a field configured exactly like the one from EditText1.
     */
    public EditText EditText2(Context mContext){
        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText ed = new EditText(mContext);
        ed.setId(0);
        ed.setBackgroundResource(R.drawable.field_shape);
        ed.setMinEms(2);

        ed.setTextColor(Color.rgb(0, 0, 0));
        ed.setInputType(InputType.TYPE_CLASS_TEXT);

        return ed;

    }

}
