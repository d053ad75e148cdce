// Plain replacement for the styled-toast library, so this app runs under Robolectric; not the real
// library. Returns a real Toast (text from Toast.makeText) with a plain coloured TextView as its view.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {
    private static final int ERROR_COLOR = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int SUCCESS_COLOR = Color.rgb(0x38, 0x8E, 0x3C);

    private Toasty() {
    }

    // withIcon is ignored: these toasts never show an icon.
    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, ERROR_COLOR);
    }

    // withIcon is ignored: these toasts never show an icon.
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    private static Toast make(Context context, CharSequence message, int duration, int background) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        toast.setView(view);
        return toast;
    }
}
