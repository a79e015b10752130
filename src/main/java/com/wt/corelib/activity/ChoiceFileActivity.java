/*
 * Lets the user browse external storage and pick a file whose extension matches the value from
 * ModelHelp.getModel(). onCreate starts at the storage root, held in uri, and loadData lists what
 * getFiles returns for uri: a parent link first, then folders, then files. Tapping a folder moves
 * uri there and reloads the list. Tapping a readable file returns its absolute path under the
 * "path" extra with RESULT_OK. allMenus instead collects every matching file of the current folder
 * into the static menus list and returns RESULT_OK with no intent, so the caller reads menus
 * afterwards.
 */
package com.wt.corelib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wt.corelib.help.ModelHelp;
import com.wt.corelib.view.ToastNew;
import com.wt.wtcorelib.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择文件
 *
 */
public class ChoiceFileActivity extends Activity {

	/**
	 * The folder now shown; getFiles and loadData both read it, and the item click handler
	 * replaces it.
	 */
	private File uri;

	private EditText filePath;

	private ListView listFile;

	/**
	 * Static so the caller can read it after this activity finishes; each onCreate resets it to
	 * null so a list from an earlier pick is not seen, and only allMenus fills it.
	 */
	public static List<String> menus;

	/**
	 * Extension without the dot that getFiles keeps; it is set before the first loadData runs.
	 */
	private String model;

	public static final String FILEPATH = "filePath";
	private TextView import_title_textView;
	private Button all_menus_button;

	private FontService fontService;

	public static final int CHOICEFILE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicefile);
		init();
		menus = null;
		model = ModelHelp.getModel();
		uri = Environment.getExternalStorageDirectory();
		filePath = (EditText) findViewById(R.id.filePath);
		filePath.setText(uri.getAbsolutePath());
		listFile = (ListView) findViewById(R.id.listFile);
		listFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row is one of the maps built in loadData, and its "file" entry is a File;
				// for the "..." row it is the parent folder, so going up takes the same path as
				// going into a folder.
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				File f = (File) map.get("file");
				if (f.canRead()) {
					if (f.isDirectory()) {
						uri = f;
						filePath.setText(f.getAbsolutePath());
						loadData();
					} else {
						Intent in = new Intent();
						in.putExtra("path", f.getAbsolutePath());
						setResult(RESULT_OK, in);
						finish();
					}
				} else {
					ToastNew.makeText(ChoiceFileActivity.this, "不能读取", 1).show();
				}
			}
		});
		loadData();
	}

	/**
	 * Only files of the current folder go into menus, never folders; for example, a folder with
	 * two matching files and one subfolder yields two paths. With none found, a toast shows and
	 * the activity stays open.
	 */
	public void allMenus(View view) {
		menus = new ArrayList<String>();
		File[] files = getFiles();
		for (File f : files) {
			if (!f.isDirectory())
				menus.add(f.getAbsolutePath());
		}
		if (menus.size() < 1) {
			ToastNew.makeText(ChoiceFileActivity.this, "no menu", 1).show();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void init() {
		fontService = new FontService(this);
		import_title_textView = (TextView) findViewById(R.id.title_textView);
		import_title_textView.setText("import");
		all_menus_button = (Button) findViewById(R.id.all_menu_button);
		fontService.setTypeface(import_title_textView, FontService.str2);
		fontService.setTypeface(all_menus_button);
	}

	public void back(View view) {
		finish();
	}

	private void loadData() {
		File[] files = getFiles();

		// Bubble sort on the upper-cased first letter of each name only; a swap needs a strictly
		// greater letter, so "b.txt" and "B2.txt" keep their listed order relative to each other.
		for (int i = 0; i < files.length; i++) { // 对文件进行排序
			for (int b = 0; b < files.length - i - 1; b++) {
				if (files[b].getName().toUpperCase().charAt(0) > files[b + 1].getName().toUpperCase().charAt(0)) {
					File temp = files[b];
					files[b] = files[b + 1];
					files[b + 1] = temp;
				}
			}
		}

		// The split comes after sorting, so folders and files each keep the letter order and all
		// folders are listed before any file.
		List<File> directoryList = new ArrayList<File>();
		List<File> fileList = new ArrayList<File>();
		for (File f : files) {
			if (f.isDirectory()) {
				directoryList.add(f);
			} else {
				fileList.add(f);
			}
		}

		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// The "..." row is added only when uri has a parent, so at the file-system root the list
		// starts with the first folder.
		if (uri.getParent() != null) {
			map.put("fileName", "...");
			map.put("file", uri.getParentFile());
			map.put("img", R.drawable.folder);
			datas.add(map);
		}
		for (File f : directoryList) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("fileName", f.getName());
			map1.put("file", f);
			map1.put("img", R.drawable.folder);
			datas.add(map1);
		}
		for (File f : fileList) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("fileName", f.getName());
			map1.put("file", f);
			map1.put("img", R.drawable.file);
			datas.add(map1);
		}
		// Only "fileName" and "img" are bound to row views; "file" stays in the map for the click
		// handler.
		ListAdapter la = new SimpleAdapter(this, datas, R.layout.fileitem, new String[] { "fileName", "img" },
				new int[] { R.id.filePathitem, R.id.fileImg });
		listFile.setAdapter(la);
	}

	/**
	 * Keeps every folder, whatever its name, so browsing can go on. It also keeps files whose
	 * lower-cased name ends with "." plus model: with model "txt", "A.TXT" is kept and "a.txt.bak"
	 * is dropped.
	 */
	private File[] getFiles() {
		File[] files = uri.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				} else {
					if (pathname.getName().toLowerCase().endsWith("." + model)) {
						return true;
					}
				}
				return false;
			}
		});

		return files;
	}
}
