/*
 * Checks the profile screen opened from the wallet menu. It loads the person read-only, switches
 * to editing through the edit menu item, validates fields, saves into the server's person JSON and
 * reloads what was saved. Other tests check how an email is lower-cased under a Turkish default
 * locale, that cancel and back discard edits, and that a camera or gallery photo is written to the
 * profile's photo file and shown again. The gallery path reads its image through the nested
 * Gallery provider, registered under the gallery.test authority.
 */
package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alnotia.wallet.activities.ProfileActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** View and edit the profile, with its photo, from the wallet's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends SettingsBaseTest {

	@Test
	public void profileLoadsEditsAndSaves() {
		State.Account jane = server.state.account("jane@example.com");
		Activity profile = menu(wallet(jane), R.id.actionbar_profile);
		assertTrue(profile instanceof ProfileActivity);
		assertEquals("Jane", text(profile, R.id.firstName));
		assertEquals("jane@example.com", text(profile, R.id.email));
		assertEquals("5125551234", text(profile, R.id.phone));
		// Fields stay disabled and Save hidden until the edit menu item is used.
		assertFalse(profile.findViewById(R.id.firstName).isEnabled());
		assertFalse(shown(profile, R.id.save));

		edit(profile);
		assertEquals(app.getString(R.string.profile_edit_title), profile.getTitle().toString());
		type(profile, R.id.firstName, "Janet");
		// janet@example fails validation and disables Save.
		type(profile, R.id.email, "janet@example");
		assertEquals(app.getString(R.string.validation_invalid), text(profile, R.id.emailMessage));
		assertFalse(profile.findViewById(R.id.save).isEnabled());
		type(profile, R.id.email, "Janet@example.com");
		type(profile, R.id.phone, "5125559999");
		// The month counts from 0, so 2 is March, giving 1990-03-05.
		pickDate(profile, R.id.dateOfBirth, 1990, 2, 5);
		assertEquals("1990-03-05", text(profile, R.id.dateOfBirth));
		// The TX index is looked up in the states array rather than fixed, so the test follows the
		// array's order.
		int texas = Arrays.asList(app.getResources().getStringArray(R.array.states)).indexOf("TX");
		// Gender position 1 is saved as FEMALE.
		select(profile, R.id.gender, 1);
		select(profile, R.id.state, texas);
		type(profile, R.id.address, "1 Main St");
		type(profile, R.id.address2, "Apt 4");
		type(profile, R.id.city, "Austin");
		type(profile, R.id.zipCode, "78701");
		click(profile, R.id.save);

		assertEquals(app.getString(R.string.profile_normal_title), profile.getTitle().toString());
		assertFalse(profile.findViewById(R.id.firstName).isEnabled());
		JsonObject person = server.state.account("janet@example.com").person;
		JsonObject details = person.getAsJsonObject("details");
		assertEquals("Janet", person.getAsJsonObject("summary").get("firstName").getAsString());
		assertEquals("1990-03-05", details.get("birthDate").getAsString());
		assertEquals("FEMALE", details.get("gender").getAsString());
		JsonObject address = details.getAsJsonArray("addresses").get(0).getAsJsonObject();
		// The two address lines are stored joined by | in street. The reload below shows Apt 4
		// split back into address2.
		assertEquals("1 Main St|Apt 4", address.get("street").getAsString());
		assertEquals("TX", address.get("stateOrProvince").getAsString());
		assertEquals("78701", address.get("postalCode").getAsString());

		// A fresh ProfileActivity proves the edits come back from the server, not from the old
		// screen.
		Activity again = TestHost.launch(new Intent(app, ProfileActivity.class));
		TestHost.runServices();
		assertEquals("Janet", text(again, R.id.firstName));
		assertEquals("janet@example.com", text(again, R.id.email));
		assertEquals("5125559999", text(again, R.id.phone));
		assertEquals("1990-03-05", text(again, R.id.dateOfBirth));
		assertEquals(1, ((Spinner) again.findViewById(R.id.gender)).getSelectedItemPosition());
		assertEquals(texas, ((Spinner) again.findViewById(R.id.state)).getSelectedItemPosition());
		assertEquals("Apt 4", text(again, R.id.address2));
		assertEquals("Austin", text(again, R.id.city));
	}

	@Test
	public void anEmailWithACapitalISavesLowerCasedOnATurkishDevice() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			State.Account jane = server.state.account("jane@example.com");
			Activity profile = menu(wallet(jane), R.id.actionbar_profile);
			edit(profile);
			type(profile, R.id.email, "Ivy@example.com");
			click(profile, R.id.save);
			assertEquals("ivy@example.com", jane.person.getAsJsonObject("summary").get("emailAddress").getAsString());
		} finally {
			// Restored in finally so later tests in the same JVM do not run with the Turkish
			// default.
			Locale.setDefault(before);
		}
	}

	@Test
	public void cancelAndBackWhileEditingDiscardTheEdits() {
		Activity profile = menu(wallet(server.state.account("jane@example.com")), R.id.actionbar_profile);
		edit(profile);
		type(profile, R.id.firstName, "Janet");
		click(profile, R.id.cancel);
		// Cancel puts back the loaded first name and leaves edit mode.
		assertEquals("Jane", text(profile, R.id.firstName));
		assertFalse(profile.findViewById(R.id.firstName).isEnabled());

		edit(profile);
		type(profile, R.id.lastName, "Smith");
		// Back while editing leaves edit mode without finishing the activity or saving to the
		// server.
		profile.onBackPressed();
		TestHost.idle();
		assertFalse(profile.isFinishing());
		assertEquals("Doe", text(profile, R.id.lastName));
		assertFalse(profile.findViewById(R.id.lastName).isEnabled());
		assertEquals("Jane", server.state.account("jane@example.com").person.getAsJsonObject("summary").get("firstName").getAsString());
	}

	@Test
	public void profilePhotoFromCameraOrGalleryIsStoredAndShown() throws Exception {
		Activity profile = menu(wallet(server.state.account("jane@example.com")), R.id.actionbar_profile);
		ImageView image = (ImageView) profile.findViewById(R.id.profileImage);
		edit(profile);
		image.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the photo options is the camera and item 1 the gallery.
		shadowOf(options).clickOnItem(0);
		Intent camera = TestHost.nextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's output URI names the file the app will read, so a red PNG written
		// there plays the captured photo before RESULT_OK is delivered.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writePhoto(photo, Color.RED);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		awaitPhoto(image, Color.RED);
		// The photo file keeps a .jpg name whatever bytes are written to it.
		assertTrue(photo.getName().endsWith(".jpg"));

		// the stored photo is shown when the profile opens again
		Activity again = TestHost.launch(new Intent(app, ProfileActivity.class));
		TestHost.runServices();
		ImageView shown = (ImageView) again.findViewById(R.id.profileImage);
		awaitPhoto(shown, Color.RED);

		// from the gallery: the picked image is copied over the profile photo
		edit(again);
		shown.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = TestHost.nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Static so the provider instance Robolectric creates can find the file.
		Gallery.image = new File(app.getCacheDir(), "picked.png");
		writePhoto(Gallery.image, Color.BLUE);
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		// The returned URI points at Gallery, whose query hands the app the picked file's path.
		shadowOf(again).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		awaitPhoto(shown, Color.BLUE);
		// Equal lengths show the picked file's bytes were copied over the profile photo file.
		assertEquals(Gallery.image.length(), photo.length());
	}

	/**
	 * Clicks the edit item, lets pending work run, then asserts the form is editable and Save is
	 * shown.
	 */
	static void edit(Activity profile) {
		shadowOf(profile).clickMenuItem(R.id.actionbar_edit);
		TestHost.idle();
		assertTrue(profile.findViewById(R.id.firstName).isEnabled());
		assertTrue(shown(profile, R.id.save));
	}

	/**
	 * idle lets the spinner's selection listener run before the next step.
	 */
	static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		TestHost.idle();
	}

	/**
	 * A solid 120x90 PNG. awaitPhoto samples the centre pixel, so one colour tells which photo is
	 * shown. The quality of 100 has no effect on PNG.
	 */
	static void writePhoto(File file, int color) throws Exception {
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The gallery's media store: one image, its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared between the test and the provider instance.
		 */
		static File image;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection and selection and returns one row holding the file path in
		 * DATA.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			c.addRow(new Object[] { image.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Insert, delete and update change nothing. The test only queries.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
