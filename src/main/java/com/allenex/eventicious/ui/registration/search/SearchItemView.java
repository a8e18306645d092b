/*
 * One search result row. It shows a name line in which part of the text carries a bold text
 * appearance span, a contact line that hides when empty, and an avatar loaded with Picasso. The
 * adapter creates it with only a context, so the two-argument constructor supplies the list item
 * style attribute.
 */
package com.allenex.eventicious.ui.registration.search;

import android.content.Context;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class SearchItemView extends ConstraintLayout implements SearchContract.ItemView {
    private final TextView nameView;
    private final TextView contactView;
    private final ImageView avatarView;
    /**
     * Created once per row and reused for every name set on it.
     */
    private final TextAppearanceSpan nameSpan;

    public SearchItemView(Context context) {
        this(context, null);
    }

    public SearchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.listItemStyle);
    }

    public SearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Width MATCH_PARENT (-1) and height WRAP_CONTENT (-2), so each row spans the list and
        // fits its content.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        inflate(getContext(), R.layout.i_reg_search, this);

        nameView = findViewById(R.id.reg_search_item_name);
        contactView = findViewById(R.id.reg_search_item_contact);
        avatarView = findViewById(R.id.reg_search_item_avatar);

        nameSpan = new TextAppearanceSpan(getContext(), R.style.Eventicious_Registration_ListItem_TextAppearance_Title_Bold);
    }

    @Override
    public void setName(final String firstName, final String lastName) {
        final String name = AttendeeNames.joinName(firstName, lastName);

        // Below Lollipop the name is shown as plain text, without the span.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nameView.setText(name);
        } else {
            final SpannableString styledName = new SpannableString(name);
            // The span starts after as many characters as the first name has. With first name Ann
            // and last name Lee it covers index 3 to the end of the joined name, while a null or
            // empty first name gives 0 and styles the whole string.
            final int start = !TextUtils.isEmpty(firstName) ? firstName.length() : 0;
            styledName.setSpan(nameSpan, start, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            nameView.setText(styledName);
        }
    }

    @Override
    public void setContactInfo(final String contact) {
        contactView.setText(contact);
        // GONE rather than INVISIBLE, so an empty or null contact takes no space in the row.
        contactView.setVisibility(!TextUtils.isEmpty(contact) ? VISIBLE : GONE);
    }

    @Override
    public void setImage(final String url) {
        // Rows are recycled, so any load still pending for this avatar is cancelled first;
        // otherwise an earlier item's image could land on the current row.
        Picasso.get().cancelRequest(avatarView);

        if (!TextUtils.isEmpty(url)) {
            // The default avatar serves as both placeholder and error image, so a failed load
            // looks the same as a missing URL.
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.avatar_default_56)
                    .error(R.drawable.avatar_default_56)
                    .centerCrop()
                    .fit()
                    .into((android.widget.ImageView) avatarView);

        } else {
            avatarView.setImageResource(R.drawable.avatar_default_56);
        }
    }
}
