/*
 * Immutable pair of a status message and a flag telling whether that step is done; StatusAdapter
 * reads one per row.
 */
package com.taltator.pro;

public class StatusItem {

    private final String text;

    private final boolean finished;

    public StatusItem(String text, boolean finished) {
        this.text = text;
        this.finished = finished;
    }

    public String getText() {
        return text;
    }

    public boolean isFinished() {
        return finished;
    }
}
