package com.custom.musi.MiddleWare.entry;

/**
 * MiddleWare message that locks the controls of the shown screen for a moment.
 */
public class EnableButtonEntry {
}
