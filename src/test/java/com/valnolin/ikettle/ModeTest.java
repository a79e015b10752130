/*
 * Walks through the tea-mode screens: running preset and DIY modes on a connected kettle, adding,
 * editing and deleting modes, and picking a mode's picture from presets, local photos or the
 * camera. Lists fill in after their screens open, so each step waits on the adapter instead of
 * asserting at once, and rows are read by building fresh row views from the adapter. A child
 * screen's answer reaches its caller only when Host.result passes it back, so each form, picker
 * and crop step is paired with such a call. A small content provider answers for the media store
 * so a camera request can be served.
 */
package com.valnolin.ikettle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.melnovio.kettle.R;
import com.valnolin.ikettle.activity.ChangeImageActivity;
import com.valnolin.ikettle.activity.DialogMenuActivity;
import com.valnolin.ikettle.activity.GetTemperActivity;
import com.valnolin.ikettle.activity.GetTimeAndTemperActivity;
import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.activity.ModeActivity;
import com.valnolin.ikettle.activity.ModeDiyActivity;
import com.valnolin.ikettle.activity.ModeHistoryActivity;
import com.valnolin.ikettle.activity.ModeNewActivity;
import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.sql.ModeManager;
import com.wt.corelib.activity.CropImageAcitivity2;
import com.wt.corelib.activity.SelectImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ModeTest extends HostedTest {

	/**
	 * Builds the row view for one adapter position with no recycled view and reads its name field,
	 * so the text reflects the adapter's data at the moment of the call.
	 */
	private static String row(ListView list, int position) {
		return Host.text(list.getAdapter().getView(position, null, list), R.id.textView_name);
	}

	/**
	 * Opens the mode list from the main screen and returns only once the adapter holds at least
	 * one row.
	 */
	private static ModeActivity modes(KettleActivity main) {
		Host.press(main, R.string.mode);
		final ModeActivity modes = Host.next(main, ModeActivity.class);
		final ListView list = (ListView) modes.findViewById(R.id.list_view);
		Host.waitFor("the tea modes", () -> list.getAdapter().getCount() > 0);
		return modes;
	}

	@Test
	public void runsAPresetModeOfTheChosenTypeThenShowsItInHistoryAndFavourites() {
		KettleActivity main = Host.connected();
		Host.press(main, R.string.mode_history);
		Host.next(main, ModeHistoryActivity.class);
		// Before any mode has run, the history screen answers with this toast.
		assertEquals("Use the kettle first", ShadowToast.getTextOfLatestToast());
		final ModeActivity modes = modes(main);
		final ListView list = (ListView) modes.findViewById(R.id.list_view);
		Host.press(modes, R.string.milk);
		Host.waitFor("the milk modes", () -> "Warm milk".equals(row(list, 0)));
		// Row 0 is clicked only after the milk tab's first row reads "Warm milk", so the click
		// hits the milk mode and not a row left over from the previous tab.
		list.performItemClick(null, 0, 0);
		assertEquals("Start the kettle with this mode?", Host.dialogText());
		Host.pressInDialog(modes, R.string.confirm);
		Host.waitFor("the milk mode on the kettle", () -> kettle.received.contains("A2 02 02 02 02 2D 28 00 01 00"));
		// Confirming sends the mode and closes the mode list.
		assertTrue(modes.isFinishing());

		Host.press(main, R.string.mode_history);
		ModeHistoryActivity history = Host.next(main, ModeHistoryActivity.class);
		ListView rows = (ListView) history.findViewById(R.id.list_view);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Warm milk", row(rows, 0));
		// The last-use cell must read as two digits, a dash, two digits, then hh:mm. The pattern
		// leaves the exact values open, since the test does not fix the clock.
		assertTrue(Host.text(rows.getAdapter().getView(0, null, rows), R.id.textView_lastTime).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		Host.press(main, R.string.mode_favorite);
		ModeHistoryActivity favourites = Host.next(main, ModeHistoryActivity.class);
		rows = (ListView) favourites.findViewById(R.id.list_view);
		assertEquals("Warm milk", row(rows, 0));
		// Favourites reuse the history activity, but the same cell holds the use count, here one
		// after a single run.
		assertEquals("1 times", Host.text(rows.getAdapter().getView(0, null, rows), R.id.textView_lastTime));
	}

	@Test
	public void addsEditsAndDeletesAMode() {
		KettleActivity main = Host.start();
		final ModeActivity modes = modes(main);
		final ListView list = (ListView) modes.findViewById(R.id.list_view);
		Host.press(modes, R.string.add);
		ModeNewActivity edit = Host.next(modes, ModeNewActivity.class);
		((EditText) edit.findViewById(R.id.textView_name)).setText("Oolong");
		Host.press(edit, R.string.temper);
		Host.pick(edit, GetTemperActivity.class, R.id.hour_layout, 25);
		assertEquals("85°C", Host.text(edit, R.id.textView_temper));
		Host.press(edit, R.string.keepwarm);
		Host.pick(edit, GetTimeAndTemperActivity.class, R.id.hour_layout, 1, R.id.second_layout, 60);
		// A keep-warm value above the 85°C target is refused with this toast.
		assertEquals("The keep-warm temperature must not be above the target temperature", ShadowToast.getTextOfLatestToast());
		Host.press(edit, R.string.ok);
		Host.result(modes, edit);
		// The new mode becomes the second row of the current tab, after the one row already there.
		Host.waitFor("the new mode", () -> list.getAdapter().getCount() == 2 && "Oolong".equals(row(list, 1)));

		// Each row has its own edit button, which opens the form for that row in edit mode.
		list.getAdapter().getView(1, null, list).findViewById(R.id.layout_edit).performClick();
		edit = Host.next(modes, ModeNewActivity.class);
		assertEquals("Edit mode", Host.text(edit, R.id.textView_title));
		assertEquals("85°C", Host.text(edit, R.id.textView_temper));
		((EditText) edit.findViewById(R.id.textView_name)).setText("Oolong tea");
		Host.press(edit, R.string.ok);
		Host.result(modes, edit);
		Host.waitFor("the edited mode", () -> "Oolong tea".equals(row(list, 1)));

		// The long-press listener has to return true, consuming the press, before the row menu is
		// looked for.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		DialogMenuActivity menu = Host.next(modes, DialogMenuActivity.class);
		Host.press(menu, R.string.delete);
		Host.result(modes, menu);
		Host.waitFor("the mode gone", () -> list.getAdapter().getCount() == 1);
		// After the delete the stored modes are back to four, the same count the first start
		// seeds.
		assertEquals(4, new ModeManager(null, modes).select().size());

		Host.press(modes, R.string.water);
		// The water tab holds a single mode. Saving its form unchanged has to update that row
		// rather than add another, so the count stays at one.
		Host.waitFor("the water modes", () -> list.getAdapter().getCount() == 1 && "Drinking water".equals(row(list, 0)));
		list.getAdapter().getView(0, null, list).findViewById(R.id.layout_edit).performClick();
		edit = Host.next(modes, ModeNewActivity.class);
		Host.press(edit, R.string.ok);
		Host.result(modes, edit);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void brewsADiyModeWithItsPurifyTime() {
		KettleActivity main = Host.connected();
		Host.press(main, R.string.diy);
		ModeDiyActivity diy = Host.next(main, ModeDiyActivity.class);
		assertEquals("DIY", Host.text(diy, R.id.textView_title));
		Host.press(diy, R.string.temper);
		Host.pick(diy, GetTemperActivity.class, R.id.hour_layout, 20);
		Host.press(diy, R.string.purify);
		Host.pick(diy, GetTemperActivity.class, R.id.hour_layout, 4);
		assertEquals("4 min", Host.text(diy, R.id.textView_purify));
		Host.press(diy, R.string.ok);
		Host.waitFor("the DIY brew", () -> kettle.received.contains("A2 02 01 FD 04 50 1E 04 00 00"));
	}

	/** A photo in the phone's storage, as a user's camera leaves one. */
	private static void photo(File file) throws IOException {
		// Missing folders are created first, because the image write needs the parent directory to
		// exist.
		file.getParentFile().mkdirs();
		// A blank 120 by 90 RGB image written as PNG gives the picker and the cropper a real,
		// non-empty file.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
	}

	/** Crops the picture that change asked for and hands the cropped file back to edit. */
	private static String crop(ModeNewActivity edit, ChangeImageActivity change) {
		final CropImageAcitivity2 crop = Host.next(change, CropImageAcitivity2.class);
		crop.findViewById(R.id.save).performClick();
		// The cropper's result is passed on only after it has finished, once its result intent is
		// in place.
		Host.waitFor("the cropped picture", () -> crop.isFinishing());
		Host.result(change, crop);
		// The cropped file's path comes back to change as the imagePath extra. A non-empty file
		// there shows the crop was written.
		String path = shadowOf(change).getResultIntent().getStringExtra("imagePath");
		assertTrue(new File(path).length() > 0);
		Host.result(edit, change);
		return path;
	}

	/** The phone's media store, as far as a camera request asks it: the shot stays the file asked for. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void choosesAPresetPictureAPhotoOrACameraShot() throws Exception {
		// The provider is registered under the media store's authority before the app starts, so
		// calls to that authority reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		KettleActivity main = Host.start();
		ModeActivity modes = modes(main);
		Host.press(modes, R.string.add);
		ModeNewActivity edit = Host.next(modes, ModeNewActivity.class);

		Host.click(edit, R.id.imageView_device);
		ChangeImageActivity change = Host.next(edit, ChangeImageActivity.class);
		Host.click(change, R.id.image47);
		Host.result(edit, change);
		// The chosen preset shows as the image view's background, created from the matching
		// drawable.
		assertEquals(R.drawable.image47, shadowOf(edit.findViewById(R.id.imageView_device).getBackground()).getCreatedFromResId());

		// Exactly one photo is placed in the shared pictures folder, so the picker should list a
		// single folder.
		photo(new File(Environment.getExternalStorageDirectory(), "Pictures/cup.png"));
		Host.click(edit, R.id.imageView_device);
		change = Host.next(edit, ChangeImageActivity.class);
		Host.press(change, R.string.local_photos);
		final SelectImageActivity select = Host.next(change, SelectImageActivity.class);
		final GridView grid = (GridView) select.findViewById(R.id.image_gridView);
		// The grid's adapter can still be null while it loads, hence the null check inside the
		// wait.
		Host.waitFor("the photo folders", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// The same cell is clicked twice, and the looper is drained after each click so the first
		// click's work is done before the second.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
		Host.idle();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
		Host.idle();
		Host.result(change, select);
		String cropped = crop(edit, change);
		assertTrue(cropped.startsWith(Environment.getExternalStorageDirectory() + "/kettle/images/"));

		Host.click(edit, R.id.imageView_device);
		change = Host.next(edit, ChangeImageActivity.class);
		Host.press(change, R.string.crmera);
		Intent camera = Host.nextIntent(change, null);
		// The photo is written at the output path the camera intent asked for. RESULT_OK then
		// comes back with no data, so the shot can only be found in that file.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(change).receiveResult(camera, Activity.RESULT_OK, null);
		Host.idle();
		String shot = crop(edit, change);
		((EditText) edit.findViewById(R.id.textView_name)).setText("Rooibos");
		Host.press(edit, R.string.ok);
		// Saving the form returns the mode as a serialized modeBin whose image path is the cropped
		// camera shot.
		assertEquals(shot, ((KettleModeBin) shadowOf(edit).getResultIntent()
				.getSerializableExtra("modeBin")).getImagePath());
	}
}
