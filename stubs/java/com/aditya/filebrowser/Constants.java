package com.aditya.filebrowser;

/**
 * Stand-in for the file browser library's constants (not served by any registry here).
 */
public class Constants {
    public enum SELECTION_MODES {SINGLE_SELECTION}
}
