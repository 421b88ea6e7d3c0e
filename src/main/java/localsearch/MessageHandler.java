package localsearch;

import com.hihonor.mms.util.MainHandler;

/**
 * Another name of {@link MainHandler}: a handler on the main thread that a screen overrides.
 */
public class MessageHandler extends MainHandler {
}
