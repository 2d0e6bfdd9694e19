// Stand-in for the guided-tour library's GuideListener: no registry here serves it.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

/** Called with the target view once a tip is dismissed. */
public interface GuideListener {
    void onDismiss(View view);
}
