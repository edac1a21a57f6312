/*
 * Fragment that only inflates its fixed layout and holds no state or listeners.
 */
package com.tb.fuliba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tb.fuliba.R;

public class DiyFragment extends Fragment {

    public DiyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view
        // itself.
        return  inflater.inflate(R.layout.fragment_diy,container,false);
    }


}
