package com.allenex.eventicious.ui.common;

import flow.o;

public interface BackHandlingScreen extends o {
    /**
     * Lets a screen report whether back navigation is possible.
     */
    boolean canGoBack();
}
