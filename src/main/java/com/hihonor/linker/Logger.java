/*
 * Logging helper whose info method has an empty body, so its input produces no output.
 */
package com.hihonor.linker;

public class Logger {

    public static void i(String tag, String msg) {
    }
}
