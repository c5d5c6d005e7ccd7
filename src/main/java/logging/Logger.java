/*
 * Routes app logging through Timber. The static factories return a Tagged wrapper that remembers
 * one tag and applies it again on every call, while the static debug and info log with no explicit
 * tag. All output goes to whichever Timber trees are planted, so nothing appears if none are.
 */
package logging;

import timber.log.Timber;

/**
 * Thin facade over Timber. Logger.tag, forTag and withTag give a logger for one tag; each
 * method logs at the Timber level its name says (log at debug level, logError at error level).
 * The static debug and info log without a tag of their own.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * tag, forTag and withTag are interchangeable; each builds a new Tagged that holds the given
     * tag.
     */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged forTag(String tag) {
        return new Tagged(tag);
    }

    public static Tagged withTag(String tag) {
        return new Tagged(tag);
    }

    /**
     * With no explicit tag, the tag is chosen by the planted Timber trees.
     */
    public static void debug(String message) {
        Timber.d(message);
    }

    public static void info(String message) {
        Timber.i(message);
    }

    /**
     * Logger bound to one tag.
     */
    public static final class Tagged {

        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            // Timber.tag sets a one-shot tag that the next log call consumes, so the tag is set
            // again on every call rather than once in the constructor.
            Timber.tag(tag).d(message);
        }

        public void info(String message) {
            Timber.tag(tag).i(message);
        }

        public void warn(String message) {
            Timber.tag(tag).w(message);
        }

        /**
         * Logs message at error level; with args, message is a format string.
         */
        public void error(String message, Object... args) {
            Timber.tag(tag).e(message, args);
        }

        /**
         * log and logError do the same as debug and error, but with no format arguments.
         */
        public void log(String message) {
            Timber.tag(tag).d(message);
        }

        public void logError(String message) {
            Timber.tag(tag).e(message);
        }
    }
}
