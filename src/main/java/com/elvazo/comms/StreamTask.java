package com.elvazo.comms;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Repeatedly notifies the simulated connection's listener while streaming is active */
final class StreamTask implements Runnable {
    private SimulatedConnection owner;

    /** The token of the most recently started stream loop for each connection */
    private static final Map<SimulatedConnection, Object> CURRENT =
            Collections.synchronizedMap(new WeakHashMap<SimulatedConnection, Object>());

    StreamTask(final SimulatedConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Set on entry so that an earlier stop does not end this new thread at once.
        final Object token = new Object();
        CURRENT.put(owner, token);
        owner.active = true;
        while (owner.active && CURRENT.get(owner) == token) {
            // Each call announces a full buffer, which the listener then reads through readBytes.
            owner.bytesListener.onBytesAvailable(owner.bufferSize);
            try {
                // Pauses about 1 ms between buffers. An interrupt is printed and the loop keeps
                // running.
                Thread.sleep(1); //TODO determine blocking time to wait between packet streaming after listening restarted
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
