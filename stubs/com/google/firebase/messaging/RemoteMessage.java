// Stand-in for Firebase Cloud Messaging's remote message: d() is its notification payload or null.
package com.google.firebase.messaging;

public final class r0_2 {
    private final b_2 notification;

    public r0_2(b_2 notification) {
        this.notification = notification;
    }

    public b_2 d() {
        return notification;
    }

    /** The notification payload: c() is the title, a() the body. */
    public static final class b_2 {
        private final String title;
        private final String body;

        public b_2(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String c() {
            return title;
        }

        public String a() {
            return body;
        }
    }
}
