package com.base.upload.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册: 先列出含图片的文件夹, 点进文件夹后勾选图片.
 * 选好后以 "files"(路径列表) 返回 RESULT_OK; EXTRA_ONLY_ONE 为 true 时点中一张即返回.
 */
public class ImgFileListActivity extends ActivityBase implements OnClickListener {

    private ListView folderList;
    private GridView imageGrid;
    private TextView titleText;
    private TextView emptyText;
    private Button okButton;

    /**
     * The click handler looks up folders by list position, so items must be built in the same
     * order as folders.
     */
    private List<FileTraversal> folders;
    private FileTraversal currentFolder;
    /**
     * Holds the paths picked in the folder on screen. It is cleared whenever a folder is opened or
     * the folder list is shown again, so a selection never spans two folders.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Stays in single-pick mode when the extra is missing, as the default on getBooleanExtra below
     * also gives.
     */
    private boolean onlyOne = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_img_file_list);
        onlyOne = getIntent().getBooleanExtra(SelectImageHome.EXTRA_ONLY_ONE, true);

        titleText = (TextView) findViewById(R.id.img_file_title);
        emptyText = (TextView) findViewById(R.id.img_file_empty);
        folderList = (ListView) findViewById(R.id.img_file_list);
        imageGrid = (GridView) findViewById(R.id.img_file_grid);
        okButton = (Button) findViewById(R.id.img_file_ok);
        findViewById(R.id.img_file_back).setOnClickListener(this);
        okButton.setOnClickListener(this);
        titleText.setText(R.string.ysj_img_file_title);

        folders = new ImagePathLoader(this).getFolders();
        List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        for (FileTraversal folder : folders) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("filename", folder.filePath);
            map.put("filecount", folder.fileList.size() + "张");
            // An empty folder gets an empty preview path instead of an index error.
            map.put("imgpath", folder.fileList.size() > 0 ? folder.fileList.get(0) : "");
            items.add(map);
        }
        // The empty hint is only ever shown, never hidden, since folders load once per onCreate.
        if (items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        }
        folderList.setAdapter(new ImgFileAdapter(this, items));
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into folders because items were added in the same
                // order.
                showFolder(folders.get(position));
            }
        });
    }

    /** 显示文件夹中的图片 */
    void showFolder(FileTraversal folder) {
        currentFolder = folder;
        selected.clear();
        titleText.setText(folder.filePath);
        folderList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        // In single-pick mode the OK button is hidden, because one tap already returns the result.
        okButton.setVisibility(onlyOne ? View.GONE : View.VISIBLE);
        updateOkButton();
        final List<String> paths = folder.fileList;
        imageGrid.setAdapter(new CheckImageAdapter(onlyOne, this, paths,
                new CheckImageAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(View view, int position, CheckBox checkBox) {
                        String path = paths.get(position);
                        // In single-pick mode a tap returns exactly one path at once. The checkbox
                        // is not updated because the activity finishes.
                        if (onlyOne) {
                            selected.clear();
                            selected.add(path);
                            returnSelection();
                            return;
                        }
                        // In multi-pick mode a tap toggles the path. Paths are compared by string
                        // equality, so the same path is never added twice.
                        if (selected.contains(path)) {
                            selected.remove(path);
                            checkBox.setChecked(false);
                        } else {
                            selected.add(path);
                            checkBox.setChecked(true);
                        }
                        updateOkButton();
                    }
                }));
    }

    private void showFolders() {
        currentFolder = null;
        selected.clear();
        titleText.setText(R.string.ysj_img_file_title);
        imageGrid.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
    }

    private void updateOkButton() {
        okButton.setText(getString(R.string.ysj_img_file_ok) + "(" + selected.size() + ")");
    }

    private void returnSelection() {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        // The list is copied, so later changes to selected don't alter the returned result.
        bd.putStringArrayList("files", new ArrayList<String>(selected));
        intent.putExtras(bd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from inside a folder returns to the folder list and drops the selection, instead of
        // leaving the activity.
        if (currentFolder != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_file_back) {
            onBackPressed();
        } else if (id == R.id.img_file_ok) {
            // OK with nothing picked only shows a toast and keeps the activity open.
            if (selected.isEmpty()) {
                Toast.makeText(this, R.string.ysj_img_file_empty, Toast.LENGTH_SHORT).show();
            } else {
                returnSelection();
            }
        }
    }
}
