/*
 * Generates one random UUID string when the class initializes and shares it.
 */
package com.capacitorjs.plugins.oppo;

import java.util.UUID;

public abstract class SessionIds {
    public static final String sessionId;

    static {
        sessionId = UUID.randomUUID().toString();
    }
}
