package picker;

import android.provider.MediaStore;

/**
 * The columns of the gallery cursor of the media picker: the row id of the media file and its
 * content type.
 */
public final class PickerColumns {
    public static final int INDEX_ID = 0;
    public static final int INDEX_MIME_TYPE = 1;

    private PickerColumns() {
    }

    public static String[] getColumns() {
        return new String[] {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE};
    }
}
