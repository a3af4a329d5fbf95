/*
 * Stands in for the proprietary effects SDK (com.meicam), which no registry serves: a plain
 * stand-in written from the kit's calls, not the real renderer.
 */
package com.meicam.sdk;

/**
 * The optional streaming SDK, which the kit looks up by reflection. It has no init here, so the
 * kit logs that it is absent and goes on with the effects SDK alone.
 */
public class NvsStreamingContext {
}
