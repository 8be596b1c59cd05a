/*
 * Validates a text field after each edit and shows or clears the error on its TextInputLayout. The
 * layout is held weakly, so once it has been collected a watcher that outlives its view does
 * nothing.
 */
package com.galtelix.roar.ui.utils;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

public class ErrorTextWatcher implements TextWatcher {

    private WeakReference<TextInputLayout> mTextViewRef;
    private Validator mValidator;
    /**
     * When true, each edit only clears the error and the validator is never consulted.
     */
    private boolean isForce;

    public ErrorTextWatcher(@NonNull TextInputLayout textView, @NonNull Validator validator, boolean forceChange) {
        this.mTextViewRef = new WeakReference<>(textView);
        this.mValidator = validator;
        this.isForce = forceChange;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        TextInputLayout textView = mTextViewRef.get();

        if (textView != null){

            if(isForce){
                textView.setError(null);
            }else {
                // Checks the whole text after the edit, not just the changed range.
                if (mValidator.isValid(s.toString())) {
                    textView.setError(null);
                } else {
                    textView.setError(mValidator.getErrorMessage());
                }
            }
        }
    }

    /**
     * Supplies the check and the message shown when it fails.
     */
    public interface Validator {
        boolean isValid(String value);
        String getErrorMessage();
    }
}
