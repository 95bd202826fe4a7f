package com.pribenia.hopg;

import com.pribenia.modeling.api.MegaRoot;
import com.pribenia.toolkit.errmngt.ErrorLogFormater;

/**
 * Debug writes to one shared session that open() creates and close() ends, while logErr opens its
 * own session for every call.
 */
public class Log {
    public enum LogLevel {
        LOG_LEVEL_NONE(0),
        LOG_LEVEL_ERROR(1),
        /**
         * The int values set the order that isDebug compares, so DEBUG also covers ERROR.
         */
        LOG_LEVEL_DEBUG(2);

        /**
         * Never used as is, since every constant passes its own value.
         */
        int m_loglevel = 1; // Default log level Error
        //Private constructor to associate the enum value to a int value
        //so that the enum values can be compared
        private LogLevel(int loglevel ){
            m_loglevel = loglevel;
        }
        //Getting the int value associated to the enum value
        public int getInt(){
            return this.m_loglevel;
        }
    }

    /**
     * With ERROR as the default, Debug writes nothing until the level is set to DEBUG.
     */
    public static LogLevel M_loglevel = LogLevel.LOG_LEVEL_ERROR;

    /* shared reference to the error manager of the toolkit
    it allows not to open the ErrorLogFormater two times*/
    static ErrorLogFormater  M_err = null;


    /**
     * open the error logger session
     */
    public synchronized static void open(MegaRoot mgr,String sessionKey,String sessionName,String sessionValue) {

        // Only the first call opens a session; the session info passed in later calls is ignored.
        if (M_err == null) {
            M_err = new ErrorLogFormater();
            M_err.openSession(mgr);
            M_err.addSessionInfo(sessionKey, sessionName + " : " + sessionValue);
        }

    }

    /**
     * Close the shared error log session
     */
    public synchronized static void close() {
        if (M_err != null) {
            M_err.closeSession();
            // Reset so a later open() starts a fresh session and isDebug returns false meanwhile.
            M_err = null;
        }
    }

    /**
     * Log an error into its own log session
     */
    public static void logErr(Exception e, MegaRoot mgr,String sessionKey,String sessionName,String sessionValue, String message) {
        // Without a root no session can be opened, so the error is dropped.
        if (mgr == null)
            return;

        // Own formatter, so errors are logged even if open() was never called.
        ErrorLogFormater err = new ErrorLogFormater();

        //Opens the log session
        err.openSession(mgr);
        err.addSessionInfo(sessionKey, sessionName + " : " + sessionValue);
        if (message != null && !message.isEmpty())
            err.logMessage("An error occured because: " + message);
        else
            err.logMessage("An error occured");

        if (e != null)
            err.logError(e);

        err.closeSession();
    }

    /**
     *  Log a debug message with the session informations
     * @param sessionKey The session key
     * @param sessionName The session name
     * @param sessionValue The session value
     * @param message The message to display
     */
    public synchronized static void Debug(String sessionKey,String sessionName,String sessionValue,String message) {

        // isDebug returning true guarantees M_err is not null here.
        if (isDebug()) {
            if (message != null && !message.isEmpty())
                M_err.logMessage("Debug: " + sessionKey + ":" + sessionName  + ":" +sessionValue + " " + message);
            else
                M_err.logMessage("Debug");
        }
    }


    /** Is this DEBUG?
     * @return true if set to DEBUG level
     */
    public static boolean isDebug() {
        // If logger not opened;
        if (M_err == null)
            return false;

        // setLoglevel accepts null, which counts as no debug.
        if (M_loglevel == null)
            return false;

        if (M_loglevel.getInt() < LogLevel.LOG_LEVEL_DEBUG.getInt())
            return false;

        return true;
    }

    /**
     * return the current logLevel
     * @return the current log level
     */
    public static Log.LogLevel getloglevel() {
        return M_loglevel;
    }

    /**
     * set the logLevel
     */
    public static void setLoglevel(Log.LogLevel loglevel) {
        M_loglevel = loglevel;
    }


}
