package com.sap.security.core.server.userstore;

/**
 * Unchecked exception of the user store provider. Its message is the text that
 * ResourceAccessorUME gives for a message key, with the arguments filled in.
 */
public class UserstoreException extends SecurityException {

    /**
     * @param key
     *            message key in the resource bundle of ResourceAccessorUME
     * @param args
     *            arguments that fill the message
     */
    public UserstoreException(String key, Object[] args) {
        super(ResourceAccessorUME.getResourceAccessor().getMessageText(key, args));
    }

    /**
     * @param key
     *            message key in the resource bundle of ResourceAccessorUME
     * @param args
     *            arguments that fill the message
     * @param cause
     *            the exception that caused this one
     */
    public UserstoreException(String key, Object[] args, Throwable cause) {
        super(ResourceAccessorUME.getResourceAccessor().getMessageText(key, args), cause);
    }
}
