package com.garvavan.text.translate.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.text.translate.core.event.FavStatusEvent
import app.text.translator.core.db.ChatDatabase
import app.text.translator.core.entity.ChatItem
import app.text.translator.core.ui.adapter.ChatAdapter
import com.garvavan.text.translate.R
import com.garvavan.text.translate.base.BaseActivity
import com.garvavan.text.translate.ui.widget.CustomLinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/** The favourites; tapping a row's star removes it and tells the translate tab (FavStatusEvent). */
class FavActivity : BaseActivity() {
    private val adapter = ChatAdapter()
    private val dao by lazy { ChatDatabase.get(this).chatDao() }

    override fun getLayoutId() = R.layout.activity_fav

    override fun initView() {
        setupToolbar(findViewById(R.id.toolbar))
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = CustomLinearLayoutManager(this@FavActivity)
            adapter = this@FavActivity.adapter
        }
    }

    override fun initListener() {
        adapter.itemClickListener = object : ChatAdapter.ItemClickListener {
            override fun onItemClick(view: View) {
                val item = adapter.currentItem() ?: return
                if (view.id != R.id.ivCollect) return
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        dao.setFavorite(item.data.id, 0)
                        dao.purge()
                    }
                    EventBus.getDefault().post(FavStatusEvent(false, item.data.id))
                    initData()
                }
            }
        }
    }

    override fun initData() {
        lifecycleScope.launch {
            adapter.setItems(withContext(Dispatchers.IO) { dao.favorites() }.map { ChatItem(it) })
        }
    }
}
