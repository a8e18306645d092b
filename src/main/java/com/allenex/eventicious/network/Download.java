package com.allenex.eventicious.network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a content downloader.
 */
public interface Download {
    /**
     * Downloads the content to the directory.
     *
     * @param directory a directory to save the content.
     * @return a file or a directory to which the content was downloaded.
     * @throws IOException          If an error occurs while downloading the content to the directory.
     * @throws InterruptedException If the operation is interrupted.
     */
    File download(String directory) throws IOException, InterruptedException;

    /**
     * Gets a name of the downloaded file.
     *
     * @return a name of the downloaded file.
     */
    String getFileName();

    /**
     * Gives the content as a stream instead of saving it to a directory, and declares no checked
     * exceptions, unlike download.
     */
    InputStream openStream();
}
