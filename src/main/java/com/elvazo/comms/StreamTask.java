package com.elvazo.comms;

/** Repeatedly notifies the simulated connection's listener while streaming is active */
final class StreamTask implements Runnable {
    private SimulatedConnection owner;

    StreamTask(final SimulatedConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Set on entry so that an earlier stop does not end this new thread at once.
        owner.active = true;
        while (owner.active) {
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
