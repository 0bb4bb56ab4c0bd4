package com.stratadata.util.process;

/** A yes/no question that a process puts to the user at one of its stages. */
public record ProcessMessage(Enum<?> step, String message, String title) {

    /** The user's answer. */
    public enum Response {
        /**
         * Only YES lets a process go on; any other answer ends it.
         */
        YES,
        NO
    }
}
