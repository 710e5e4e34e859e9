/*
 * Lets the user browse storage from a fixed root and pick a backup file, returning its path to the
 * caller as the "path" extra with RESULT_OK. getDir rebuilds three parallel lists (display text,
 * full path, and a "yes"/"no" match flag) for one directory and binds them to the ListView, so one
 * list position indexes all three. The click listener reads those lists: directories are listed
 * again through getDir, unreadable ones get an alert, and files go through a confirmation dialog.
 * The current directory is kept only as the action bar title, which the confirm handler reads back
 * to build the result path.
 */
package mj.ghadir.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mj.ghadir.note.R;

public class RestoreExplorer extends AppCompatActivity {
    ListView lst;
    File file;
    /**
     * Parallel lists, all replaced on every getDir call; index i in each one describes row i of
     * the ListView.
     */
    private List<String> item = null;
    private List<String> path = null;
    private List<String> target = null;
    private String root = "/sdcard";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lst = (ListView) findViewById(R.id.list);

        getDir(root);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Kept in the field so the confirmation dialog's handler, which runs later, can
                // read the clicked file's name.
                file = new File(path.get(position));

                if (file.isDirectory()) {
                    if (file.canRead())
                        getDir(path.get(position));
                    else {
                        new AlertDialog.Builder(RestoreExplorer.this)
                                .setIcon(R.drawable.icon)
                                .setTitle("[" + file.getName() + "] " + "پوشه قابل خواندن نیست!")
                                .setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                } else {
                    new AlertDialog.Builder(RestoreExplorer.this)
                            .setIcon(R.drawable.icon)
                            .setTitle("انتخاب")
                            .setMessage("با انتخاب پرونده  " + file.getName() + " موافقید؟")
                            .setPositiveButton("تایید", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // The title holds the directory last passed to getDir, so
                                    // /sdcard/backup plus notes.fmak gives
                                    // /sdcard/backup/notes.fmak.
                                    intent.putExtra("path", getSupportActionBar().getTitle() + "/" + file.getName());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Lists dirPath and makes it current. Outside the root, two navigation rows come first: one
     * that jumps back to root and "../" pointing at the parent, both flagged "no". Then
     * subdirectories, shown with a trailing slash, and files ending in .fmak or .smak are added;
     * names are lower-cased before the check, so .FMAK also matches. Other files are left out, and
     * rows follow the order listFiles() returns.
     */
    private void getDir(String dirPath) {
        // The title doubles as the record of the current directory that the confirm handler reads.
        getSupportActionBar().setTitle(dirPath);

        item = new ArrayList<String>();
        path = new ArrayList<String>();
        target = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();

        if (!dirPath.equals(root)) {
            item.add(root);
            path.add(root);
            target.add("no");

            item.add("../");
            path.add(f.getParent());
            target.add("no");
        }

        // listFiles() returns null when the directory can't be listed
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    path.add(file.getPath());
                    item.add(file.getName() + "/");
                    target.add("no");
                } else if (files[i].getName().toLowerCase().endsWith(".fmak")) {
                    path.add(file.getPath());
                    item.add(file.getName());
                    target.add("yes");
                } else if (files[i].getName().toLowerCase().endsWith(".smak")) {
                    path.add(file.getPath());
                    item.add(file.getName());
                    target.add("yes");
                }
            }
        }

        ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, R.layout.explorer_row, R.id.rowtext, item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // Matching backup files are drawn red, directories and navigation rows gray. Both
                // branches set a color because recycled row views would otherwise keep the
                // previous row's color.
                if (target.get(position).equals("yes"))
                    textView.setTextColor(Color.RED);
                else
                    textView.setTextColor(Color.GRAY);
                return textView;
            }
        };

        lst.setAdapter(fileList);
    }

}
