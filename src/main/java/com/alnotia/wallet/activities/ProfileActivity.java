/*
 * Loads a person record from the API, shows it in a bound form, lets the user edit it, and sends
 * the changes back. onCreate builds a ProfileViewModel, binds it to R.layout.profile and starts
 * the READ_PERSON call. When that call succeeds, its feedback stores the entity in person, and
 * populateView copies the entity into the observables and loads the saved profile photo. The edit
 * action sets editing to true. Save runs updateProfile, which writes the observables back into the
 * same Person and sends UPDATE_PROFILE. A photo from the camera or the gallery lands in a file
 * named by the entity id, and LoadImageTask decodes it off the UI thread. updateProfile, takePhoto
 * and getProfileImagePath all dereference person, so they rely on the read call having succeeded
 * first.
 */
package com.alnotia.wallet.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnotia.wallet.R;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallManager;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.gson.person.AddressType;
import com.alnotia.wallet.api.gson.person.Gender;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.person.PersonAddress;
import com.alnotia.wallet.api.gson.person.PersonEmail;
import com.alnotia.wallet.api.gson.person.PersonPhoneNumber;
import com.alnotia.wallet.api.gson.person.PhoneNumberType;
import com.alnotia.wallet.ui.widgets.FieldValidationObservable;
import com.alnotia.wallet.ui.widgets.SubmitValidationObservable;
import com.alnotia.wallet.ui.widgets.ValidationColor;
import com.alnotia.wallet.ui.widgets.ValidationDrawable;
import com.alnotia.wallet.ui.widgets.ValidationString;
import com.alnotia.wallet.util.ImageUtils;
import com.alnotia.wallet.util.cache.FileDecoder;
import com.alnotia.wallet.validators.EmailRegexValidator;
import com.alnotia.wallet.validators.RegexValidator;

import gueei.binding.Command;
import gueei.binding.Observable;
import gueei.binding.collections.ArrayListObservable;
import gueei.binding.observables.BooleanObservable;
import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.holoeverywhere.app.DatePickerDialog;
import org.holoeverywhere.widget.DatePicker;

public class ProfileActivity extends BaseActivity {

	private ProfileViewModel profileVM;
	/**
	 * Used both to parse the stored birth date and to format the picked one, so stored values keep
	 * the yyyy-MM-dd form, e.g. "1990-03-07".
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
	/**
	 * Indices into the R.array.profile_photo_options items, matched against the clicked position
	 * in onCreateDialog.
	 */
	private static final int OPTION_NEW_PHOTO = 0;
	private static final int OPTION_GALLERY = 1;
	/**
	 * Request codes checked in onActivityResult. CHOOSE_IMAGE_DIALOG is the showDialog id, so
	 * equal values across these groups do not clash.
	 */
	private static final int CAMERA_REQUEST = 1;
	private static final int GALLERY_REQUEST = 2;
	private static final int CHOOSE_IMAGE_DIALOG = 2;
	private static final String DATEFORMAT = "yyyy-MM-dd";
	/**
	 * Null until READ_PERSON succeeds. updateProfile edits this object in place, and
	 * UPDATE_PROFILE success replaces it with the server's copy.
	 */
	private Person person;

