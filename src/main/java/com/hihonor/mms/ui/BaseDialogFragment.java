package com.hihonor.mms.ui;

import android.app.DialogFragment;

/**
 * Base of the app's dialogs, shown through the platform fragment manager like its pages.
 */
public class BaseDialogFragment extends DialogFragment {
}
