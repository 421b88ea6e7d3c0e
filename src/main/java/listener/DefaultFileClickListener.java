package listener;

import android.content.Context;

import fileclick.FileClickHandler;

/**
 * Opens a tapped file in the app that views its kind (see {@link FileClickHandler}).
 */
public class DefaultFileClickListener extends FileClickHandler implements FileClickListener {
    public DefaultFileClickListener(Context context) {
        super(context);
    }
}
