/*
 * Single callback that reports an integer completion code through isOK.
 */
package com.zendatro.infs;

public interface InsideCommadLisener {
    void isOK(int wh);
}
