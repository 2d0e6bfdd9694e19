// Stand-in for the guided-tour library's tip view h.a.a.a.b_2: no registry here serves it under
// this name. A plain dialog shows the tip.
package h.a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** A tour tip shown as a dialog; canceling it calls the listener with the target view. */
public class b_2 {
    private final AlertDialog dialog;

    private b_2(AlertDialog dialog) { this.dialog = dialog; }

    /** Shows the tip. */
    public void b() { dialog.show(); }

    /** Called with the target view once the tip is dismissed. */
    public interface c { void a(View view); }

    /** Builds a tip: a(title), b(text), a(target), a(dismissType), a(listener), then a(). */
    public static class a_2 {
        private final Context context;
        private String title, text;
        private View target;
        private h.a.a.a.a.a_2 dismissType;
        private c listener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(String title) { this.title = title; return this; }
        public a_2 b(String text) { this.text = text; return this; }
        public a_2 a(View target) { this.target = target; return this; }
        public a_2 a(h.a.a.a.a.a_2 type) { dismissType = type; return this; }
        public a_2 a(c listener) { this.listener = listener; return this; }

        /** With dismiss type outside, a touch outside cancels the tip. */
        public b_2 a() {
            AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setMessage(text).create();
            d.setCanceledOnTouchOutside(dismissType == h.a.a.a.a.a_2.outside);
            d.setOnCancelListener(x -> listener.a(target));
            return new b_2(d);
        }
    }
}
