/*
 * Holds one password-protected house whose non-transient fields are stored as JSON by
 * SecretHouseSet. A password type of PASSWORD_INVALID means no password has been set yet, and open
 * and checkPassword both fail in that state. The password signal verifies a password, and the data
 * signal together with the password recovers the raw data key, which then initializes an
 * AesSecurity. The expected order is initPassword once, then open to get a usable Security.
 * modifyPassword keeps the same data key but stores it under the new password.
 */
package com.ixmelio.album.data;

import com.ixmelio.album.cache.AesSecurity;
import com.ixmelio.album.cache.Securer;
import com.ixmelio.album.cache.Security;

public class SecretHouse extends MediaHouse {
    public static final int ORDER_ADVANCED = 0;
    public static final int PASSWORD_GESTURE = 2;
    public static final int PASSWORD_INVALID = 0;
    public static final int PASSWORD_NUMBER = 1;
    private static final String TAG = "SecretHouse";
    /**
     * Combined with the password, this recovers the raw data key; it is replaced whenever the
     * password is set up.
     */
    private byte[] mDataSingnal;
    /**
     * Compared against a candidate password by checkHousePassword.
     */
    private byte[] mPasswordSingnal;
    /**
     * Transient, so it is never stored; it stays null until open, initPassword or modifyPassword
     * runs.
     */
    private transient Security mSecurity;
    private String mUniqueId;
    private int passwordType;
    private int id;
    /**
     * 0 marks an advanced house; the default houses use orders 1 to 3.
     */
    private int order;
    /**
     * Transient, so a house read back from storage always starts closed.
     */
    transient private boolean mIsOpen;

    public SecretHouse(int id, int order) {
        passwordType = PASSWORD_INVALID;
        mIsOpen = false;
        this.id = id;
        this.order = order;
        this.passwordType = PASSWORD_INVALID;
    }

    public boolean isAvailable() {
        return this.passwordType != PASSWORD_INVALID;
    }

    public boolean isAdvanced() {
        return this.order == ORDER_ADVANCED;
    }

    public boolean isOpen() {
        return this.mIsOpen;
    }

    /**
     * Assumes a number password, so this fails on a gesture-protected house.
     */
    public boolean open(String password) {
        return open(PASSWORD_NUMBER, password);
    }

    public boolean open(int passwordType, String password) {
        boolean success = false;
        // The check proceeds only when both types are set and equal; e.g. stored 2 with requested
        // 1 returns false without ever checking the password.
        if (!(this.passwordType == PASSWORD_INVALID || passwordType == PASSWORD_INVALID || this.passwordType != passwordType)) {
            if (checkPassword(password)) {
                doOpen(password);
                success = true;
            }
            return success;
        }
        return success;
    }

    public void clear() {
    }

    public void close() {
        this.mIsOpen = false;
    }

    public boolean checkPassword(String password) {
        boolean matched = false;
        // Null or empty passwords, and houses with no password yet, never match.
        if (password == null || password.length() == 0 || this.passwordType == PASSWORD_INVALID) {
            return false;
        }
        if (Securer.getInstance().checkHousePassword(password, this.mPasswordSingnal)) {
            matched = true;
        }
        return matched;
    }

    private void doOpen(String password) {
        // Derives the data key from the password and the stored data signal; callers only reach
        // this after checkPassword has succeeded.
        initSecurity(Securer.getInstance().getDataKey(password, this.mDataSingnal));
        this.mIsOpen = true;
    }

    private void initSecurity(byte[] rawKey) {
        // The new AesSecurity is built and keyed while holding the house's lock.
        synchronized (this) {
            this.mSecurity = new AesSecurity();
            ((AesSecurity) this.mSecurity).init(rawKey);
        }
    }

    void initPassword(int passwordType, String password) {
        // Only a house with no password can be initialized; later calls are ignored.
        if (this.passwordType == PASSWORD_INVALID) {
            setupPassword(null, passwordType, password);
        }
    }

    boolean modifyPassword(int oldPasswordType, String oldPassword, int newPasswordType, String newPassword) {
        boolean success = false;
        // The old password type must match the stored type before the old password is even
        // checked.
        if (this.passwordType == PASSWORD_INVALID || oldPasswordType != this.passwordType) {
            return false;
        }
        if (checkPassword(oldPassword)) {
            setupPassword(oldPassword, newPasswordType, newPassword);
            success = true;
        }
        return success;
    }

    @SuppressWarnings("static-access")
    private void setupPassword(String oldPassword, int passwordType, String password) {
        byte[] rawKey;
        this.passwordType = passwordType;
        this.mPasswordSingnal = Securer.getInstance().getPasswordSignal(password);
        // Keep the existing data key when changing the password so stored data stays readable
        if (oldPassword == null) {
            // For a new house, a fresh data key is derived from the password.
            rawKey = Securer.getInstance().getDataKey(password);
        } else {
            // On a change, the existing key is recovered with the old password and the old signal;
            // this must happen before the next line overwrites mDataSingnal.
            rawKey = Securer.getInstance().getDataKey(oldPassword, this.mDataSingnal);
        }
        // The same raw key is wrapped under the new password, so data encrypted earlier stays
        // readable.
        this.mDataSingnal = Securer.getInstance().getDataKeySignal(password, rawKey);
        // This sets mSecurity but leaves mIsOpen unchanged.
        initSecurity(rawKey);
    }

    public Security getSecurity() {
        return this.mSecurity;
    }

    public int getPasswordType() {
        return this.passwordType;
    }

    public int getId() {
        return this.id;
    }

    public int getOrder() {
        return this.order;
    }

    String getUniqueId() {
        return this.mUniqueId;
    }

    void setUniqueId(String uniqueId) {
        this.mUniqueId = uniqueId;
    }
}
