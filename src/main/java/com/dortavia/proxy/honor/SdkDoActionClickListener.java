/*
 * Dialog click listener that stores an action's arguments at construction. On each click it passes
 * them, together with the dialog and the clicked button index, to the static
 * HonorDortaViaSdkDoAction.handleDialogClick.
 */
package com.dortavia.proxy.honor;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

import org.json.JSONArray;

public final class SdkDoActionClickListener implements DialogInterface.OnClickListener {
    /**
     * The fields are final, so the references never change, but the JSONArray and Map they point
     * to can still be changed elsewhere before a click.
     */
    public final HonorDortaViaSdkDoAction action;
    public final JSONArray params;
    public final Context context;
    public final String name;
    public final String key;
    public final String value;
    public final String label;
    /**
     * Raw Map, so keys and values are not type-checked and are forwarded exactly as given.
     */
    public final Map extras;

    public SdkDoActionClickListener(HonorDortaViaSdkDoAction action, JSONArray params, Context context, String name, String key, String value, String label, Map extras) {
        this.action = action;
        this.params = params;
        this.context = context;
        this.name = name;
        this.key = key;
        this.value = value;
        this.label = label;
        this.extras = extras;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the DialogInterface index, for example BUTTON_POSITIVE (-1) for the positive
        // button or the item position in a list dialog.
        HonorDortaViaSdkDoAction.handleDialogClick(this.action, this.params, this.context, this.name, this.key, this.value, this.label, this.extras, dialogInterface, which);
    }
}
