package com.jalberen.cosmetics.compat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log do mod: repassa ao SLF4J, com {@code {}} como marcador de argumento. Um Throwable como
 * último argumento, sem marcador para ele, sai com o stack trace.
 */
public final class ModLog {

    private final Logger logger;

    /**
     * Only get creates instances.
     */
    private ModLog(Logger logger) {
        this.logger = logger;
    }

    /** Logger com o nome da classe que chama (para {@code static final}). */
    public static ModLog get() {
        // Frame 0 is get itself and frame 1 its caller. A JVM without stack traces falls back to
        // the mod's id.
        StackTraceElement[] st = new Throwable().getStackTrace();
        // Each call walks the stack and looks the logger up again, so callers keep the result
        // instead of calling get for every message.
        return new ModLog(LoggerFactory.getLogger(st.length > 1 ? st[1].getClassName() : "jalberen_cosmetics"));
    }

    /**
     * The varargs arrive as one Object[], which SLF4J reads as the argument list.
     */
    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }
}
