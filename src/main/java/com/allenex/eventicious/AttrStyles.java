/*
 * Holds the attribute id arrays that the custom views pass to obtainStyledAttributes, one array
 * per view or style. An attribute's position in its array is the index the view reads from the
 * returned TypedArray. For example, dynamicBackground is index 0 of DynamicStyle and
 * dynamicTextColorTransformer is index 14. Both holders have private constructors and only static
 * arrays, so no instances are made.
 */
package com.allenex.eventicious;

import ooo.shpyu.R;

/**
 * The attribute sets of the app's own views, in place of R.styleable. The views read a set by
 * index, so each array keeps the order its readers use; that order is also the order of the ids
 * (res/values/attrs_styles.xml declares the attributes so), as obtainStyledAttributes needs.
 */
public final class AttrStyles {

    private AttrStyles() {
    }

    /**
     * Nested so that callers write AttrStyles.Styleable.Name, the same shape as R.styleable.Name.
     */
    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] ChatMessageView = {R.attr.chatMessageLayout};

        public static final int[] DotsView = {R.attr.dotDrawable};

        /**
         * Fifteen attributes at indices 0 to 14. Inserting one shifts every later index, so each
         * reader's index for the later entries has to move with it.
         */
        public static final int[] DynamicStyle = {
                R.attr.dynamicBackground,
                R.attr.dynamicBackgroundTint,
                R.attr.dynamicBackgroundTintTransformer,
                R.attr.dynamicBackgroundTransformer,
                R.attr.dynamicCompoundDrawableTint,
                R.attr.dynamicCompoundDrawableTintTransformer,
                R.attr.dynamicImageTint,
                R.attr.dynamicImageTintTransformer,
                R.attr.dynamicLoadingViewTint,
                R.attr.dynamicProgressBarTint,
                R.attr.dynamicSwitchTint,
                R.attr.dynamicTabIndicatorColor,
                R.attr.dynamicTextColor,
                R.attr.dynamicTextColorHint,
                R.attr.dynamicTextColorTransformer
        };

        public static final int[] EditText = {R.attr.selectionAllowed};

        /**
         * Side, height, inset and width are indices 0 to 3. The list is not in name order, so an
         * index cannot be found by sorting the names.
         */
        public static final int[] FastScrollerHandle = {
                R.attr.fastScrollerHandleSide,
                R.attr.fastScrollerHandleHeight,
                R.attr.fastScrollerHandleInset,
                R.attr.fastScrollerHandleWidth
        };

        public static final int[] FastScrollerIndicator = {R.attr.fastScrollerIndicatorMargin};

        public static final int[] FrameLayout = {
                R.attr.frameCornerRadius,
                R.attr.applyInsetsToChildren,
                R.attr.windowInsets
        };

        public static final int[] ImageView = {R.attr.imageCornerRadius};

        public static final int[] InfoView = {R.attr.infoText, R.attr.infoIcon};

        /**
         * Nine attributes: inputLines is 0, inputLayout 7 and inputText 8.
         */
        public static final int[] InputView = {
                R.attr.inputLines,
                R.attr.inputDigits,
                R.attr.inputDrawable,
                R.attr.inputLabel,
                R.attr.inputHint,
                R.attr.inputError,
                R.attr.inputAddText,
                R.attr.inputLayout,
                R.attr.inputText
        };

        public static final int[] LoadingView = {R.attr.loadingTint};

        public static final int[] PagerView = {R.attr.pagerLayout};

        public static final int[] PlaceholderView = {
                R.attr.placeholderDescription,
                R.attr.placeholderIcon,
                R.attr.placeholderTitle
        };

        /**
         * hasProgress is index 2, between the two text attributes and before
         * progressButtonProgressText at 3 and the tint at 4.
         */
        public static final int[] ProgressButton = {
                R.attr.progressButtonTextColor,
                R.attr.progressButtonText,
                R.attr.hasProgress,
                R.attr.progressButtonProgressText,
                R.attr.progressButtonTint
        };

        public static final int[] QuestionItemView = {R.attr.questionStyle, R.attr.questionLayout};

        /**
         * Each of the five session item views has its own one-entry array for the same
         * sessionItemLayout attribute, so every one of them reads it at index 0.
         */
        public static final int[] SessionAdvertImageView = {R.attr.sessionItemLayout};

        public static final int[] SessionAdvertTextView = {R.attr.sessionItemLayout};

        public static final int[] SessionEventView = {R.attr.sessionItemLayout};

        public static final int[] SessionFillerView = {R.attr.sessionItemLayout};

        public static final int[] SessionReportView = {R.attr.sessionItemLayout};

        public static final int[] TagsView = {R.attr.tagsPaddingEnd, R.attr.tagsPaddingStart};

        /**
         * Platform attribute ids sit below the app's own ids, so adding handleBackPress after the
         * eleven platform attributes in Toolbar keeps that array in ascending order.
         */
        public static final int[] TextView = {R.attr.scrollEnabled};

        /**
         * The platform's toolbar attributes (ascending ids), then the app's back press flag at 11.
         */
        public static final int[] Toolbar = {
                android.R.attr.gravity,
                android.R.attr.minHeight,
                android.R.attr.title,
                android.R.attr.logo,
                android.R.attr.subtitle,
                android.R.attr.titleTextAppearance,
                android.R.attr.subtitleTextAppearance,
                android.R.attr.contentInsetStart,
                android.R.attr.contentInsetEnd,
                android.R.attr.contentInsetLeft,
                android.R.attr.contentInsetRight,
                R.attr.handleBackPress
        };

        /**
         * shadowScrollOffset is index 0 and shadowTabLayout is index 1.
         */
        public static final int[] ToolbarTabLayoutShadowBehaviour = {
                R.attr.shadowScrollOffset,
                R.attr.shadowTabLayout
        };
    }
}
