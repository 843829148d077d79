/*
 * Stand-in for ftp4j's FTPDataTransferListener (ftp4j is served by no registry reached here):
 * the callbacks that the stand-in FTPClient makes while it transfers a file.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
