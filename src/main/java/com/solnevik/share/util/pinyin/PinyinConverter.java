package com.solnevik.share.util.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into one token per character; Han characters get their pinyin from pinyin4j.
 */
public class PinyinConverter {
    private static final PinyinConverter instance = new PinyinConverter();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinConverter getInstance() {
        return instance;
    }

    /**
     * Returns the tokens of input in order; empty for empty input. Polyphonic characters take
     * their first reading.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            Token token = new Token();
            token.source = String.valueOf(c);
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Not thrown for the format set in the constructor.
            }
            if (pinyin != null && pinyin.length > 0) {
                token.type = Token.PINYIN;
                token.target = pinyin[0];
            } else {
                token.type = c < 0x100 ? Token.LATIN : Token.UNKNOWN;
            }
            tokens.add(token);
        }
        return tokens;
    }

    public static class Token {
        /** A Latin-1 character (letters, digits, punctuation), kept in source. */
        public static final int LATIN = 1;
        /** A Han character; its pinyin is in target. */
        public static final int PINYIN = 2;
        /** Any other character, kept in source. */
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;
    }
}
