/*
 * Adapts a MaterialDialog single-choice callback to SmartQuestionsFragment. It keeps the row
 * position, the item list and the four region names captured when the dialog was built. On
 * selection it passes them, with the dialog's own arguments, to onRegionSelected, whose result
 * becomes the callback's return value.
 */
package com.galdelio.sszq.common.fragments.question;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class RegionSelectListener implements MaterialDialog.ListCallbackSingleChoice {

    private final String secondName;
    private final String thirdName;
    private final String fourthName;
    private final int position;
    private final List items;
    private final SmartQuestionsFragment fragment;
    private final String firstName;

    RegionSelectListener(SmartQuestionsFragment fragment, int position, List items, String firstName, String secondName, String thirdName, String fourthName) {
        this.fragment =fragment;
        this.position = position;
        this.items = items;
        this.firstName = firstName;
        this.secondName = secondName;
        this.thirdName = thirdName;
        this.fourthName = fourthName;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

        return fragment.onRegionSelected(position,items,firstName,secondName,thirdName,fourthName,dialog,itemView,which,text);
    }


}
