/*
 * Wraps a stream in a DigestInputStream so every byte read through it is fed into the chosen
 * digest, and exposes the result as a hex string tagged with the digest type via HashUtil. Each
 * read overload sets a dirty flag before delegating. getHash finalises the digest only when that
 * flag is set and caches the bytes, so repeated calls with no reads in between return the same
 * value. Other stream operations delegate straight to the wrapped DigestInputStream.
 */
package com.dravanix.io;

import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.util.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.Synchronized;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.codec.binary.Hex;

@Log4j2
public class FingerprintInputStream extends InputStream {

    private final MessageDigest messageDigest;
    /**
     * Set by each read overload and cleared when getHash finalises the digest.
     */
    private boolean digestUpdated;
    /**
     * Cached result of the last finalisation; stays null until getHash has run with the flag set.
     */
    private byte[] digest;

    private final DigestInputStream dis;
    private final String digestType;

    public FingerprintInputStream(final InputStream is, final String digestType) {
        try {
            messageDigest = MessageDigest.getInstance(digestType);
        } catch (final NoSuchAlgorithmException e) {
            throw new CryptoRuntimeException("Could not create [" + digestType + "] digest.", e);
        }
        this.dis = new DigestInputStream(is, messageDigest);
        this.digestType = digestType;
    }

    /**
     * digest() also resets the MessageDigest, so a call after further reads yields the hash of
     * only the bytes read since the previous finalisation, not of the whole stream.
     */
    @Synchronized
    private byte[] getHash() {
        if (digestUpdated) {
            digest = messageDigest.digest();
            log.debug("Digest was updated since last call - new value '{}'", digest);
            digestUpdated = false;
        }
        return digest;
    }

    public String getHashString() {
        return HashUtil.addHashType(new String(Hex.encodeHex(getHash())), digestType);
    }

    @Override
    public int available() throws IOException {
        return dis.available();
    }

    @Override
    public void close() throws IOException {
        super.close();
        dis.close();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        dis.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return dis.markSupported();
    }

    @Override
    public int read() throws IOException {
        // The flag is set even when the read returns -1 at end of stream, so the next getHash
        // finalises again and, with no new bytes, returns the hash of empty input.
        digestUpdated = true;
        return dis.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        digestUpdated = true;
        return dis.read(b, off, len);
    }

    @Override
    public int read(final byte[] b) throws IOException {
        digestUpdated = true;
        return dis.read(b);
    }

    @Override
    public synchronized void reset() throws IOException {
        // Bytes re-read after a reset pass through the digest a second time and are hashed twice.
        dis.reset();
    }

    /**
     * DigestInputStream does not hash skipped bytes and the flag is left unchanged, so skipped
     * data is absent from the fingerprint.
     */
    @Override
    public long skip(final long n) throws IOException {
        return dis.skip(n);
    }

    @Override
    public String toString() {
        return dis.toString();
    }
}
