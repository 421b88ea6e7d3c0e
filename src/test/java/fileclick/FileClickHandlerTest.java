package fileclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileClickHandlerTest {
    @Test
    public void aTappedFileOpensInTheViewerOfItsKind() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://rcsim/file_trans_content/7");

        boolean opened = new FileClickHandler(app).onFileClick(null, uri, "image/jpeg");

        assertTrue(opened);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
        assertEquals("image/jpeg", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
