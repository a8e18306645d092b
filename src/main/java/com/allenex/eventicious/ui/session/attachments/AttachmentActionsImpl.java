/*
 * Carries out the two outcomes of a tapped attachment. A link is shown inside the app by pushing a
 * web screen onto the Flow history held by the context. A stored file goes to an outside app
 * through a system intent, and a dialog appears when no app takes it.
 */
package com.allenex.eventicious.ui.session.attachments;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter.AttachmentItem;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Flow;

import java.io.File;

import ooo.shpyu.R;

final class AttachmentActionsImpl implements AttachmentContract.Actions {

    private final Context context;

    AttachmentActionsImpl(final Context context) {
        this.context = context;
    }

    @Override
    public void openLink(final AttachmentItem item) {
        // With no URL there is nothing to show, so the tap does nothing.
        if (item.url != null) {
            final String title = item.title;
            final com.allenex.eventicious.ui.web.resource.WebResource innerUrl = WebResources.createLink(item.url, title);
            final WebScreen screen = new WebScreen(
                innerUrl, WebEnvironment.CONTENT, UrlHandler.createPdfHandler()
            );
            Flow.get(context).set(screen);
        }
    }

    @Override
    public void openFile(final AttachmentItem item, final File file) {
        boolean intentLaunched = false;
        if (item.mimeType != null) {
            intentLaunched = SystemIntents.openFile(context, file, item.mimeType);
        }

        // This is also reached when the MIME type is null, since no intent is tried then. The OK
        // button has no listener and only closes the dialog.
        if (!intentLaunched) {
            new AlertDialog.Builder(context)
                .setMessage(R.string.session_unsupported_file)
                .setPositiveButton(R.string.common_ok, null)
                .show();
        }
    }
}
