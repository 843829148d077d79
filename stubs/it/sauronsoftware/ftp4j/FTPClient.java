/*
 * Stand-in for ftp4j's FTPClient (ftp4j is served by no registry reached here): only the members that
 * the app calls, handing the FTP work on to Apache commons-net. Like ftp4j it is passive by default and
 * throws when the connection fails or the server refuses a command.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    private boolean passive = true;
    private int type;

    public void setAutoNoopTimeout(long autoNoopTimeout) {
        // Commons-net sends these keep-alive NOOPs only during transfers, while ftp4j's auto-noop
        // sends them whenever the connection is idle.
        client.setControlKeepAliveTimeout(Duration.ofMillis(autoNoopTimeout));
    }

    public void connect(String host, int port) throws IOException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP server refused the connection: " + reply);
        }
        setPassive(passive);
    }

    public void login(String user, String password) throws IOException {
        check(client.login(user, password));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    public String[] listNames() throws IOException {
        String[] names = client.listNames();
        check(names != null);
        return names;
    }

    public void upload(File file, final FTPDataTransferListener listener) throws IOException {
        // Any type but TYPE_BINARY, including the default 0, sends ASCII here, while ftp4j's
        // default automatic type picks by file extension.
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
        client.setCopyStreamListener(new org.apache.commons.net.io.CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                listener.transferred(bytesTransferred);
            }
        });
        InputStream in = new FileInputStream(file);
        listener.started();
        boolean stored = false;
        try {
            stored = client.storeFile(file.getName(), in);
        } finally {
            in.close();
            client.setCopyStreamListener(null);
            if (!stored) {
                listener.failed();
            }
        }
        check(stored);
        listener.completed();
    }

    public void noop() throws IOException {
        check(client.sendNoOp());
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }

    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException("FTP server refused: " + client.getReplyString());
        }
    }
}
