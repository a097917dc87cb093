/*
 * Holds two string key constants, grouped under the nested ActionKeys class.
 */
package com.taltator.pro;

public final class Constants {

    public static final class ActionKeys {
        public static final String SPEECH_SQUTWO_KEY = "speech_squtwo";
        public static final String SPEECH_EQU_KEY = "speech_equ";
    }
}
