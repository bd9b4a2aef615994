/*
 * Inflates the on_live_disscuss layout and looks up its comment ListView and no-comment panel. No
 * data is loaded or bound here, and the remaining fields are never assigned in this class.
 */
package com.galdazo.myapplication.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galdazo.myapplication.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentLivePrepareList extends Fragment {

    private String urlIp;
    private ListView liveCommentListView;
    private List<Map<String, Object>> list = new ArrayList<>();
    private static final int COMMENTLIST = 999;
    private static final int REFDATA = 845, NODATA = 956;
    private static final int PRAISEREF = 999;
    private Handler handler;
    private RelativeLayout noComment;
    private String mVidioId;
    private String count;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot means the container only supplies layout params; the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.on_live_disscuss, container, false);
        liveCommentListView = (ListView) view.findViewById(R.id.list_comment);
        noComment = (RelativeLayout) view.findViewById(R.id.rl_no_comment);

        return view;

    }

}
