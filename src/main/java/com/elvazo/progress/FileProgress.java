/*
 * Builds a file's percentage from weighted steps, where each of totalSteps steps can add up to 100
 * / totalSteps: 20 for starting, 10 each for the minor and major steps, and 60 through addRatio.
 * addFraction instead adds the fraction times 100 per step. In addFraction and addRatio a file
 * completes when doneSteps equals totalSteps, or when percent reaches 100, which is then capped.
 * totalSteps must be set before any step is added.
 */
package com.elvazo.progress;

import com.elvazo.session.ConnectionType;

public final class FileProgress extends ProgressBase {
    private static final Double startWeight = 20.0;
    private static final Double minorWeight = 10.0;
    private static final Double majorWeight = 10.0;
    private static final Double ratioWeight = 60.0;
    public int totalSteps = 0;
    private int doneSteps = 0;
    public String name;
    public int number;
    private String path;
    public ConnectionType source;
    public String details;

    public FileProgress() {
        this.status = ItemStatus.PENDING;
    }

    public FileProgress(ConnectionType type, int position, String fileName) {
        this.source = type;
        this.number = position;
        this.name = fileName;
        this.status = ItemStatus.PENDING;
    }

    public FileProgress(ConnectionType type, int position, String fileName, String filePath) {
        this.source = type;
        this.number = position;
        this.name = fileName;
        this.path = filePath;
        this.status = ItemStatus.PENDING;
    }

    public final void startStep() {
        // With totalSteps 2 this adds 10; with totalSteps 0 the Double division gives Infinity.
        this.percent += (startWeight / totalSteps);
        this.status = ItemStatus.INPROGRESS;
    }

    public final void addMinorStep() {
        this.percent += (minorWeight / totalSteps);
    }

    public final void addMajorStep() {
        this.percent += (majorWeight / totalSteps);
    }

    public final void addFraction(double fraction) {
        if (fraction >= 1.00) {
            this.doneSteps++;
            // The last full step sets 100 directly instead of adding, whatever percent had
            // reached.
            if (this.doneSteps == totalSteps) {
                this.percent = 100.00;
                this.status = ItemStatus.SUCCESS;
            } else {
                this.percent += (((fraction * 100) / totalSteps));
                if (this.percent >= 100.00) {
                    this.percent = 100.00;
                    this.status = ItemStatus.SUCCESS;
                }
            }
        } else {
            this.percent += (((fraction * 100) / totalSteps));
            if (this.percent >= 100.00) {
                this.percent = 100.00;
                this.status = ItemStatus.SUCCESS;
            }
        }

    }

    public final void addRatio(int top, int bottom) {
        if (top == bottom) {
            this.doneSteps++;
            if (this.doneSteps == totalSteps) {
                this.percent = 100.00;
                this.status = ItemStatus.SUCCESS;
            } else {
                // Here top equals bottom, so the integer division is 1 and the step adds 60 /
                // totalSteps; bottom must be nonzero or this throws ArithmeticException.
                this.percent += ((top / bottom) * ratioWeight) / totalSteps;
                if (this.percent >= 100.00) {
                    this.percent = 100.00;
                    this.status = ItemStatus.SUCCESS;
                }
            }
        } else {
            // Example: 3 of 4 with totalSteps 2 adds 0.75 * 60 / 2 = 22.5.
            this.percent += (((double) top / bottom) * ratioWeight) / totalSteps;
            if (this.percent >= 100.00) {
                this.percent = 100.00;
                this.status = ItemStatus.SUCCESS;
            }
        }

    }

    public final void markFailed() {
        // Failure also shows as 100, so the file reads as finished.
        this.percent = 100;
        this.status = ItemStatus.FAIL;
    }

    public final void setPercent(int value, boolean preserve) {
        // Status follows the value: below 100 is in progress, and 100 or more is success.
        this.percent = value;
        if (value < 100) {
            this.status = ItemStatus.INPROGRESS;
        } else {
            this.status = ItemStatus.SUCCESS;
        }
    }

}
