/*
 * Lists the user's saved works in a two-column grid and lets them reopen or delete one from a
 * bottom sheet. initViews picks theme colors, builds the footer and sheet, then starts an async
 * query sorted by manipulationTime, newest first. The query fills the shared workList and posts
 * message 103 to WorkHandler, which calls refreshList to notify the adapter and restore a saved
 * scroll position. That position is kept in the PolygonApplication instance, saved when an item is
 * tapped and in onDestroy, so a new instance of this screen can return to the same spot.
 */
package com.obtetro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.PolygonApplication;
import com.obtetro.adapter.AdapterUserDetail;
import com.obtetro.component.TemplateItemDecoration;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.dbflow.UserWorkModel_Table;
import com.obtetro.util.AppUtils;
import com.obtetro.util.FileChecker;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArtWorkActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout artWorkLayout;
    //模板足部
    private ImageView templateFootIcon, artworkFootIcon;
    private View coverView;
    //action底部弹窗
    private BottomSheetDialog bottomSheet;
    private View bottomView;
    private LinearLayout shareLayout, cancelLayout, deleteLayout;
    private AdapterUserDetail adapter;
    //列表条目占位图与背景
    private int placeholderRes, itemBackgroundRes;

    /**
     * Set by the adapter listener just before the sheet opens; the open and delete actions read
     * it, so they act on the last tapped item.
     */
    private UserWorkModel selectedWork;
    /**
     * The same list instance is passed to the adapter, so adding or removing here changes what the
     * adapter shows once it is notified.
     */
    private List<UserWorkModel> workList;
    private GridLayoutManager gridLayoutManager;
    private TextView continueShareText;

    private int pageBackgroundColor;
    /**
     * Holds the activity only weakly, so a query result arriving late does not keep a destroyed
     * activity alive.
     */
    private WorkHandler uiHandler = new WorkHandler(new WeakReference<>(ArtWorkActivity.this));

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_user_work);

    }

    @Override
    void initViews() {
        if (null != polyArtInfo && polyArtInfo.isOpenBlackStyle()) {
            placeholderRes = R.drawable.dark__14;
            itemBackgroundRes = R.drawable.dark_adapter_bg;
            pageBackgroundColor = Color.parseColor("#1A1A1A");
        } else {
            placeholderRes = R.drawable.light__29;
            itemBackgroundRes = R.drawable.light_adapter_bg;
            pageBackgroundColor = Color.parseColor("#F5F5F5");
        }
        // The theme values must be set first: initBottomSheet paints the sheet's parent with
        // pageBackgroundColor, which would still be 0 if this ran earlier.
        initFootViews();
        initBottomSheet();

        RecyclerView workList = findViewById(R.id.user_work_list_view);
        TemplateItemDecoration dividerItemDecoration = new TemplateItemDecoration();
        workList.addItemDecoration(dividerItemDecoration);

        SimpleItemAnimator animator = (SimpleItemAnimator) workList.getItemAnimator();
        // Change animations are off, so the rebinding caused by notifyItemRangeChanged after a
        // delete does not run a change animation on every item.
        animator.setSupportsChangeAnimations(false);
        this.workList = new ArrayList<>();
        // Each column gets half of the screen width minus 10dp. For example, on a 1080px screen
        // where dpToPx(10) gives 30px, each item is (1080 - 30) / 2 = 525px wide.
        int width = (AppUtils.getScreenWidth(this) - AppUtils.dpToPx(10.0F)) / 2;
        adapter = new AdapterUserDetail(this.workList, this, width, placeholderRes, itemBackgroundRes);
        workList.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(this, 2);
        workList.setLayoutManager(gridLayoutManager);

        adapter.setListener(model -> {
            selectedWork = model;
            // Records the first visible position and its pixel offset before leaving. openWork
            // finishes this activity, and a later instance restores the scroll from these values
            // in refreshList.
            if (PolygonApplication.getInstance() != null && null != gridLayoutManager) {
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                View firstView = gridLayoutManager.getChildAt(0);
                int topOffset = 0;
                if (firstView != null) {
                    // getTop is zero or negative when the first row is partly scrolled off the
                    // top; passing it back to scrollToPositionWithOffset restores the exact pixel
                    // position.
                    topOffset = firstView.getTop();
                }
                PolygonApplication.getInstance().setWorkScrollPosition(firstVisibleItemPosition);
                PolygonApplication.getInstance().setWorkScrollOffset(topOffset);
            }
            if (null != continueShareText) {
                // A finished work shows the share label and an unfinished one the continue label;
                // both rows lead to openWork.
                if (selectedWork.isFinish()) {
                    continueShareText.setText(R.string.share);
                } else {
                    continueShareText.setText(R.string.share_continue);
                }
            }
            //弹出底部弹窗
            showBottomSheet();
        });
        //查询用户作品
        SQLite.select()
                .from(UserWorkModel.class)
                .orderBy(UserWorkModel_Table.manipulationTime,false)
                .async()
                .queryListResultCallback((transaction, tResult)->{
                    // An empty result sends no message, so the adapter is never notified and no
                    // scroll restore is attempted.
                    if (tResult.size() > 0){
                        this.workList.addAll(tResult);
                        uiHandler.sendEmptyMessage(103);
                    }
                })
                .execute();
    }

    private void initFootViews() {
        // Each view is looked up only once, so calling this again just re-binds listeners and
        // images on the same views.
        if (null == templateFootIcon) {
            templateFootIcon = findViewById(R.id.foot_template_iv);
        }
        if (null == artworkFootIcon) {
            artworkFootIcon = findViewById(R.id.foot_artwork_iv);
        }
        if (null == coverView) {
            coverView = findViewById(R.id.template_cover_view);
        }
        artworkFootIcon.setOnClickListener(this);
        templateFootIcon.setOnClickListener(this);
        if (null != polyArtInfo) {
            if (polyArtInfo.isOpenBlackStyle()) {
                templateFootIcon.setImageResource(R.drawable.dark__8);
                artworkFootIcon.setImageResource(R.drawable.dark__9);
                coverView.setBackgroundResource(R.drawable.gradientbg2);
            } else {
                templateFootIcon.setImageResource(R.drawable.light__21);
                artworkFootIcon.setImageResource(R.drawable.light__22);
                coverView.setBackgroundResource(R.drawable.gradientbg1);
            }
        } else {
            templateFootIcon.setImageResource(R.drawable.light__21);
            artworkFootIcon.setImageResource(R.drawable.light__22);
            coverView.setBackgroundResource(R.drawable.gradientbg1);
        }

        // windowBgColor and polyArtInfo come from BaseActivity; a null polyArtInfo falls back to
        // the light footer images.
        artWorkLayout = findViewById(R.id.art_work_rl);
        artWorkLayout.setBackgroundColor(windowBgColor);
        View settingIcon = findViewById(R.id.head_setting);
        settingIcon.setOnClickListener(this);
    }


    //显示bottomSheet
    private void showBottomSheet() {
        if (null != bottomSheet) {
            bottomSheet.show();
        }
    }

    //隐藏bottomSheet
    private void hideBottomSheet() {
        if (null != bottomSheet && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
    }


    //获取底部弹窗
    private void initBottomSheet() {
        // Built once and reused. The parent of bottomView exists only after setContentView, which
        // is why the background is set after that call.
        if (null == bottomSheet) {
            bottomSheet = new BottomSheetDialog(this);
        }
        if (null == bottomView) {
            bottomView = LayoutInflater.from(this).inflate(R.layout.bottom_user_dialog, null);
        }
        continueShareText = bottomView.findViewById(R.id.continue_share_tv);
        bottomSheet.setContentView(bottomView);
        // The cast and call are wrapped, so a missing or non-ViewGroup parent only logs and leaves
        // the sheet's default background.
        try {
            ((ViewGroup) bottomView.getParent()).setBackgroundColor(pageBackgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottomSheet.setCancelable(true);
        bottomSheet.setCanceledOnTouchOutside(true);

        if (null == shareLayout) {
            shareLayout = bottomView.findViewById(R.id.share_ll);
        }
        if (null == cancelLayout) {
            cancelLayout = bottomView.findViewById(R.id.cancel_ll);
        }
        if (null == deleteLayout) {
            deleteLayout = bottomView.findViewById(R.id.delete_ll);
        }
        shareLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    /**
     * Runs on message 103 after the query has filled workList, and scrolls to the position last
     * saved in the application object.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (null != getIntent()) {
            if (null != PolygonApplication.getInstance() && null != gridLayoutManager) {
                gridLayoutManager.scrollToPositionWithOffset(PolygonApplication.getInstance().getWorkScrollPosition(), PolygonApplication.getInstance().getWorkScrollOffset());
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity. Only code 103 is
     * handled; any other code is ignored.
     */
    static class WorkHandler extends Handler {
        private WeakReference<ArtWorkActivity> activityRef;

        private WorkHandler(WeakReference<ArtWorkActivity> weakRef) {
            this.activityRef = weakRef;
        }

        /**
         * Drops the activity reference and any pending messages, so a query that completes after
         * destruction triggers no refresh.
         */
        private void clearHandler() {
            this.activityRef.clear();
            this.removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                    if (null != activityRef.get()) {
                        activityRef.get().refreshList();
                    }
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The handler is cleared before the scroll is saved, so no pending refresh can run during
        // teardown.
        if (null != uiHandler) {
            uiHandler.clearHandler();
        }
        // Saving here as well covers leaving the screen without tapping an item, such as through
        // the footer, settings or back.
        if (null != PolygonApplication.getInstance() && null != gridLayoutManager) {
            int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            View firstView = gridLayoutManager.getChildAt(0);
            int topOffset = 0;
            if (firstView != null) {
                topOffset = firstView.getTop();
            }
            PolygonApplication.getInstance().setWorkScrollPosition(firstVisibleItemPosition);
            PolygonApplication.getInstance().setWorkScrollOffset(topOffset);
        }
        super.onDestroy();
    }

    /**
     * Passes the work's name, SVG file name and offline flag to MainActivity, marks the start with
     * start_width_user, and finishes this screen so the list is reloaded on return.
     */
    private void openWork(UserWorkModel work){
        if (work!=null){
            Intent intent = new Intent(ArtWorkActivity.this,MainActivity.class);
            intent.putExtra("template_name", work.getName());
            intent.putExtra("svg_file_name", work.getSvgFileName());
            intent.putExtra("file_is_offline", work.isOffline());
            intent.putExtra("start_width_user", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The footer and settings targets replace this screen by finishing it. The artwork footer
        // icon has a listener but no case, so a tap on it reaches default and does nothing.
        switch (v.getId()) {
            case R.id.head_setting:
                Intent settingIntent = new Intent(this, SettingActivity.class);
                settingIntent.putExtra("start_width_user", true);
                startActivity(settingIntent);
                finish();
                break;
            case R.id.share_ll:
                hideBottomSheet();
                openWork(selectedWork);
                break;
            case R.id.cancel_ll:
                hideBottomSheet();
                break;
            case R.id.delete_ll:
                //删除
                showDeleteDialog();
                break;
            case R.id.foot_template_iv:
                Intent templateIntent = new Intent(this, TemplateActivity.class);
                startActivity(templateIntent);
                finish();
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the base class's popupWindow if it is showing. Otherwise it calls
        // showExitAd and consumes the event, so the default back handling is never reached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
            showExitAd(artWorkLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDeleteDialog() {
        new AlertDialog
                .Builder(this)
                .setMessage(getString(R.string.delete_warning))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    // The order is file, database row, then list. The index is read before removal
                    // so the adapter is told the right slot, and the range change rebinds the
                    // remaining items.
                    hideBottomSheet();
                    deleteWorkFile(selectedWork.getFileUri());
                    selectedWork.delete();
                    int position = workList.indexOf(selectedWork);
                    workList.remove(selectedWork);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(0, workList.size());
                })
                .setNegativeButton(getString(R.string.no), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .create()
                .show();
    }

    //删除个人专辑图
    public void deleteWorkFile(String fileName) {
        // Works are stored directly under the app's internal files directory by name; nothing
        // happens if the file is not there.
        if (FileChecker.fileExists(this, fileName)) {
            String filePath = getFilesDir().getAbsolutePath();
            File file = new File(filePath + "/" + fileName);
            file.delete();
        }
    }
}
