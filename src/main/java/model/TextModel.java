package model;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * The text of a slide, kept with the character set it is sent in.
 */
public class TextModel extends RegionMedia {
    private final int charset;
    private String text;

    public TextModel(Context context, String contentType, String src, RcsLog region) {
        this(context, contentType, src, CharacterSets.UTF_8, new byte[0], region);
    }

    public TextModel(Context context, String contentType, String src, int charset, byte[] data, RcsLog region) {
        super(context, TAG_TEXT, contentType, src, data, region);
        this.charset = charset == CharacterSets.ANY_CHARSET ? CharacterSets.UTF_8 : charset;
        this.text = decode(data, this.charset);
    }

    private static String decode(byte[] data, int charset) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, CharacterSets.getMimeName(charset));
        } catch (UnsupportedEncodingException e) {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        try {
            this.data = this.text.getBytes(CharacterSets.getMimeName(charset));
        } catch (UnsupportedEncodingException e) {
            this.data = this.text.getBytes(StandardCharsets.UTF_8);
        }
        notifyModelChanged(true);
    }

    public int getCharset() {
        return charset;
    }

    @Override
    public int getSize() {
        return data == null ? 0 : data.length;
    }
}
