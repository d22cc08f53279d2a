/*
 * Gathers an error report through a fluent Builder and passes the finished object to TLog.e when
 * send is called. The Builder collects tag, message, throwable, ErrorTags and custom data; build
 * copies the tag set into a list and adds the tag and message to the custom data map before
 * creating the error.
 */
package com.solvelia.android.library.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SolveLiaError {

    final public String TAG;
    final public String msg;
    final public Throwable error;
    /**
     * Comes from the Builder's set, so each ErrorTags value appears at most once, in HashSet
     * iteration order.
     */
    final public List tags;
    final public Map customData;

    private SolveLiaError(String TAG, String msg, Throwable error, List tags, Map customData) {
        this.error = error;
        this.TAG = TAG;
        this.msg = msg;
        this.tags = tags;
        this.customData = customData;
    }

    public void send(){
        TLog.e(this);
    }

    public static class Builder {
        private String tag;
        private String message;
        private Throwable th;
        private Set<ErrorTags> tags;
        private Map customData;

        public Builder() {
            this.tag = "Unknown Tag";
            this.message = "Unnown Error";
            this.th = new Exception("Unknown Error");
            this.tags = new HashSet<>();
            this.customData = new HashMap();
        }

        public Builder(String tag, String message) {
            // Without a throwable, a generic Exception is put in, so error starts non-null.
            this.th = new Exception("Unknown Error");
            this.tags = new HashSet<>();
            this.customData = new HashMap();
            this.tag = tag;
            this.message = message;
        }

        /**
         * th is stored as given, so a null throwable stays null.
         */
        public Builder(String tag, String message, Throwable th) {
            this.tags = new HashSet<>();
            this.customData = new HashMap();
            this.tag = tag;
            this.message = message;
            this.th = th;
        }

        public Builder setTag(String TAG) {
            this.tag = TAG;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setThrowable(Throwable th) {
            this.th = th;
            return this;
        }

        /**
         * Tags go into a Set, so adding the same tag twice has no extra effect.
         */
        public Builder addTags(ErrorTags... args) {
            for(ErrorTags e: args) {
                tags.add(e);
            }
            return this;
        }

        public Builder addCustomData(String key, String value) {
            customData.put(key,value);
            return this;
        }

        public Builder addCustomData(Map data) {
            customData.putAll(data);
            return this;
        }

        /**
         * TLog_Tag and TLog_Message are written last, replacing any custom data under those keys.
         * The map is handed over without copying, so further use of this Builder also changes
         * errors it already built.
         */
        public SolveLiaError build() {
            customData.put("TLog_Tag",tag);
            customData.put("TLog_Message",message);
            List tagList = new ArrayList(tags);
            return new SolveLiaError(tag,message,th,tagList,customData);
        }
    }
}
