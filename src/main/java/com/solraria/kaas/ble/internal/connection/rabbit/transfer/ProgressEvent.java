/*
 * Mutable progress record: the frame total, total byte count and maximum frame size are fixed at
 * construction, while progress, bytes handled and current frame number change through setters as
 * frames go by.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

/**
 * Progress of one SPROT transfer, reused and updated frame by frame for a progress subscriber.
 */
public class ProgressEvent {
    /**
     * Set only by the constructor and setProgress; nothing here derives it from the byte or frame
     * counts or bounds its range.
     */
    private int progress;
    private final int totalBytes;
    /**
     * A long while totalBytes is an int, and no setter checks that it stays at or below
     * totalBytes.
     */
    private long bytesHandled;
    private final int totalFrameNumber;
    private int currentFrameNumber;
    private final int maxFrameSize;

    public ProgressEvent(int progress, int totalBytes, long bytesHandled, int totalFrameNumber, int currentFrameNumber, int maxFrameSize) {
        this.progress = progress;
        this.totalBytes = totalBytes;
        this.bytesHandled = bytesHandled;
        this.totalFrameNumber = totalFrameNumber;
        this.currentFrameNumber = currentFrameNumber;
        this.maxFrameSize = maxFrameSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public long getBytesHandled() {
        return bytesHandled;
    }

    public void setBytesHandled(long bytesHandled) {
        this.bytesHandled = bytesHandled;
    }

    public int getTotalFrameNumber() {
        return totalFrameNumber;
    }

    public int getCurrentFrameNumber() {
        return currentFrameNumber;
    }

    /**
     * One instance is updated in place, so a subscriber that keeps the object rather than copying
     * its values sees later frames' numbers.
     */
    public void setCurrentFrameNumber(int currentFrameNumber) {
        this.currentFrameNumber = currentFrameNumber;
    }

    public int getMaxFrameSize() {
        return maxFrameSize;
    }
}
