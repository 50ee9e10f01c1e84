package selvolix.smartalytics.tool.net;

import android.os.SystemClock;

import selvolix.smartalytics.core.logging.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Sends one SNTP request per sync and keeps the estimated server time along with the elapsed
 * realtime it belongs to. A failed sync returns false and keeps the previous values.
 */
public class NtpClient
{
    private static class NtpException extends Exception
    {
        public NtpException(final String message)
        {
            super(message);
        }
    }

    /**
     * Estimated server time in ms since 1970 at syncElapsedTime, not a difference between clocks.
     * It is 0 until the first successful sync.
     */
    private long offset;
    private long syncElapsedTime;

    public boolean syncWithHost(final String timeServerUrl, final int timeout)
    {
        InetAddress address;
        try {
            address = InetAddress.getByName(timeServerUrl);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return syncWithServer(address, selvolix.smartalytics.config.ServerHosts.ntpPort() /* NTP port */, timeout);
    }

    public long getSyncElapsedTime() {
        return syncElapsedTime; /* elapsed realtime when the response was received */
    }

    public boolean syncWithServer(InetAddress address, final int port, int timeout)
    {
        DatagramSocket socket = null;
        long elapsedRealtime = 0;
        try
        {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);

            // 48 bytes is the NTP header. The same buffer receives the reply, so the reads below
            // see the server's fields.
            byte[] buffer = new byte[48];
            final DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, port);

            // leap indicator 0, version 3, client mode
            buffer[0] = 0x1B;

            // Both clocks are read together so the reply time can be derived from elapsed
            // realtime, which wall-clock changes during the round trip do not affect.
            final long requestMilis = System.currentTimeMillis();
            elapsedRealtime = SystemClock.elapsedRealtime();

            // The server echoes this value back as the originate time at offset 24.
            writeTimestamp(buffer, 0x28 /* tmTrans field */ , requestMilis);

            socket.send(request);

            final DatagramPacket response = new DatagramPacket(buffer, buffer.length);

            socket.receive(response);

            final long responseElapsedTime = SystemClock.elapsedRealtime();
            // Example: a request at 1,000,000 ms, with elapsed 5,000 at send and 5,120 at receive,
            // gives 1,000,120.
            final long responseMillis  = requestMilis + (responseElapsedTime - elapsedRealtime);

            final byte leap = (byte) ((buffer[0] >> 6) & 0x3);
            final byte mode = (byte) (buffer[0] & 0x7);
            final int stratum = (int) (buffer[1] & 0xff);
            final long originateTime = readTimestamp(buffer, 24);
            final long receiveTime = readTimestamp(buffer, 32);
            final long transmitTime = readTimestamp(buffer, 40);

            validateResponse(leap, mode, stratum, transmitTime);

            // Example: originate 1000, receive 1060, transmit 1070 and reply 1100 give 1100 + (60
            // - 30) / 2 = 1115.
            offset = responseMillis + ((receiveTime - originateTime + (transmitTime - responseMillis)) / 2L);
            this.syncElapsedTime = responseElapsedTime;
        }
        catch (Throwable e)
        {
            // Any failure, including a receive timeout or a rejected reply, ends here, leaving
            // offset and syncElapsedTime untouched.
            Logger2.logCrash("^>ntp reqtime threw ", e);
            return false;
        }
        finally
        {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    public long getOffset()
    {
        return this.offset;
    }

    /**
     * Rejects leap indicator 3, any mode other than 4 or 5, stratum 0 or above 15, and a zero
     * transmit time.
     */
    private static void validateResponse(final byte leap, final byte mode, final int stratum, final long transmitTime)
            throws NtpException
    {
        if (leap == 0x3)
        {
            throw new NtpException("unsynchronized server");
        }
        if ((mode != 0x4) && (mode != 0x5))
        {
            throw new NtpException("untrusted mode: " + mode);
        }
        if ((stratum == 0) || (stratum > 15))
        {
            throw new NtpException("untrusted stratum: " + stratum);
        }
        if (transmitTime == 0)
        {
            throw new NtpException("zero transmitTime");
        }
    }

    /**
     * Big-endian unsigned read. A byte of -1 becomes 0x7F + 0x80 = 255, so the result stays within
     * 0..2^32-1.
     */
    private long readUnsignedInt(final byte[] buffer, final int offset)
    {
        final int byte1 = buffer[offset];
        final int byte2 = buffer[offset + 1];
        final int byte3 = buffer[offset + 2];
        final int byte4 = buffer[offset + 3];

        final long i1 = ((byte1 & 0x80) == 0x80 ? (byte1 & 0x7F) + 0x80 : byte1);
        final long i2 = ((byte2 & 0x80) == 0x80 ? (byte2 & 0x7F) + 0x80 : byte2);
        final long i3 = ((byte3 & 0x80) == 0x80 ? (byte3 & 0x7F) + 0x80 : byte3);
        final long i4 = ((byte4 & 0x80) == 0x80 ? (byte4 & 0x7F) + 0x80 : byte4);

        return (i1 << 24) + (i2 << 16) + (i3 << 8) + i4;
    }

    /**
     * An all-zero timestamp stays 0. Otherwise the fraction is scaled by 1000 / 2^32, so
     * 0x80000000 gives 500 ms.
     */
    private long readTimestamp(final byte[] buffer, final int offset)
    {
        final long seconds = readUnsignedInt(buffer, offset);
        final long fraction = readUnsignedInt(buffer, offset + 4);
        return (seconds == 0 && fraction == 0) ? 0 : (seconds - 2208988800L) * 1000 + (fraction * 1000 / 0x100000000L);
    }

    /**
     * A value of 0 writes eight zero bytes. For 500 ms into a second the fraction is 0x80000000,
     * written as 80 00 00 followed by a random low byte.
     */
    private void writeTimestamp(final byte[] buffer, final int offset, final long milis)
    {
        if (milis == 0)
        {
            Arrays.fill(buffer, offset, offset + 8, (byte) 0);
        }
        else
        {
            final long seconds = milis / 1000;

            final long seconds1900 = 2208988800L; // seconds between 1900 and 1970
            final long start = seconds + seconds1900;
            buffer[offset] = (byte) (start >> 24);
            buffer[offset + 1] = (byte) (start >> 16);
            buffer[offset + 2] = (byte) (start >> 8);
            buffer[offset + 3] = (byte) (start >> 0);

            final long fraction = (milis - seconds * 1000) * 0x100000000L / 1000;

            buffer[offset + 4] = (byte) (fraction >> 24);
            buffer[offset + 5] = (byte) (fraction >> 16);
            buffer[offset + 6] = (byte) (fraction >> 8);
            buffer[offset + 7] = (byte) (Math.random() * 255.0);
        }
    }
}
