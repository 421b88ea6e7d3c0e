package app.content;

/**
 * What a shape turns into for one layer: it reads the shape's animatable values at the layer's
 * progress. Its name is the shape's.
 */
public interface Content {
    String getName();
}
