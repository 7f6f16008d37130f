/*
 * A mutable record of one notification: id, sender and recipient strings, text, creation and
 * process dates, a TYPE, a SUBTYPE and an int ttl. Whether it has been processed comes only from
 * processDate; there is no separate flag. Every field has a getter and a setter, and toString
 * prints them all.
 */
package org.quavilia.taxi42.common;

import java.util.Date;

public class Notification {

    /**
     * TO_ALL holds "*". This class treats a to value of "*" like any other string.
     */
    public static final String TO_ALL = "*";

    private int id;

    private String from;

    private String to;

    private String message;

    private Date creationDate;

    private Date processDate;

    private TYPE type;

    private SUBTYPE subType;

    /**
     * ttl is a plain int; no unit or expiry check is applied to it here.
     */
    private int ttl;

    /**
     * The no-argument constructor is private, so outside code must use the full constructor; only
     * this class or reflection can call it.
     */
    private Notification() {
    }

    /**
     * Passing a non-null processDate makes the new notification count as processed at once.
     */
    public Notification(int id, String from, String to, String message, Date creationDate, Date processDate, TYPE type, SUBTYPE subType, int ttl) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.message = message;
        this.creationDate = creationDate;
        this.processDate = processDate;
        this.type = type;
        this.subType = subType;
        this.ttl = ttl;
    }

    public TYPE getType() {
        return type;
    }

    public SUBTYPE getSubType() {
        return subType;
    }

    public int getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * Returns true once processDate is set; setProcessDate(null) makes it unprocessed again.
     */
    public boolean isProcessed() {
        return processDate != null;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public void setSubType(SUBTYPE subType) {
        this.subType = subType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "type=" + type +
                ", subType=" + subType +
                ", id=" + id +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", message='" + message + '\'' +
                ", creationDate=" + creationDate +
                ", processDate=" + processDate +
                ", ttl=" + ttl +
                '}';
    }

    /**
     * TYPE and SUBTYPE are independent enums, so any pairing can be stored, such as SMS with CHAT.
     */
    public enum TYPE {SMS, PUSH,DRIVER}
    public enum SUBTYPE {
        DEF,REL,ANNOUNCEMENT, SOUND,CHAT
    }
}
