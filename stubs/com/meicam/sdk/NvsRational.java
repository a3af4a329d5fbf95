/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.sdk;

public class NvsRational {
    private final int num;
    private final int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
