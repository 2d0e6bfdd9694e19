// Stand-in for the guided-tour library's GuideView: no registry here serves it. A plain dialog
// shows the tip.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/** A tour tip shown as a dialog; canceling it calls the listener with the target view. */
public class GuideView {
    private final AlertDialog dialog;

    private GuideView(AlertDialog dialog) { this.dialog = dialog; }

    /** Shows the tip. */
    public void show() { dialog.show(); }

    /** Builds a tip from its title, text, target view, dismiss type and listener. */
    public static class Builder {
        private final Context context;
        private String title, text;
        private View target;
        private DismissType dismissType;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setContentText(String text) { this.text = text; return this; }
        public Builder setTargetView(View target) { this.target = target; return this; }
        public Builder setDismissType(DismissType type) { dismissType = type; return this; }
        public Builder setGuideListener(GuideListener listener) { this.listener = listener; return this; }

        /** With dismiss type outside, a touch outside cancels the tip. */
        public GuideView build() {
            AlertDialog d = new AlertDialog.Builder(context).setTitle(title).setMessage(text).create();
            // Only the outside type changes anything here. For the library's other dismiss types
            // no touch closes the tip; only Back does, which cancels it.
            d.setCanceledOnTouchOutside(dismissType == DismissType.outside);
            d.setOnCancelListener(x -> listener.onDismiss(target));
            return new GuideView(d);
        }
    }
}
