/*
 * Builds an AlertDialog whose title and message appear in a custom inflated layout instead of the
 * base builder's own title and message areas. The text setters only store text in fields. create()
 * then copies that text into the layout's two text views and sets the layout as the dialog's view
 * before delegating to the base create(). Text must therefore be set before create(), because
 * later changes never reach the built dialog.
 */
package app.fileloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.StringRes;

import com.hihonor.mms.R;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class PermissionSettingsDialogBuilder extends AlertDialog.Builder {
    private CharSequence title;
    private CharSequence message;

    public PermissionSettingsDialogBuilder(Activity activity) {
        super(activity);
    }

    @Override
    public PermissionSettingsDialogBuilder setMessage(@StringRes int messageId) {
        // Resolves the resource and goes through the overridden CharSequence overload, so the text
        // is stored in the field and never passed to the base builder.
        setMessage(getContext().getString(messageId));
        return this;
    }

    @Override
    public PermissionSettingsDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    @Override
    public PermissionSettingsDialogBuilder setTitle(int titleId) {
        // Same routing as setMessage(int): the resolved string lands in the title field via the
        // overridden setTitle(CharSequence).
        setTitle(getContext().getString(titleId));
        return this;
    }

    @Override
    public AlertDialog create() {
        Context context = getContext();
        if (context != null) {
            View viewLayout = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_permission_goto_setting_layout, null);
            if (viewLayout != null) {
                HwTextView tvTitle = viewLayout.findViewById(R.id.tv_dialog_title);
                HwTextView tvMessage = viewLayout.findViewById(R.id.tv_dialog_message);
                if (tvTitle != null) {
                    tvTitle.setText(title);
                }
                if (tvMessage != null) {
                    tvMessage.setText(message);
                }
                // The base builder is only given this view, never the raw title or message. If the
                // context or the inflated layout is null, the dialog is created with no title or
                // message at all.
                super.setView(viewLayout);
            }
        }
        return super.create();
    }

    @Override
    public PermissionSettingsDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }
}
