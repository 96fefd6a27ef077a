/*
 * Lists saved recordings from the LitePal database and lets the user delete, rename or share each
 * one from a per-row options dialog. init builds the top bar, the list adapter, the click hook on
 * each row's more icon and a bottom banner, then calls loadRecords, which queries on a worker
 * thread and hands the rows to the UI thread. The adapter's data list is the shared state: every
 * dialog callback looks its record up by row position, then changes the file on disk, the adapter
 * row and the database entry together. Views are fetched through a lazily built id-to-view cache.
 */
package com.multi.type.rcd.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import app.ads.AdHelper;
import app.ui.dialog.RenameDialog;
import app.util.ShareUtils;
import com.doris.media.picker.utils.MediaUtils;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;
import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.entity.RecordBean;
import app.util.FileUtils;
import com.multi.type.rcd.view.MoreDialog;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

public final class RecordListActivity extends BaseActivity implements MoreDialog.MoreCallBack {

    /**
     * Assigned in init; reading it through getAdapter before then throws.
     */
    private BaseQuickAdapter<RecordBean, BaseViewHolder> mAdapter;
    /**
     * Created on first use by _$_findCachedViewById, keyed by view id.
     */
    private HashMap _$_findViewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_list;
    }

    @Override
    public void init() {
        ((QMUITopBarLayout) _$_findCachedViewById(R.id.top_bar))
                .setTitle("文件");
        ((QMUITopBarLayout) _$_findCachedViewById(R.id.top_bar))
                .addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                });

        ((RecyclerView) _$_findCachedViewById(R.id.my_rv)).setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the record's name and date; the list stays empty until loadRecords
        // supplies it.
        mAdapter = new BaseQuickAdapter<RecordBean, BaseViewHolder>(R.layout.item_folder) {
            @Override
            protected void convert(BaseViewHolder holder, RecordBean item) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(item, "item");

                // Hides the divider only on the last row; with 3 items, the row at position 2 gets
                // v_line gone.
                holder.setGone(R.id.v_line, getItemPosition(item) == RecordListActivity.getAdapter(RecordListActivity.this).getItemCount() - 1);
                holder.setText(R.id.item_tv_name, item.getName());
                holder.setText(R.id.item_tv_time, item.getDate());
            }
        };
        ((RecyclerView) _$_findCachedViewById(R.id.my_rv)).setAdapter(mAdapter);
        // Child clicks reach the listener below only for ids registered here.
        mAdapter.addChildClickViewIds(R.id.item_img_more);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Intrinsics.checkNotNullParameter(adapter, "<anonymous parameter 0>");
            Intrinsics.checkNotNullParameter(view, "view");

            if (view.getId() == R.id.item_img_more) {
                showMoreDialog(position);
            }
        });
        AdHelper.getInstance().withActivity(this).showBannerBottom(((FrameLayout) _$_findCachedViewById(R.id.container)));
        loadRecords();
    }

    private void loadRecords() {
        // Paired with dismissAlertDialog in the UI-thread callback below, which runs once the
        // query returns.
        showMessage("");

        // query the records on a background thread, then update the list on the UI thread
        ThreadsKt.thread(true, false, null, null, -1,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Runs on the worker thread; the result is captured final so the UI
                        // runnable can read it.
                        final List<RecordBean> records = LitePal.findAll(RecordBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                RecordListActivity.this.dismissAlertDialog();

                                // A null or empty result only reveals the empty-state text and
                                // leaves the adapter as it was.
                                if (records == null || records.isEmpty()) {
                                    TextView textView = (TextView) _$_findCachedViewById(R.id.tv_no_record);
                                    Intrinsics.checkNotNullExpressionValue(textView, "tv_no_record");
                                    textView.setVisibility(View.VISIBLE);
                                } else {
                                    // setList replaces the whole adapter data, so a repeated load
                                    // does not append duplicates.
                                    RecordListActivity.getAdapter(RecordListActivity.this).setList(records);
                                }
                            }
                        });

                        return Unit.INSTANCE;
                    }
                });
    }

    private void showMoreDialog(int position) {
        MoreDialog moreDialog = new MoreDialog(this);
        moreDialog.showDialog(position);
        // This activity is the callback, so the chosen action arrives at toDel, toRename or
        // toShare with the same row position.
        moreDialog.setCallBack(this);
    }

    @Override
    public void toDel(final int position) {
        // Nothing is removed until the user confirms; the cancel button only closes the dialog.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("确认删除此文件？");
        builder
                .addAction("取消", DismissClickListener.INSTANCE)
                .addAction("确定", new QMUIDialogAction.ActionListener() {
                    @Override
                    public final void onClick(QMUIDialog dialog, int which) {
                        dialog.dismiss();

                        // Fetches the item before removing it, because the position no longer
                        // points to it after removeAt(position).
                        RecordBean record = RecordListActivity.getAdapter(RecordListActivity.this).getItem(position);

                        // The file on storage goes first, then the row, then the database entry.
                        MediaUtils.deleteFile(RecordListActivity.getContext(RecordListActivity.this), record.getFilePath());

                        RecordListActivity.getAdapter(RecordListActivity.this).removeAt(position);

                        // The database delete runs off the UI thread through DeleteRecordAction,
                        // holding the bean fetched above.
                        ThreadsKt.thread(true, false, null, null, -1, new DeleteRecordAction(record));

                        // Shows the empty-state text once the last row has been deleted.
                        if (RecordListActivity.getAdapter(RecordListActivity.this).getItemCount() == 0) {
                            TextView textView = (TextView) _$_findCachedViewById(R.id.tv_no_record);
                            Intrinsics.checkNotNullExpressionValue(textView, "tv_no_record");
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .show();
    }

    @Override
    public void toRename(int position) {
        // The current name pre-fills the input.
        String adjName = mAdapter.getData().get(position).getName();
        new RenameDialog(this, "重命名", "请输入名称", adjName, "取消", "确定",
                R.drawable.ic_alpha_bg, R.drawable.bg_button_confirm, it -> {
                String oldPath = mAdapter.getData().get(position).getFilePath();

                App app = App.getInstance();
                // The new name always gets a .wav extension in the app's record folder; input
                // "memo" gives <recordPath>/memo.wav.
                String newPath = app.getAppRecordPath() +
                        "/" + it + ".wav";

                // Refuses to overwrite an existing file; keeping the unchanged name also lands
                // here, because the new path equals the current one.
                if (new File(newPath).exists()) {
                    Toast toast = Toast.makeText(RecordListActivity.this, "存在相同名字的文件~", Toast.LENGTH_SHORT);
                    toast.show();
                    return false;
                } else {
                    FileUtils.renameFile(oldPath, newPath);

                    // Rescans the new path after the rename on disk.
                    MediaUtils.scanFile(RecordListActivity.this, newPath);

                    mAdapter.getData().get(position).setName(it);
                    mAdapter.getData().get(position).setFilePath(newPath);
                    // The bean in the adapter data is updated in place, so the refreshed row shows
                    // the new name at once.
                    mAdapter.notifyItemChanged(position);

                    // Persists the changed name and path to the database only after the file has
                    // been moved.
                    mAdapter.getData().get(position).save();
                    return true;
                }
        }).show();
    }

    @Override
    public void toShare(int position) {
        // Shares the file at the row's stored path.
        ShareUtils.shareFile(RecordListActivity.this, mAdapter.getItem(position).getFilePath());
    }

    /**
     * Static accessors taking the activity as a parameter, reachable from inner classes such as
     * the dialog listeners.
     */
    public static final Context getContext(RecordListActivity $this) {
        return $this.mContext;
    }

    public static final void hideLoading(RecordListActivity $this) {
        $this.dismissAlertDialog();
    }

    public static final void onMoreClicked(RecordListActivity $this, int i) {
        $this.showMoreDialog(i);
    }

    /**
     * Throws when init has not yet created the adapter instead of returning null.
     */
    public static final BaseQuickAdapter<RecordBean, BaseViewHolder> getAdapter(RecordListActivity $this) {
        BaseQuickAdapter<RecordBean, BaseViewHolder> adapter = $this.mAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
            throw null;
        }
        return adapter;
    }

    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        // The int id is boxed as an Integer key.
        View view = (View) _$_findViewCache.get(i);
        // A miss falls back to findViewById; an id with no view stores null, so it is looked up
        // again on each call.
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }
}
