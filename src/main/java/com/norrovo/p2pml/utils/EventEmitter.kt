/*
 * Keeps a list of listeners for each CoreEventMap key and calls them in the order they were added
 * when that event is emitted. The unchecked casts are sound only while each key's type parameter
 * matches both its listeners and its data.
 */
package com.norrovo.p2pml.utils

import com.norrovo.p2pml.CoreEventMap
import com.norrovo.p2pml.interop.EventListener

class EventEmitter {
    private val listeners = mutableMapOf<CoreEventMap<*>, MutableList<EventListener<Any?>>>()

    fun <T> addEventListener(
        event: CoreEventMap<T>,
        listener: EventListener<T>,
    ) {
        @Suppress("UNCHECKED_CAST")
        val eventListeners =
            listeners
                .getOrPut(event) { mutableListOf() } as MutableList<EventListener<T>>
        // Adding the same listener twice registers it twice, so it runs twice on each emit.
        eventListeners.add(listener)
    }

    fun <T> emit(
        event: CoreEventMap<T>,
        data: T,
    ) {
        // Iterating a copy lets a listener add or remove listeners during emit without a
        // ConcurrentModificationException; such changes apply from the next emit.
        listeners[event]?.toList()?.forEach { listener ->
            @Suppress("UNCHECKED_CAST")
            (listener as EventListener<T>).onEvent(data)
        }
    }

    fun <T> removeEventListener(
        event: CoreEventMap<T>,
        listener: EventListener<T>,
    ) {
        @Suppress("UNCHECKED_CAST")
        listeners[event]?.remove(listener as EventListener<Any?>)
    }

    fun <T> hasListeners(event: CoreEventMap<T>): Boolean = listeners[event]?.isNotEmpty() == true

    fun removeAllListeners() {
        listeners.clear()
    }
}
