package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

/** SNTP server (RFC 4330) on 127.0.0.1: answers each client request with this machine's clock. */
final class NtpResponder implements Runnable {

    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private final DatagramSocket socket;
    private final AtomicInteger answered = new AtomicInteger();
    private Thread thread;

    NtpResponder(int port) throws SocketException {
        DatagramSocket s;
        try {
            s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (SocketException e) {
            s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        socket = s;
    }

    int port() {
        return socket.getLocalPort();
    }

    int answered() {
        return answered.get();
    }

    void start() {
        thread = new Thread(this, "replacement-ntp");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }

    @Override
    public void run() {
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                long received = System.currentTimeMillis();
                if (in.getLength() < 48) continue;
                int mode = buf[0] & 0x7;
                int version = (buf[0] >> 3) & 0x7;
                if (mode != 3) continue; // only client requests
                byte[] out = new byte[48];
                out[0] = (byte) ((version == 0 ? 3 : version) << 3 | 4); // leap 0, server mode
                out[1] = 2;   // stratum: secondary, synced to the machine's clock
                out[2] = buf[2];
                out[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes(), 0, out, 12, 4);
                writeTimestamp(out, 16, received);                 // reference
                System.arraycopy(buf, 40, out, 24, 8);             // originate = client's transmit
                writeTimestamp(out, 32, received);                 // receive
                writeTimestamp(out, 40, System.currentTimeMillis()); // transmit
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                answered.incrementAndGet();
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    static void writeTimestamp(byte[] b, int off, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (seconds >> (24 - 8 * i));
        for (int i = 0; i < 4; i++) b[off + 4 + i] = (byte) (fraction >> (24 - 8 * i));
    }
}
