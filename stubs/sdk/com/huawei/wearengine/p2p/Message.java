// Stand-in for Huawei Wear Engine's p2p Message (no registry here serves Wear Engine): a data (type 1) or file
// (type 2) message between the app and its watch app.
package com.huawei.wearengine.p2p;

import java.io.File;

public class Message {
    public static final int MESSAGE_TYPE_DATA = 1;
    public static final int MESSAGE_TYPE_FILE = 2;

    private final int type;
    private final byte[] data;
    private final File file;
    private final String description;

    private Message(int type, byte[] data, File file, String description) {
        this.type = type;
        this.data = data;
        this.file = file;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private byte[] data;
        private File file;
        private String description;

        public Builder setPayload(byte[] data) {
            this.data = data;
            this.file = null;
            return this;
        }

        public Builder setPayload(File file) {
            this.file = file;
            this.data = null;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Null when no payload was set.
         */
        public Message build() {
            if (data != null) {
                return new Message(MESSAGE_TYPE_DATA, data, null, description);
            }
            return file == null ? null : new Message(MESSAGE_TYPE_FILE, null, file, description);
        }
    }
}
