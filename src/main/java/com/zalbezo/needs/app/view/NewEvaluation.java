/*
 * Fragment that only shows the new_evaluation layout, inflated without attaching so the
 * FragmentManager adds it to the container.
 */
package com.zalbezo.needs.app.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zzzedu.app.R;

public class NewEvaluation extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_evaluation, container, false);
    }
}
