/*
 * Declares a callback through which a fragment hands a URI to its host.
 */
package com.company.project.fragment;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
