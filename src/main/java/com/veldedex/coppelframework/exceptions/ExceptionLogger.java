/*
 * Collects the data of one failed request as a bean that Gson serializes into a single JSON log
 * entry. endPoint gathers request details. The string fields hold the time, the failing class and
 * method, a level and an extra message. stackTrace holds one string per frame.
 */
package com.veldedex.coppelframework.exceptions;

import com.google.gson.JsonObject;

public class ExceptionLogger {
    /**
     * Created eagerly so callers can add properties through getEndPoint() right after the
     * no-argument constructor, as ExceptionFilter does; the five-argument constructor replaces it
     * with whatever object is passed.
     */
    private JsonObject endPoint = new JsonObject();
    private String timeStamp;
    private String classPath;
    private String level;
    private String additionalMessage;
    /**
     * Neither constructor sets this, so it stays null until setStackTrace is called.
     */
    private String[] stackTrace;

    public ExceptionLogger() {

    }

    public ExceptionLogger(JsonObject endPoint, String timeStamp,
            String classPath, String level, String additionalMessage) {
        this.endPoint = endPoint;
        this.timeStamp = timeStamp;
        this.classPath = classPath;
        this.level = level;
        this.additionalMessage = additionalMessage;
    }

    public JsonObject getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(JsonObject endPoint) {
        this.endPoint = endPoint;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    public String[] getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String[] stackTrace) {
        this.stackTrace = stackTrace;
    }
}
