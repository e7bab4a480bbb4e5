/*
 * Lets a logged-in user view and edit their name, gender, date of birth, email and photo.
 * onCreateView captures the views, onActivityCreated wires them and fetches the private profile in
 * the background, and onSuccess fills the fields. Saving goes through updateEmail first when the
 * email text differs from the stored one, and its verification dialog then calls updateUserInfo;
 * otherwise updateUserInfo runs directly, and it finishes the activity whatever the outcome. Photo
 * changes start from a dialog whose choice runs on dismiss: camera capture (request 200) or
 * gallery pick (request 100) returns through onActivityResult to uploadImage, and deletion calls
 * the service directly. Both the upload's result callback and a successful delete reload the
 * profile.
 */
package com.fendavex.music.activities.profile_edit.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedEditText;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.GenericInfoDialogSingleButton;
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.images.ImageUtility;
import com.music.shared.model.UpdateUserInfo;
import com.music.shared.model.profile.UserPrivateInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.settings.PackageTypes;

import app.ui.adapter.FontArrayAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class EditProfile extends PostLogedInFragment {

	/**
	 * Holds the photo action the popup chose: 0 for none or cancel, 1 for take photo, 2 for choose
	 * from gallery and 3 for delete. popup resets it to 0 each time it opens, and the dismiss
	 * listener reads it.
	 */
	private int mAction = 0;
	/**
	 * True while an email request comes from the resend button. It stops updateEmail from storing
	 * a new pending email and from saving the other fields, and it is cleared when the
	 * verification dialog's button is pressed.
	 */
	private boolean mFromResend = false;
    private ImageView mImgProfileBackground;
	private UpdateUserInfo mUserInfo;
    private TypefacedTextView mEditAge, mBtnChange, mBtnEmail;
    private TypefacedEditText mEditFirstName, mEditLastName, mEditEmail;
    private Spinner mEditGender;
    private PorterShapeImageView mImgProfile;
    private LinearLayout ltEmailParent;
    /**
     * mDateForService holds the birth date as yyyyMMdd; only updateLabel sets it, so it stays null
     * until a date is loaded or picked. mFile is the camera output path, which takePhoto sets and
     * onActivityResult reads.
     */
    private String mDateForService, mFile;

    /**
     * Sets the date picker's initial selection and the date shown; it starts at the current time
     * until a loaded birth date or a picked date replaces it.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private DatePickerDialog mDatePicker;
    /**
     * Copies the picked date into myCalendar, then refreshes both the label and mDateForService.
     * monthOfYear is zero-based, which matches Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        };

    @Override
	protected Object DoHeavyTask() {
		return true;
	}

	/**
	 * Shows a loading spinner, fetches the private profile off the main thread and hands the
	 * result to onSuccess, which dismisses the spinner. The other two callbacks only dismiss it,
	 * so a failed load leaves the fields as they were.
	 */
	private void getUserInformation() {
        ((PostLogedInActivity)getActivity()).startIndeterminateProgress(getString(R.string.loading));
        new FendavexAsynTask<AjaxResult<UserPrivateInfo>>(new Func0<AjaxResult<UserPrivateInfo>>() {
            @Override
            public AjaxResult<UserPrivateInfo> call() {
                return new com.music.shared.services.ProfileService().getPrivateProfile();
            }
        }, new Action1<AjaxResult<UserPrivateInfo>>() {
            @Override
            public void call(AjaxResult<UserPrivateInfo> ajaxResult) {
                onSuccess(ajaxResult);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
            }
        }, new Action0() {
            @Override
            public void call() {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
            }
        }).execute();
	}

	/**
	 * Asks the service to remove the profile photo, without showing a spinner. A non-null result
	 * without error shows a toast and reloads the profile so the views reflect the change; an
	 * error result, a null result, an exception or the last callback shows the general error
	 * toast.
	 */
	private void sendDeletePhoto() {
        new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
            @Override
            public AjaxResult<String> call() {
                return new com.music.shared.services.ProfileService().deleteProfilePhoto();
            }
        }, new Action1<AjaxResult<String>>() {
            @Override
            public void call(AjaxResult<String> ajaxResult) {
                if (ajaxResult != null && !ajaxResult.hasError()) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.edit_prof_image_deleted), Toast.LENGTH_SHORT).show();
                    getUserInformation();
                } else {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        }, new Action0() {
            @Override
            public void call() {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        }).execute();
	}

    private void setPhoto(final String imageUrl) {
        // The full-size photo goes into imgUserPhoto without animation or transformation. Original
        // data is disk-cached, so the second, bitmap load of the same URL below can reuse it.
        RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();

        ComponentLookup.getComponent(getActivity())
                .load(imageUrl)
                .apply(options)
                .into((ImageView)getActivity().findViewById(R.id.imgUserPhoto));

        // Blurred copy of the photo is used as the header background
        ComponentLookup.getComponent(getActivity())
                .asBitmap()
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            // Uses a blur radius of 10; if blurring fails, the error is only
                            // logged and the previous background stays.
                            mImgProfileBackground.setImageBitmap(ImageUtility.stackBlur(resource, 10));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void takePhoto() {
        String picDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/picFolder/";
        // mkdirs returns false when the folder already exists, so isDirectory is also checked
        // before picFolder is chosen.
        File newdir = new File(picDir);
        // Fall back to the pictures root when the subfolder is not available
        String pictureDir = (newdir.mkdirs() || newdir.isDirectory()) ? picDir : (Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/");

        // The file name is the formatted current timestamp plus .jpg. The path is kept in mFile
        // because onActivityResult needs it after the camera returns.
        mFile = pictureDir + TimeUtils.formatTimestamp(TimeUtils.currentTime()) + ".jpg";
        File photoFile = new File(mFile);
        try {
            // Creates the empty file up front; if that fails, the error is only logged and the
            // capture still starts.
            if (photoFile.createNewFile())
                log.info("File created");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The camera app is told to write the full image to this file URI, and request code 200
        // routes the result to the camera branch of onActivityResult.
        Uri outputFileUri = Uri.fromFile(photoFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, 200);

    }

	/**
	 * Sends an email change request for the given address while a spinner shows. An error result
	 * shows the server's message. Success shows a verification dialog, and its button saves the
	 * other profile fields, except on resend, then clears mFromResend. The exception callback and
	 * the last callback only dismiss the spinner.
	 */
	private void updateEmail(final String email) {
        ((PostLogedInActivity)getActivity()).startIndeterminateProgress(getString(R.string.loading));
        new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
            @Override
            public AjaxResult<String> call() throws JSONException {
                return new com.music.shared.services.ProfileService().changeEmail(email);
            }
        }, new Action1<AjaxResult<String>>() {
            @Override
            public void call(AjaxResult<String> ajaxResult) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                if (ajaxResult.hasError()) {
                    CustomToastFactory.createCustomToast(getActivity(), ajaxResult.getErrorData(), Toast.LENGTH_SHORT).show();
                } else {
                    if (!mFromResend) {
                        // Stored as the pending address so that the resend button can later repeat
                        // the request with it.
                        userSettings.setNewEmail(mEditEmail.getText().toString());
                    }
                    new GenericInfoDialogSingleButton().configure(
                        getString(R.string.emailInfoTxt),
                        getString(R.string.emailVerificationTxt),
                        getString(R.string.popOk_btn),
                        new Action0() {
                            @Override
                            public void call() {
                                if (!mFromResend) {
                                    // On the save path the basic fields are sent only after the
                                    // user acknowledges the dialog, and updateUserInfo then closes
                                    // the screen.
                                    updateUserInfo();
                                }
                                mFromResend = false;
                            }
                        }).show(getActivity().getSupportFragmentManager(), "email-verify");
                }
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
            }
        }, new Action0() {
            @Override
            public void call() {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
            }
        }).execute();
	}

    private void updateLabel() {
        // Formats the same calendar twice: dd/MM/yyyy for display and yyyyMMdd for the service.
        // For example, 5 March 1990 is shown as 05/03/1990 and sent as 19900305.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        mDateForService = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(myCalendar.getTime());
        mEditAge.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Builds an UpdateUserInfo from the current fields and sends it. Gender is sent as the spinner
     * position, the same index onSuccess uses to select the loaded gender. The date is
     * mDateForService, which is still null if no birth date was loaded or picked. Every outcome
     * dismisses the spinner and finishes the activity, so the screen closes even when saving
     * fails.
     */
    private void updateUserInfo() {
        ((PostLogedInActivity)getActivity()).startIndeterminateProgress(getString(R.string.loading));
        // Kept in a field because the background call reads it from there.
        mUserInfo = new UpdateUserInfo();
        mUserInfo.setSessionid(userSettings.getSessionId());
        mUserInfo.setGender(mEditGender.getSelectedItemPosition());
        mUserInfo.setLastname(mEditLastName.getText().toString());
        mUserInfo.setFirstname(mEditFirstName.getText().toString());
        mUserInfo.setDateofbirth(mDateForService);

        new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
            @Override
            public AjaxResult<String> call() {
                return new com.music.shared.services.ProfileService().updateBasicInfo(mUserInfo);
            }
        }, new Action1<AjaxResult<String>>() {
            @Override
            public void call(AjaxResult<String> ajaxResult) {
                ((PostLogedInActivity) getActivity()).dismissIndeterminateProgress();
                getActivity().finish();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                getActivity().finish();
            }
        }, new Action0() {
            @Override
            public void call() {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                getActivity().finish();
            }
        }).execute();
    }

    /**
     * Uploads the file at path while a syncing spinner shows. A null or error result shows the
     * general error, any other result shows the updated toast, and either way the profile reloads
     * to show the current photo. An exception or the last callback shows the error without
     * reloading.
     */
    private void uploadImage(final String path) {
        ((PostLogedInActivity)getActivity()).startIndeterminateProgress(getString(R.string.syncing));
        new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {
            @Override
            public AjaxResult<String> call() {
                return new com.music.shared.services.ProfileService().uploadProfilePhoto(new File(path));
            }
        }, new Action1<AjaxResult<String>>() {
            @Override
            public void call(AjaxResult<String> ajaxResult) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                if (ajaxResult == null || ajaxResult.hasError()) {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                } else {
                    CustomToastFactory.createCustomToast(getActivity(), getString(R.string.edit_prof_image_updated), Toast.LENGTH_SHORT).show();
                }
                getUserInformation();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        }, new Action0() {
            @Override
            public void call() {
                ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Turns a picked image URI into a file path by reading the media DATA column of the first row.
     * If the resolver returns no cursor, the URI's own path is used. Returns null for a null URI,
     * and the finally block closes any cursor on every path.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        try {
            if(cursor != null ){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }

            return uri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!packageSettings.isEmailFeatureEnabled()) {
            // With the email feature off, the email section's parent layout is hidden as a whole.
            ltEmailParent.setVisibility(View.GONE);
        }
        // plants holds the gender labels for the spinner; their order defines the index that is
        // both shown and saved.
        final String[] plants = getResources().getStringArray(R.array.gender_array);

        getUserInformation();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The header background is one third of the display height; for example, a display 1920 px
        // tall gives 640 px.
        mImgProfileBackground.getLayoutParams().height = size.y / 3;

        // Regular packages show black text in the name fields, and the date label gets the same
        // treatment below.
        if (packageSettings.getPackageType() == PackageTypes.Regular) {
            mEditFirstName.setTextColor(Color.BLACK);
            mEditLastName.setTextColor(Color.BLACK);
        }

        ArrayAdapter<String> adapter = new FontArrayAdapter(getActivity(),
                R.layout.spinner_head_edit_profile, Arrays.asList(plants));
        adapter.setDropDownViewResource(R.layout.spinner_body);
        mEditGender.setAdapter(adapter);

        if (packageSettings.getPackageType() == PackageTypes.Regular) {
            mEditAge.setTextColor(Color.BLACK);
        }

        mEditAge.setOnClickListener(view -> {
            mDatePicker = new DatePickerDialog(
                    getActivity(), R.style.CalendarTheme, date,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
            );

            // Today is the picker's maximum date, so a birth date in the future cannot be chosen;
            // the dialog opens on myCalendar's current date.
            mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            mDatePicker.show();
        });

        mBtnChange.setOnClickListener(view -> {
            // The comparison ignores case, so a change only in letter case counts as no email
            // change and the basic fields are saved directly. A different address shows the resend
            // field and goes through updateEmail, whose dialog then saves the rest.
            if (!userSettings.getEmail().equalsIgnoreCase(mEditEmail.getText().toString())) {
                getActivity().findViewById(R.id.resendField).setVisibility(View.VISIBLE);
                updateEmail(mEditEmail.getText().toString());
            } else {
                updateUserInfo();
            }
        });

        mBtnEmail.setOnClickListener(view -> {
            // Resend repeats the request with the stored pending address; the flag stops
            // updateEmail from overwriting that address or saving the other fields.
            mFromResend = true;
            updateEmail(userSettings.getNewEmail());
        });

        mImgProfile.setOnClickListener(view -> popup());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures end here and change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Code 100 comes from pickAImage: the picked URI is resolved to a path and uploaded.
        if (requestCode == 100) {
            String selectedImagePath = getPath(data.getData());
            uploadImage(selectedImagePath);
        } else if (requestCode == 200) {
            // Code 200 comes from takePhoto. ImageUtility decodes the image in mFile, the original
            // file is deleted, and the decoded bitmap is saved back under the same path, which is
            // then uploaded.
            Bitmap bitmap = ImageUtility.decodeSampledBitmap(mFile);
            new File(mFile).delete();
            ImageUtility.saveBitmap(mFile, bitmap);
            uploadImage(mFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only captures view references. onActivityCreated relies on these fields being set when
        // it adds listeners, the adapter and data loading.
        View fragmentView = inflater.inflate(R.layout.a_edit_profile, container, false);
        mEditFirstName = (TypefacedEditText) fragmentView.findViewById(R.id.editFirstName);
        mEditLastName = (TypefacedEditText) fragmentView.findViewById(R.id.editLastName);
        mEditGender = (Spinner) fragmentView.findViewById(R.id.editGender);
        mEditAge = (TypefacedTextView) fragmentView.findViewById(R.id.editAge);
        mImgProfileBackground = (ImageView) fragmentView.findViewById(R.id.imgProfileBackground);
        mBtnChange = (TypefacedTextView) fragmentView.findViewById(R.id.changeBtn);
        mImgProfile = (PorterShapeImageView) fragmentView.findViewById(R.id.imgUserPhoto);
        mEditEmail = (TypefacedEditText) fragmentView.findViewById(R.id.editEmail);
        mBtnEmail = (TypefacedTextView) fragmentView.findViewById(R.id.emailBtn);
        ltEmailParent = (LinearLayout) fragmentView.findViewById(R.id.action_edit_profile_email_parent);
        return fragmentView;
    }

    /**
     * Dismisses the spinner and, for a result without error, fills each field only when the server
     * value is present, so missing values leave the current text alone. A gender of -1 leaves the
     * spinner as it is. The birth date is parsed as yyyyMMdd into myCalendar and shown through
     * updateLabel, and a parse failure is only logged.
     */
    protected void onSuccess(AjaxResult<UserPrivateInfo> res) {
        ((PostLogedInActivity)getActivity()).dismissIndeterminateProgress();
        if (!res.hasError()) {
            if (!Utils.isNullOrEmpty(res.getResult().getFirstName())) {
                mEditFirstName.setText(res.getResult().getFirstName());
            }
            if (!Utils.isNullOrEmpty(res.getResult().getLastName())) {
                mEditLastName.setText(res.getResult().getLastName());
            }

            if (!Utils.isNullOrEmpty(res.getResult().getEmail())) {
                mEditEmail.setText(res.getResult().getEmail());
                // Stored as the current email, which the save button compares against, so an
                // unchanged field counts as no change.
                userSettings.setEmail(res.getResult().getEmail());
            }

            if (res.getResult().getGender() != -1) {
                mEditGender.setSelection(res.getResult().getGender());
            }

            if (!Utils.isNullOrEmpty(res.getResult().getDateOfBirth())) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date = sdf.parse(res.getResult().getDateOfBirth());
                    myCalendar.setTime(date);
                    updateLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!Utils.isNullOrEmpty(res.getResult().getImageUrl())) {
                setPhoto(res.getResult().getImageUrl());
            }
        }
    }

	/**
	 * Request code 100 sends the chosen image to the gallery branch of onActivityResult.
	 */
	public void pickAImage() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, 100);
    }

	/**
	 * Each option button only records its choice in mAction and dismisses the dialog. Cancel, or
	 * any other way of dismissing, leaves the 0 set here, so the dismiss listener does nothing.
	 */
	public void popup() {
		mAction = 0;
		final Dialog dialog = new Dialog(getActivity());
		Window window = dialog.getWindow();
		if (window != null) {
			// requestFeature has to be called before the setContentView below.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(R.layout.d_change_profile_photo);
        final LinearLayout takePhotoButton = (LinearLayout) dialog.findViewById(R.id.take_photo_btn);
        final LinearLayout choosePhotoButton = (LinearLayout) dialog.findViewById(R.id.choose_photo_btn);
        final LinearLayout deletePhotoButton = (LinearLayout) dialog.findViewById(R.id.delete_photo_btn);
        takePhotoButton.setOnClickListener(view -> {
            mAction = 1;
            dialog.dismiss();
        });
        choosePhotoButton.setOnClickListener(view -> {
            mAction = 2;
            dialog.dismiss();
        });
        deletePhotoButton.setOnClickListener(view -> {
            mAction = 3;
            dialog.dismiss();
        });
        dialog.findViewById(R.id.cancel_btn_edit_profile).setOnClickListener(view -> dialog.dismiss());

		dialog.show();
		// The chosen action runs once the dialog is gone
		dialog.setOnDismissListener(dialog1 -> {
            if (mAction == 1) {
                takePhoto();
            } else if (mAction == 2) {
                pickAImage();
            } else if (mAction == 3) {
                sendDeletePhoto();
            }
        });
	}
}
