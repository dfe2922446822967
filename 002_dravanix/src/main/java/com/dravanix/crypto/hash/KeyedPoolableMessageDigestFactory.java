/*
 * Supplies a keyed Commons Pool with MessageDigest instances, using the algorithm name as the key.
 * makeObject builds one digest per pooled object, and the activate, passivate and destroy hooks do
 * nothing.
 */
package com.dravanix.crypto.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.pool2.KeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class KeyedPoolableMessageDigestFactory implements KeyedPooledObjectFactory<String, MessageDigest> {

    public void activateObject(String algorithm, PooledObject<MessageDigest> pooledMessageDigest) throws Exception {

    }

    public void destroyObject(String algorithm, PooledObject<MessageDigest> pooledMessageDigest) throws Exception {

    }

    public PooledObject<MessageDigest> makeObject(String algorithm) throws NoSuchAlgorithmException {
        // An unknown algorithm name throws NoSuchAlgorithmException, so the pool cannot create
        // objects for that key.
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
        return new DefaultPooledObject<>(messageDigest);
    }

    public void passivateObject(String algorithm, PooledObject<MessageDigest> pooledMessageDigest) throws Exception {

    }

    /**
     * Every digest passes validation, and nothing in this factory resets a digest's state between
     * borrows.
     */
    public boolean validateObject(String algorithm, PooledObject<MessageDigest> pooledMessageDigest) {
        return true;
    }

}
