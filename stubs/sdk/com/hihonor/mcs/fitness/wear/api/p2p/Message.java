package com.hihonor.mcs.fitness.wear.api.p2p;

import java.io.File;

/**
 * Stands in for Honor Wear Kit's Message: what an app and its watch peer exchange, bytes (type 1)
 * or a file (type 2).
 */
public class Message {
    private final int type;

    private final byte[] data;

    private final File file;

    private Message(Builder builder) {
        type = builder.type;
        data = builder.data;
        file = builder.file;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public File getFile() {
        return file;
    }

    public static class Builder {
        private int type;

        private byte[] data;

        private File file;

        public Builder setMessageType(int type) {
            this.type = type;
            return this;
        }

        public Builder setPayload(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder setPayload(File file) {
            this.file = file;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }
}
