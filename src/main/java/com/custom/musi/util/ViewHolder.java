package com.custom.musi.util;

import android.view.View;

public class ViewHolder {

    /**
     * The view with that id under the given one, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cast is unchecked: a wrong T fails at the caller's assignment, not here. A missing
        // id gives null.
        return (T) view.findViewById(id);
    }
}