	/**
	 * Registered under its api key in loadFeedbackListeners. On success it keeps the returned
	 * entity and fills the form from it.
	 */
	private SimpleApiCallFeedback getPersonCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			person = (Person) feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			populateView();
		}

		@Override
		protected void handleError(int errorCode, String errorData, Bundle feedbackData) {
			// Error code 0 shows the network error and closes the screen; every other code goes to
			// the base handling.
			switch (errorCode) {
			case 0:
				showNetworkErrorAndClose();
				break;
			default:
				super.handleError(errorCode, errorData, feedbackData);
				break;
			}
		}

		@Override
		public String getApiKey() {
			return "READ_PERSON";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * On success it replaces person with the server's result and leaves edit mode. populateView is
	 * not called, so the form keeps what the user typed.
	 */
	private SimpleApiCallFeedback updateProfileCallFeedback = new SimpleApiCallFeedback() {

		@Override
		protected void onSuccess(Bundle feedbackData) {
			super.onSuccess(feedbackData);
			person = (Person) feedbackData.getSerializable(ApiCallService.EXTRA_RESULT_ENTITY);
			profileVM.editing.set(false);
		}

		@Override
		protected void handleError(int errorCode, String errorData, Bundle feedbackData) {
			// Same split as the read call: code 0 closes the screen after the network error.
			switch (errorCode) {
			case 0:
				showNetworkErrorAndClose();
				break;
			default:
				super.handleError(errorCode, errorData, feedbackData);
				break;
			}
		}

		@Override
		public String getApiKey() {
			return "UPDATE_PROFILE";
		}

		@Override
		public boolean isApiCallBackgroundService() {
			return false;
		}
	};

	/**
	 * Its public observables and commands are bound by the layout. The constructor builds the
	 * validation chain, so the binding in onCreate must come after construction.
	 */
	private class ProfileViewModel {
		/**
		 * After storing the value, it switches the title and invalidates the action bar, which
		 * makes onCreateOptionsMenu run again and show or hide the edit action.
		 */
		public BooleanObservable editing = new BooleanObservable(false) {
			@Override
			protected void doSetValue(Boolean newValue, Collection<Object> initiators) {
				super.doSetValue(newValue, initiators);
				if (newValue) {
					activity.setTitle(R.string.profile_edit_title);
				} else {
					activity.setTitle(R.string.profile_normal_title);
				}
				activity.getActionBarHelper().invalidate();
			}
		};
		public Observable<Bitmap> profileImage = new Observable<Bitmap>(Bitmap.class);
		public StringObservable firstName = new StringObservable("");
		public StringObservable lastName = new StringObservable("");
		public StringObservable dateOfBirth = new StringObservable("");
		/**
		 * Each text/position pair mirrors a spinner. Position 0 is the first entry of its array,
		 * which updateProfile treats as "none".
		 */
		public Observable<String> selectedGender = new Observable<String>(String.class, "");
		public IntegerObservable genderPosition = new IntegerObservable(0);
		public Observable<String> selectedState = new Observable<String>(String.class, "");
		public IntegerObservable statePosition = new IntegerObservable(0);
		public ArrayListObservable<String> gendersList = new ArrayListObservable<String>(String.class);
		public ArrayListObservable<String> states = new ArrayListObservable<String>(String.class);

		@EmailRegexValidator(Pattern = "^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$", ErrorMessagRes = R.string.invalid_email_message)
		public StringObservable email = new StringObservable("");
		/**
		 * The phone must be exactly ten digits: "5551234567" passes, "555-123-4567" fails.
		 */
		@RegexValidator(ErrorMessagRes = R.string.profile_invalid_phone, Pattern = "^[0-9]{10}$")
		public StringObservable phone = new StringObservable("");
		public StringObservable address = new StringObservable("");
		public StringObservable address2 = new StringObservable("");
		public StringObservable city = new StringObservable("");
		public StringObservable zipCode = new StringObservable("");

		/**
		 * Derived from the validation state of email and phone: icon, message text and colour.
		 * isSubmitValid combines both states.
		 */
		public FieldValidationObservable emailValidationState;
		public ValidationDrawable emailValIcon;
		public ValidationString emailMessageText;
		public ValidationColor emailMessageColor;
		public FieldValidationObservable phoneValidationState;
		public ValidationString phoneMessageText;
		public ValidationColor phoneMessageColor;
		public ValidationDrawable phoneValIcon;
		public SubmitValidationObservable isSubmitValid;

		public Command pickDateOfBirthCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				// A null date, or one that fails to parse (the initial "" throws ParseException),
				// falls back to the date sixteen years before today.
				String date = dateOfBirth.get();
				GregorianCalendar gC = new GregorianCalendar();
				if (date != null) {
					try {
						Date currentDate = simpleDateFormat.parse(dateOfBirth.get());
						gC.setTime(currentDate);
					} catch (ParseException e) {
						gC.setTime(calculateSixteenYearsAgo().getTime());
					}
				} else {
					gC.setTime(calculateSixteenYearsAgo().getTime());
				}

				DatePickerDialog dPDialog = new DatePickerDialog(activity, dPDialogListener, gC.get(Calendar.YEAR), gC.get(Calendar.MONTH),
						gC.get(Calendar.DAY_OF_MONTH));
				// The picker cannot go past sixteen years ago, so any date chosen here makes the
				// person at least sixteen.
				dPDialog.getDatePicker().setMaxDate(calculateSixteenYearsAgo().getTimeInMillis());
				// Without these two calls the dialog could be dismissed without a date being set;
				// now only its own buttons close it.
				dPDialog.setCanceledOnTouchOutside(false);
				dPDialog.setCancelable(false);
				dPDialog.show();
			}
		};

		private DatePickerDialog.OnDateSetListener dPDialogListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, like GregorianCalendar, so it passes straight
				// through: (1990, 2, 7) formats as "1990-03-07".
				GregorianCalendar currentDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				dateOfBirth.set(simpleDateFormat.format(currentDate.getTime()));
			}
		};

		public Command changeImageCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				// The image can only be changed in edit mode. Outside it, taps on the image do
				// nothing.
				if (editing.get()) {
					showDialog(CHOOSE_IMAGE_DIALOG);
				}
			}
		};

		public Command cancelCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				// Leaving edit mode and copying person back into the form throws away unsaved
				// edits.
				editing.set(false);
				populateView();
			}
		};

		public Command saveCommand = new Command() {

			@Override
			public void Invoke(View view, Object... args) {
				updateProfile();
			}
		};

		private BaseActivity activity;

		public ProfileViewModel(BaseActivity baseActivity) {
			activity = baseActivity;
			// Placeholder picture, shown until loadProfileImage finds a saved photo.
			profileImage.set(BitmapFactory.decodeResource(baseActivity.getResources(), R.drawable.profile_picture));
			gendersList.setArray(baseActivity.getResources().getStringArray(R.array.genders));
			states.setArray(baseActivity.getResources().getStringArray(R.array.states));
			// Create validation chain in order to display field errors
			emailValidationState = new FieldValidationObservable(this, "email", email, email);
			emailValIcon = new ValidationDrawable(baseActivity, emailValidationState);
			emailMessageText = new ValidationString(baseActivity, emailValidationState);
			emailMessageColor = new ValidationColor(emailValidationState);

			phoneValidationState = new FieldValidationObservable(this, "phone", phone, phone);
			phoneMessageText = new ValidationString(baseActivity, phoneValidationState);
			phoneMessageColor = new ValidationColor(phoneValidationState);
			phoneValIcon = new ValidationDrawable(baseActivity, phoneValidationState);
			isSubmitValid = new SubmitValidationObservable(emailValidationState, phoneValidationState);
		}

		/**
		 * Today's date with the year decreased by sixteen, keeping month and day. Used both as the
		 * default date and as the picker's maximum.
		 */
		private Calendar calculateSixteenYearsAgo() {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.YEAR, -16);
			return cal;
		}
	}

	@Override
	protected void onGWBackPressed() {
		// While editing, back acts as cancel; it only leaves the screen when not editing.
		if (profileVM.editing.get()) {
			profileVM.cancelCommand.Invoke(null);
		} else {
			super.onGWBackPressed();
		}
	};

	@Override
	protected void loadFeedbackListeners() {
		// Feedback objects are looked up by the same key strings that getApiKey returns.
		apiFeedbackListeners.put(getPersonCallFeedback.getApiKey(), getPersonCallFeedback);
		apiFeedbackListeners.put(updateProfileCallFeedback.getApiKey(), updateProfileCallFeedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profileVM = new ProfileViewModel(this);
		setAndBindRootView(R.layout.profile, profileVM);
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		// Runs after binding, so the feedback's populateView has a bound view model to fill.
		loadProfile();
	}

	private void loadProfile() {
		ApiCall<?> apiCall = getApiCallFactory().getGetPersonCall();
		ApiCallManager.getManager().execute(this, apiCall, getPersonCallFeedback);
	}

	/**
	 * updated is the same reference as person, so the fields are changed in place even if the
	 * request later fails. person must be non-null here.
	 */
	private void updateProfile() {

		String address1;
		String address2;
		Person updated = person;
		updated.summary.firstName = profileVM.firstName.get();

		// Empty first and last names are sent as null rather than "".
		if (updated.summary.firstName != null && updated.summary.firstName.equals("")) {
			updated.summary.firstName = null;
		}

		updated.summary.lastName = profileVM.lastName.get();

		if (updated.summary.lastName != null && updated.summary.lastName.equals("")) {
			updated.summary.lastName = null;
		}

		// The email goes both into the summary and into the preferred email entry, if one exists.
		updated.summary.emailAddress = profileVM.email.get();
		updated.details.birthDate = profileVM.dateOfBirth.get();

		PersonEmail email = updated.details.getPreferredEmail();
		if (email != null) {
			email.emailAddress = profileVM.email.get();

		}

		PersonAddress address = updated.details.getPreferredAddress();
		if (address != null) {

			// State position 0 counts as no state: the state text is cleared and null is sent.
			if (profileVM.statePosition.get() > 0) {
				address.stateOrProvince = profileVM.selectedState.get();
			} else {
				// avoid the "none" value
				profileVM.selectedState.set(null);
				address.stateOrProvince = null;
			}
			address.postalCode = profileVM.zipCode.get();

			// An empty postal code becomes null.
			if (address.postalCode != null && address.postalCode.equals("")) {
				address.postalCode = null;
			}
		} else {
			// A new HOME address is added only when a state or a zip was given. Street and city
			// below are still written to this object, but it reaches the request only when it was
			// added.
			address = new PersonAddress();
			boolean addAddress = false;
			if (profileVM.statePosition.get() > 0) {
				addAddress = true;
				address.stateOrProvince = profileVM.selectedState.get();
			} else {
				// avoid the "none" value
				profileVM.selectedState.set(null);
			}

			if (profileVM.zipCode.get().length() > 0) {
				addAddress = true;
				address.postalCode = profileVM.zipCode.get();
			} else {
				address.postalCode = null;
			}
			address.addressType = AddressType.HOME;
			if (addAddress) {
				address.isPreferred = true;
				updated.details.addresses.add(address);
			}
		}

		if (profileVM.address.get() != null) {

			address1 = profileVM.address.get();
		} else {
			address1 = "";
		}

		if (profileVM.address2.get() != null) {

			address2 = profileVM.address2.get();
		} else {
			address2 = "";
		}

		// Both address lines are stored in one street field joined by "|": "A" and "B" become
		// "A|B", and a null line becomes "". populateView splits this string apart again.
		address.street = String.format("%s|%s", address1, address2);
		// A null or empty city is sent as null.
		address.city = (profileVM.city.get() != null && !profileVM.city.get().isEmpty()) ? profileVM.city.get() : null;

		PersonPhoneNumber phone = updated.details.getPreferredPhone();
		// With no preferred phone, a new preferred OTHER entry is appended and then filled.
		if (phone == null) {
			phone = new PersonPhoneNumber();
			phone.phoneNumberType = PhoneNumberType.OTHER;
			phone.isPreferred = true;
			updated.details.phoneNumbers.add(phone);
		}
		phone.phoneNumber = profileVM.phone.get();

		// A missing or empty phone is sent as a single space.
		if (phone.phoneNumber == null || phone.phoneNumber.equals("")) {
			phone.phoneNumber = " ";
		}

		if (profileVM.genderPosition.get() == 0) {
			profileVM.selectedGender.set(null);
		}

		// The spinner position indexes Gender.values(), so the order of R.array.genders must match
		// the enum declaration order. Position 0 selects the first constant.
		updated.details.gender = Gender.values()[profileVM.genderPosition.get()];

		ApiCall<?> apiCall = getApiCallFactory().getUpdateProfileCall(updated);
		ApiCallManager.getManager().execute(this, apiCall, updateProfileCallFeedback);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit action is inflated only outside edit mode. The invalidate call in editing makes
		// this run again on each switch.
		if (!profileVM.editing.get()) {
			getMenuInflater().inflate(R.menu.profile, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.actionbar_edit:
			// Entering edit mode retitles the screen and rebuilds the menu through the override of
			// editing.
			profileVM.editing.set(true);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built once for CHOOSE_IMAGE_DIALOG. The item position chooses between the camera and the
		// gallery.
		case CHOOSE_IMAGE_DIALOG:
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
			aBuilder.setItems(R.array.profile_photo_options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case OPTION_NEW_PHOTO:
						takePhoto();
						break;
					case OPTION_GALLERY:
						pickFromGallery();
						break;
					default:
						break;
					}

				}
			});
			// A null listener means cancel only dismisses the dialog.
			aBuilder.setNegativeButton(R.string.cancel, null);
			dialog = aBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void takePhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight to the same file that getProfileImagePath returns, so success
		// only needs loadProfileImage to decode it.
		File file = new File(new FileDecoder().getProfileFolder(), String.valueOf(person.getEntityId()) + ".jpg");
		Uri outputFileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	private void pickFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_select_image)), GALLERY_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				loadProfileImage();
			}
			break;
		case GALLERY_REQUEST:
			if (resultCode == RESULT_OK) {
				// The DATA column of the picked URI gives a file path. The file is copied into the
				// profile path in the background and then decoded. A null cursor or an empty
				// result does nothing.
				String[] projection = new String[] { android.provider.MediaStore.Images.ImageColumns.DATA };
				Cursor cursor = getContentResolver().query(data.getData(), projection, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String photoPath = cursor.getString(0);
						LoadImageTask task = new LoadImageTask(true);
						task.execute(new File(photoPath), getProfileImagePath());
					}
					// The cursor is closed whether or not a row was found.
					cursor.close();
				}
			}
			break;
		default:
			break;
		}
	}

	private void loadProfileImage() {
		File profileImagePath = getProfileImagePath();
		// The task starts only when the file exists. Its source is null, which is fine because
		// copyFile is false.
		if (profileImagePath.exists()) {
			LoadImageTask task = new LoadImageTask(false);
			task.execute(null, getProfileImagePath());
		}

	}

	private File getProfileImagePath() {
		File profileImagePath = new File(new FileDecoder().getProfileFolder(), String.valueOf(person.getEntityId()) + ".jpg");
		return profileImagePath;
	}

	/**
	 * params[0] is the source and params[1] the destination. With copyFile set, the source is
	 * copied first; then the destination is decoded at the profile image dimensions. A loading
	 * dialog stays up for the whole run.
	 */
	private class LoadImageTask extends AsyncTask<File, Integer, Bitmap> {

		private boolean copyFile = false;

		public LoadImageTask(boolean copyFile) {
			this.copyFile = copyFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Bitmap doInBackground(File... params) {
			File source = params[0];
			File destination = params[1];
			if (copyFile) {
				FileDecoder fDecorder = new FileDecoder();
				fDecorder.copyFile(source, destination);
			}
			Resources res = getResources();
			int imageWidth = res.getDimensionPixelSize(R.dimen.profile_image_width);
			int imageHeight = res.getDimensionPixelSize(R.dimen.profile_image_height);
			Bitmap bitmap = null;
			// Decode exceptions are swallowed and give null, which leaves the current image
			// unchanged.
			try {
				bitmap = ImageUtils.decodeSampledBitmapFromResource(res, destination.getPath(), imageWidth, imageHeight);
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (result != null) {
				profileVM.profileImage.set(result);
			}
		};

	}

	/**
	 * Copies person into the observables. The phone is read from the summary, while updateProfile
	 * writes it to the preferred phone entry.
	 */
	private void populateView() {
		profileVM.firstName.set(person.summary.firstName);
		profileVM.lastName.set(person.summary.lastName);
		profileVM.dateOfBirth.set(person.details.birthDate);
		profileVM.email.set(person.summary.emailAddress);
		profileVM.phone.set(person.summary.phoneNumber);
		Resources res = getResources();

		PersonAddress address = person.details.getPreferredAddress();
		if (address != null) {
			profileVM.selectedState.set(address.stateOrProvince);

			// split drops trailing empty strings, so "A|" gives ["A"] and address2 keeps its
			// previous value. "A|B" gives ["A","B"].
			String[] addressComponents = address.street.split("\\|");

			if (addressComponents.length > 0 && addressComponents[0] != null) {
				profileVM.address.set(addressComponents[0]);
			}

			if (addressComponents.length > 1 && addressComponents[1] != null) {
				profileVM.address2.set(addressComponents[1]);
			}

			if (address.city != null) {
				profileVM.city.set(address.city);
			}

			String[] states = res.getStringArray(R.array.states);
			int statesCount = states.length;
			// Linear search for the state's spinner position. If no entry matches, statePosition
			// keeps its previous value.
			for (int index = 0; index < statesCount; index++) {
				if (states[index].equals(address.stateOrProvince)) {
					profileVM.statePosition.set(index);
					break;
				}
			}
			profileVM.zipCode.set(address.postalCode);

		} else {
			profileVM.selectedState.set("");
			profileVM.statePosition.set(0);
			profileVM.zipCode.set("");
		}

		// The position comes from the enum ordinal. The shown text uses the same index into
		// R.array.genders, or null for NONE.
		profileVM.genderPosition.set(person.details.gender.ordinal());
		if (person.details.gender != Gender.NONE) {
			profileVM.selectedGender.set(res.getStringArray(R.array.genders)[person.details.gender.ordinal()]);
		} else {
			profileVM.selectedGender.set(null);
		}
		// Runs last, because the image path depends on the person's entity id.
		loadProfileImage();
	}
}
