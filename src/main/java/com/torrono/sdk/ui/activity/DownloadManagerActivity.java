/*
 * Screen that lists stored downloads which carry ad extras. On every resume it rebuilds the
 * adapter's tasks from the download database through DownloadClient.restore, and it closes itself
 * when the list is empty. It also closes at once if the core module was never initialized.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.R;
import com.torrono.sdk.core.base.koin.CoreModule;
import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.util.AdUtils;
import com.torrono.sdk.db.DownloadDbHelper;
import com.torrono.sdk.entity.DownloadInfo;
import com.torrono.sdk.adapter.DownloadAdapter;
import com.torrono.sdk.client.DownloadClient;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends BaseActivity {

    public RecyclerView downloadRecycleView;
    public DownloadAdapter mAdapter;

    /**
     * The adapter is created even if the RecyclerView is missing from the layout, so onResume and
     * onDestroy can still use it.
     */
    private void initRv() {
        mAdapter = new DownloadAdapter();
        downloadRecycleView = findViewById(R.id.rv_download);
        if (downloadRecycleView != null) {
            downloadRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
            downloadRecycleView.setAdapter(mAdapter);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView means no layout or adapter is built. mAdapter stays
        // null, so onResume and onDestroy skip their work.
        if (!CoreModule.INSTANCE.isInitialized()) {
            finish();
            return;
        }

        setContentView(R.layout.flat_activity_download);
        initToolBar(findViewById(R.id.toolbar), true,"Reward Manager");
        initRv();
    }

    @Override
    public void onDestroy() {
        // Release failures are logged so that super.onDestroy is still reached.
        try {
            if(mAdapter!=null){
                mAdapter.release();
            }
        } catch (Exception e) {
            FLog.error(e);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter!=null){
            // Only downloads that carry ad extras are listed
            List<DownloadInfo> dataList = DownloadDbHelper.instance.dao.queryAll();
            ArrayList<DownloadInfo> data = new ArrayList<>();
            if (!AdUtils.isEmpty(dataList)) {
                for (DownloadInfo item : dataList) {
                    if (item.extra1 != null) {
                        data.add(item);
                    }
                }
            }
            // restore turns the stored rows into task objects for the adapter; the list is
            // reloaded on every resume, so changes made elsewhere show up.
            mAdapter.tasks = DownloadClient.restore(data);
            mAdapter.notifyDataSetChanged();
            // An empty list closes the screen instead of showing a blank page, for example after
            // the last download was cancelled.
            if(mAdapter.getItemCount()==0){
                finish();
            }
        }
    }
}
