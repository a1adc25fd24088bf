/*
 * Caches decoded images per name prefix, keeping one shared instance per prefix in a static list.
 * getImage finds a key by binary search over parallel sorted arrays. On a miss it reads the bytes
 * stored under prefix plus key through RecordStorage, decodes them and inserts the image in key
 * order. saveData writes such bytes, and filterMissing reports which keys still lack them.
 * loadObjImage works on its own, filling a static slot array shared by all callers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * Searched linearly by prefix in getInstance and created on its first call.
     */
    private static Vector instances;
    /**
     * Kept in ascending order, parallel to images; only the first count slots are in use.
     */
    private int[] keys;
    private Image[] images;
    private int count;
    private String prefix;
    /**
     * Slot index is a per-part base plus codeTypeObj, and a filled slot is never reloaded.
     */
    private static Image[] objImages = new Image[25];

    public static ImageCache getInstance(String str) {
        int i = 0;
        if (instances == null) {
            instances = new Vector(2, 2);
        }
        for (i = 0; i < instances.size(); i++) {
            ImageCache icache = (ImageCache) instances.elementAt(i);
            if (icache.prefix.equals(str)) {
                return icache;
            }
        }
        // After the loop i equals the old size, so elementAt(i) returns the cache just added.
        instances.addElement(new ImageCache(str));
        return (ImageCache) instances.elementAt(i);
    }

    private ImageCache(String prefix) {
        this.prefix = prefix;
        this.count = 0;
        this.images = new Image[50];
        this.keys = new int[50];
    }

    /**
     * The record name is the prefix followed by the decimal key, e.g. prefix "p" and key 15 give
     * "p15"; write failures are ignored.
     */
    public final void saveData(int key, byte[] data) {
        try {
            RecordStorage.writeBytes(prefix + key, data);
        } catch (Exception ex) {
        }
    }

    /**
     * Shifts entries from pos upward by one before storing, so the caller must ensure count is
     * below the array length. E.g. keys [3,9], pos 1 and key 7 give [3,7,9].
     */
    private void insertImage(Image im, int key, int pos) {
        int i = 0;
        i = count - 1;
        while (i >= pos) {
            keys[i + 1] = keys[i];
            images[i + 1] = images[i];
            i--;
        }
        keys[pos] = key;
        images[pos] = im;
        count++;
    }

    public final int[] filterMissing(int[] keyList) {
        // Local that shadows the field; it stays null when no key is missing.
        int[] keys = null;
        if (keyList == null) {
            return null;
        }
        int i = 0;
        int[] missing = new int[keyList.length];
        int m = 0;
        int j = 0;
        while (i < keyList.length) {
            j = 0;
            boolean exists = false;
            // Skips keys already recorded as missing so the result has no duplicates.
            while (j < m) {
                if (missing[j] == keyList[i]) {
                    exists = true;
                    break;
                }
                j++;
            }
            if (exists) {
                i++;
                continue;
            }
            exists = false;
            // Keys below 12 count as present without reading storage.
            if (keyList[i] < 12) {
                exists = true;
            } else {
                byte[] data = RecordStorage.readBytes(this.prefix + keyList[i]);
                if (data != null) {
                    exists = true;
                }
            }
            if (!exists) {
                missing[m] = keyList[i];
                m++;
            }

            i++;
        }
        // Returns null, not an empty array, when every key is present.
        if (m > 0) {
            keys = new int[m];
            System.arraycopy(missing, 0, keys, 0, m);
        }
        return keys;
    }

    public final Image getImage(int key) {
        int i = 0;
        Image image = null;
        int pos = -1;
        if (count > 0) {
            // binary search over the sorted keys
            int a = 0;
            int b = count - 1;
            int m = b >> 1;
            int value = key;

            while (true) {
                if (b == a) {
                    pos = value == keys[a] ? a : -1;
                    break;
                } else if (value == keys[m]) {
                    pos = m;
                    break;
                } else {

                    if (value < keys[m]) {
                        b = m;
                    } else {
                        a = m;
                    }

                    // Parses as a + ((b - a) >> 1). Trace keys [3,7,9] and key 9: a=0, b=2, m=1; 9
                    // > 7 sets a=1, then m=1 equals a, so both ends are checked and pos becomes 2.
                    m = a + (b - a >> 1);
                    if (m == a) {
                        pos = value == keys[a] ? a : value == keys[b] ? b : -1;
                        break;
                    }
                }
            }
        }
        // On a miss with no stored record the result is null and nothing is cached, so each later
        // call reads storage again.
        if (pos == -1) {
            byte[] data = RecordStorage.readBytes(this.prefix + key);
            if (data != null) {
                image = Image.createImage(data, 0, data.length);
            }

            if (image != null) {
                // Grows both arrays by 50 when full so insertImage has room to shift.
                if (this.count == this.keys.length) {
                    Image[] langS = new Image[this.count + 50];
                    int[] langI = new int[this.count + 50];
                    System.arraycopy(this.images, 0, langS, 0, this.images.length);
                    System.arraycopy(this.keys, 0, langI, 0, this.keys.length);
                    this.images = langS;
                    this.keys = langI;
                }

                // The key was not found, so the first larger key marks its slot; e.g. keys [2,5,8]
                // and key 6 insert at index 2.
                for (i = 0; i < count; i++) {
                    if (keys[i] >= key) {
                        insertImage(image, key, i);
                        pos = i;
                        break;
                    }
                }

                // The key is larger than every cached key, or the cache is empty, so the image is
                // appended at the end.
                if (pos == -1) {
                    keys[count] = key;
                    images[count] = image;
                    count++;
                    pos = count - 1;
                }
            }
        }
        if (pos != -1) {
            return images[pos];
        }
        return null;
    }

    /**
     * fileCache "f" moves Pant, Shirt and Hair to an alternate base; e.g. objType 1, "f" and
     * codeTypeObj 1 load "/obj/Shirt/1f.png" into slot 14.
     */
    public static Image loadObjImage(int objType, int codeTypeObj, String fileCache) {
        int objPos = 0;
        boolean fileF = false;
        if (fileCache.equals("f")) {
            fileF = true;
        }
        try {
            switch (objType) {
                case 0:
                    objPos = 7;
                    if (fileF) {
                        objPos = 9;
                    }
                    if (objImages[objPos + codeTypeObj] == null) {
                        objImages[objPos + codeTypeObj] = Image.createImage("/obj/Pant/" + codeTypeObj + fileCache + ".png");
                    }
                    break;
                case 1:
                    objPos = 11;
                    if (fileF) {
                        objPos = 13;
                    }
                    if (objImages[objPos + codeTypeObj] == null) {
                        objImages[objPos + codeTypeObj] = Image.createImage("/obj/Shirt/" + codeTypeObj + fileCache + ".png");
                    }
                    break;
                case 2:
                    // Head, Eyes and Emotion paths ignore fileCache.
                    objPos = 6;
                    if (objImages[6 + codeTypeObj] == null) {
                        objImages[6 + codeTypeObj] = Image.createImage("/obj/Head/" + codeTypeObj + ".png");
                    }
                    break;
                case 3:
                    objPos = 4;
                    if (objImages[4 + codeTypeObj] == null) {
                        objImages[4 + codeTypeObj] = Image.createImage("/obj/Eyes/" + codeTypeObj + ".png");
                    }
                    break;
                case 4:
                    objPos = 15;
                    if (objImages[15 + codeTypeObj] == null) {
                        objImages[15 + codeTypeObj] = Image.createImage("/obj/Emotion/" + codeTypeObj + ".png");
                    }
                    break;
                case 5:
                    objPos = 0;
                    if (fileF) {
                        objPos = 2;
                    }
                    if (objImages[objPos + codeTypeObj] == null) {
                        objImages[objPos + codeTypeObj] = Image.createImage("/obj/Hair/" + codeTypeObj + fileCache + ".png");
                    }
                    break;
                // An unknown objType returns null without touching the slots.
                default:
                    return null;
            }
        } catch (Exception e) {
            // A load failure is only logged; the slot stays empty, so null is returned.
            Debug.log("can't load cache OBJ CH");
        }
        return objImages[objPos + codeTypeObj];
    }
}
