/*
 * Fragment whose whole view is one layout resource chosen by the caller. newInstance stores the
 * layout id in the arguments bundle, onCreate reads it back and onCreateView inflates it, so the
 * same layout comes back when the framework recreates the fragment from its arguments.
 */
package net.tordador.brokxgold.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SampleSlide extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * layout id travels in the arguments and not in a constructor parameter.
     */
    public SampleSlide() {
        // Required empty public constructor
    }

    /**
     * Stays 0 when no layout id was supplied in the arguments.
     */
    private int layoutResId;

    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container only supplies layout parameters; attachToRoot is false so that the
        // fragment manager attaches the view.
        return inflater.inflate(layoutResId, container, false);
    }
}
