/*
 * Mutable holder for one transition's settings: start and end scale, tag, duration, path
 * interpolator, named drawables and a path string. Every field keeps its Java default, 0 or null,
 * until its setter runs, and no setter checks or validates its value.
 */
package app.animation;

import android.graphics.drawable.Drawable;
import android.view.animation.PathInterpolator;

import java.util.HashMap;

/**
 * Data class for transition settings.<br>
 */
public class TransitionConfig {
    private float startScale;
    private float endScale;
    private String tag;
    private int duration;
    private PathInterpolator interpolator;
    private HashMap<String, Drawable> drawables;
    private String path;

    public float getStartScale() {
        return startScale;
    }

    public float getEndScale() {
        return endScale;
    }

    public String getTag() {
        return tag;
    }

    public int getDuration() {
        return duration;
    }

    public PathInterpolator getInterpolator() {
        return interpolator;
    }

    public HashMap<String, Drawable> getDrawables() {
        return drawables;
    }

    public String getPath() {
        return path;
    }

    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    public void setEndScale(float endScale) {
        this.endScale = endScale;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setInterpolator(PathInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to that map show through
     * getDrawables, and changes made through getDrawables reach the caller's map.
     */
    public void setDrawables(HashMap<String, Drawable> drawables) {
        this.drawables = drawables;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
