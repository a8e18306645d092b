/*
 * Row view for an invitation message: a ConstraintLayout that inflates its own layout into itself
 * and exposes a single text setter.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import ooo.shpyu.R;

class InvitationView extends ConstraintLayout {

    private final TextView textView;

    public InvitationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The width is MATCH_PARENT (-1) and the height is WRAP_CONTENT (-2), so the row spans the
        // list.
        setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));

        inflate(context, R.layout.i_chat_invitation, this);

        // The lookup must come after inflate, because the text child exists only once inflation
        // has run.
        textView = findViewById(R.id.chat_invitation_text);
    }

    public void setText(@StringRes int textId) {
        textView.setText(textId);
    }
}
