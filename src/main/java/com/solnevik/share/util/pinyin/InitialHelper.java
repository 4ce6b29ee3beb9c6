/*
 * Turns text into lowercase pinyin through PinyinConverter and derives an uppercase index initial
 * from the text's first character.
 */
package com.solnevik.share.util.pinyin;

import android.text.TextUtils;

import java.util.ArrayList;

public class InitialHelper {
    public static String toPinyin(String input) {
        ArrayList<PinyinConverter.Token> list = PinyinConverter.getInstance().get(input);
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (PinyinConverter.Token token : list) {
                // Converted tokens add their pinyin; all other tokens add their original text
                // unchanged.
                if (PinyinConverter.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // A null or empty token list yields "".
        return sb.toString().toLowerCase();
    }

    public static String getInitial(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        // Only the first character is converted. Empty input and an empty conversion both give "".
        String pinyin = toPinyin(input.substring(0,1));
        if (TextUtils.isEmpty(pinyin)) {
            return "";
        }
        return pinyin.substring(0, 1).toUpperCase();
    }
}
