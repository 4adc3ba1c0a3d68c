/*
 * Full-screen grid of popin items. onCreate starts a PopinTask with this activity as listener, and
 * the refresh button starts a new task after switching from the error view back to the progress
 * view. onLoadFinish runs on the UI thread with the parsed list, hides the progress view, and
 * shows either the three-column grid or the network error view. A null result means the fetch or
 * parse failed; an empty list still shows the grid, with no cells.
 */
package jp.obdanor.simeji.ad.popin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class PopinFillActivity extends Activity implements
        PopinTask.OnLoadListener {
    private GridView mGridView;
    private PopinAdapter mPopinAdapter;
    private PopinTask mTask;

    private Button mRefreshBtn;
    private View mProgressView;
    private View mNetErrorView;
    private View mContentView;
    private PopinAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popin_main_activity);
        mProgressView = findViewById(R.id.progressview);
        mNetErrorView = findViewById(R.id.network_error_vs);
        mRefreshBtn = (Button) findViewById(R.id.refresh);
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap starts a separate task; mTask keeps only the newest one.
				mProgressView.setVisibility(View.VISIBLE);
		        mNetErrorView.setVisibility(View.GONE);
		        //refresh data
		        mTask = new PopinTask();
		        mTask.setOnLoadListener(PopinFillActivity.this);
		        mTask.startExecute();
			}
		});
        mContentView = findViewById(R.id.content);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setNumColumns(3);
        mTask = new PopinTask();
        mTask.setOnLoadListener(this);
        mTask.startExecute();
    }

    @Override
    public void onLoadFinish(List<PopinData> datas) {
        if (datas != null) {
            mProgressView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            // Each successful load builds a new adapter, which replaces the grid's previous
            // contents.
            mAdapter=new PopinAdapter(this, datas);
            mGridView.setAdapter(mAdapter);
        } else {
            mProgressView.setVisibility(View.GONE);
            mNetErrorView.setVisibility(View.VISIBLE);
        }
    }

}
