package app.rcs.api;

/**
 * The RCS configuration under the name most callers use; the values and checks are those of
 * RcsCommonConfig.
 */
public class RcsConfig extends RcsCommonConfig {
}
