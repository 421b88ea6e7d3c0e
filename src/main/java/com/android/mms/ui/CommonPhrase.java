package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.mms.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list of common phrases: the phrase tapped goes back to the compose screen that opened the
 * list, under the extra "COMMON_PHRASE", to be put into the message. A phrase pressed long can be
 * edited or deleted; the phrases are kept in the app's preferences.
 */
public class CommonPhrase extends Activity {
    public static final String EXTRA_COMMON_PHRASE = "COMMON_PHRASE";

    private static final String KEY_PHRASES = "pref_key_common_phrases";

    private static final int MENU_EDIT = 1;

    private static final int MENU_DELETE = 2;

    private final List<CharSequence> phrases = new ArrayList<>();

    private CommonPhraseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_phrase_activity);
        phrases.addAll(loadPhrases());
        adapter = new CommonPhraseAdapter(this);
        adapter.setPhrases(phrases);
        adapter.setItemClickListener(this::onPhraseClicked);
        RecyclerView list = findViewById(R.id.common_phrase_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        registerForContextMenu(list);
    }

    private void onPhraseClicked(int position) {
        if (position < 0 || position >= phrases.size()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_COMMON_PHRASE, phrases.get(position));
        setResult(RESULT_OK, result);
        finish();
    }

    /** The menu of the phrase pressed long, which the adapter keeps as the selected one. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_EDIT, 0, R.string.menu_edit);
        menu.add(0, MENU_DELETE, 1, R.string.delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = adapter.getSelectedPosition();
        if (position < 0 || position >= phrases.size()) {
            return false;
        }
        if (item.getItemId() == MENU_DELETE) {
            phrases.remove(position);
            savePhrases();
            return true;
        }
        if (item.getItemId() == MENU_EDIT) {
            EditText editor = new EditText(this);
            editor.setText(phrases.get(position));
            new AlertDialog.Builder(this).setTitle(R.string.menu_edit).setView(editor)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (!TextUtils.isEmpty(editor.getText())) {
                            phrases.set(position, editor.getText().toString());
                            savePhrases();
                        }
                    }).show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /** The phrases kept, or the app's own ones until the user changed them. */
    private List<CharSequence> loadPhrases() {
        String kept = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PHRASES, null);
        if (kept == null) {
            return Arrays.asList(getResources().getTextArray(R.array.common_phrases));
        }
        List<CharSequence> loaded = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(kept);
            for (int i = 0; i < array.length(); i++) {
                loaded.add(array.getString(i));
            }
        } catch (JSONException e) {
            return Arrays.asList(getResources().getTextArray(R.array.common_phrases));
        }
        return loaded;
    }

    private void savePhrases() {
        JSONArray array = new JSONArray();
        for (CharSequence phrase : phrases) {
            array.put(phrase.toString());
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_PHRASES, array.toString()).apply();
        adapter.notifyDataSetChanged();
    }
}
