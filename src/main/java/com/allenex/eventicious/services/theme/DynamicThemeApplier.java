/*
 * Applies event-specific colours, fonts and themes to inflated views that declare dynamic style
 * attributes. applyAttributes reads each attribute's flag set and optional custom transformer
 * class name, stores them in weak maps keyed by the view, then applies them at once.
 * applyTransforms walks each attribute's flags in DynamicAttrValues order, pairing a ValueProvider
 * that reads the current settings field with either the registered transformer or the view's
 * custom one. Every settings emission, observed on the main thread, replaces that field and
 * reapplies to attached tracked views; detached ones catch up through the attach listener.
 */
package com.allenex.eventicious.services.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.api.model.Theme;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventSettingsKt;
import com.allenex.eventicious.config.AppConfig;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.eventloader.FontResolver;

import io.reactivex.internal.functions.Functions;

import java.util.Map;
import java.util.WeakHashMap;

import ooo.shpyu.R;

/**
 * @see com.allenex.eventicious.AttrStyles.Styleable#DynamicStyle
 */
public final class DynamicThemeApplier implements com.brarotix.inflater.ViewInflater.ViewStyler {
	/**
	 * Per attribute id, the value provider for each flag; a flag with no provider is skipped even
	 * when a transformer exists for it.
	 */
	private final SparseArray<SparseArray<ValueProvider>> valueProviders = new SparseArray<>();
	/**
	 * Per attribute id, the built-in transformer for each flag, used unless the view named a
	 * custom transformer class for that attribute.
	 */
	private final SparseArray<SparseArray<ViewTransformer>> transformers = new SparseArray<>();

	/**
	 * Flag set per styled view; weak keys mean an entry disappears once the view is otherwise
	 * unreachable, with no explicit unregistration.
	 */
	private final WeakHashMap<View, SparseIntArray> viewAttrValues = new WeakHashMap<>();
	/**
	 * Custom transformers per view and attribute, built from class names given in the view's
	 * attributes.
	 */
	private final WeakHashMap<View, SparseArray<ViewTransformer>> viewTransformers = new WeakHashMap<>();
	/**
	 * Custom transformer instances shared by class name across views, keeping at most 10.
	 */
	private final LruCache<String, ViewTransformer> transformerCache = new LruCache<>(10);

	private final ThemeResolver themeResolver;
	private final Context context;
	/**
	 * Latest settings from the controller; null until the first emission, and providers pass
	 * whatever it holds at transform time.
	 */
	private EventSettings settings;

