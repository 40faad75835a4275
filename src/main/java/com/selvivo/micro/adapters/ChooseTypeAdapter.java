/*
 * Builds one PageFragment per text and hands the text over in the fragment's arguments, which
 * PageFragment reads back when it creates its view.
 */
package com.selvivo.micro.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivo.micro.R;

import java.util.List;

/**
 * The pages of the sign-in screen's pager, one for each text it is given.
 */
public class ChooseTypeAdapter extends FragmentPagerAdapter {

    private List<String> textList;

    public ChooseTypeAdapter(FragmentManager fm, List<String> textList) {
        super(fm);
        this.textList = textList;
    }

    @Override
    public Fragment getItem(int position) {
        // The text goes in the arguments rather than a constructor field because the framework
        // restores a recreated fragment's arguments.
        Bundle args = new Bundle();
        args.putString("text", textList.get(position));
        Fragment page = new PageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // An empty list gives a pager with no pages.
        return textList.size();
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The item_choose_type layout's root must be a TextView, or this cast throws.
            TextView view = (TextView) inflater.inflate(R.layout.item_choose_type, container, false);
            view.setText(getArguments().getString("text"));
            return view;
        }
    }
}
