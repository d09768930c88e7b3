package com.prirara.ifnetclient.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's one logger, so every class of the client logs under the same name.
 */
public final class IfnetClientLogger
{
    /**
     * Handlers and levels set on the "ifnetclient" logger apply to every message sent here.
     */
    private static final Logger logger = Logger.getLogger("ifnetclient");

    private IfnetClientLogger()
    {
    }

    public static void log(Level level, String message)
    {
        logger.log(level, message);
    }
}
