/*
 * Navigates away from the terms screen with the Flow instance bound to the context. The next
 * screen and the events screen replace the whole history, so Back cannot return to terms. The
 * terms link opens a web screen with a fixed title and a PDF URL handler.
 */
package com.allenex.eventicious.ui.terms;

import android.content.Context;

import com.allenex.eventicious.ui.events.list.EventsScreen;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Direction;
import flow.Flow;

import ooo.shpyu.R;

final class TermsRouterImpl implements TermsContract.Router
{
	private final Context context;

	TermsRouterImpl(final Context context)
	{
		this.context = context;
	}

	@Override
	public void openNextScreen()
	{
		Flow.get(context)
				.replaceHistory(new MenuKey(), Direction.FORWARD);
	}

	@Override
	public void openEvents()
	{
		Flow.get(context)
				.replaceHistory(new EventsScreen(), Direction.FORWARD);
	}

	@Override
	public void openWebPage(final String link)
	{
		// Unlike the other routes, this uses set rather than replaceHistory, so the terms screen
		// stays in history beneath the web page.
		Flow.get(context)
				.set(new WebScreen(WebResources.createLink(link, context.getString(R.string.terms_webview_title)),
						WebEnvironment.CONTENT, UrlHandler.createPdfHandler()));
	}
}
