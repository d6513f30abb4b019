package com.alnotia.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alnotia.wallet.activities.ProfileActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.holoeverywhere.app.DatePickerDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
		assertFalse(profile.findViewById(R.id.firstName).isEnabled());
		assertFalse(shown(profile, R.id.save));

		edit(profile);
		assertEquals(app.getString(R.string.profile_edit_title), profile.getTitle().toString());
		type(profile, R.id.firstName, "Janet");
		type(profile, R.id.email, "janet@example");
		assertEquals(app.getString(R.string.validation_invalid), text(profile, R.id.emailMessage));
		assertFalse(profile.findViewById(R.id.save).isEnabled());
		type(profile, R.id.email, "Janet@example.com");
		type(profile, R.id.phone, "5125559999");
		profile.findViewById(R.id.dateOfBirth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(1990, 2, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals("1990-03-05", text(profile, R.id.dateOfBirth));
		int texas = Arrays.asList(app.getResources().getStringArray(R.array.states)).indexOf("TX");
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
		assertEquals("1 Main St|Apt 4", address.get("street").getAsString());
		assertEquals("TX", address.get("stateOrProvince").getAsString());
		assertEquals("78701", address.get("postalCode").getAsString());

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
	public void profilePhotoFromCameraIsStoredAndShown() throws Exception {
		Activity profile = menu(wallet(server.state.account("jane@example.com")), R.id.actionbar_profile);
		ImageView image = (ImageView) profile.findViewById(R.id.profileImage);
		Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		image.performClick(); // not editing: nothing happens
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		edit(profile);
		image.performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(0);
		Intent camera = TestHost.nextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap taken = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			taken.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		awaitImageChange(image, before);
		assertTrue(photo.getName().endsWith(".jpg"));

		// the stored photo is shown when the profile opens again
		Activity again = TestHost.launch(new Intent(app, ProfileActivity.class));
		TestHost.runServices();
		ImageView shown = (ImageView) again.findViewById(R.id.profileImage);
		awaitImageChange(shown, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	static void edit(Activity profile) {
		shadowOf(profile).clickMenuItem(R.id.actionbar_edit);
		TestHost.idle();
		assertTrue(profile.findViewById(R.id.firstName).isEnabled());
		assertTrue(shown(profile, R.id.save));
	}

	static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		TestHost.idle();
	}

	/** Waits for the photo task (a worker thread) to put another bitmap in the view. */
	static void awaitImageChange(ImageView image, Bitmap before) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (((BitmapDrawable) image.getDrawable()).getBitmap() == before && System.currentTimeMillis() < end) {
			TestHost.idle();
			Thread.sleep(10);
		}
		assertNotSame(before, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
