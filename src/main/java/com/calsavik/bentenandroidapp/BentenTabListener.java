/*
 * Ties one fragment to one action-bar tab: selecting the tab adds it to the shared fragment
 * container and unselecting removes it, so only the selected tab's view is there.
 */
package com.calsavik.bentenandroidapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * Shows its tab's fragment in the activity's fragment container while the tab is selected.
 */
public class BentenTabListener implements ActionBar.TabListener {

    private final Fragment fragment;

    public BentenTabListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.add(R.id.fragment_container, fragment);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ft.remove(fragment);
    }

    /**
     * Reselecting leaves the fragment that is already added in place.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
