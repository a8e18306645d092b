/*
 * Declares the parts of an attachment row. A source locates and downloads files, actions open
 * them, a presenter drives each row, and the view renders a stream of states.
 */
package com.allenex.eventicious.ui.session.attachments;

import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter.AttachmentItem;

import io.reactivex.Observable;

import java.io.File;

interface AttachmentContract {

    interface AttachmentSource {

        boolean isDownloadAvailable();

        File getFile(AttachmentItem item);

        Observable<Float> download(AttachmentItem item);
    }

    interface Actions {

        void openLink(AttachmentItem item);

        void openFile(AttachmentItem item, File file);
    }

    interface AttachmentsPresenter {

        void bind(AttachmentItemView view, AttachmentItem item);

        void onClick(AttachmentItem item);

        void dispose();
    }

    interface AttachmentItemView {

        void setTitle(CharSequence title);

        void setExtension(CharSequence extension);

        void setStates(Observable<ViewState> observable);

        /**
         * A value of -1 in icon or iconColor means no icon, and the view then hides its button.
         * progress is a fraction that the view scales to the bar's maximum.
         */
        class ViewState {

            boolean progressVisible;
            boolean indeterminate;
            float progress;
            int icon = -1;
            int iconColor = -1;
        }
    }
}
