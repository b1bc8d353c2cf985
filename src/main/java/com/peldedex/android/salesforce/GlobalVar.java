/*
 * Eagerly created singleton holding one list of LinearLayout views. The getter returns the list
 * itself, so every caller sees the others' changes.
 */
package com.peldedex.android.salesforce;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GlobalVar {

    private static GlobalVar instance = new GlobalVar();

    private List<LinearLayout> linearLayoutList = new ArrayList<>();

    private GlobalVar() {}

    public static GlobalVar getInstance() {
        return instance;
    }

    public List<LinearLayout> getLinearLayoutList() {
        return this.linearLayoutList;
    }
}
