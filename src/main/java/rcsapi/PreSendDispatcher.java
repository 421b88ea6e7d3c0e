package rcsapi;

import app.rcs.api.DispatchSendManager;

/**
 * The pre-send dispatcher of RCS texts under the name the message app's side uses: a
 * DispatchSendManager, so one implementation can be handed to the RCS feature.
 */
public interface PreSendDispatcher extends DispatchSendManager {
}
