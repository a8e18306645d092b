/*
 * Tracks which session screen, if any, is on top by listening to finished navigation transitions,
 * publishing the session id, or -1 when the top screen is not a session.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.ui.common.transition.TransitionDispatcher;
import com.allenex.eventicious.ui.session.SessionKey;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class SessionTracker implements TransitionDispatcher.DispatchListener {
    /**
     * Starts at -1 and always holds the latest value, so a new subscriber receives it at once.
     */
    private final BehaviorSubject<Long> currentSession = BehaviorSubject.createDefault(-1L);

    SessionTracker() {
    }

    @Override
    public void onTransitionStarted(flow.Traversal transition) {
    }

    @Override
    public void onTransitionFinished(flow.Traversal transition) {
        // -1 when the screen shown is not a session
        long session = (transition.destination.top() instanceof SessionKey)
                ? ((SessionKey)transition.destination.top()).getSessionId()
                : -1;

        // Emits only when the value changes, so moving between screens of the same session does
        // not restart the sync timers that QuestionsUpdater builds on this stream.
        if (currentSession.getValue() != session) {
            currentSession.onNext(session);
        }
    }

    /**
     * Returns the subject itself, so subscribers get the current id immediately and then each
     * change.
     */
    Observable<Long> sessionIds() {
        return currentSession;
    }
}
