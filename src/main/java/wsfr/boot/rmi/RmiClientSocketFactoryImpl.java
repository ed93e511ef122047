/*
 * Opens RMI client sockets that apply one timeout both to connecting and to each blocking read.
 */
package wsfr.boot.rmi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

/**
 * Client sockets that connect and read within the timeout.
 */
public class RmiClientSocketFactoryImpl implements RMIClientSocketFactory {
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        // A timeout of 0 waits without limit here, as it does for the read timeout set next.
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        return socket;
    }
}
