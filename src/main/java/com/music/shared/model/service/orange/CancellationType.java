/*
 * Cancellation states; each constant holds a number equal to its position, 0 to 2.
 */
package com.music.shared.model.service.orange;

public enum CancellationType {
    NotCancelled(0), AdminCancelled(1), UserCancelled(2);

    private int cancType;

    private CancellationType(int cancType) {
        this.cancType = cancType;
    }
}
