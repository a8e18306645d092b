package com.allenex.eventicious.services.strings;

/**
 * The app's texts in one language, read from the bundled JSON file of that language (see
 * JsonStringsProvider). Every part may be missing.
 */
public final class Strings {

    private Links links;

    private Terms terms;

    public Links getLinks() {
        return links;
    }

    public Terms getTerms() {
        return terms;
    }

    public static final class Links {

        private String termsLink;

        public String getTermsLink() {
            return termsLink;
        }
    }

    /**
     * The terms of use as one page.
     */
    public static final class Terms {

        private String title;

        private String text;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }
}
