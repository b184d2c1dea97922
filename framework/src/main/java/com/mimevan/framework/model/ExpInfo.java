/*
 * Tracking reply as read: the message, status, state, com and nu strings, plus a list of Item
 * entries, each holding a time and a context string. No field has a setter or constructor, so only
 * field-level binding fills them, and a field absent from the reply stays null.
 */
package com.mimevan.framework.model;

import java.util.List;

/**
 * The tracking reply of Kuaidi100.
 */
public class ExpInfo {
    private String message;
    private String status;
    private String state;
    private String com;
    private String nu;
    private List<Item> data;

    public static class Item {
        private String time;
        private String context;

        public String getTime() {
            return time;
        }

        public String getContext() {
            return context;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getState() {
        return state;
    }

    public String getCom() {
        return com;
    }

    public String getNu() {
        return nu;
    }

    public List<Item> getData() {
        return data;
    }
}
