package com.allenex.eventicious.db;

interface Transformer<I, O> {

    O transform(I from);
}
