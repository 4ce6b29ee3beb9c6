/*
 * Caps an EditText at 14 bytes measured in GB2312, so a Chinese character counts as two bytes and
 * an ASCII character as one. On each insertion it drops characters from the end of the inserted
 * run until the text fits, then writes the shorter text back and puts the cursor after what was
 * kept.
 */
package com.solnevik.share.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LengthLimitWatcher implements TextWatcher {
    private EditText editText;
    private int maxBytes = 14;

    public LengthLimitWatcher(EditText editText) {
        this.editText = editText;
    }

    public void afterTextChanged(Editable s) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) return;

        if (count <= 0)
            return;

        try {
            if (maxBytes > 0) {
                // Keep fewer of the inserted characters until the GB2312 byte length fits
                int keep = count;
                int bytesCount;
                String content;
                while (true) {
                    // Keeps the first keep inserted characters. For example, pasting "中文" after 12
                    // ASCII characters measures 16 bytes with keep 2 and 14 with keep 1, so only
                    // "中" stays.
                    String candidate = s.toString().substring(0, start + keep) + s.toString().substring(start + count);
                    // Bytes are counted after trim, so leading and trailing spaces don't count
                    // toward the limit.
                    content = candidate.trim();
                    bytesCount = content.getBytes("GB2312").length;

                    if (bytesCount <= maxBytes)
                        break;

                    if (keep <= 0)
                        break;
                    keep--;
                }

                // keep never drops below 0, so this always rebuilds the text without trimming and
                // keeps the user's spaces.
                if (keep >= 0)
                    content = s.toString().substring(0, start + keep) + s.toString().substring(start + count);

                // setText fires onTextChanged again with the whole text as the insertion; because
                // that text already fits, no further setText runs, and so the call doesn't loop.
                if (!content.equals(s.toString())) {
                    editText.setText(content);
                    editText.setSelection(start + keep);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
