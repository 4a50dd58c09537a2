/*
 * Shows stored flight lines on two swipeable tab pages and lets the user import a KML file as a
 * new line, export selected lines as KML files, or return one line to the caller as the activity
 * result. Both page fragments report through callbacks, and a selection switches the shared header
 * into an export mode that selectedPosition and selectedIds track until resetSelectionMode
 * restores import mode. Import runs from the depot button through the system file chooser,
 * onActivityResult and importKmlFile to the database helper, with a duplicate-name dialog in
 * between. Export walks selectedIds, writes one file per line and then shows the target folder.
 */
package com.briritor.app.x8s21.ui.activity;

import android.app.Activity;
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

import dialog.ChoiceDialog;
import app.dialog.CustomDialogCallbacks;
import app.dialog.CustomMessageDialog;

import x8.control.base.DroneState;

import app.util.LocaleUtils;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.app.x8s21.R;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;
import com.briritor.kernel.store.sqlite.helper.X8GalbeVanPointInfoHelper;
import com.briritor.widget.X8ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.adapter.PlaybackPagerAdapter;

import app.image.DisplayUtils;

import history.GalbeVanHistoryFragment;
import history.GalbeVanHistoryListFragment;
import app.nfz.KmlTrackIO;
import app.flow.GalbeVanCallback;
import map.MapType;

/**
 * Acts as its own tab listener and click listener; initViews registers it on the tab bar, the back
 * image and the depot button.
 */
