/*
 * Stores the local user's display name and avatar index in AppConfigStore, maps avatar indexes to
 * drawable ids, and packs the name and avatar into a share key that parseShareKey splits apart
 * again. Both getters fall back when the stored data is bad: the name falls back to the device
 * model and the index to 0.
 */
package com.solnevik.share.util;

import android.os.Build;
import android.text.TextUtils;

import com.solnevik.share.R;

import java.util.Arrays;
import java.util.List;

public class UserIdentity {
    /**
     * Avatar order matters: the index saved by saveUser and carried inside share keys points into
     * this list.
     */
    public static final List<Integer> avatarIds = Arrays.asList(
            R.mipmap.tx_bao, R.mipmap.tx_she, R.mipmap.tx_xiong, R.mipmap.tx_ying,
            R.mipmap.tx_changjinglu, R.mipmap.tx_qie, R.mipmap.tx_mao, R.mipmap.tx_lingyang, R.mipmap.tx_lang, R.mipmap.tx_huli
            , R.mipmap.tx_gou, R.mipmap.tx_daxiang
            );
    /**
     * Every entry is exactly one character long, and parseShareKey relies on that when it skips
     * the tag.
     */
    private static final List<String> INDEX_LETTERS =
            Arrays.asList("A","B","C","D","E","F","G","H","I","J",
                    "K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#","0","1","2","3","4","5","6","7","8","9");

    public static void saveUser(String name, int headIndex) {
        AppConfigStore.getInstance().putString("this_user_name", name);
        AppConfigStore.getInstance().putInt("this_user_head", headIndex);
    }

    public static int getUserHead() {
        int idx = AppConfigStore.getInstance().getInt("this_user_head", 0);
        if (idx < 0 || idx >= avatarIds.size())
            return 0;
        return idx;
    }

    public static String getUserName() {
        return AppConfigStore.getInstance().getString("this_user_name", android.os.Build.MODEL);
    }

    public static String createShareKey() {
        // Picks one random tag character, which parseShareKey later discards.
        int i = (int) (Math.random() * INDEX_LETTERS.size());
        String tag = INDEX_LETTERS.get(i);
        // For example, name "Pixel", tag "K" and head 3 give "Pixel@K3" before encoding.
        String plainKey = getUserName() + "@" + tag + getUserHead();
        return Base64Codec.encode(plainKey.getBytes());
    }

    /**
     * @return 返回用户的基本信息,图标ID
     */
    public static String[] parseShareKey(String key) {
        try {
            if (TextUtils.isEmpty(key))
                return null;
            String decoded = new String(Base64Codec.decode(key));
            if (TextUtils.isEmpty(decoded))
                return null;

            if (!decoded.contains("@")) {
                return null;
            }

            // Using lastIndexOf lets the name itself contain "@": "a@b@K3" yields the name "a@b".
            int separator = decoded.lastIndexOf("@");
            String name = decoded.substring(0, separator);
            // Skips the "@" and the single tag character, so "Pixel@K3" leaves "3".
            String headText = decoded.substring(separator + 2, decoded.length());
            if (TextUtils.isEmpty(headText)) {
                return null;
            }


            // The head index is not range-checked here; getAvatarResIdAt clamps it when it is
            // used.
            int head = Integer.parseInt(headText);
            return new String[]{name, "13579246", String.valueOf(head)};
        }catch (Exception e){
            return null;
        }
    }

    public static int getAvatarResId() {
        int idx = AppConfigStore.getInstance().getInt("this_user_head", 0);
        if (idx < 0 || idx >= avatarIds.size()) {
            idx = 0;
        }
        return avatarIds.get(idx);
    }

    public static int getAvatarResIdAt(int index){
        if (index < 0 || index >= avatarIds.size()) {
            index = 0;
        }
        return avatarIds.get(index);
    }


}
