/*
 * Builds an alert dialog for entering a config URL, with a list of earlier URLs to pick from. The
 * constructor inflates the layout, binds its text field and list, and fills the list from a
 * comma-joined string kept in private shared preferences, led by a fixed sample entry. Picking a
 * list item copies it into the text field. OK with non-empty text stores that text at the front of
 * the history and hands it to the subclass's onOkClicked, while any other button goes to
 * onCancelClicked.
 */
package ru.mellelia.android.client.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import ru.mellelia.android.client.R;

public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    private static final String PREFERENCE_NAME = "config_urls";
    private static final String LIST = "list";

    private final SharedPreferences preferences;

    @BindView(R.id.prompt_text)
    EditText configUrl;

    @BindView(R.id.prompt_list)
    ListView configList;


    public PromptDialog(final Context context, final String title, final String enteredText) {
        super(context,R.style.AlertDialogMellelia);
        if (title != null) {
            setTitle(title);
        }

        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final View layout = LayoutInflater.from(context).inflate(R.layout.layout_promt_dialog, null, false);
        // Binding must come before the next lines, since configUrl and configList stay null until
        // it assigns them from the layout.
        ButterKnife.bind(this, layout);

        configUrl.setText(enteredText);
        // The fixed sample entry is put at position 0 each time the list is built and is never
        // written to preferences.
        configList.setAdapter(new ArrayAdapter<>(context, R.layout.layout_promt_dialog_listitem, getHistoryItems()));
        configList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final String item = (String) parent.getItemAtPosition(position);
                configUrl.setText(item);
            }
        });

        setView(layout);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(android.R.string.cancel, this);
    }

    public abstract void onOkClicked(final String url);

    /**
     * Subclasses may override this to react to Cancel; the default only closes the dialog.
     */
    public void onCancelClicked(final DialogInterface dialog) {
        dialog.dismiss();
    }

    private ArrayList<String> getHistoryItems() {
        ArrayList<String> list = getSavedUrlsList();
        list.add(0, "https://config.example/service/23/YOUR_SERVICE_KEY/client-config");
        return list;
    }

    private void addHistoryItems(final String url) {
        final ArrayList<String> list = getSavedUrlsList();
        // A repeated URL moves to the front instead of appearing twice; it is compared and stored
        // as typed, since paths and keys are case-sensitive.
        if (list.contains(url)) {
            list.remove(url);
        }
        // Example: with "b,a" saved and url "a", the list becomes "a,b". Reading at most seven
        // entries and adding one can store eight, and the next read trims back to seven.
        list.add(0, url);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LIST, TextUtils.join(",", list));
        editor.apply();
    }

    private ArrayList<String> getSavedUrlsList() {
        final String saved = preferences.getString(LIST, "");
        final ArrayList<String> result = new ArrayList<>();
        for (final String item : saved.split(",")) {
            // Skips blanks, so the empty default or doubled commas yield no entries.
            if ("".equals(item)) continue;
            if (result.contains(item)) continue;
            result.add(item);
            // Keep at most seven distinct saved URLs
            if (result.size() == 7) break;
        }

        return result;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final String enteredText = configUrl.getText().toString();
            // Empty input is neither saved nor passed on. History is written before the callback,
            // which gets the text as typed.
            if (!TextUtils.isEmpty(enteredText)) {
                addHistoryItems(enteredText);
                onOkClicked(enteredText);
                dialog.dismiss();
            }
        } else {
            // Cancel and any other non-positive button take this path.
            onCancelClicked(dialog);
        }
    }

}
