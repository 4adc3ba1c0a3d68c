package jp.obdanor.simeji.stamp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrabex.android.input.riyu.R;

/**
 * Stands in for the stamp gallery tab when the online list could not be loaded: a network error
 * page.
 */
public class StampLoadErrorFragment extends Fragment {

    public static Fragment obtainFragment() {
        return new StampLoadErrorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.network_error, container, false);
    }
}
