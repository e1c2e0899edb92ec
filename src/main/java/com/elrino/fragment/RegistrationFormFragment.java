/*
 * Collects a conference registration from a form, checks it and uploads it with an optional photo
 * through a Retrofit service. The checkboxes, date pickers and photo picker each write into shared
 * fields: the selected section ids, the two date StringBuilders and the selected bitmap. When the
 * send button is pressed, the required fields are checked first, then the birth date, and only
 * then is createAndSendJson called. createAndSendJson flattens every field, in a fixed order, into
 * one positional JSON array and sends it with the image bytes. A progress dialog stays up until
 * the callback reports success or failure.
 */
package com.elrino.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elrino.R;
import com.elrino.network.Api;
import com.elrino.network.KzResponse;
import com.elrino.network.KzRestAdapter;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * contains all logic of group of widgets REGISTRATION FORM
 */
public class RegistrationFormFragment extends Fragment {

	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult to tell
	 * a camera result from a gallery pick.
	 */
	private int REQUEST_CAMERA = 100, SELECT_FILE = 101;

	/**
	 * Each field is bound once in initUI and read as text when the JSON is built.
	 */
	private EditText cityName, name, middleName, surname, nationality_et,
			nameOfTheMassMedia, phoneNumber, email, alternEmail, mobileNumber,
			companyName, companyDepartment, scopeActivity, position,
			passport, authority;
	private RadioGroup radioVizaGroup;
	private TextView dateOfBirth, pspDateTxtView;
	private ImageView imgPhotoView;
	private View inflatedView;

	/**
	 * Shared with DatePickerFragment, which rewrites each builder as month/day/year with a 1-based
	 * month; both stay empty until a date is picked, and that emptiness is what the send listener
	 * checks.
	 */
	private StringBuilder birthDate = new StringBuilder();
	private StringBuilder expirePasspDate = new StringBuilder();

	/**
	 * Stays null until a photo is taken or picked; with null, the upload sends a one-byte array
	 * instead of a JPEG.
	 */
	private Bitmap selectedImage;
	/**
	 * Maps each section checkbox id to the section name that goes to the server; it must hold
	 * every id that SectionsCheckedChangeListener can add, or a null name would be appended.
	 */
	private SparseArray<String> participantsIdsMap = new SparseArray<String>();
	/**
	 * Ids of the checkboxes currently checked; it is a set, so checking one box twice keeps a
	 * single entry.
	 */
	private Set<Integer> selectedSectionsIds;
	/**
	 * Required field ids, checked in this order, so the first empty one listed is the one that
	 * gets the error.
	 */
	private int[] eTmustFilled;

	public RegistrationFormFragment() {
		participantsIdsMap.append(R.id.government_sess_cb,
				"Government Session");
		participantsIdsMap.append(R.id.international_sess_cb,
				"International Session");
		participantsIdsMap.append(R.id.participation_cb,
				"\u0415-Participation workshop");
		participantsIdsMap.append(R.id.scientic_cb,
				"Scientific-practical conference");
		participantsIdsMap.append(R.id.ministers_cb,
				"The Ministers\u2019 Round Table");

		selectedSectionsIds = new HashSet<>();
		eTmustFilled = new int[] { R.id.surname_et, R.id.name_et,
				R.id.nationality_et, R.id.city_et, R.id.tel_contact_et,
				R.id.tel_mob_contact_et, R.id.email_et, R.id.company_name_et,
				R.id.scope_position_et, R.id.position_et };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflatedView = inflater
				.inflate(R.layout.fragment_registration_form, null);
		initUI(inflatedView);
		return inflatedView;
	}

