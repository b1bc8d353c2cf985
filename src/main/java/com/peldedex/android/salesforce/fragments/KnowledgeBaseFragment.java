package com.peldedex.android.salesforce.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.ui.KnowledgeBaseActivity;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;

/**
 * Sets the action bar title on the hosting KnowledgeBaseActivity when created. Once its view
 * exists, it hides the activity's progress bar. When a network connection is available, it opens
 * the portal page in a browser and closes the activity; otherwise it shows a toast and stays.
 */
public class KnowledgeBaseFragment extends Fragment {

    private String TAG = "KnowledgeBaseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a KnowledgeBaseActivity, or this cast throws ClassCastException.
        KnowledgeBaseActivity knowledgeBaseActivity = ((KnowledgeBaseActivity) getActivity());

        ActionBar ab = knowledgeBaseActivity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.title_kb);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_kb, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress bar is looked up in the activity's layout, not in this fragment's view, so
        // it must exist there or setVisibility throws.
        final ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.knowledge_base_progress);
        progressBar.setVisibility(View.GONE);

        String URL = "https://portal.example/system/templates/selfservice/sunburst/#!portal/555500000001001";

        if (NetworkConnectionStatus.isOnline(getActivity())) {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            startActivity(browserIntent);

            // Finishing the host after handing off means that coming back from the browser does
            // not land on this screen again.
            getActivity().finish();

        } else {
            // Offline, nothing retries; the screen simply stays with its progress bar hidden.
            Toast toast = Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG);
            toast.show();
        }

    }
}
