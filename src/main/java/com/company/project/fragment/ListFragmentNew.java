/*
 * Shows two group lists: neighbour groups and real-time groups. Each is filled by its own request
 * through the host MainActivity and its own load method. Both lists use the same row format.
 */
package com.company.project.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.project.R;
import com.company.project.activity.MainActivity;
import com.company.project.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/** The groups of a self-registered user: neighbour groups and real-time groups. */
public class ListFragmentNew extends Fragment {

    private ListView listNeighbor;
    private ListView listRealtime;

    public static ListFragmentNew newInstance() {
        return new ListFragmentNew();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_new, container, false);
        listNeighbor = (ListView) view.findViewById(R.id.list_neighbor);
        listRealtime = (ListView) view.findViewById(R.id.list_realtime);
        requestList();
        return view;
    }

    /** Asks MainActivity for the neighbour groups (request 35) and the real-time groups (36). */
    public void requestList() {
        // The lists are null before onCreateView, so calls made earlier send nothing. Both
        // requests go out together, and either one can answer first.
        if (listNeighbor != null) {
            ((MainActivity) getActivity()).request(35);
            ((MainActivity) getActivity()).request(36);
        }
    }

    /**
     * Fills the neighbour list, the one paired with request 35.
     */
    public void loadData(List<GroupInfo> groups) {
        show(listNeighbor, groups);
    }

    /**
     * Fills the real-time list, the one paired with request 36.
     */
    public void loadDataOther(List<GroupInfo> groups) {
        show(listRealtime, groups);
    }

    private void show(ListView list, List<GroupInfo> groups) {
        List<String> rows = new ArrayList<String>();
        for (GroupInfo group : groups) {
            // Each row reads name（count人）. For example, "A" with 5 members becomes "A（5人）".
            rows.add(group.getGroupName() + "（" + group.getMemberCount() + "人）");
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
