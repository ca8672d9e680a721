/*
 * Builds an AlertDialog around a ListView whose SimpleAdapter shows one shared list of item maps.
 * refresh refills that list for a folder. A click either refreshes the list for the chosen folder,
 * or dismisses the dialog and reports the file. Browsing starts at the external storage root and
 * never rises above it, because the .. row is left out there.
 */
package com.valtalin.tingxiebao;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file chooser on the phone's storage: ".." goes up, a folder opens, a file whose name ends
 * with one of the suffixes is handed to the callback under the key "path".
 */
public class OpenFileDialog {
	static final String sRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static Dialog createDialog(int id, Context context, String title,
			final CallbackBundle callback, String suffix, final Map<String, Integer> images) {
		// Suffixes are lowercased to match the lowercased file names, so matching ignores case;
		// for example, ".TXT;.doc" gives [.txt, .doc].
		final String[] suffixes = suffix.toLowerCase().split(";");
		final ListView listView = new ListView(context);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView).create();
		final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		final SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.filedialogitem,
				new String[] { "img", "name", "path" },
				new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				File file = new File((String) items.get(position).get("path"));
				if (file.isDirectory()) {
					// refresh changes the adapter's own list in place, so the adapter has to be
					// told afterwards.
					refresh(file, items, suffixes, images);
					adapter.notifyDataSetChanged();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("path", file.getAbsolutePath());
					dialog.dismiss();
					callback.callback(bundle);
				}
			}
		});
		refresh(new File(sRoot), items, suffixes, images);
		return dialog;
	}

	static void refresh(File folder, List<Map<String, Object>> items, String[] suffixes, Map<String, Integer> images) {
		items.clear();
		if (!folder.getAbsolutePath().equals(sRoot)) {
			items.add(item("..", folder.getParent(), images.get("..")));
		}
		// listFiles returns null for an unreadable folder, and the list then holds only the ..
		// row.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		// Files sort by path name, so folders and matching files are mixed together in name order.
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				items.add(item(file.getName(), file.getAbsolutePath(), images.get(".")));
				continue;
			}
			for (String suffix : suffixes) {
				// Empty suffixes, such as one left by a trailing ';', never match, and a file that
				// matches no suffix is left out. The icon key drops the suffix's first character,
				// so ".txt" looks up "txt" and falls back to the "" icon.
				if (suffix.length() > 0 && name.endsWith(suffix)) {
					Integer img = images.get(suffix.substring(1));
					items.add(item(file.getName(), file.getAbsolutePath(), img != null ? img : images.get("")));
					break;
				}
			}
		}
	}

	static Map<String, Object> item(String name, String path, Integer img) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("path", path);
		map.put("img", img);
		return map;
	}
}
