package com.allenex.eventicious.ui.attendees.details.info;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import ooo.shpyu.R;

public class ContactInfoView extends ConstraintLayout {
    private final TextView skillsValue;
    private final TextView interestsValue;

    private final View skillsContainer;
    private final View interestsContainer;

    private final TextView phoneView;
    private final TextView mailView;
    private final TextView vkView;
    private final TextView facebookView;
    private final TextView twitterView;
    private final TextView linkedinView;

    private ContactInfoListener listener;

    public ContactInfoView(final Context context) {
        this(context, null);
    }

    public ContactInfoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactInfoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context,
                R.attr.contactDetailsHeaderTheme)), attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(getContext(), R.layout.v_contact_info_fields, this);
        skillsContainer = findViewById(R.id.contact_details_skills);
        skillsValue = findViewById(R.id.contact_details_skills_value);
        interestsContainer = findViewById(R.id.contact_details_interests);
        interestsValue = findViewById(R.id.contact_details_interests_value);
        phoneView = findViewById(R.id.contact_details_phone);
        mailView = findViewById(R.id.contact_details_mail);
        vkView = findViewById(R.id.contact_details_vk);
        facebookView = findViewById(R.id.contact_details_facebook);
        twitterView = findViewById(R.id.contact_details_twitter);
        linkedinView = findViewById(R.id.contact_details_linkedin);
    }

    public void setListener(final ContactInfoListener listener) {
        this.listener = listener;
    }

    public void setSkills(final String skills) {
        skillsValue.setText(skills);
        skillsContainer.setVisibility(TextUtils.isEmpty(skills) ? GONE : VISIBLE);
    }

    public void setInterests(final String interests) {
        interestsValue.setText(interests);
        interestsContainer.setVisibility(TextUtils.isEmpty(interests) ? GONE : VISIBLE);
    }

    public void setPhone(final String phone) {
        phoneView.setText(phone);
        phoneView.setVisibility(TextUtils.isEmpty(phone) ? GONE : VISIBLE);
        phoneView.setOnClickListener(this::notifyPhoneClicked);
    }

    private void notifyPhoneClicked(final View v) {
        if (listener != null) {
            listener.onPhoneClicked();
        }
    }

    public void setEmail(final String email) {
        mailView.setText(email);
        mailView.setVisibility(TextUtils.isEmpty(email) ? GONE : VISIBLE);
        mailView.setOnClickListener(this::notifyMailClicked);
    }

    private void notifyMailClicked(final View v) {
        if (listener != null) {
            listener.onMailClicked();
        }
    }

    public void setVk(final String vk) {
        vkView.setText(vk);
        vkView.setVisibility(TextUtils.isEmpty(vk) ? GONE : VISIBLE);
        vkView.setOnClickListener(this::notifyVkClicked);
    }

    private void notifyVkClicked(final View v) {
        if (listener != null) {
            listener.onVkClicked();
        }
    }

    public void setFacebook(final String facebook) {
        facebookView.setText(facebook);
        facebookView.setVisibility(TextUtils.isEmpty(facebook) ? GONE : VISIBLE);
        facebookView.setOnClickListener(this::notifyFacebookClicked);
    }

    private void notifyFacebookClicked(final View v) {
        if (listener != null) {
            listener.onFacebookClicked();
        }
    }

    public void setTwitter(final String twitter) {
        twitterView.setText(twitter);
        twitterView.setVisibility(TextUtils.isEmpty(twitter) ? GONE : VISIBLE);
        twitterView.setOnClickListener(this::notifyTwitterClicked);
    }

    private void notifyTwitterClicked(final View v) {
        if (listener != null) {
            listener.onTwitterClicked();
        }
    }

    public void setLinkedin(final String linkedin) {
        linkedinView.setText(linkedin);
        linkedinView.setVisibility(TextUtils.isEmpty(linkedin) ? GONE : VISIBLE);
        linkedinView.setOnClickListener(this::notifyLinkedinClicked);
    }

    private void notifyLinkedinClicked(final View v) {
        if (listener != null) {
            listener.onLinkedinClicked();
        }
    }

    public interface ContactInfoListener {
        void onPhoneClicked();

        void onVkClicked();

        void onFacebookClicked();

        void onTwitterClicked();

        void onLinkedinClicked();

        void onMailClicked();
    }
}
