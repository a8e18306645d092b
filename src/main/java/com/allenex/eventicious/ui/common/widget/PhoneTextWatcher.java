package com.allenex.eventicious.ui.common.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a phone field as the user types, for the numbering plan of one region; the field holds
 * the number without the region's calling code ("+7"). Reports the code and the digits.
 */
abstract class PhoneTextWatcher implements TextWatcher {

    private final String prefix;
    private final AsYouTypeFormatter formatter;
    private boolean selfChange;

    /**
     * @param regionCode two-letter region, such as "RU"; null or unknown gives no prefix.
     */
    PhoneTextWatcher(final String regionCode) {
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        final int callingCode = TextUtils.isEmpty(regionCode) ? 0 : util.getCountryCodeForRegion(regionCode);
        prefix = callingCode > 0 ? "+" + callingCode : "";
        formatter = util.getAsYouTypeFormatter(TextUtils.isEmpty(regionCode) ? "ZZ" : regionCode);
    }

    String getPrefix() {
        return prefix;
    }

    protected abstract void onPhoneTextChanged(String phone);

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (selfChange) {
            return;
        }
        final String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            selfChange = true;
            s.replace(0, s.length(), formatted);
            selfChange = false;
        }
        onPhoneTextChanged(prefix + formatted.replaceAll("[^0-9]", ""));
    }

    /**
     * The digits after the prefix, formatted, without the prefix.
     */
    private String format(final String text) {
        String digits = text.startsWith(prefix) ? text.substring(prefix.length()) : text;
        digits = digits.replaceAll("[^0-9]", "");
        formatter.clear();
        String result = "";
        for (final char digit : (prefix + digits).toCharArray()) {
            result = formatter.inputDigit(digit);
        }
        if (TextUtils.isEmpty(digits)) {
            return "";
        }
        return result.startsWith(prefix) ? result.substring(prefix.length()).trim() : result;
    }
}
