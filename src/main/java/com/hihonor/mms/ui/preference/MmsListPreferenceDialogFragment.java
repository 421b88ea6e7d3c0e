/*
 * Shows a list preference as a dialog of single-choice rows where a tap commits at once, with only
 * a Cancel button. onCreate fills the shared entries, entryValues and index fields, either from
 * the saved bundle or from the target ListPreference. onCreateDialog then builds the AlertDialog
 * in two steps: initDialogBuilder sets title, icon and body, and configureButtons sets the rows
 * and buttons. A tapped row goes through onItemSelected, which stores the position, reports a
 * positive click and dismisses. onDialogClosed then writes the matching entry value back to the
 * preference if its change listener accepts it.
 */
package com.hihonor.mms.ui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import com.hihonor.cspcommon.CspLog;

import java.util.Optional;

import safe.util.SafeInterfaceUtils;

/**
 * 兼容列表类
 *
 */
public class MmsListPreferenceDialogFragment extends ListPreferenceDialogFragmentCompat {
    private static final String TAG = "MmsPreferenceDialogFragment";
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    /**
     * Checked row position, read by configureButtons and onDialogClosed; findIndexOfValue gives -1
     * when the current value is not among entryValues, and that value is rejected on close.
     */
    private int index;

    /**
     * Returns an empty array when the bundle is null or unparceling throws, so onDialogClosed's
     * range check then rejects every index; the two specific catches must precede RuntimeException
     * because they are its subclasses.
     */
    private CharSequence[] readCharSequenceArray(Bundle bundle, String key) {
        try {
            if (bundle != null) {
                return bundle.getCharSequenceArray(key);
            }
        } catch (IndexOutOfBoundsException e) {
            CspLog.d(TAG, "getCharSequenceArray catchd a IndexOutOfBoundsException");
        } catch (BadParcelableException e) {
            CspLog.d(TAG, "getCharSequenceArray catchd a BadParcelableException");
        } catch (RuntimeException e) {
            CspLog.d(TAG, "getCharSequenceArray catch a RuntimeException ");
        }
        return new CharSequence[0];
    }

    /**
     * Yields the dialog's preference only when it is a ListPreference; callers turn the empty
     * result into null.
     */
    private Optional<ListPreference> getListPreference() {
        DialogPreference dialogPreference = getPreference();
        return dialogPreference instanceof ListPreference
                ? Optional.ofNullable((ListPreference) dialogPreference) : Optional.empty();
    }

