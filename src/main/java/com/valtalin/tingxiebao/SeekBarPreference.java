/*
 * Keeps an int preference that is read or defaulted when attached, shown on the seek bar when the
 * dialog opens, and saved only when the dialog closes with the positive button.
 */
package com.valtalin.tingxiebao;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A preference kept as an int from 0 to 100, chosen on a seek bar in a dialog.
 */
public class SeekBarPreference extends DialogPreference {
	SeekBar mSeekBar;
	int mValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_dialog_seekbar);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 50);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A restored value falls back to mValue, which is 0 at first. Persisting at once stores
		// the default, so the key exists from then on.
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
		persistInt(mValue);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		mSeekBar.setMax(100);
		mSeekBar.setProgress(mValue);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A change listener that returns false vetoes the change and leaves mValue as it was.
		if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
			mValue = mSeekBar.getProgress();
			persistInt(mValue);
		}
	}
}
