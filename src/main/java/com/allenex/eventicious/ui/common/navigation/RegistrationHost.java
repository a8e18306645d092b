package com.allenex.eventicious.ui.common.navigation;

/**
 * The host that the registration screens run in (MainActivity).
 */
public interface RegistrationHost {
}
