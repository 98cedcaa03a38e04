package ru.ZalteVio.ssl;

import java.security.SecureRandom;

import javax.net.ssl.SSLProtocolException;

/**
 * SSL идентификатор сессии.
 * <P>
 * ID сессии - не интерпретируемые значения, имеющие ограничения на размер.
 */
final class SessionId
{
    /* максимальная длина идентификатора сессии */
    static int                  maxLength       = 32 ;

    private byte[]              bytes;

    /* Создание нового ID сессии: случайного либо пустого. */
    SessionId(boolean keepSessionId, SecureRandom generator)
    {
        // When keepSessionId is false the ID is an empty array, so length() returns 0 and
        // checkLength always passes.
        if (keepSessionId)
            bytes = new SessionIdSource(generator).bytes;
        else
            bytes = new byte[0];
    }

    /* Возврат длины ID сессии. */
    int length()
    {
        return bytes.length;
    }

    byte[] getBytes()
    {
        // A copy is returned so callers cannot change the stored ID.
        return (byte[])bytes.clone();
    }

    /**
     * Compares this object with the specified object for equality.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof SessionId == false) {
            return false;
        }
        SessionId that = (SessionId)obj;
        byte[] thatId = that.getBytes();
        if (thatId.length != bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (thatId[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code value for this object, which is the sum of
     * all of the bytes that are in the session id.
     */
    @Override
    public int hashCode() {
        // The signed bytes are summed, which agrees with equals: identical bytes give identical
        // sums. For example {1, -1} hashes to 0.
        int h = 0;
        for (int i = 0; i < bytes.length; i++) {
            h += bytes[i];
        }
        return h;
    }

    @Override
    public String toString() {
            int len = bytes.length;
            StringBuffer sb = new StringBuffer(len*2+10);
            sb.append("{");
            for (int i = 0; i < len; i++) {
                    // Masking prints each byte as 0..255, so byte -1 appears as 255.
                    int b = bytes[i] & 0xff;
                    sb.append(b);
                    if (i != (len-1)) {
                            sb.append(", ");
                    }
            }
            sb.append("}");
            return sb.toString();
    }

    /**
     * The array is stored as given, so later changes by the caller show through this ID.
     */
    SessionId(byte[] bytes) {
        this.bytes = bytes;
    }

    /*
     * Throw an exception if this ID is invalid, such as by being
     * too long.
     */
    void checkLength(HandshakeContext context)
        throws SSLProtocolException {

        // Only an upper bound is enforced; an empty ID is accepted.
        if (bytes.length > maxLength) {
            throw new SSLProtocolException(
                "Invalid session ID length (" + bytes.length + " bytes)");
        }
    }

}
