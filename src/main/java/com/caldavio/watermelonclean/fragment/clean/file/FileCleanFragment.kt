/*
 * Lists one category of media files (video, music, archive or document), chosen by an integer
 * argument, and lets the user check entries and delete them. `initData` attaches the listeners and
 * the adapter, then `fetchData` reads the category, sets the title and subscribes to the matching
 * manager. Each result is copied into `list`, the shared list that backs the adapter. Item clicks
 * toggle `isChecked` and turn the delete button on or off. The delete click removes checked rows
 * through the content resolver and then drops them from `list`.
 */
package com.caldavio.watermelonclean.fragment.clean.file

import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.filesys.DocManager
import com.caldavio.watermelonclean.filesys.FileBean
import com.caldavio.watermelonclean.filesys.MusicManager
import com.caldavio.watermelonclean.filesys.VideoManager
import com.caldavio.watermelonclean.filesys.ZipManager
import com.caldavio.watermelonclean.utils.GlideUtil

import kotlinx.android.synthetic.main.fragment_file_clean.*

import com.caldavio.watermelonclean.utils.transToString

class FileCleanFragment : BaseFragment(), OnItemClickListener, View.OnClickListener {
    companion object{
        const val TYPE_KEY = "type_key"
        const val TYPE_VIDEO = 1
        const val TYPE_MUSIC = 2
        const val TYPE_ZIP = 3
        const val TYPE_FILE = 4
    }

    /**
     * Stays -1 until `fetchData` reads the argument. A value outside 1 to 4 gets no title, no data
     * and no icon in `convert`.
     */
    var type = -1

    /**
     * This same instance is handed to the adapter, so every change is made in place (clear, add,
     * addAll) and the adapter sees it on the next notify.
     */
    val list: MutableList<FileBean> by lazy {
        mutableListOf<FileBean>()
    }

    override fun getLayoutId() = R.layout.fragment_file_clean

    val adapter: BaseQuickAdapter<FileBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<FileBean, BaseViewHolder>(R.layout.item_common_file, list) {
            override fun convert(holder: BaseViewHolder, item: FileBean) {
                val view = holder.getView<ImageView>(R.id.iv_icon)
                // If no branch matches, the icon view keeps whatever image it already had.
                when(type){
                    TYPE_VIDEO -> { GlideUtil.loadImgUriInFragment(this@FileCleanFragment,item.contentUri,view) }
                    TYPE_MUSIC -> { holder.setImageResource(R.id.iv_icon, R.mipmap.ic_music_icon) }
                    TYPE_ZIP -> { holder.setImageResource(R.id.iv_icon, R.mipmap.ic_zip_icon) }
                    TYPE_FILE -> { holder.setImageResource(R.id.iv_icon, R.mipmap.ic_file_icon) }
                }
                val size = Formatter.formatFileSize(MyApp.app, item.size)
                // `lastModified` is treated as seconds and scaled to milliseconds before
                // formatting, e.g. 1,700,000,000 becomes 1,700,000,000,000.
                val time = (item.lastModified * 1000).transToString()
                holder.setText(R.id.tv_file_name, item.displayName)
                holder.setText(R.id.tv_file_size, size)
                holder.setText(R.id.tv_file_time, time)
                val cb = holder.getView<CheckBox>(R.id.cb)
                // Both states are set because view holders are reused; the checkbox only mirrors
                // `item.isChecked` and is changed by the item click, not by its own listener.
                if (item.isChecked) {
                    cb.isChecked = true
                } else {
                    cb.isChecked = false
                }
            }

        }
    }

    override fun initData() {
        super.initData()
        // The adapter is bound before `fetchData`, so a result arriving from a subscription
        // refreshes a list that is already on screen.
        tv_delete.setOnClickListener(this)
        adapter.setOnItemClickListener(this)
        rv_list.adapter = adapter
        fetchData()
    }

    private fun fetchData() {
        // `Bundle.getInt` returns 0 for a missing key, and a null `arguments` gives -1; neither
        // matches a branch, so nothing loads.
        type = arguments?.getInt(TYPE_KEY) ?: -1
        when(type){
            TYPE_VIDEO -> {
                initCommonTitle(getString(R.string.clean_video))
                // Each emission clears `list` first, so a repeated emission replaces the entries
                // instead of appending to them.
                VideoManager.instance.getVideoListObservable(MyApp.app)
                    .subscribe { list ->
                        this.list.clear()
                        list.forEach {
                            this.list.add(
                                FileBean(
                                    it.id, it.contentUri, it.displayName, it.duration, it.size, it.lastModified)
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_MUSIC -> {
                initCommonTitle(getString(R.string.clean_music))
                MusicManager.instance.getMusicListObservable(MyApp.app)
                    .subscribe { list ->
                        this.list.clear()
                        list.forEach {
                            this.list.add(FileBean(
                                it.id, it.contentUri, it.displayName, it.duration, it.size, it.lastModified)
                            )
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_ZIP -> {
                initCommonTitle(getString(R.string.clean_zip))
                ZipManager.instance.getZipListObservable(MyApp.app)
                    .subscribe { list ->
                        this.list.clear()
                        list.forEach {
                            this.list.add(FileBean(
                                it.id, it.contentUri, it.displayName, 0, it.size, it.lastModified))
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
            TYPE_FILE -> {
                initCommonTitle(getString(R.string.clean_file))
                DocManager.instance.getDocListObservable(MyApp.app)
                    .subscribe { list ->
                        this.list.clear()
                        list.forEach {
                            this.list.add(FileBean(
                                it.id, it.contentUri, it.displayName, 0, it.size, it.lastModified))
                        }
                        adapter.notifyDataSetChanged()
                    }
            }
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_delete -> {
                // delete every checked entry from the media store by its id
                list.mapNotNull {
                    if (it.isChecked) {
                        // All four categories use the same selection, `_ID = ?`, with the entry's
                        // id as the only argument, so each call targets that row under its
                        // `contentUri`. An unknown type gets an empty selection, and the delete is
                        // skipped.
                        val selection = when(type){
                            TYPE_VIDEO,TYPE_MUSIC,TYPE_ZIP,TYPE_FILE -> {
                                MediaStore.Images.Media._ID + " = ?"
                            }
                            else -> ""
                        }
                        if (!TextUtils.isEmpty(selection)){
                            MyApp.app.contentResolver.delete(it.contentUri, selection, arrayOf(it.id.toString()))
                        }
                    }
                }
                // No entry stays checked after this, so the button goes back to its disabled grey
                // state.
                tv_delete.isEnabled = false
                tv_delete.setBackgroundResource(R.color.grey10)
                // Unchecked entries are copied out before the shared list is cleared and refilled,
                // e.g. five entries with two checked leave three.
                list.filter { !it.isChecked }.also{
                    list.clear()
                    list.addAll(it)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Toggles the clicked entry and then counts all checked entries to set the button. One or
        // more checked gives enabled and blue; unchecking the last one gives disabled and grey.
        list[position].isChecked = !list[position].isChecked
        val filter = list.filter { it.isChecked }
        if (filter.count() > 0) {
            tv_delete.isEnabled = true
            tv_delete.setBackgroundResource(R.color.blue05)
        } else {
            tv_delete.isEnabled = false
            tv_delete.setBackgroundResource(R.color.grey10)
        }
        adapter.notifyDataSetChanged()
    }
}
