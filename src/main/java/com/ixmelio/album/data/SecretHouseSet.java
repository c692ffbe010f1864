/*
 * Keeps the list of secret houses and stores it as JSON through the secret media provider's
 * readHouse and writeHouse. The constructor loads the stored list. If nothing is stored, it
 * creates three default houses with ids and orders 1 to 3 and saves them. Houses are looked up by
 * order, by password or by id. Each method that changes a house or the list saves the whole list
 * afterwards, so storage follows memory. The test methods run key derivation and opening with a
 * fixed password and log the results.
 */
package com.ixmelio.album.data;

import com.ixmelio.album.GalleryApp;
import com.ixmelio.album.cache.Securer;
import com.ixmelio.album.common.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SecretHouseSet {
    /**
     * These values are also the orders of the three default houses; ALBUM_BUSINESS doubles as a
     * step of 1 in loops and id arithmetic.
     */
    public static final int ALBUM_BUSINESS = 1;
    public static final int ALBUM_FAMILY = 2;
    public static final int ALBUM_OTHER = 3;
    /**
     * The number of default houses; it is also the lowest base for advanced house ids.
     */
    private static final int DEFAULT_HOUSE_COUNT = 3;
    private static final String TAG = "SecretHouseSet";
    protected final GalleryApp mApplication;
    private ArrayList<SecretHouse> mHouses;

    public SecretHouseSet(GalleryApp application) {
        this.mApplication = application;
        load();
        // mHouses stays null when storage holds nothing or an empty string.
        if (this.mHouses == null) {
            this.mHouses = new ArrayList();
            init();
            save();
        }
    }

    private void init() {
        // i runs 1, 2, 3, giving houses with (id, order) of (1,1), (2,2) and (3,3).
        for (int i = ALBUM_BUSINESS; i <= DEFAULT_HOUSE_COUNT; i += ALBUM_BUSINESS) {
            this.mHouses.add(new SecretHouse(i, i));
        }
    }

    public SecretHouse getDefaultHouse(int order) {
        // Orders outside 1 to 3 return null, so advanced houses, which have order 0, are never
        // found here.
        if (order < ALBUM_BUSINESS || order > DEFAULT_HOUSE_COUNT) {
            return null;
        }
        Iterator<SecretHouse> iterator = this.mHouses.iterator();
        while (iterator.hasNext()) {
            SecretHouse house = iterator.next();
            if (house.getOrder() == order) {
                return house;
            }
        }
        return null;
    }

    /**
     * Returns the first house of any kind whose password matches; houses with no password never
     * match.
     */
    public SecretHouse getAdvancedHouse(String password) {
        if (password == null || password.length() == 0) {
            return null;
        }
        Iterator<SecretHouse> iterator = this.mHouses.iterator();
        while (iterator.hasNext()) {
            SecretHouse house = iterator.next();
            if (house.checkPassword(password)) {
                return house;
            }
        }
        return null;
    }

    public SecretHouse getSecretHouse(int id) {
        Iterator<SecretHouse> iterator = this.mHouses.iterator();
        while (iterator.hasNext()) {
            SecretHouse house = iterator.next();
            if (house.getId() == id) {
                return house;
            }
        }
        return null;
    }

    public void createDefaultHouse(SecretHouse house, int passwordType, String password) {
        // Only a default house with no password is initialized and saved; otherwise nothing
        // changes and nothing is written.
        if (!house.isAdvanced() && !house.isAvailable()) {
            house.initPassword(passwordType, password);
            save();
        }
    }

    public SecretHouse createAdvancedHouse(String password) {
        int maxId = DEFAULT_HOUSE_COUNT;
        Iterator<SecretHouse> iterator = this.mHouses.iterator();
        while (iterator.hasNext()) {
            SecretHouse h = iterator.next();
            // A password that already opens any house is rejected with null, so two houses cannot
            // share a password.
            if (h.checkPassword(password)) {
                return null;
            }
            if (maxId < h.getId()) {
                maxId = h.getId();
            }
        }
        // The new id is one more than the larger of 3 and the highest existing id; e.g. ids 1, 2,
        // 3, 5 give 6, and the three defaults alone give 4.
        maxId += ALBUM_BUSINESS;
        SecretHouse house = new SecretHouse(maxId, SecretHouse.ORDER_ADVANCED);
        house.initPassword(SecretHouse.PASSWORD_NUMBER, password);
        this.mHouses.add(house);
        save();
        return house;
    }

    public void destroyAdvancedHouse(SecretHouse secretHouse) {
        // The house is closed before removal, so the removed object is not left open.
        secretHouse.close();
        this.mHouses.remove(secretHouse);
        save();
    }

    public boolean modifyPassword(SecretHouse secretHouse, int oldPasswordType, String oldPassword, int newPasswordType, String newPassword) {
        boolean success = secretHouse.modifyPassword(oldPasswordType, oldPassword, newPasswordType, newPassword);
        // The list is saved only when the password change succeeded.
        if (success) {
            save();
        }
        return success;
    }

    /**
     * The id is created lazily and saved the first time; later calls return the same id, and the
     * lock keeps concurrent callers from creating two ids.
     */
    public synchronized String getHouseUniqueId(SecretHouse secretHouse) {
        String uid = secretHouse.getUniqueId();
        if (uid == null || uid.isEmpty()) {
            uid = UUID.randomUUID().toString();
            secretHouse.setUniqueId(uid);
            save();
        }
        return uid;
    }

    private synchronized void load() {
        String data = this.mApplication.getSecretMediaProvider().readHouse();
        Gson gson = new Gson();
        // Null or empty data leaves mHouses null, which the constructor treats as first use.
        if (data != null && data.length() > 0) {
            // The TypeToken keeps the generic List<SecretHouse> type for Gson, whose default List
            // implementation is ArrayList, so the cast holds.
            Type secretHouseDataType = new TypeToken<List<SecretHouse>>() {}.getType();
            this.mHouses = (ArrayList) gson.fromJson(data, secretHouseDataType);
        }
    }

    private synchronized void save() {
        Gson gson = new Gson();
        // Transient fields such as mSecurity and mIsOpen are left out of the JSON.
        String secJsonData = gson.toJson(this.mHouses);
        this.mApplication.getSecretMediaProvider().writeHouse(secJsonData);
    }

    @SuppressWarnings("static-access")
    public void test2() {
        // Round trip: derive a key from the password, wrap it into a signal, recover it from that
        // signal, and log each result for comparison.
        byte[] rawKey = Securer.getInstance().getDataKey("12345");
        Log.e(TAG, "rawKey: " + Securer.printByteArray(rawKey));
        byte[] bs = Securer.getInstance().getDataKeySignal("12345", rawKey);
        Log.e(TAG, "bs: " + Securer.printByteArray(bs));
        rawKey = Securer.getInstance().getDataKey("12345", bs);
        Log.e(TAG, "rawKey2: " + Securer.printByteArray(rawKey));
    }

    @SuppressWarnings("static-access")
    public void test() {
        // Gives default house 1 a gesture password if it has none, opens it with that type, then
        // builds its album path and logs the album's item count.
        SecretHouse house = getDefaultHouse(ALBUM_BUSINESS);
        if (!house.isAvailable()) {
            createDefaultHouse(house, SecretHouse.PASSWORD_GESTURE, "12345");
            Log.e(TAG, "createDefaultHouse finish ");
        }
        if (house.open(SecretHouse.PASSWORD_GESTURE, "12345")) {
            Log.e(TAG, "open");
            DataManager dm = this.mApplication.getDataManager();
            // The path is the secret top set path for house 1, then "/", then the default album
            // id.
            String path = new StringBuilder(String.valueOf(dm.getSecretTopSetPath(ALBUM_BUSINESS, 1))).append("/")
                    .append(dm.getSecretDefaultAlbumId()).toString();
            Log.e(TAG, "path: " + path);
            SecretAlbum secretAlbum = (SecretAlbum) dm.getMediaObject(path);
            Log.e(TAG, "secretAlbum item count: " + secretAlbum.getMediaItemCount());
            return;
        }
        Log.e(TAG, "open fail");
    }
}
