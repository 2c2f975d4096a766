// Stand-in for com.dede.vin_component.view.TextWatcherImpl: a TextWatcher whose methods do nothing,
// for callers that override only the ones they need.
package com.dede.vin_component.view;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherImpl implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