	/**
	 * Reapplies a view's stored flags on every attach, so views skipped by onSettingsChanged while
	 * detached get the current settings.
	 */
	private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			SparseIntArray attrValues = viewAttrValues.get(v);
			if (attrValues != null) {
				applyTransforms(v, attrValues);
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v) {}
	};

	/**
	 * switchMap drops the settings stream of an earlier controller state whenever a new state
	 * arrives. Errors are ignored by the empty consumer and end the subscription; the Disposable
	 * is not stored, hence the CheckResult suppression.
	 */
	@SuppressLint("CheckResult")
	public DynamicThemeApplier(Context context, EventContracts.EventController controller) {
		this.context = context;
		themeResolver = new ThemeResolver(context);
		registerTransformers();
		registerValueProviders();

		controller.observeState()
				.switchMap(it -> it.getSettings())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::onSettingsChanged, Functions.emptyConsumer());
	}

	/**
	 * Flag 0 maps to a no-op for every attribute. Flags listed in DynamicAttrValues but absent
	 * here, such as 8 and 32 for background, resolve to null and are skipped unless the view has a
	 * custom transformer.
	 */
	private void registerTransformers() {
		ViewTransformer transformerNoOp = DynamicThemeApplier::transformNoOp;
		ViewTransformer menuBgTransformer = new TransformerMenuBackground();
		ViewTransformer bgColorTransform = new TransformerBackgroundColor();
		// One TransformerBackgroundColor instance serves flags 1, 4 and 16; the provider paired
		// with each flag decides which colour it receives.
		SparseArray<ViewTransformer> background = new SparseArray<>(5);
		background.put(0, transformerNoOp);
		background.put(1, bgColorTransform);
		background.put(2, menuBgTransformer);
		background.put(4, bgColorTransform);
		background.put(16, bgColorTransform);
		transformers.put(R.attr.dynamicBackground, background);

		ViewTransformer textColorTransform = new TransformerTextColor();
		ViewTransformer textColorThemeTransform = new TransformerThemeTextColor();
		SparseArray<ViewTransformer> textColor = new SparseArray<>(6);
		textColor.put(0, transformerNoOp);
		textColor.put(1, textColorTransform);
		textColor.put(2, textColorTransform);
		textColor.put(4, textColorTransform);
		textColor.put(16, textColorThemeTransform);
		transformers.put(R.attr.dynamicTextColor, textColor);

		SparseArray<ViewTransformer> textColorHint = new SparseArray<>(2);
		textColorHint.put(0, transformerNoOp);
		textColorHint.put(1, new TransformerThemeTextColorHint());
		transformers.put(R.attr.dynamicTextColorHint, textColorHint);

		ViewTransformer imageTintTransform = new TransformerImageTint();
		ViewTransformer imageTintThemeTransform = new TransformerThemeImageTint();
		SparseArray<ViewTransformer> tint = new SparseArray<>(5);
		tint.put(0, transformerNoOp);
		tint.put(1, imageTintTransform);
		tint.put(2, imageTintTransform);
		tint.put(4, imageTintThemeTransform);
		tint.put(8, imageTintThemeTransform);
		transformers.put(R.attr.dynamicImageTint, tint);

		SparseArray<ViewTransformer> bgTint = new SparseArray<>(2);
		bgTint.put(0, transformerNoOp);
		bgTint.put(1, new TransformerBackgroundTint());
		transformers.put(R.attr.dynamicBackgroundTint, bgTint);

		ViewTransformer tintThemeTransform = new TransformerThemeDrawableTint();
		SparseArray<ViewTransformer> drawableTint = new SparseArray<>(4);
		drawableTint.put(0, transformerNoOp);
		drawableTint.put(2, tintThemeTransform);
		// SparseArray keeps keys sorted, so the order of these put calls does not affect lookups.
		drawableTint.put(1, new TransformerDrawableTint());
		drawableTint.put(4, tintThemeTransform);
		transformers.put(R.attr.dynamicCompoundDrawableTint, drawableTint);

		ViewTransformer pbThemeTint = new TransformerThemeProgressBarTint();
		SparseArray<ViewTransformer> pbTint = new SparseArray<>(4);
		pbTint.put(0, transformerNoOp);
		pbTint.put(1, new TransformerProgressBarTint());
		pbTint.put(2, pbThemeTint);
		pbTint.put(4, pbThemeTint);
		transformers.put(R.attr.dynamicProgressBarTint, pbTint);

		ViewTransformer switchTint = new TransformerSwitchTint();
		SparseArray<ViewTransformer> sTint = new SparseArray<>(4);
		sTint.put(0, transformerNoOp);
		sTint.put(1, switchTint);
		sTint.put(4, switchTint);
		sTint.put(2, switchTint);
		transformers.put(R.attr.dynamicSwitchTint, sTint);

		ViewTransformer tabIndicatorColorTint = new TransformerTabIndicatorColor();
		SparseArray<ViewTransformer> tabIndicatorColor = new SparseArray<>(3);
		tabIndicatorColor.put(0, transformerNoOp);
		tabIndicatorColor.put(2, tabIndicatorColorTint);
		tabIndicatorColor.put(1, tabIndicatorColorTint);
		transformers.put(R.attr.dynamicTabIndicatorColor, tabIndicatorColor);

		SparseArray<ViewTransformer> loadingViewTint = new SparseArray<>(4);
		loadingViewTint.put(0, transformerNoOp);
		loadingViewTint.put(1, new TransformerLoadingViewTintColor());
		loadingViewTint.put(2, new TransformerLoadingViewTintTheme());
		loadingViewTint.put(4, new TransformerLoadingViewTintTheme());
		transformers.put(R.attr.dynamicLoadingViewTint, loadingViewTint);
	}

	/**
	 * Binds each flag to where its value comes from: event settings via EventSettingsKt or
	 * themeResolver, the font resolver, or AppConfig. Providers are called only when a transform
	 * runs, so they read the settings field current at that moment.
	 */
	private void registerValueProviders() {
		ValueProvider fontFamilyProvider = this::getFontFamily;
		ValueProvider primaryColorProvider = this::getPrimaryColor;
		ValueProvider secondaryColorProvider = this::getSecondaryColor;
		ValueProvider themeProvider = this::getTheme;
		ValueProvider headerColorProvider = this::getHeaderColor;
		ValueProvider footerColorProvider = this::getFooterColor;
		// AppConfig.brandColor is captured when this line runs; its getValue is called on each
		// transform.
		ValueProvider brandColorProvider = AppConfig.brandColor::getValue;
		ValueProvider defaultThemeProvider = DynamicThemeApplier::getDefaultTheme;

		SparseArray<ValueProvider> background = new SparseArray<>(6);
		background.put(1, primaryColorProvider);
		background.put(2, fontFamilyProvider);
		background.put(4, secondaryColorProvider);
		background.put(8, themeProvider);
		background.put(16, brandColorProvider);
		background.put(32, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicBackground, background);

		SparseArray<ValueProvider> textColor = new SparseArray<>(5);
		textColor.put(1, primaryColorProvider);
		textColor.put(2, secondaryColorProvider);
		textColor.put(4, headerColorProvider);
		textColor.put(8, themeProvider);
		textColor.put(16, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicTextColor, textColor);

		SparseArray<ValueProvider> textColorHint = new SparseArray<>(1);
		textColorHint.put(1, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicTextColorHint, textColorHint);

		SparseArray<ValueProvider> imageTint = new SparseArray<>(3);
		imageTint.put(1, primaryColorProvider);
		imageTint.put(2, secondaryColorProvider);
		imageTint.put(4, themeProvider);
		imageTint.put(8, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicImageTint, imageTint);

		SparseArray<ValueProvider> bgTint = new SparseArray<>(3);
		bgTint.put(1, secondaryColorProvider);
		bgTint.put(2, themeProvider);
		bgTint.put(4, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicBackgroundTint, bgTint);

		// The capacity is only an initial size; SparseArray grows to hold all three entries.
		SparseArray<ValueProvider> tint = new SparseArray<>(2);
		tint.put(1, secondaryColorProvider);
		tint.put(2, themeProvider);
		tint.put(4, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicCompoundDrawableTint, tint);

		SparseArray<ValueProvider> pbTint = new SparseArray<>(3);
		pbTint.put(1, secondaryColorProvider);
		pbTint.put(2, themeProvider);
		pbTint.put(4, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicProgressBarTint, pbTint);

		// All three switch flags share one TransformerSwitchTint, so only the provider differs
		// between them.
		SparseArray<ValueProvider> switchTint = new SparseArray<>(3);
		switchTint.put(1, primaryColorProvider);
		switchTint.put(2, secondaryColorProvider);
		switchTint.put(4, headerColorProvider);
		valueProviders.put(R.attr.dynamicSwitchTint, switchTint);

		SparseArray<ValueProvider> tabIndicatorColorTint = new SparseArray<>(2);
		tabIndicatorColorTint.put(1, secondaryColorProvider);
		tabIndicatorColorTint.put(2, headerColorProvider);
		valueProviders.put(R.attr.dynamicTabIndicatorColor, tabIndicatorColorTint);

		SparseArray<ValueProvider> loadingViewTint = new SparseArray<>(3);
		loadingViewTint.put(1, secondaryColorProvider);
		loadingViewTint.put(2, themeProvider);
		loadingViewTint.put(4, defaultThemeProvider);
		valueProviders.put(R.attr.dynamicLoadingViewTint, loadingViewTint);
	}

	private String getFontFamily() {
		return FontResolver.pickBackground(context, settings);
	}

	private Integer getPrimaryColor() {
		return EventSettingsKt.getPrimaryColor(settings);
	}

	private Integer getSecondaryColor() {
		return EventSettingsKt.getSecondaryColor(settings);
	}

	private Theme getTheme() {
		return EventSettingsKt.getTheme(settings);
	}

	/**
	 * Header and footer colours are opposites: a DARK theme gives the dark colour for header and
	 * white for footer, any other theme the reverse.
	 */
	private Integer getHeaderColor() {
		return themeResolver.getTextColor(settings);
	}

	private Integer getFooterColor() {
		return themeResolver.getInverseTextColor(settings);
	}

	private static Theme getDefaultTheme() {
		return AppConfig.defaultTheme;
	}

	/**
	 * Inflater entry point with no default style attribute or resource, so only the XML attributes
	 * and the context theme supply values.
	 */
	@Override
	public void styleView(View view, AttributeSet attrs) {
		applyAttributes(view, attrs, 0, 0);
	}

	/**
	 * The names some views use for applyAttributes.
	 */
	public void apply(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		applyAttributes(view, attrs, defStyleAttr, defStyleRes);
	}

	public void applyStyle(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		applyAttributes(view, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * The integers passed to getInt and getString are positions in
	 * AttrStyles.Styleable.DynamicStyle; five flag attributes are paired with a transformer class
	 * name. Text colour hint, progress bar, tab indicator, switch and loading view read no class
	 * name and always use built-in transformers.
	 */
	public void applyAttributes(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray styledAttrs = view.getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.DynamicStyle, defStyleAttr, defStyleRes);
		SparseIntArray attrValues = new SparseIntArray();
		SparseArray<ViewTransformer> transformers = new SparseArray<>();

		// A missing attribute or a value of 0 stores nothing, so that attribute is never
		// transformed for this view.
		int transform = styledAttrs.getInt(0, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicBackground, transform);
			ViewTransformer transformer = loadTransformer(styledAttrs.getString(3));
			if (transformer != null) {
				transformers.put(R.attr.dynamicBackground, transformer);
			}
		}

		transform = styledAttrs.getInt(12, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicTextColor, transform);
			ViewTransformer transformer = loadTransformer(styledAttrs.getString(14));
			if (transformer != null) {
				transformers.put(R.attr.dynamicTextColor, transformer);
			}
		}

		transform = styledAttrs.getInt(13, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicTextColorHint, transform);
		}

		transform = styledAttrs.getInt(6, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicImageTint, transform);
			ViewTransformer transformer = loadTransformer(styledAttrs.getString(7));
			if (transformer != null) {
				transformers.put(R.attr.dynamicImageTint, transformer);
			}
		}

		transform = styledAttrs.getInt(1, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicBackgroundTint, transform);
			ViewTransformer transformer = loadTransformer(styledAttrs.getString(2));
			if (transformer != null) {
				transformers.put(R.attr.dynamicBackgroundTint, transformer);
			}
		}

		transform = styledAttrs.getInt(4, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicCompoundDrawableTint, transform);
			ViewTransformer transformer = loadTransformer(styledAttrs.getString(5));
			if (transformer != null) {
				transformers.put(R.attr.dynamicCompoundDrawableTint, transformer);
			}
		}

		transform = styledAttrs.getInt(9, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicProgressBarTint, transform);
		}

		transform = styledAttrs.getInt(11, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicTabIndicatorColor, transform);
		}

		transform = styledAttrs.getInt(10, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicSwitchTint, transform);
		}

		transform = styledAttrs.getInt(8, 0);
		if (transform > 0) {
			attrValues.put(R.attr.dynamicLoadingViewTint, transform);
		}

		// Every read happens before recycle; the TypedArray must not be touched afterwards.
		styledAttrs.recycle();

		// Views with no flags are not tracked and get no attach listener; a later call for the
		// same view replaces its stored flags.
		if (attrValues.size() > 0) {
			viewAttrValues.put(view, attrValues);
			view.addOnAttachStateChangeListener(attachListener);
		}
		if (transformers.size() > 0) {
			viewTransformers.put(view, transformers);
		}

		// Applies at once, even before the view is attached, with whatever settings are current.
		applyTransforms(view, attrValues);
	}

	/**
	 * Instantiates the named class through its no-arg constructor and caches the instance by name.
	 * A null name gives null; a class that cannot be found or instantiated is logged and also
	 * gives null, leaving the built-in transformers in charge.
	 */
	private ViewTransformer loadTransformer(String className) {
		ViewTransformer transformer = null;
		if (className != null) {
			transformer = transformerCache.get(className);
			if (transformer == null) {
				try {
					transformer = (ViewTransformer)Class.forName(className).newInstance();
					transformerCache.put(className, transformer);
				} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return transformer;
	}

	/**
	 * Runs on the main thread. Detached views are skipped here and updated by attachListener when
	 * they attach.
	 */
	private void onSettingsChanged(EventSettings settings) {
		this.settings = settings;

		for (Map.Entry<View, SparseIntArray> entry : viewAttrValues.entrySet()) {
			View v = entry.getKey();
			if (v.isAttachedToWindow()) {
				applyTransforms(v, entry.getValue());
			}
		}
	}

	/**
	 * For each stored attribute, every flag in DynamicAttrValues order that the stored value
	 * contains is applied when a provider exists for it. A custom transformer replaces the
	 * built-in one for all flags of that attribute. Example: dynamicTextColor = 5 matches 0, 1 and
	 * 4; 0 has no provider, 1 runs TransformerTextColor with the primary colour, then 4 runs it
	 * with the header colour, which is applied last.
	 */
	private void applyTransforms(View view, SparseIntArray attrValues) {
		SparseArray<ViewTransformer> transformers;
		SparseArray<ViewTransformer> viewTransformers;
		SparseArray<ValueProvider> valueProviders;

		for (int i = 0, N = attrValues.size(); i < N; i++) {
			int attr = attrValues.keyAt(i);
			viewTransformers = this.viewTransformers.get(view);
			ViewTransformer customTransformer = null;
			if (viewTransformers != null) {
				customTransformer = viewTransformers.get(attr);
			}

			// Both registries hold a map for each of the ten attributes in DynamicAttrValues, so
			// these lookups are non-null whenever values below is non-null.
			transformers = this.transformers.get(attr);
			valueProviders = this.valueProviders.get(attr);
			int[] values = DynamicAttrValues.valuesByAttr.get(attr);
			if (values != null) {
				int targetValue = attrValues.valueAt(i);
				for (int value : values) {
					if (hasFlag(targetValue, value)) {
						ValueProvider valueProvider = valueProviders.get(value);
						if (valueProvider != null) {
							ViewTransformer transformer;
							if (customTransformer == null) {
								transformer = transformers.get(value);
							} else {
								transformer = customTransformer;
							}

							if (transformer != null) {
								transformer.transform(view, valueProvider);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registered for flag 0, which has no value provider, so applyTransforms does not reach it.
	 */
	private static void transformNoOp(View v, ValueProvider p) {}

	/**
	 * True when every bit of flag is set in value, and always true for flag 0. Value 6, flag 4:
	 * 4|6 = 6, true; flag 1: 1|6 = 7, false.
	 */
	private static boolean hasFlag(int value, int flag) {
		return (flag | value) == value;
	}

	/**
	 * Deferred source of a theme value, read only when a transformer runs.
	 */
	@FunctionalInterface
	public interface ValueProvider<T> {
		T getValue();
	}

	/**
	 * Writes a provided value into a view; implementations named in view attributes need a no-arg
	 * constructor that Class.newInstance can call.
	 */
	@FunctionalInterface
	public interface ViewTransformer<T> {
		void transform(View v, ValueProvider<T> valueProvider);
	}
}
