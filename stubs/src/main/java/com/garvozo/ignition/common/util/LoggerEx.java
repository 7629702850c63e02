// Stand-in for the gateway SDK: a logger over java.util.logging.
package com.garvozo.ignition.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public record LoggerEx(Logger logger) {
    public static Builder newBuilder() {
        return new Builder();
    }

    public void warnf(String format, Object... args) {
        logger.warning(format.formatted(args));
    }

    public void errorf(String format, Object... args) {
        logger.severe(format.formatted(args));
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    public record Builder() {
        public LoggerEx build(Class<?> type) {
            return new LoggerEx(Logger.getLogger(type.getName()));
        }
    }
}