    /**
     * After a restore, reads title, button texts, message and icon from the saved
     * PreferenceDialogFragment.* keys; otherwise reads them from the preference. Both paths end
     * with a BitmapDrawable or null for the icon.
     */
    private void initDialogBuilder(
            Bundle savedInstanceState, Context context,
            ListPreference listPreference, AlertDialog.Builder builder) {
        CharSequence dialogTitle;
        CharSequence positiveButtonText;
        CharSequence negativeButtonText;
        CharSequence dialogBack;
        BitmapDrawable bitmapDrawable;
        if (savedInstanceState != null) {
            dialogTitle = SafeInterfaceUtils.getBundleString(
                    savedInstanceState, "PreferenceDialogFragment.title");
            positiveButtonText = SafeInterfaceUtils.getBundleString(
                    savedInstanceState, "PreferenceDialogFragment.positiveText");
            negativeButtonText = SafeInterfaceUtils.getBundleString(
                    savedInstanceState, "PreferenceDialogFragment.negativeText");
            dialogBack = SafeInterfaceUtils.getBundleString(
                    savedInstanceState, "PreferenceDialogFragment.message");
            Bitmap bitmap = (Bitmap) SafeInterfaceUtils.getBundleParcelable(
                    savedInstanceState, "PreferenceDialogFragment.icon");
            bitmapDrawable = bitmap == null ? null
                    : new BitmapDrawable(getResources(), bitmap);
        } else {
            dialogTitle = listPreference.getDialogTitle();
            positiveButtonText = listPreference.getPositiveButtonText();
            negativeButtonText = listPreference.getNegativeButtonText();
            dialogBack = listPreference.getDialogMessage();
            Drawable dialogIcon = listPreference.getDialogIcon();
            // A drawable that is not a bitmap is drawn at its intrinsic size into an ARGB_8888
            // bitmap, so the icon has the same form as the restored bitmap path.
            if (dialogIcon != null && !(dialogIcon instanceof BitmapDrawable)) {
                Bitmap bitmap = Bitmap.createBitmap(dialogIcon.getIntrinsicWidth(),
                        dialogIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                dialogIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                dialogIcon.draw(canvas);
                bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            } else {
                bitmapDrawable = (BitmapDrawable) dialogIcon;
            }
        }
        // These buttons are replaced later by configureButtons, because a later call on the
        // builder overrides an earlier one.
        builder.setTitle(dialogTitle).setIcon(bitmapDrawable)
                .setPositiveButton(positiveButtonText, this)
                .setNegativeButton(negativeButtonText, this);
        // A custom dialog layout, when the preference supplies one, is bound and used in place of
        // the plain message.
        View onCreateDialogView = onCreateDialogView(context);
        if (onCreateDialogView != null) {
            onBindDialogView(onCreateDialogView);
            builder.setView(onCreateDialogView);
        } else {
            builder.setMessage(dialogBack);
        }
    }

    /**
     * Stores the tapped row before reporting a positive click, so onDialogClosed reads the new
     * index; for example, tapping row 2 sets index to 2 and commits entryValues[2].
     */
    private void onItemSelected(DialogInterface dialog, int which) {
        index = which;
        onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dismissAllowingStateLoss();
    }

    /**
     * Closes the dialog without reporting a positive click; only onItemSelected does that, so
     * cancelling leaves the preference value as it was.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        if (dialog != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Creates an instance for the given preference key
     *
     * @param key 键值
     * @return MmsListPreferenceDialogFragment 返回
     */
    public static MmsListPreferenceDialogFragment newInstance(String key) {
        final MmsListPreferenceDialogFragment fragment = new MmsListPreferenceDialogFragment();
        final Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Rows show entries with index pre-checked; the positive button is removed by passing null
     * text, and the negative button becomes the system Cancel string.
     */
    private void configureButtons(AlertDialog.Builder builder) {
        builder.setSingleChoiceItems(entries, index, (dialog, which) -> onItemSelected(dialog, which));
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> onCancelClicked(dialog, which));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            index = SafeInterfaceUtils.getBundleInt(savedInstanceState,
                    "ListPreferenceDialogFragment.index", 0);
            entries = readCharSequenceArray(savedInstanceState,
                    "ListPreferenceDialogFragment.entries");
            entryValues = readCharSequenceArray(savedInstanceState,
                    "ListPreferenceDialogFragment.entryValues");
        } else {
            ListPreference listPreference = getListPreference().orElse(null);
            if (listPreference == null
                    || listPreference.getEntries() == null || listPreference.getEntryValues() == null) {
                CspLog.r(TAG, "ListPreference requires entries array and an entryValues array.");
            }
            index = listPreference.findIndexOfValue(listPreference.getValue());
            entries = listPreference.getEntries();
            entryValues = listPreference.getEntryValues();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Context context = getActivity();
        ListPreference listPreference = getListPreference().orElse(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (listPreference == null) {
            CspLog.r(TAG, "ListPreference onCreateDialog getListPreference is null");
            return builder.create();
        }
        initDialogBuilder(savedInstanceState, context, listPreference, builder);
        configureButtons(builder);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        dismissAllowingStateLoss();
        super.onDestroy();
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        ListPreference listPreference = getListPreference().orElse(null);
        boolean indexValid = (index >= 0) && index < entryValues.length;
        String value;
        if (listPreference != null && positiveResult && indexValid) {
            value = entryValues[index].toString();
            if (listPreference.callChangeListener(value)) {
                listPreference.setValue(value);
            }
        }
    }
}
