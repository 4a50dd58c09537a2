/*
 * Screen for stored flight lines, shown as two pager pages: a history list at position 0 and a
 * favorites list at position 1, each with its own tab. The two fragments report events through
 * GalbeVanListener callbacks, and the activity passes each event on to the other fragment. The
 * depot button has two roles, chosen by exportType. In import mode it opens a content picker,
 * turns the chosen content uri into a file path, parses the file with LinePointKml and saves it to
 * the database, with a dialog when the name already exists. In export mode, which a fragment
 * enters by reporting a non-negative type, it writes one KML file for each id in selectedIds.
 * Picking a line returns its id and types to the caller and finishes.
 */
package com.briritor.app.x8s.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import x8.control.base.DroneState;

import app.util.LocaleUtils;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.app.x8s.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;

import app.gallery.FragmentListPagerAdapter2;

import app.geo.ScreenUtil;

import ui.history.GalbeVanHistoryFragment;
import ui.history.GalbeVanHistoryListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.x8.widget.CheckMessageDialog;
import app.x8.widget.DuplicateNameDialog;

import app.base2.GalbeVanListener;

import app.dynamic.LinePointKml;

import map.MapType;

public class X8GalbeVanHistoryActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private TabLayout tabLayout;
    private ImageView returnButton;
    private TextView depotTextView, exportRoutesTextView;
    private ImageButton depotButton;
    private CheckMessageDialog wrongTaskTypeDialog, wrongTaskDialog, exportPathDialog;
    private DuplicateNameDialog duplicateNameDialog;
    private HackyViewPager viewPager;
    private FragmentListPagerAdapter2 pagerAdapter;
    private List<Fragment> fragments;
    private GalbeVanHistoryListFragment historyFragment;
    private GalbeVanHistoryFragment favoritesFragment;
    /**
     * -1 means normal import mode and any value of 0 or more means export mode; onClick branches
     * on this for both buttons.
     */
    private int exportType = -1;
    private Uri selectedUri = null;
    /**
     * Created lazily and shared by import and export; after an import it holds the parsed line
     * that saveLine reads.
     */
    private LinePointKml kmlFileHelper;
    /**
     * Ids of the lines to export; each onPointsLoaded call with a type of 0 or more replaces the
     * whole set.
     */
    private HashSet<Long> selectedIds = new HashSet<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        Context wrapped = LocaleUtils.wrapWithCurrentLocale(newBase);
        super.attachBaseContext(wrapped);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_x8_ai_line_history);
        // Must follow setContentView, because initViews looks its views up by id.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats X8BaseActivity's immersive handling, since this class extends AppCompatActivity
        // instead.
        ScreenUtil.applyImmersiveStyle(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtil.applyImmersiveStyle(this);
        }
    }

    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        depotButton = (ImageButton) findViewById(R.id.ib_airline_depot);
        depotTextView = (TextView) findViewById(R.id.tv_airline_depot);
        returnButton = (ImageView) findViewById(R.id.img_return);
        exportRoutesTextView = (TextView) findViewById(R.id.tv_export_routes);

        // Each fragment's listener relays events to the other fragment, so both fields must exist
        // before either listener fires.
        historyFragment = new GalbeVanHistoryListFragment();
        favoritesFragment = new GalbeVanHistoryFragment();
        historyFragment.setListener(new GalbeVanListener() {
            @Override
            public void onPointsLoaded(int type, HashSet<Long> indexes) {
                // A type of 0 or more enters export mode. The tabs are hidden and paging is locked
                // so the selection stays on one list. The set is cleared first so it holds only
                // the latest selection. A negative type leaves export mode.
                if (type >= 0) {
                    exportType = type;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesTextView.setVisibility(View.VISIBLE);
                    depotTextView.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);

                    selectedIds.clear();
                    selectedIds.addAll(indexes);
                } else {
                    resetState();
                }
            }

            @Override
            public void onPointAdded(X8GalbeVanPointInfo item) {
                // A point added in history is pushed into the favorites list.
                favoritesFragment.refreshItem(item);
            }

            @Override
            public void onPointRemoved(long pointerId, int taskType, int type) {
                // A removal in history updates the matching item's save flag in favorites.
                favoritesFragment.updateSaveFlag(pointerId, taskType);
            }

            @Override
            public void onPointUpdated(long pointerId, int taskType, int excuteType) {
                // Choosing a line on either page ends this screen through returnResult.
                returnResult(pointerId, taskType, excuteType);
            }

            @Override
            public void onClear() {
                // Index 1 is favoritesFragment, given the order of the fragments list below.
                tabLayout.getTabAt(1).select();
            }

            @Override
            public int getPointCount() {
                return favoritesFragment.getItemCount();
            }
        });

        favoritesFragment.setListener(new GalbeVanListener() {
            @Override
            public void onPointsLoaded(int type, HashSet<Long> indexes) {
                // Same export-mode handling as the history listener, so either page can start an
                // export.
                if (type >= 0) {
                    exportType = type;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesTextView.setVisibility(View.VISIBLE);
                    depotTextView.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);

                    selectedIds.clear();
                    selectedIds.addAll(indexes);
                } else {
                    resetState();
                }
            }

            @Override
            public void onPointAdded(X8GalbeVanPointInfo item) {
            }

            @Override
            public void onPointRemoved(long pointerId, int taskType, int type) {
                // A removal from favorites clears the saved mark on the same id in the history
                // list.
                historyFragment.clearSaveFlag(pointerId);
            }

            @Override
            public void onPointUpdated(long pointerId, int taskType, int excuteType) {
                returnResult(pointerId, taskType, excuteType);
            }

            @Override
            public void onClear() {
            }

            @Override
            public int getPointCount() {
                return 0;
            }
        });

        // List order fixes page and tab positions: 0 is history and 1 is favorites.
        fragments = new ArrayList<>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);
        pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(HackyViewPager.OVER_SCROLL_NEVER);
        // Tabs are created from the adapter, so tabTitles needs one entry per fragment.
        tabLayout.setupWithViewPager(viewPager);

        int[] tabTitles = {R.string.x8_ai_fly_line_history, R.string.x8_ai_fly_line_favorites_title};

        /*
         **设置TabLayout的文字
         */
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets its own inflated view; only tab 0 starts in the selected colour,
            // because the pager opens on page 0.
            View view = LayoutInflater.from(this).inflate(R.layout.x8_tab_ai_line_history_view, null);
            if (i == 0) {
                setTabStyle(view, getResources().getColor(R.color.x8_value_select), 0, tabTitles[i]);
            } else {
                setTabStyle(view, getResources().getColor(R.color.white_100), 4, tabTitles[i]);
            }
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(view);
            }
        }
        tabLayout.addOnTabSelectedListener(this);
        returnButton.setOnClickListener(this);
        depotButton.setOnClickListener(this);
    }


    /**
     * 设置TabLayout的一些共有样式
     */
    private void setTabStyle(View view, int color, int underlineFlag, int titleResourceId) {
        TextView textView = view.findViewById(R.id.tv_title_desprition);
        textView.setTextColor(color);
        // A title id of 0 recolours the tab and keeps its text, which is how the selection
        // callbacks use it.
        if (titleResourceId != 0) {
            textView.setText(titleResourceId);
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Recolours the tab and keeps the pager in step; each time the favorites page is shown, it
        // runs its save-limit check.
        setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x8_value_select), 4, 0);
        viewPager.setCurrentItem(tab.getPosition());
        if (tab.getPosition() == 1) {
            favoritesFragment.checkSaveLimit();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabStyle(tab.getCustomView(), getResources().getColor(R.color.white_100), 4, 0);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void returnResult(long pointerId, int taskType, int excuteType) {
        // Reuses the launching intent as the result, adding the line id, task type and execute
        // type.
        Intent intent = getIntent();
        intent.putExtra("id", pointerId);
        intent.putExtra("type", taskType);
        intent.putExtra("excutetype", excuteType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1337 is the request code that openFilePicker uses.
        if (requestCode == 1337) {

            if (resultCode == RESULT_OK && data != null) {
                selectedUri = data.getData();

                // 获取文件真实路径
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // If the provider has no DATA column, columnIndex is -1 and filePath stays null,
                // which importKml ignores.
                Cursor cursor = getContentResolver().query(selectedUri,
                        filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                String filePath = null;
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    // Closing in finally releases the cursor even if getString throws.
                    cursor.close();
                }
                importKml(filePath);
            }
        }
    }

    private void importKml(String filePath) {
        // A missing path returns without any dialog.
        if (filePath == null || filePath.length() == 0) {
            return;
        }

        // For example, "/sdcard/a/route.kml" gives "route.kml"; with no slash, lastIndexOf gives
        // -1 + 1 = 0, so the whole path is kept.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

        if (fileName == null || fileName.length() == 0 || !fileName.contains(".kml")) {
            showWrongTaskDialog();
            return;
        }

        if (kmlFileHelper == null) {
            kmlFileHelper = new LinePointKml();
        }
        if (kmlFileHelper != null) {
            try {
                // Any exception while parsing shows the wrong-type dialog and stops before
                // anything is saved.
                kmlFileHelper.loadKml(filePath);
            } catch (Exception e) {
                showWrongTaskTypeDialog();
                return;
            }
        }

        // Takes the text before the last ".kml", so "route.kml" becomes "route".
        String name = fileName.substring(0, fileName.lastIndexOf(".kml"));
        List<X8GalbeVanPointInfo> pointers = X8GalbeVanPointInfoHelper.getIntance().getNameItem(name);
        // If a stored line already has this name, the user chooses in a dialog; otherwise the line
        // is saved and both lists reload.
        if (pointers != null && pointers.size() >= 1) {
            confirmDuplicateName(pointers, name);
        } else {
            saveLine(name);
            historyFragment.reload();
            favoritesFragment.reload();
        }
    }

    private void saveLine(String name) {
        // Reads whatever kmlFileHelper parsed last, so a successful loadKml must come first; the
        // name is set on the id that addLineDatas returns.
        X8GalbeVanPointInfo pointInfo = kmlFileHelper.getPointInfo();
        List<X8GalbeVanPointLatlngInfo> pointList = kmlFileHelper.getPointList();
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(pointInfo, pointList);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName(name, id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_return) {
            // Outside export mode back closes the screen; inside it, back only leaves export mode.
            if (exportType < 0) {
                finish();
            } else {
                resetState();
            }
        } else if (id == R.id.ib_airline_depot) {
            // Export uses the helper too, and it may not have been created by an import yet.
            if (kmlFileHelper == null) {
                kmlFileHelper = new LinePointKml();
            }
            // The same button exports the selection in export mode and imports a file otherwise.
            if (exportType >= 0) {
                exportLines(selectedIds);
            } else {
                openFilePicker();
            }
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any type; the ".kml" check happens later in importKml.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intent, "Please select file"), 1337);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Please install file manager", Toast.LENGTH_SHORT).show();
        }

    }

    private void exportLines(HashSet<Long> ids) {
        Iterator<Long> iterator = ids.iterator();
        // Built under the external storage root; the export path dialog shows the same
        // "/FimiLogger/x8" suffix.
        String dirPath = Environment.getExternalStorageDirectory() + "/FimiLogger/x8";
        // AMap maps to 1 and every other map type to 0; the value is passed to getLatlngByLineId.
        int mapType = DroneState.getInstance().getMapInfo() == MapType.AMap ? 1 : 0;

        while (iterator.hasNext()) {
            Long lineId = iterator.next();
            X8GalbeVanPointInfo pointInfo = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(lineId);
            List<X8GalbeVanPointLatlngInfo> pointList = X8GalbeVanPointInfoHelper.getIntance().getLatlngByLineId(mapType, lineId);
            // Ids with no stored line or no point list are skipped.
            if (pointInfo == null || pointList == null) {
                continue;
            }

            try {
                // One file per id, so id 42 becomes "fimi42.kml"; a line with no points writes no
                // file.
                if (pointList.size() > 0)
                    kmlFileHelper.saveKml(dirPath, "fimi" + lineId + ".kml", pointInfo, pointList);
            } catch (Exception e1) {
                // The first failure ends the export while export mode stays on; files already
                // written remain.
                e1.printStackTrace();
                X8ToastUtil.showToast(this, "Error exporting file", Toast.LENGTH_LONG);
                return;
            }
        }
        // Runs only after every id is processed, then shows where the files went.
        resetState();
        showExportPathDialog();
    }

    private void resetState() {
        // Restores the import layout, unlocks paging and refreshes both adapters. selectedIds is
        // left as is, since onPointsLoaded clears it before the next use.
        tabLayout.setVisibility(View.VISIBLE);
        exportRoutesTextView.setVisibility(View.GONE);
        depotTextView.setText(getString(R.string.x8_ai_fly_line_airline_depot_import));
        depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_import_selector));
        viewPager.setScrollble(true);
        historyFragment.getAdapter().refresh();
        favoritesFragment.getAdapter().refresh();
        exportType = -1;
    }

    private void confirmDuplicateName(List<X8GalbeVanPointInfo> pointers, final String name) {
        // Built for each import so the callbacks act on the current file's name and lines
        duplicateNameDialog = new DuplicateNameDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_title),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_message),
                null, getString(R.string.cancel),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_save_both), getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_replace),
                new DuplicateNameDialog.DuplicateNameCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onReplace() {
                        // Only the first line with this name is deleted before the new one is
                        // saved.
                        X8GalbeVanPointInfo pointerInfo = pointers.get(0);
                        X8GalbeVanPointInfoHelper.getIntance().deletelineId(pointerInfo.getId());
                        saveLine(name);
                        historyFragment.reload();
                        favoritesFragment.reload();
                    }

                    @Override
                    public void onSaveBoth() {
                        // A copy of "route" is saved as "route(1)"; this new name is not checked
                        // for duplicates.
                        saveLine(name + "(1)");
                        historyFragment.reload();
                        favoritesFragment.reload();
                    }
                });
        duplicateNameDialog.show();
    }


    private void showExportPathDialog() {
        // Each message dialog is built once and then reused for later calls.
        if (exportPathDialog == null) {
            exportPathDialog = new CheckMessageDialog(this, null, getString(R.string.x8_ai_fly_line_airline_depot_export_path) + "/FimiLogger/x8",
                    new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
        }
        exportPathDialog.show();
    }

    private void showWrongTaskDialog() {
        // Shown when the chosen file name does not contain ".kml".
        if (wrongTaskDialog == null) {
            wrongTaskDialog = new CheckMessageDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_tip),
                    new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
        }
        wrongTaskDialog.show();
    }

    private void showWrongTaskTypeDialog() {
        // Shown when LinePointKml fails to parse the chosen file.
        if (wrongTaskTypeDialog == null) {
            wrongTaskTypeDialog = new CheckMessageDialog(this, getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_tip),
                    new CheckMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
        }
        wrongTaskTypeDialog.show();
    }
}
