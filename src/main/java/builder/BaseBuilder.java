package builder;

/**
 * The base of the fluent builders: T is the builder itself, so that its setters chain.
 */
public abstract class BaseBuilder<T extends BaseBuilder> {
}
