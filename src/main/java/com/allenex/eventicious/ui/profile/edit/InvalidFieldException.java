package com.allenex.eventicious.ui.profile.edit;

/**
 * A profile value that can't be saved; messageRes is the string resource that tells why.
 */
final class InvalidFieldException extends Exception {
    final int messageRes;

    InvalidFieldException(int messageRes) {
        this.messageRes = messageRes;
    }
}
