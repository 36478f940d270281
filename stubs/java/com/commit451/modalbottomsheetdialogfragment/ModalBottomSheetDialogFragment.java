/*
 * Stand-in for the ModalBottomSheetDialogFragment library (com.commit451), which no registry here
 * serves: a material bottom sheet listing the items of the menu resources given to the Builder; a
 * tap tells the hosting fragment or activity's Listener, then closes the sheet.
 */
package com.commit451.modalbottomsheetdialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class ModalBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String MENUS = "menus";

    public interface Listener {
        void onModalOptionSelected(String tag, Option option);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        MenuBuilder menu = new MenuBuilder(requireContext());
        for (int menuRes : requireArguments().getIntegerArrayList(MENUS)) {
            new MenuInflater(requireContext()).inflate(menuRes, menu);
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView row = new TextView(requireContext());
            row.setText(item.getTitle());
            row.setTextSize(18);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            // The Option passed to the host keeps only the item's title, unlike the library's
            // Option, which also carries the menu item's id and icon, so a host here can tell the
            // tapped items apart only by their titles.
            row.setOnClickListener(v -> select(new Option(item)));
            list.addView(row);
        }
        return list;
    }

    private void select(Option option) {
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (host instanceof Listener) {
            ((Listener) host).onModalOptionSelected(getTag(), option);
        }
        dismiss();
    }

    public static class Builder {
        private final ArrayList<Integer> menus = new ArrayList<>();

        public Builder add(int menuRes) {
            menus.add(menuRes);
            return this;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            ModalBottomSheetDialogFragment fragment = new ModalBottomSheetDialogFragment();
            Bundle args = new Bundle();
            args.putIntegerArrayList(MENUS, menus);
            fragment.setArguments(args);
            fragment.show(fragmentManager, tag);
        }
    }
}
