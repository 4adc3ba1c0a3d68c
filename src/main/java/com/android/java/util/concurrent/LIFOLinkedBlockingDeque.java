package com.android.java.util.concurrent;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A deque used as a queue whose newest element is taken first: a thread pool fed with it runs
 * the latest task before older ones.
 */
public class LIFOLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> {

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }
}
