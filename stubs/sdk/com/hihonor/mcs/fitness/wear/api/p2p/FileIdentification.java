package com.hihonor.mcs.fitness.wear.api.p2p;

import java.io.File;

/**
 * Stands in for Honor Wear Kit's FileIdentification: names a file being sent, to cancel it.
 */
public class FileIdentification {
    private final File file;

    public FileIdentification(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
