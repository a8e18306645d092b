/*
 * Maps the integer codes passed to loggedIn to text labels: sourceLabel tells where the login
 * started and loginMethodLabel how it was done. A code with no case returns an empty string, and
 * GoogleAnalyticsTracker leaves an empty part out of its label.
 */
package com.allenex.eventicious.services.analytics;

final class AnalyticsLabels {

    static String sourceLabel(int source) {
        switch (source) {
            default:
                return "";

            case 0:
                return "fromStart";
            case 1:
                return "fromProfile";
            case 2:
                return "fromQuestions";
            case 3:
                return "fromWebview";
            case 4:
                return "fromSearch";
            case 5:
                return "fromChat";
            case 6:
                return "fromSocial";
            case 7:
                return "fromMeeting";
        }
    }

    static String loginMethodLabel(int loginMethod) {
        switch (loginMethod) {
            default:
                return "";

            // Method codes are single bits, but only the two foundUser combinations below have
            // labels. For example, 0b0000011 (the phone and email bits together) falls to default
            // and yields "".
            case 0b0000001:
                return "byPhone";
            case 0b0000010:
                return "byEmail";
            case 0b0000100:
                return "knownID";
            case 0b0001000:
                return "foundUser";
            case 0b0010000:
                return "localUser";
            case 0b0100000:
                return "socialLogin";
            case 0b0001001:
                return "foundUser,byPhone";
            case 0b0001010:
                return "foundUser,byEmail";
        }
    }
}
