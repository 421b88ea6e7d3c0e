package app.shape;

import com.airbnb.lottie.LottieDrawable;

import app.content.Content;
import app.layer.BaseLayer;

/**
 * Shape model that builds its drawing content for a layer of a drawable.
 */
public interface ShapeContent {
    Content createContent(LottieDrawable drawable, BaseLayer layer);
}
