package config.asset;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.framework.common.IoUtils;
import com.hihonor.framework.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AssetFileReader, for assets config file.
 */
public class AssetFileReader {
    private static final String logTag = "c";

    /**
     * Read an asset file as UTF-8 text.
     *
     * @param filename String
     * @param context Context
     * @return the file content, or an empty string if the name is empty or the file can't be read
     */
    public static String readAssetText(String filename, Context context) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.getAssets().open(filename);
            byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 only at end of stream; each chunk is up to 8192 bytes.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            // Decoding once at the end keeps multi-byte characters that straddle chunk boundaries
            // intact.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // Any IOException, not only a missing file, yields the empty string.
            Logger.w(logTag, "local config file is not exist.filename is {%s}", filename);
            return "";
        } finally {
            IoUtils.closeSecure(bos);
            IoUtils.closeSecure(in);
        }
    }
}
