package com.hihonor.rcs.base;

/**
 * The RCS event handler under the name the chatbot screens extend: it handles the events that
 * a screen does not override by logging them.
 */
public abstract class BaseRcsEventHandler extends RcsEventHandler {
}
