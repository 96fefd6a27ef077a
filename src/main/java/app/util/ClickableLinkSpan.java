package app.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickableLinkSpan extends ClickableSpan {

    // Clicking the span does nothing.
    @Override
    public void onClick(View view) {
    }
}
