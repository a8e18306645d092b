/*
 * Builds the option lists for a contact from the chat room source. getItems first checks whether
 * roomsFlow is empty. If it is, the stream starts with a list holding only ADD, and after that
 * each room emitted by roomsObservable turns into its own option list.
 */
package com.allenex.eventicious.ui.attendees.details.options;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.services.chats.ChatServices;
import com.allenex.eventicious.ui.common.options.OptionsContract;
import com.allenex.eventicious.ui.common.options.OptionsItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactOptionsSource implements OptionsContract.ItemsSource {

    private final ChatServices.ChatRoomSource services;

    public ContactOptionsSource(ChatServices.ChatRoomSource services) {
        this.services = services;
    }

    @Override
    public Observable<List<OptionsItem>> getItems() {
        // isEmpty() gives a single Boolean that becomes allowAdd below: true when roomsFlow
        // completes without emitting anything.
        return services.roomsFlow().isEmpty()
                .flatMapObservable(this::optionsWithAdd);
    }

    private ObservableSource optionsWithAdd(Boolean allowAdd) {
        final Observable<List<OptionsItem>> roomOptions = services.roomsObservable()
                .map(ContactOptionsSource::buildOptionsForRoom);

        // startWith makes the ADD-only list appear before any room-based list.
        return allowAdd ? roomOptions.startWith(Collections.singletonList(ContactOption.ADD)) : roomOptions;
    }

    /**
     * ADD is always present, and BLOCK is added only when the room's invitation is ACCEPTED,
     * giving [ADD] or [ADD, BLOCK].
     */
    private static List buildOptionsForRoom(ChatRoom chatRoom) {
        final List<OptionsItem> options = new ArrayList<>(2);

        options.add(ContactOption.ADD);

        if (chatRoom.getInvitationStatus() == ChatRoom.InvitationStatus.ACCEPTED) {
            options.add(ContactOption.BLOCK);
        }

        return options;
    }
}
