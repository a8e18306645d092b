package com.allenex.eventicious.ui.events.list;

import com.brarotix.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

final class ListRandomizer {

    private final List<AdapterItem> found = new ArrayList<>();
    private final List<AdapterItem> shuffled = new ArrayList<>();
    private volatile int seed;

    // Keeps a copy of the list and draws a new random code for it
    public synchronized int shuffle(List<AdapterItem> source) {
        // The lock keeps the clear, the copy and the seed update together across threads. The
        // source list is only read.
        shuffled.clear();
        shuffled.addAll(source);
        seed = RandomHolder.random.nextInt();
        return seed;
    }

    private static final class RandomHolder {

        /**
         * Seeded with the current time in milliseconds and created on first use of this holder.
         */
        static final Random random = new Random(new Date().getTime());
    }
}
