/*
 * Separator row that inflates a fixed layout into a FrameLayout.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.widget.FrameLayout;

import ooo.shpyu.R;

class UnreadSeparatorView extends FrameLayout {

    public UnreadSeparatorView(@NonNull Context context) {
        this(context, null);
    }

    public UnreadSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Layout params and inflation run here, after the three-argument constructor returns. A
        // view built directly through the three-argument constructor therefore stays empty, while
        // the one-argument constructor reaches this code and does inflate.
        this(context, attrs, 0);

        // Full width and wrap-content height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        inflate(getContext(), R.layout.i_chat_unread_separator, this);
    }

    public UnreadSeparatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