public class X8GalbeVanHistoryActivity extends AppCompatActivity
    implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TabLayout tabLayout;
    private HackyViewPager viewPager;
    /**
     * Index 0 is historyFragment and index 1 is favoritesFragment; tab positions follow this
     * order, so onTabSelected and onClear rely on the second page being at position 1.
     */
    private List<Fragment> fragments;
    private PlaybackPagerAdapter pagerAdapter;
    private ImageView returnImage;
    private TextView depotText;
    private ImageButton depotButton;
    private GalbeVanHistoryListFragment historyFragment;
    private GalbeVanHistoryFragment favoritesFragment;

    private TextView exportRoutesText;
    private CustomMessageDialog wrongTaskTypeDialog;
    private CustomMessageDialog wrongTaskDialog;
    private CustomMessageDialog exportDialog;
    /**
     * Created lazily before import or export; after loadKml it holds the parsed line that
     * saveImportedLine reads back, so a load must succeed before a save.
     */
    private KmlTrackIO kmlExporter;
    /**
     * Set from the chooser result in onActivityResult and then queried for a file path.
     */
    private Uri fileUri = null;
    /**
     * -1 means normal import mode; any value of 0 or more means a fragment has a selection and the
     * depot button exports instead of importing.
     */
    private int selectedPosition = -1;
    /**
     * Holds the ids from the latest selection callback; each callback clears it and copies in the
     * new set rather than merging.
     */
    private HashSet<Long> selectedIds = new HashSet<Long>();
    private ChoiceDialog duplicateNameDialog;

    /**
     * Inserts the line and its points from the last loaded KML, then renames the new row, so the
     * stored name can differ from the file name, as with the "(1)" suffix.
     */
    private void saveImportedLine(String name) {
        X8GalbeVanPointInfo naviPointInfo = kmlExporter.getPointInfo();
        List<X8GalbeVanPointLatlngInfo> points = kmlExporter.getLatLngList();
        long id = X8GalbeVanPointInfoHelper.getIntance().addLineDatas(naviPointInfo, points);
        X8GalbeVanPointInfoHelper.getIntance().updateLineName(name, id);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again whenever focus returns, for example after a dialog or the
        // file chooser closes.
        if (hasFocus) {
            DisplayUtils.hideSystemBars(this);
        }
    }

    /**
     * A textId of 0 keeps the current text and only recolors, which is how the tab select and
     * unselect handlers call it.
     */
    private void setTabTitleStyle(View view, int color, int padding, int textId) {
        TextView title = view.findViewById(R.id.tv_title_desprition);

        title.setTextColor(color);
        if (textId != 0) {
            title.setText(textId);
        }
    }

    /**
     * A null or empty path, such as when no file path was found, ends the import with no dialog.
     */
    private void importKmlFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }

        // Takes the text after the last slash, e.g. "/sdcard/x8/route.kml" gives "route.kml"; with
        // no slash lastIndexOf gives -1, so the whole path is kept.
        String name = path.substring(path.lastIndexOf("/") + 1);
        // The check only needs ".kml" somewhere in the name and is case-sensitive, so "ROUTE.KML"
        // is rejected with the wrong-task dialog.
        if (name == null || name.length() == 0 || !name.contains(".kml")) {
            showWrongTaskDialog();
            return;
        }

        if (kmlExporter == null) {
            kmlExporter = new KmlTrackIO();
        }
        if (kmlExporter != null) {
            // A parse failure shows the wrong-type dialog and returns before anything is written
            // to the database.
            try {
                kmlExporter.loadKml(path);
            } catch (Exception e) {
                showWrongTaskTypeDialog();
                return;
            }
        }

        // Cuts at the last ".kml", e.g. "route.kml" becomes "route", which is the name compared
        // against stored lines.
        final String nameSaved = name.substring(0, name.lastIndexOf(".kml"));
        List<X8GalbeVanPointInfo> items = X8GalbeVanPointInfoHelper.getIntance().getNameItem(nameSaved);
        // Any stored line with the same name defers saving to the user's choice in the duplicate
        // dialog.
        if (items != null && items.size() >= 1) {
            showDuplicateNameDialog(items, nameSaved);
        } else {
            saveImportedLine(nameSaved);
            // Both pages reload so the new line appears whichever tab is showing.
            historyFragment.reload();
            favoritesFragment.reload();
        }
    }

    private void exportSelectedLines(HashSet<Long> ids) {
        Iterator<Long> iterator = ids.iterator();
        // Files go to a fixed folder under the external storage root, the same folder the export
        // dialog names.
        String destDir = Environment.getExternalStorageDirectory() + "/FimiLogger" + "/x8";
        // The map type is 1 for AMap and 0 otherwise, and it is passed to getLatlngByLineId for
        // each line.
        int mapType = 0;
        MapType type= DroneState.getInstance().getMapInfo();
         if (type== MapType.AMap){
           mapType = 1;
         }
        while(iterator.hasNext()) {
            Long id = iterator.next();
            X8GalbeVanPointInfo info = X8GalbeVanPointInfoHelper.getIntance().getLineInfoById(id);
            List<X8GalbeVanPointLatlngInfo> points = X8GalbeVanPointInfoHelper.getIntance()
                                                                         .getLatlngByLineId(mapType, id);
            // A line whose info or points cannot be read is skipped, and the loop goes on to the
            // next id.
            if (info == null || points == null) {
                continue;
            }
            try {
                // A line with no points writes no file but does not stop the export.
                if (points.size() > 0) {
                    kmlExporter.saveKml(destDir, "fimi" + id + ".kml", info, points);
                }
            } catch (Exception e) {
                e.printStackTrace();
                X8ToastUtil.showToast(this, "Error exporting file", Toast.LENGTH_LONG);
                // The first failed write shows a toast and returns, so selection mode stays on,
                // the export dialog is not shown, and files already written stay on disk.
                return;
            }
        }
        // Only after every id is handled does the screen leave selection mode and report the
        // folder.
        resetSelectionMode();
        showExportDialog();
    }

    /**
     * Asks for any file type through a chooser; the request code must match the one checked in
     * onActivityResult.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(Intent.createChooser(intent, "Please select file"), 0x539);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Please install file manager", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the picker's request code is handled; the returned Uri is
        // queried for its DATA column to get a file system path for importKmlFile.
        Cursor cursor = null;
        int columnIndex = 0;
        if (requestCode == 0x539 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                fileUri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = this.getContentResolver().query(fileUri, proj, null, null, null);
                // A provider that returns no cursor ends the import silently.
                if (cursor == null) {
                    return;
                }
                String path = null;
                try {
                    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // When the provider lacks the column, the index is -1 and path stays null,
                    // which importKmlFile treats as nothing to import.
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);
                    }
                } finally {
                    // The cursor is closed in finally so a failed read does not leak it.
                    cursor.close();
                }
                importKmlFile(path);
            }
        }
    }


    /**
     * Restores import mode: tab bar shown, export label hidden, import text and icon back, swiping
     * re-enabled, both adapters' selections cleared. selectedIds is left as is, since the next
     * selection replaces it.
     */
    private void resetSelectionMode() {
        tabLayout.setVisibility(View.VISIBLE);
        exportRoutesText.setVisibility(View.GONE);
        depotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_import));
        this.depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_import_selector));
        this.viewPager.setScrollble(true);
        historyFragment.getAdapter().resetSelection();
        favoritesFragment.getAdapter().resetSelection();
        selectedPosition = -1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_return:
                // Back leaves selection mode when one is active and only closes the screen
                // otherwise.
                if (selectedPosition < 0) {
                    finish();
                } else {
                    resetSelectionMode();
                }
                break;
            case R.id.ib_airline_depot:
                // Also created here so the export path has an exporter even if no import ran
                // first.
                if (kmlExporter == null) {
                    kmlExporter = new KmlTrackIO();
                }
                // The current mode decides whether the button exports the selection or opens the
                // file picker.
                if (selectedPosition >= 0) {
                    exportSelectedLines(selectedIds);
                } else {
                    openFilePicker();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before the content view is set, as window features
        // must be.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Full screen with the screen kept on for as long as this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.x8s21_activity_x8_ai_line_history);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.hideSystemBars(this);
    }

    /**
     * Builds both fragments, wires their callbacks to the shared header state, and attaches them
     * to the pager and tab bar.
     */
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        depotButton = (ImageButton) findViewById(R.id.ib_airline_depot);
        depotText = (TextView) findViewById(R.id.tv_airline_depot);
        returnImage = (ImageView) findViewById(R.id.img_return);
        exportRoutesText = (TextView) findViewById(R.id.tv_export_routes);
        historyFragment = new GalbeVanHistoryListFragment();
        favoritesFragment = new GalbeVanHistoryFragment();

        historyFragment.setCallback(new GalbeVanCallback() {
            @Override
            public  void onSelection(int position, HashSet<Long> ids) {
                // A selection hides the tabs, shows the export label, turns the depot button into
                // export and locks swiping so the page cannot change mid-selection; a negative
                // position leaves selection mode.
                if (position >= 0) {
                    selectedPosition = position;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    depotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);
                    selectedIds.clear();
                    selectedIds.addAll(ids);
                } else {
                    resetSelectionMode();
                }
            }

            @Override
            public void onPointAdded(X8GalbeVanPointInfo point) {
                // A line added on the history page is removed from the favorites page.
                favoritesFragment.removePoint(point);
            }

            @Override
            public void onPointUpdated(long id, int mapType, int handeFlow) {
                // Choosing a line returns it to the caller and closes this screen.
                returnSelectedLine(id, mapType, handeFlow);
            }

            @Override
            public void onClear() {
                // Clearing the history page switches to the second tab.
                tabLayout.getTabAt(1).select();
            }

            @Override
            public void onPointRemoved(long id, int mapType, int handeFlow) {
                // A removal on the history page updates the favorites page's save flag for that id
                // and map type.
                favoritesFragment.updateSaveFlag(id, mapType);
            }

            @Override
            public int getCount() {
                // The history page reads the favorites count through this callback.
                return favoritesFragment.getPointCount();
            }
        });

        favoritesFragment.setCallback(new GalbeVanCallback() {
            @Override
            public  void onSelection(int position, HashSet<Long> ids) {
                // Same selection handling as the history page, so either page can start export
                // mode.
                if (position >= 0) {
                    selectedPosition = position;
                    tabLayout.setVisibility(View.GONE);
                    exportRoutesText.setVisibility(View.VISIBLE);
                    depotText.setText(getString(R.string.x8_ai_fly_line_airline_depot_export));
                    depotButton.setBackground(getDrawable(R.drawable.x8_ai_fly_line_airline_depot_export_selector));
                    viewPager.setScrollble(false);
                    selectedIds.clear();
                    selectedIds.addAll(ids);
                } else {
                    resetSelectionMode();
                }
            }

            @Override
            public void onPointAdded(X8GalbeVanPointInfo point) { }

            @Override
            public void onPointUpdated(long id, int mapType, int handeFlow) {
                returnSelectedLine(id, mapType, handeFlow);
            }

            @Override
            public void onClear() { }

            @Override
            public void onPointRemoved(long id, int mapType, int handeFlow) {
                // A removal on the favorites page clears the save flag of that line on the history
                // page.
                historyFragment.clearSaveFlag(id);
            }

            @Override
            public int getCount() {
                return 0;
            }
        });

        fragments = new ArrayList<>();
        fragments.add(historyFragment);
        fragments.add(favoritesFragment);


        pagerAdapter = new PlaybackPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);//去除边界指示器
        // Tabs are created from the adapter's pages, so there are two tabs, matching the two
        // entries of the title array used below.
        tabLayout.setupWithViewPager(viewPager);

        int[] tabLayoutTittle = {
                R.string.x8_ai_fly_line_history,
                R.string.x8_ai_fly_line_favorites_title
        };


        // 设置tab的自定义view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.x8s21_tab_ai_line_history_view, null);

            // The first tab starts in the selected color and the second in white, matching the
            // initially shown page.
            if (i == 0) {
                setTabTitleStyle(view, getResources().getColor(R.color.x8_value_select), 0, tabLayoutTittle[i]);
            } else {
                setTabTitleStyle(view, getResources().getColor(R.color.white_100), 4, tabLayoutTittle[i]);
            }
            //给自定义tab view初始化样式
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(view);
            }
        }
        tabLayout.addOnTabSelectedListener(this);
        returnImage.setOnClickListener(this);
        depotButton.setOnClickListener(this);
    }

    /**
     * Puts the id, map type and flow value on the launching intent and finishes with RESULT_OK, so
     * the caller receives them from this screen's result.
     */
    public void returnSelectedLine(long id, int mapType, int handeFlow) {
        Intent intent = getIntent();
        intent.putExtra("id", id);
        intent.putExtra("type", mapType);
        intent.putExtra("excutetype", handeFlow);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the app's chosen locale.
        super.attachBaseContext(LocaleUtils.wrapWithCurrentLocale(newBase));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setTabTitleStyle(tab.getCustomView(), getResources().getColor(R.color.x8_value_select), 4,0);
        viewPager.setCurrentItem(tab.getPosition());
        // Opening the second tab asks the favorites page to show its save hint.
        if(tab.getPosition() == 1){
            favoritesFragment.showSaveHintIfNeeded();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabTitleStyle(tab.getCustomView(), getResources().getColor(R.color.white_100), 4,0);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Offers cancel, save both, or replace for an imported name that already exists.
     */
    private void showDuplicateNameDialog(List<X8GalbeVanPointInfo> items, final String name) {
        // Built for every import so the callbacks act on the current name and items.
        duplicateNameDialog = new ChoiceDialog(this,
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_title),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_message),
                null, getString(R.string.cancel),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_save_both),
                getString(R.string.x8_ai_fly_line_airline_kml_wrong_duplic_name_replace),
                new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onSaveBoth() {
                        // Saves the new line under a suffixed name, e.g. "route" becomes
                        // "route(1)", keeping the stored one.
                        saveImportedLine(name + "(1)");
                        historyFragment.reload();
                        favoritesFragment.reload();
                    }

                    @Override
                    public void onReplace() {
                        // Deletes only the first matching stored line, then saves the import under
                        // the original name.
                        X8GalbeVanPointInfo originItem = items.get(0);
                        X8GalbeVanPointInfoHelper.getIntance().deletelineId(originItem.getId());
                        saveImportedLine(name);
                        historyFragment.reload();
                        favoritesFragment.reload();
                    }

                    @Override
                    public void onCancel() {}
                });

        duplicateNameDialog.show();
    }

    /**
     * Built once and reused; its message is the localized export text followed by the export
     * folder.
     */
    private void showExportDialog() {
        if (exportDialog == null) {
            exportDialog = new CustomMessageDialog(this, null,
                    getString(R.string.x8_ai_fly_line_airline_depot_export_path)
                    + "/FimiLogger" + "/x8",
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onConfirmWithCheck(boolean isCheck) {
                            // Forwards the checkbox state to CustomDialogCallbacks with this
                            // listener as the source.
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isCheck);
                        }
                    });
        }

        exportDialog.show();
    }


    /**
     * Built once and reused; shown when the picked file's name lacks ".kml".
     */
    private void showWrongTaskDialog() {
        if (wrongTaskDialog == null) {
            wrongTaskDialog = new CustomMessageDialog(this,
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_tip),
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onConfirmWithCheck(boolean isCheck) {
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isCheck);
                        }
                    });
        }
        wrongTaskDialog.show();
    }

    /**
     * Built once and reused; shown when loadKml throws while parsing the picked file.
     */
    private void showWrongTaskTypeDialog() {
        if (wrongTaskTypeDialog == null) {
            wrongTaskTypeDialog = new CustomMessageDialog(this,
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_title),
                    getString(R.string.x8_ai_fly_line_airline_kml_wrong_task_type_tip),
                    new CustomMessageDialog.CheckConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onConfirmWithCheck(boolean isCheck) {
                            CustomDialogCallbacks.notifyConfirmWithCheck(this, isCheck);
                        }
                    });
        }
        wrongTaskTypeDialog.show();
    }
}
