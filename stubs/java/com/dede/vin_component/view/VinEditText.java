// Stand-in for com.dede.vin_component.view.VinEditText: an EditText that keeps at most 17 VIN
// characters, upper-cased: digits and the letters other than I, O and Q.
package com.dede.vin_component.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class VinEditText extends EditText {
    static final String VIN_CHARS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";
    static final int VIN_LENGTH = 17;

    public VinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = Character.toUpperCase(source.charAt(i));
                if (VIN_CHARS.indexOf(c) >= 0) {
                    kept.append(c);
                }
            }
            int room = VIN_LENGTH - (dest.length() - (dend - dstart));
            kept.setLength(Math.max(0, Math.min(room, kept.length())));
            return kept.toString().contentEquals(source.subSequence(start, end)) ? null : kept;
        }});
    }

    /** Passes the field's changes on to the given watcher (the field's filter keeps the text a VIN). */
    public static class VinTextWatcher implements TextWatcher {
        private final TextWatcher watcher;

        public VinTextWatcher(VinEditText editText, TextWatcher watcher) {
            this.watcher = watcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            watcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            watcher.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            watcher.afterTextChanged(s);
        }
    }
}
