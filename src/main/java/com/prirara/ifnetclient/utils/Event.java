package com.prirara.ifnetclient.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of named listeners, in the order they were added; adding under a name already used
 * replaces that listener.
 */
public final class Event<T>
{
    /**
     * LinkedHashMap keeps first-insertion order, so replacing a listener under the same name keeps
     * its place.
     */
    private final Map<String, T> namedListeners = new LinkedHashMap<>();

    /**
     * Synchronized with listeners(), so a copy never sees a half-done change.
     */
    public synchronized void addListener(String name, T listener)
    {
        namedListeners.put(name, listener);
    }

    public synchronized void removeListener(String name)
    {
        namedListeners.remove(name);
    }

    /**
     * Returns a copy, so a listener may add or remove listeners while the caller iterates.
     */
    public synchronized List<T> listeners()
    {
        return new ArrayList<>(namedListeners.values());
    }
}
