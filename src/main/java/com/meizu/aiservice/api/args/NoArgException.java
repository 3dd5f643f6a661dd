package com.meizu.aiservice.api.args;

/**
 * Thrown when an argument bundle holds no entry under the requested name.
 */
public class NoArgException extends Exception {
    public NoArgException(String name) {
        super("no argument: " + name);
    }
}
