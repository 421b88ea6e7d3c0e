/*
 * Bundles the state a dialog button needs, so one listener object can be handed to an AlertDialog
 * and later pass the press on to the static DortaViaSdkDoAction.onDialogClick handler.
 */
package com.dortavia.util;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

import org.json.JSONArray;

/**
 * Forwards a dialog click, together with the arguments captured at creation, to
 * DortaViaSdkDoAction.onDialogClick. None of the values are checked here.
 */
public final class DortaViaSdkDoActionClickListener implements DialogInterface.OnClickListener {
    public final DortaViaSdkDoAction doAction;

    public final JSONArray jsonArray;

    public final Context context;

    public final String firstParam;

    public final String secondParam;

    public final String thirdParam;

    public final String fourthParam;

    public final Map paramMap;

    public DortaViaSdkDoActionClickListener(DortaViaSdkDoAction doAction, JSONArray jsonArray, Context context,
            String firstParam, String secondParam, String thirdParam, String fourthParam, Map paramMap) {
        this.doAction = doAction;
        this.jsonArray = jsonArray;
        this.context = context;
        this.firstParam = firstParam;
        this.secondParam = secondParam;
        this.thirdParam = thirdParam;
        this.fourthParam = fourthParam;
        this.paramMap = paramMap;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The captured values are passed first, in constructor order, followed by the dialog and
        // the clicked button index (which), so the handler gets both the creation-time state and
        // the details of this click.
        DortaViaSdkDoAction.onDialogClick(doAction, jsonArray, context, firstParam, secondParam, thirdParam,
                fourthParam, paramMap, dialog, which);
    }

}
