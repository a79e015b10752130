/*
 * Lets the user browse external storage and pick an audio file or a folder, returning the chosen
 * path to the caller as the "path" extra with RESULT_OK. uri holds the folder being shown,
 * filePath shows its path, and datas holds the rows behind the list; loadData rebuilds datas and
 * the adapter from uri each time the folder changes. Tapping a folder, including the "..." parent
 * row, moves into it, and tapping a file returns that file's full path. The OK button returns
 * whatever text is in filePath, which may be the current folder or a path the user typed.
 */
package com.valnolin.ikettle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melnovio.kettle.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPathActivity extends Activity {

    private EditText filePath;
    private ListView listFile;
    private File uri;
    private Intent mIntent;
    private Button btn_ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_model_shoupath);
        uri = Environment.getExternalStorageDirectory();

        filePath = (EditText) findViewById(R.id.filePath);
        filePath.setText(uri.getAbsolutePath());
        listFile = (ListView) findViewById(R.id.listFile);
        mIntent = getIntent();

        listFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row map keeps its File under "file", so taps act on the File itself rather
				// than on the name shown.
				File f = (File) ((Map) parent.getItemAtPosition(position)).get("file");
				
				// This entry is left alone when tapped, because noRead does nothing.
				if(f.getName().equals(".android_secure"))
				{
					noRead();
				}
				else if (f.isDirectory()){
					uri = f;
					filePath.setText(f.getAbsolutePath());
					loadData();
				} else {
					Bundle bundle = new Bundle();
					// datas is the same list the adapter shows, so position indexes the tapped
					// row's file name.
					bundle.putString("path", filePath.getText().toString()+ "/" +datas.get(position).get("fileName") );
					mIntent.putExtras(bundle);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}

        });

        loadData();
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("path", filePath.getText().toString() );
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
    }
    
    public void noRead()
    {//...这项不能选择
    	
    };
    List<Map<String, Object>> datas;
	private void loadData() {
        // Keeps folders plus .wav and .mp3 files, ignoring case, so "Song.MP3" is listed;
        // listFiles returns null if uri cannot be listed, which the null check below handles.
        File[] files = uri.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {

				return pathname.isDirectory()
						|| (pathname.getName().toLowerCase().endsWith(".wav") || pathname.getName().toLowerCase().endsWith(".mp3"));
			}
		});

        datas = new ArrayList<Map<String, Object>>();

        Map<String, Object> map = new HashMap<String, Object>();
        // The "..." row goes first and only when a parent exists, so the top of the filesystem has
        // no row for going up.
        if (uri.getParent() != null) {
        	
            map.put("fileName", "...");
            map.put("file", uri.getParentFile());
            map.put("img", R.drawable.folder);
            datas.add(map);
        }

        if (files != null) {
            for (File f : files) {
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("fileName", f.getName());
                map1.put("file", f);

                if(f.isDirectory()) {
                    map1.put("img", R.drawable.folder);
                }
                else {
                    map1.put("img", R.drawable.file);
                }
                datas.add(map1);
            }
        }

        // Binds each row's fileName to the text view and its img drawable id to the image view.
        ListAdapter la = new SimpleAdapter(GetPathActivity.this,
        		datas, 
        		R.layout.fileitem,
                new String[]{"fileName", "img"},
                new int[]{R.id.filePathitem, R.id.fileImg});

        listFile.setAdapter(la);
    }
}