	/**
	 * attach any listeners to this method if needed
	 * 
	 * @param view
	 */
	private void initUI(View view) {

		// init edit views
		imgPhotoView = (ImageView) view.findViewById(R.id.image_photo);
		surname = (EditText) view.findViewById(R.id.surname_et);
		name = (EditText) view.findViewById(R.id.name_et);
		middleName = (EditText) view.findViewById(R.id.middlename_et);
		nationality_et = (EditText) view.findViewById(R.id.nationality_et);
		cityName = (EditText) view.findViewById(R.id.city_et);
		phoneNumber = (EditText) view.findViewById(R.id.tel_contact_et);
		mobileNumber = (EditText) view.findViewById(R.id.tel_mob_contact_et);
		email = (EditText) view.findViewById(R.id.email_et);
		alternEmail = (EditText) view.findViewById(R.id.altern_email_et);
		companyName = (EditText) view.findViewById(R.id.company_name_et);
		companyDepartment = (EditText) view.findViewById(R.id.depatment_et);
		scopeActivity = (EditText) view.findViewById(R.id.scope_position_et);
		position = (EditText) view.findViewById(R.id.position_et);
		nameOfTheMassMedia = (EditText) view.findViewById(R.id.mass_media_name_et);
		radioVizaGroup = (RadioGroup) view
				.findViewById(R.id.viza_help_radio_group);
		passport = (EditText) view.findViewById(R.id.passport_et);
		authority = (EditText) view.findViewById(R.id.issuing_auth_et);
		// date of birth click listener
		dateOfBirth = (TextView) view.findViewById(R.id.date_of_birth);
		dateOfBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The picker writes the chosen date into birthDate itself, so the callback only
				// has to copy the builder into the label.
				DialogFragment newFragment = new DatePickerFragment(birthDate,
						new IDateSelected() {

							@Override
							public void onDateSelected(int month, int day,
									int year) {
								dateOfBirth.setText(birthDate);
							}
						});
				newFragment.show(getActivity().getSupportFragmentManager(),
						"datePicker");
			}
		});
		/* pass expired date */
		pspDateTxtView = (TextView) view.findViewById(R.id.expiration_date);
		pspDateTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same pattern as for the birth date, but writing into expirePasspDate.
				DialogFragment newFragment = new DatePickerFragment(
						expirePasspDate, new IDateSelected() {
							@Override
							public void onDateSelected(int month, int day,
									int year) {
								pspDateTxtView.setText(expirePasspDate);
							}
						});
				newFragment.show(getActivity().getSupportFragmentManager(),
						"datePicker");
			}
		});

		/*
		 * Set click listener for photo, send button and section checkboxes
		 */
		SelectImageClickListener selectImageClickListener = new SelectImageClickListener();
		imgPhotoView.setOnClickListener(selectImageClickListener);

		View buttonSendRegistrationForm = view
				.findViewById(R.id.send_form_button);
		buttonSendRegistrationForm
				.setOnClickListener(new SendFormClickListener());

		SectionsCheckedChangeListener sectionsCheckedChangeListener = new SectionsCheckedChangeListener();
		CheckBox government_sess_cb = (CheckBox) view
				.findViewById(R.id.government_sess_cb);
		government_sess_cb
				.setOnCheckedChangeListener(sectionsCheckedChangeListener);

		CheckBox international_sess_cb = (CheckBox) view
				.findViewById(R.id.international_sess_cb);
		international_sess_cb
				.setOnCheckedChangeListener(sectionsCheckedChangeListener);

		CheckBox participation_cb = (CheckBox) view
				.findViewById(R.id.participation_cb);
		participation_cb
				.setOnCheckedChangeListener(sectionsCheckedChangeListener);

		CheckBox scientic_cb = (CheckBox) view.findViewById(R.id.scientic_cb);
		scientic_cb
				.setOnCheckedChangeListener(sectionsCheckedChangeListener);

		CheckBox ministers_cb = (CheckBox) view.findViewById(R.id.ministers_cb);
		ministers_cb
				.setOnCheckedChangeListener(sectionsCheckedChangeListener);
	}

	/**
	 * checking must fill fields. if some field is empty we show an error on it
	 */
	private boolean isAllRequiredFieldsFilled() {
		// Walks eTmustFilled in order and stops at the first field whose text is empty; that field
		// gets an error mark and a toast is shown, so the user is told about only one field per
		// press.
		boolean result = false;
		for (int i = 0; i < eTmustFilled.length; i++) {
			TextView txtView = (TextView) inflatedView
					.findViewById(eTmustFilled[i]);
			// Clears an error left by an earlier press before the field is checked again.
			txtView.setError(null);
			if (txtView.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.fill_need_fields_please),
						Toast.LENGTH_SHORT).show();
				txtView.setError(getActivity().getString(R.string.empty_fields_error));
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * gallery or take photo
	 */
	private void selectImage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.attach_Image);
		builder.setItems(R.array.choose_img_operations,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item positions follow the order of the choose_img_operations array: 0
						// launches the camera, 1 opens the gallery chooser, and anything else only
						// closes the dialog.
						switch (item) {
						case 0: // take photo
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, REQUEST_CAMERA);
							break;
						case 1: // open gallery
							Intent galleryIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							galleryIntent.setType("image/*");
							startActivityForResult(Intent.createChooser(galleryIntent, "Select File"),
									SELECT_FILE);
							break;
						default: // dismiss dialog
							dialog.dismiss();
							break;
						}
					}
				});
		builder.show();
	}

	/**
	 * create json and sending to server. when send we recieve response from
	 * server. show response code and description to user 
	 */
	private void createAndSendJson() {

		// The server reads the array by position, 24 entries in all: three name strings, the birth
		// month, day and year, eleven contact and company strings, the visa choice, the passport
		// id, the expiry month, day and year, the authority and the joined section names;
		// reordering any put changes their meaning.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(surname.getText().toString());
		jsonArray.put(name.getText().toString());
		jsonArray.put(middleName.getText().toString());

		// Splits "M/D/YYYY" into month, day and year. For example, picking March 5 gives onDateSet
		// month 2, which is stored as "3/5/YYYY", and the array then gets 3, 5 and the year. The
		// send listener has already made sure this builder is not empty.
		String[] parts = birthDate.toString().split("/");
		jsonArray.put(Integer.parseInt(parts[0]));
		jsonArray.put(Integer.parseInt(parts[1]));
		jsonArray.put(Integer.parseInt(parts[2]));

		jsonArray.put(nationality_et.getText().toString());
		jsonArray.put(cityName.getText().toString());
		jsonArray.put(phoneNumber.getText().toString());
		jsonArray.put(mobileNumber.getText().toString());
		jsonArray.put(email.getText().toString());
		jsonArray.put(alternEmail.getText().toString());
		jsonArray.put(companyName.getText().toString());
		jsonArray.put(companyDepartment.getText().toString());
		jsonArray.put(scopeActivity.getText().toString());
		jsonArray.put(position.getText().toString());
		jsonArray.put(nameOfTheMassMedia.getText().toString());

		// With no radio button checked, getCheckedRadioButtonId returns -1, which falls through to
		// "_none".
		switch (radioVizaGroup.getCheckedRadioButtonId()) {
		case R.id.viza_Required:
			jsonArray.put("Required");
			break;
		case R.id.viza_NotRequired:
			jsonArray.put("Not Required");
			break;
		default:
			jsonArray.put("_none");
			break;
		}
		jsonArray.put(passport.getText().toString()); // passport id
		/*
		 * expire date of passport got from DatePicker is splits for 3 int
		 * values
		 */
		parts = expirePasspDate.toString().split("/");
		jsonArray.put(Integer.parseInt(parts[0]));
		jsonArray.put(Integer.parseInt(parts[1]));
		jsonArray.put(Integer.parseInt(parts[2]));

		jsonArray.put(authority.getText().toString()); // authority

		/*
		 * output here the names of all checked section checkboxes for sending
		 * on server
		 */
		StringBuilder sections = new StringBuilder();
		// Joins the names with "@@@" only between entries, so two checked sections give "A@@@B"
		// and none gives an empty string; HashSet iteration order is not defined, so the order of
		// the names may vary.
		for (Iterator<Integer> iterator = selectedSectionsIds.iterator(); iterator
				.hasNext();) {
			Integer selectedSectionsId = iterator.next();
			String sectionName = participantsIdsMap.get(selectedSectionsId);
			sections.append(sectionName);
			if (iterator.hasNext()) {
				sections.append("@@@"); // delimiter between section names
			}
		}
		jsonArray.put(sections.toString()); // put section names to json
		Log.d("Registration", jsonArray.toString());

		/*
		 * preparing object to send json with image
		 */
		RestAdapter kzRestAdapter = KzRestAdapter.getRestAdapter();
		Api.RegisterService service = kzRestAdapter
				.create(Api.RegisterService.class);

		// Not cancelable, so the user cannot leave the form mid-upload; both callbacks dismiss it.
		final ProgressDialog prog = new ProgressDialog(getActivity());
		prog.setTitle(getString(R.string.pleasewait));
		prog.setMessage(getString(R.string.data_sending));
		prog.setCancelable(false);
		prog.setIndeterminate(true);
		prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		prog.show();

		byte[] bytearray;
		// JPEG at quality 100 of whichever bitmap onActivityResult last stored.
		if (selectedImage != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			bytearray = stream.toByteArray();
		} else {
			bytearray = new byte[] { 0 };
		}
		// Wraps the bytes for the service call with no MIME type set.
		TypedByteArray typedByteArray = new TypedByteArray(null, bytearray);
		service.register(jsonArray.toString(), typedByteArray,
				new Callback<KzResponse>() {
					@Override
					public void success(KzResponse kzResponse,
							Response response) {
						String text;
						// A responseCode of 1000 is treated as success; any other code is shown to
						// the user together with the server's msg.
						if (kzResponse.responseCode == 1000) {
							text = "Успешная регистрация";
						} else {
							text = "Response " + kzResponse.responseCode
									+ " \n" + kzResponse.msg;
						}
						Toast.makeText(getActivity(), text, Toast.LENGTH_LONG)
								.show();
						prog.dismiss();
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getActivity(),
								"Ошибка! \n " + error.getMessage(),
								Toast.LENGTH_LONG).show();
						prog.dismiss();
					}
				});

	}

	private class SendFormClickListener implements View.OnClickListener {
		/**
		 * send btn event. begin sending json on server
		 */
		@Override
		public void onClick(View view) {
			// The required-fields check runs first and shows its own toast, so an empty birth date
			// is reported only once the required text fields are all filled.
			if (!isAllRequiredFieldsFilled()) {
				return;
			}
			if (birthDate.length() == 0) {
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.fill_need_fields_please),
						Toast.LENGTH_SHORT).show();
			} else {
				// When no expiry date was chosen, a fixed month/day/year is written in, so
				// createAndSendJson can parse it; once set, it stays in place for later presses.
				if (expirePasspDate.length() == 0) {
					expirePasspDate.append(12).append("/").append(22)
							.append("/").append(2020);
				}
				createAndSendJson();
			}
		}
	}

	private class SelectImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			selectImage();
		}
	}

	/**
	 * it's working with sections checkboxes when checking clearing. it getting
	 * button id when you selecting any button and keeping ids in memory.
	 * when sending, the matching section names are sent to server using json
	 */
	private class SectionsCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
				boolean isChecked) {
			// The view id is the key, so only ids present in participantsIdsMap turn into section
			// names when the form is sent.
			if (isChecked) {
				selectedSectionsIds.add(compoundButton.getId());
			} else {
				selectedSectionsIds.remove(compoundButton.getId());
			}
		}
	}

	/* when taking image you get Bitmap */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// When no output URI is passed, the camera app returns a small thumbnail in the
				// "data" extra.
				Bitmap bp = (Bitmap) data.getExtras().get("data");
				int width = 640;
				try {
					// Scales to a width of 640 while keeping the aspect ratio: a 160x120 thumbnail
					// gives a height of 640*120/160 = 480. Any exception here is only logged, and
					// the previous photo stays selected.
					int height = (int) (width * bp.getHeight() / (double) bp.getWidth());
					Bitmap bm = Bitmap.createScaledBitmap(bp, width, height,
							true);
					bp.recycle();
					imgPhotoView.setVisibility(View.VISIBLE);
					imgPhotoView.setImageBitmap(bm);
					selectedImage = bm;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == SELECT_FILE) {
				// Resolves the content URI to a file path, because BitmapFactory.decodeFile needs
				// a path.
				Uri selectedImageUri = data.getData();
				String tempPath = getPath(selectedImageUri, getActivity());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image size, with no pixels, so a sample size can
				// be picked before the full decode allocates memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tempPath, options);
				options.inSampleSize = calculateInSampleSize(options, 200, 200);
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(tempPath, options);
				imgPhotoView.setVisibility(View.VISIBLE);
				imgPhotoView.setImageBitmap(bm);
				selectedImage = bm;
			}
		}
	}

	/**
	 * gets the path to the photo from the gallery
	 * 
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		// Takes the DATA column of the first row returned for the URI as the file path.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * calculate rate of reading bitmap depending on the width and height
	 * 
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Doubles the factor while both halved dimensions, divided by it, still exceed the
		// requested size. For example, 1600x1200 with 200x200 gives halves of 800 and 600; factor
		// 2 leaves 400 and 300, both over 200, so it becomes 4, then 150 is not over 200, and the
		// result is 4. An image already within the bounds keeps 1.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Called after the picker has written into the shared builder, so implementations read the
	 * builder rather than the arguments.
	 */
	private interface IDateSelected {
		void onDateSelected(int month, int day, int year);
	}

	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * The same StringBuilder instance that the hosting fragment reads; it is written in place,
		 * never replaced.
		 */
		private StringBuilder stringBuilder;
		private IDateSelected iDateSelected;

		/**
		 * Used by the framework when it recreates the picker, e.g. after a rotation; such a picker
		 * has lost its caller's state and closes.
		 */
		public DatePickerFragment() {
		}

		public DatePickerFragment(StringBuilder stringBuilder, IDateSelected iDateSelected) {
			this.stringBuilder = stringBuilder;
			this.iDateSelected = iDateSelected;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A framework-recreated picker has no builder to write into, so it closes at once
			// instead of failing in onDateSet.
			if (stringBuilder == null) {
				dismiss();
			}
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The dialog always opens on today's date, not on a date picked before.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Clears the old value first, so a second pick replaces the date instead of appending
			// to it. The month is 0-based from the picker, hence the +1.
			stringBuilder.setLength(0);
			stringBuilder.append(month + 1).append("/").append(day).append("/")
					.append(year);
			iDateSelected.onDateSelected(month, day, year);
		}
	}
}
