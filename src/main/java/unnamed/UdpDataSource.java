/*
 * Streams UDP datagrams as a data source. open resolves the URI host and port and binds a socket
 * to them, joining the group for a multicast address. It sets an 8-second receive timeout and
 * reports an unknown length of -1. read returns each datagram in pieces and receives a new one
 * only after the previous one is used up. close leaves any group and closes the socket, and it
 * signals transfer end only after a successful open.
 */
package unnamed;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import android.net.Uri;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

public final class UdpDataSource extends BaseDataSource {
    /**
     * Holds one datagram; a longer datagram is cut to these 2000 bytes on receive.
     */
    public final byte[] packetBuffer = new byte[2000];
    public final DatagramPacket packet = new DatagramPacket(packetBuffer, 0, 2000);
    public InetAddress address;
    public DatagramSocket socket;
    public MulticastSocket multicastSocket;
    public boolean opened;
    /**
     * Bytes of the current datagram not yet returned; zero means the next read must receive a new
     * packet.
     */
    public int pendingBytes;
    public Uri uri;

    public UdpDataSource() {
        super(true);
    }

    @Override
    public final long open(DataSpec dataSpec) throws WrappedException {
        this.uri = dataSpec.uri;
        String host = uri.getHost();
        host.getClass();
        int port = uri.getPort();
        transferInitializing(dataSpec);
        try {
            address = InetAddress.getByName(host);
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            if (address.isMulticastAddress()) {
                multicastSocket = new MulticastSocket(socketAddress);
                multicastSocket.joinGroup(address);
                // The multicast socket is also stored as socket, so read and close work through
                // one reference.
                socket = multicastSocket;
            } else {
                socket = new DatagramSocket(socketAddress);
            }
            // A receive that waits longer than 8000 ms throws SocketTimeoutException, which read
            // wraps.
            socket.setSoTimeout(8000);
        } catch (SecurityException e) {
            throw new WrappedException(e);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
        // Set only once the socket is ready, so close calls transferEnded only after a successful
        // open.
        opened = true;
        transferStarted(dataSpec);
        return -1L;
    }

    @Override
    public final void close() {
        uri = null;
        if (multicastSocket != null) {
            try {
                InetAddress groupAddress = address;
                groupAddress.getClass();
                multicastSocket.leaveGroup(groupAddress);
            } catch (IOException ignored) {
            }
            multicastSocket = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        address = null;
        pendingBytes = 0;
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws WrappedException {
        // A zero-length request returns at once without receiving a packet.
        if (length == 0) return 0;
        if (pendingBytes == 0) {
            try {
                DatagramSocket datagramSocket = socket;
                datagramSocket.getClass();
                datagramSocket.receive(packet);
            } catch (SocketTimeoutException e) {
                throw new WrappedException(e);
            } catch (IOException e) {
                throw new WrappedException(e);
            }
            this.pendingBytes = packet.getLength();
            bytesTransferred(pendingBytes);
        }
        int packetLength = packet.getLength();
        int remaining = pendingBytes;
        int bytesToRead = Math.min(remaining, length);
        // The source offset is packet length minus remaining; for a 1200-byte packet read with
        // length 500, the copies start at 0, 500 and 1000 and return 500, 500 and 200.
        System.arraycopy(packetBuffer, packetLength - remaining, buffer, offset, bytesToRead);
        pendingBytes -= bytesToRead;
        return bytesToRead;
    }

    @Override
    public final Uri getUri() {
        return uri;
    }
}
