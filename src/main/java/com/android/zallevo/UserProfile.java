/*
 * Runs the profile screen used both for signing up and for editing an existing profile, with the
 * mode chosen by the Submit_Button extra. On start it reads the user id and location from shared
 * preferences. For a logged-in user it fetches the stored profile on a worker thread and fills the
 * form. Photos for the main image and three thumbnails go from camera or gallery through a square
 * crop into fixed files, and a short video can be recorded to a fixed path. Submitting validates
 * the form, then a worker thread posts a multipart request built from the fields, photo files and
 * video, and results come back through runOnUiThread.
 */
package com.android.zallevo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.zallevo.common.ImageLoader;
import com.android.zallevo.common.MyClass;
import com.android.zallevo.common.MyDialog;
import com.android.zallevo.common.OpenHelper;
import com.android.zallevo.common.UserFunctions;
import com.android.zallevo.gcm.GCMIntentService;
import com.zallevo.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Activity {
	
	// LogCat tag
	private static final String TAG = UserProfile.class.getSimpleName();

	/**
	 * Rounded default avatar that all four image views show until a real picture is loaded. The
	 * thumbnail click handlers compare against it to tell an empty slot from a filled one.
	 */
	private Bitmap myBitmap;
	TextView header;
	ImageView user_image;
	EditText name_edit,about_self_edit,email_edit,status_edit,pass_edit;
	Spinner select_gender_spin,looking_for_spin;
	Button select_gender_btn,looking_for_btn,logout_btn,DD_btn,MM_btn,YYYY_btn,Submit_btn,Change_Pass_btn,uploadVideo,showVideo,btnBdayProfile;
	TableRow Birth_date_row,tableRow_pass;
	SharedPreferences user_id_share,user_B_day;
	/**
	 * Read once in onCreate from user_id_share. UserId stays empty for a new sign-up, which makes
	 * Edit_Profile skip loading. Latitude and Longitude default to "0" and are sent unchanged with
	 * the profile.
	 */
	String UserId,Latitude,Longitude;
	MyClass myclass;
	private ProgressDialog pd;
	/**
	 * year, month and day seed the date picker. month is zero-based, as Calendar and DatePicker
	 * use it, so every place that displays or stores it adds 1.
	 */
	private int year,isProPic;
	private int month,day;
	/**
	 * btn_name holds the Submit_Button extra and selects the mode: "Update Profile" for editing,
	 * "Submit" for sign-up. User_Picture to User_Picture4 hold the four image URLs returned by the
	 * server.
	 */
	String btn_name,User_Picture,User_Picture2,User_Picture3,User_Picture4;
	/**
	 * dateofbirth keeps the birth date as day/month/year without zero padding, for example
	 * "7/3/YYYY". SetProfile parses it again before sending, and it is also mirrored into the
	 * user_B_day preferences.
	 */
	String dateofbirth="",strVideo;
	/**
	 * Request codes that onActivityResult matches for the camera photo, the gallery pick and the
	 * crop. Since they are boxed Integers, the comparisons there unbox them.
	 */
	public static Integer CAMERA_INTENT=12;
	public static Integer PHOTO_INTENT=123;
	Integer PHOTO_PICK=1234;
	Integer PHOTO_CROP=999;
	private String strBday;

	private ImageView imgvwProfilePic1;
	private ImageView imgvwProfilePic2;
	private ImageView imgvwProfilePic3;

	/**
	 * Bitmap taken from the last tapped thumbnail and handed to setImage.
	 */
	private Bitmap bitmap;

	/**
	 * Flags for which view the next crop result belongs to: 00 is the main image, and 11, 22 and
	 * 33 are the three thumbnails. Each click handler sets one and clears the others, and
	 * onActivityResult clears it once used.
	 */
	private boolean isAddProfilePic00=false;
	/**
	 * Flags for which thumbnail the setImage dialog acts for. Each thumbnail click sets exactly
	 * one of them.
	 */
	private boolean isAddProfilePic1=false;
	private boolean isAddProfilePic2=false;
	private boolean isAddProfilePic3=false;
	private boolean isAddProfilePic11=false;
	private boolean isAddProfilePic22=false;
	private boolean isAddProfilePic33=false;
	/**
	 * Local files of the cropped photos. filePath is for the main image and is sent as
	 * imageupload; filePath2 to filePath4 are for thumbnails 1 to 3 and are sent as imageupload2
	 * to imageupload4. A null value means no new photo was picked for that slot.
	 */
	String filePath,filePath2,filePath3,filePath4;

	/**
	 * Set when "Set Image" saves a thumbnail's bitmap through SaveImage. In update mode any of
	 * them makes SetProfile send the User_profilepic.png file as the main image.
	 */
	private boolean isAddProfilePic1SetPath=false;
	private boolean isAddProfilePic2SetPath=false;
	private boolean isAddProfilePic3SetPath=false;

	private ArrayList<ContentBody> alProfilePic;

	// Camera capturing video request code
	private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;

	// Directory name to store captured images and videos
	private static final String IMAGE_DIRECTORY_NAME = "ZalleVo";

	/**
	 * Set by recordVideo before the camera is launched, and read when the video result comes back.
	 */
	private Uri fileUri; // file url to store image/video

	/**
	 * Path of the last recorded video. When it is set, SetProfile attaches it as videoupload.
	 */
	private String videoPath;

	public static final int MEDIA_TYPE_VIDEO = 2;

	// Create an anonymous implementation of OnDateSetListener
	private OnDateSetListener datePickerListener = new OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@SuppressLint("SimpleDateFormat")
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// The chosen date and today are both run through the same day-only format, so the time
			// of day drops out and the difference comes out in whole days.
			SimpleDateFormat dfDate  = new SimpleDateFormat("dd-MM-yyyy");
			Date d = null, d1 = null;
			Calendar cal=Calendar.getInstance();
			try {
				d = dfDate.parse(day+"-"+(month+1)+"-"+year);
				d1 = dfDate.parse(dfDate.format(cal.getTime()));
			}catch (ParseException e) {
				e.printStackTrace();
			}

			// One day is 86,400,000 ms, and the age is whole days divided by 365, ignoring leap
			// days. For example, 6,570 days gives 18 and passes, while 6,569 days gives 17 and is
			// refused.
			int diffInDays = (int)((d1.getTime() - d.getTime())/ (1000 * 60 * 60 * 24));
			int age = diffInDays/365;
			if(age <18){
				// A refused date leaves the date buttons and the stored birthday unchanged.
				errordialog("You must be 18+ to use this application");
			}else{
				// set selected date into textview
				DD_btn.setText(String.valueOf(day));
				MM_btn.setText(String.valueOf(month+1));
				YYYY_btn.setText(String.valueOf(year));
				// Uses the same unpadded day/month/year form that Edit_Profile writes, and
				// SetProfile reads it back from here.
				dateofbirth=day+"/"+(month+1)+"/"+year ;

				Editor bedit = user_B_day.edit();
				bedit.putString("u_bday", dateofbirth);
				bedit.commit();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		myclass = new MyClass();
		Intent intent=getIntent();
		// getExtras() must be non-null here, so the caller has to pass Submit_Button. Its text
		// also becomes the submit button's label and decides the mode used below and in
		// SetProfile.
		btn_name = intent.getExtras().getString("Submit_Button");
		status_edit=(EditText) findViewById(R.id.editText_status);
		name_edit=(EditText) findViewById(R.id.editText_name);
		about_self_edit=(EditText) findViewById(R.id.editText_about_your_self);
		btnBdayProfile=(Button) findViewById(R.id.btnBdayProfile);
		email_edit=(EditText) findViewById(R.id.editText_email);
		pass_edit=(EditText) findViewById(R.id.editText_password);
		header=(TextView) findViewById(R.id.textView_title_profile);
		select_gender_btn=(Button) findViewById(R.id.button_select_gender);
		looking_for_btn=(Button) findViewById(R.id.button_looking_for);
		logout_btn=(Button) findViewById(R.id.button_logout);
		DD_btn=(Button) findViewById(R.id.btn_day);
		MM_btn=(Button) findViewById(R.id.btn_month);
		YYYY_btn=(Button) findViewById(R.id.btn_year);
		Submit_btn=(Button) findViewById(R.id.button_Submit);
		Change_Pass_btn=(Button) findViewById(R.id.button_Change_Password);
		uploadVideo=(Button) findViewById(R.id.button_upload_video);
		showVideo=(Button) findViewById(R.id.button_show_video);
		tableRow_pass=(TableRow) findViewById(R.id.tableRow_pass);

		imgvwProfilePic1=(ImageView) findViewById(R.id.imgvw_add_profile_pic_1);
		imgvwProfilePic2=(ImageView) findViewById(R.id.imgvw_add_profile_pic_2);
		imgvwProfilePic3=(ImageView) findViewById(R.id.imgvw_add_profile_pic_3);

		// The date buttons only display the date. Taps on the whole Birth_date_row open the picker
		// (see addListenerOnTextview).
		DD_btn.setEnabled(false);MM_btn.setEnabled(false);YYYY_btn.setEnabled(false);

		Submit_btn.setText(btn_name);
		// In update mode the password row is hidden. In sign-up mode the change-password and
		// logout buttons are hidden, because no account exists yet.
		if(btn_name.trim().equalsIgnoreCase("Update Profile")){
			tableRow_pass.setVisibility(TableRow.GONE);
		}
		else{
			Change_Pass_btn.setVisibility(Button.GONE);
			logout_btn.setVisibility(Button.GONE);
		}
		select_gender_spin=(Spinner) findViewById(R.id.spinner_gender);
		looking_for_spin=(Spinner) findViewById(R.id.spinner_look);
		Birth_date_row=(TableRow) findViewById(R.id.tableRow_birth_date);
		user_image=(ImageView) findViewById(R.id.imageView_profile_picture);

		//Share preference for getting Login Details
		user_id_share=getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
		user_B_day=getApplicationContext().getSharedPreferences("user_B_day", MODE_PRIVATE);
		// Missing keys give an empty UserId and "0" coordinates. The same preferences later
		// receive UserName and, after sign-up, the new UserId.
		UserId=user_id_share.getString("UserId", "");
		Latitude=user_id_share.getString("latitude", "0");
		Longitude=user_id_share.getString("longitude", "0");

		myBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.user_img);
		myBitmap=myclass.getRoundBitmap(myBitmap);
		user_image.setImageBitmap(myBitmap);
		imgvwProfilePic1.setImageBitmap(myBitmap);
		imgvwProfilePic2.setImageBitmap(myBitmap);
		imgvwProfilePic3.setImageBitmap(myBitmap);

		//Set font.
		header.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Submit_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		logout_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		Change_Pass_btn.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		uploadVideo.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		btnBdayProfile.setTypeface(myclass.helvetica_neue_ultralight(getApplicationContext()));
		status_edit.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		name_edit.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		about_self_edit.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		email_edit.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		select_gender_btn.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		looking_for_btn.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		DD_btn.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		MM_btn.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		YYYY_btn.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));

		//Set hint text color.
		status_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		name_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		about_self_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		email_edit.setHintTextColor(getResources().getColor(R.color.hint_color));
		pass_edit.setHintTextColor(getResources().getColor(R.color.hint_color));

		if(btn_name.trim().equalsIgnoreCase("Submit")){
			pass_edit.setTypeface(myclass.helvetica_neue_light(getApplicationContext()));
		}

		try{
			// Edit_Profile returns at once, because its network call runs on a worker thread. The
			// form is filled later from the UI thread, after onCreate has finished installing the
			// listeners below.
			Edit_Profile(); //Call to Edit Profile.
		}catch (Exception e) {
			e.printStackTrace();
		}

		SelectGender_And_LookingFor(); //Gender and Looking for action.

		// Initialise the date fields and the birth date picker.
		setCurrentDateOnView();
		addListenerOnTextview();

		//Action for Change Password.
		Change_Pass_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ChangePassword.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		user_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main image always goes straight to the picker. Clearing the thumbnail flags
				// makes performCrop and onActivityResult route the crop to User_profilepic.png and
				// user_image.
				isAddProfilePic00=true;
				isAddProfilePic11=isAddProfilePic22=isAddProfilePic33=false;
				imageSelect();
			}
		});

		imgvwProfilePic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the drawable to be a BitmapDrawable. A thumbnail that still shows
				// the default bitmap opens the picker; one that shows a picture opens setImage,
				// which offers to reuse or replace it.
				bitmap = ((BitmapDrawable)imgvwProfilePic1.getDrawable()).getBitmap();
				isAddProfilePic11=true;
				isAddProfilePic00=isAddProfilePic22=isAddProfilePic33=false;
				if(myBitmap.equals(bitmap)){
					isAddProfilePic3=false;
					isAddProfilePic2=false;
					isAddProfilePic1=true;
					imageSelect();
				}
				else{
					isAddProfilePic3=false;
					isAddProfilePic2=false;
					isAddProfilePic1=true;
					setImage(bitmap);
				}
			}
		});

		// Same flow as the first thumbnail, but for slot 2, whose crop file is sent as
		// imageupload3.
		imgvwProfilePic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ((BitmapDrawable)imgvwProfilePic2.getDrawable()).getBitmap();
				isAddProfilePic22=true;
				isAddProfilePic00=isAddProfilePic11=isAddProfilePic33=false;
				if(myBitmap.equals(bitmap)){
					isAddProfilePic1=false;
					isAddProfilePic2=true;
					isAddProfilePic3=false;
					imageSelect();					
				}else{
					isAddProfilePic1=false;
					isAddProfilePic2=true;
					isAddProfilePic3=false;
					setImage(bitmap);
				}
			}
		});

		// Same flow for slot 3, whose crop file is sent as imageupload4.
		imgvwProfilePic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = ((BitmapDrawable)imgvwProfilePic3.getDrawable()).getBitmap();
				isAddProfilePic33=true;
				isAddProfilePic00=isAddProfilePic11=isAddProfilePic22=false;
				if(myBitmap.equals(bitmap)){
					isAddProfilePic1=false;
					isAddProfilePic2=false;
					isAddProfilePic3=true;
					imageSelect();	
				}
				else{
					isAddProfilePic1=false;
					isAddProfilePic2=false;
					isAddProfilePic3=true;
					setImage(bitmap);
				}
			}
		});

		logout_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setLogoutDialog();//Logout dialog.
			}
		});

		Submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(!myclass.isConnected(getApplicationContext())){
						errordialog(getResources().getString(R.string.no_internet));
					}else{
						// The email pattern accepts dot-separated local parts, then a domain of
						// dot-separated labels ending in a label of at least two letters. An
						// address with no dot after the @ therefore fails.
						Pattern pattern = Pattern.compile("^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
						Matcher matcher=pattern.matcher(email_edit.getText().toString().trim());
						// The checks run in order and stop at the first failure, each reported
						// through errordialog. Password rules apply only in Submit mode, where a
						// trimmed password shorter than 6 characters is refused.
						if(status_edit.getText().toString().trim().equals("")){
							errordialog("Please enter Status");
						}else if(name_edit.getText().toString().trim().equals("")){
							errordialog("Please enter Name");
						}else if(email_edit.getText().toString().trim().equals("")){
					errordialog(getResources().getString(R.string.email_validation));
				}else if(!matcher.matches()){
					errordialog(getResources().getString(R.string.email_validation));
				}else if(btn_name.trim().equalsIgnoreCase("Submit") && pass_edit.getText().toString().trim().equals("")){
					errordialog("Please enter Password");
				}else if(btn_name.trim().equalsIgnoreCase("Submit") && pass_edit.getText().toString().trim().length()<6){
					errordialog("Password should be of minimum 6 characters");
				}else if(DD_btn.getText().toString().trim().equals("DD") || MM_btn.getText().toString().trim().equals("MM") || YYYY_btn.getText().toString().trim().equals("YYYY")){
					errordialog("Please enter Date of birth");
				}
				else if(select_gender_btn.getText().toString().trim().equals("")){
					errordialog("Please select Gender");
				}else if(looking_for_btn.getText().toString().trim().equals("")){
					errordialog("Please select Looking for");
				}else if(about_self_edit.getText().toString().trim().equals("")){
						errordialog("Please enter About your self");
					}else if(filePath == null && Submit_btn.getText().toString().equalsIgnoreCase("Submit")){
						if(ImageLoader.filePath == null){
							errordialog("Please choose profile picture");
						}else if(ImageLoader.filePath.equalsIgnoreCase("downloading")){
							if (pd == null || !pd.isShowing()) 
								pd = ProgressDialog.show(UserProfile.this, "", "Please Wait...", true, false);
						}
					}
					else{
						SetProfile();//Call to Set Profile
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// Record a profile video
		uploadVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordVideo();
			}
		});

		//getting Video from Device Storage
		showVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Plays the locally recorded video at the fixed path that getOutputMediaFile
					// creates. Once Edit_Profile loads, this listener is replaced by one that
					// plays the server URL.
					File Video_path=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME + "/Winkle_Meet_Profile_Video.mp4");
					if(Video_path.exists()){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(Video_path), "video/mp4");
						startActivity(intent);
					}else{
						Toast.makeText(UserProfile.this, "Sorry, No video uploaded", Toast.LENGTH_LONG).show();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);	
	}

	@Override
	protected void onPause() {
		try{
			myclass.Notification_receive_cancle();
		}catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try{
			myclass.Notification_receive_cancle();
		}catch (Exception e) {}
		super.onDestroy();
	}

	private void recordVideo() {
		// The duration limit is given in seconds. The camera app writes to fileUri, and
		// onActivityResult later turns that into videoPath.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // set the video image quality to high
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		// start the Video Capture Intent
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// The output goes as ClipData with grants, as the framework would add them itself.
		intent.setClipData(android.content.ClipData.newRawUri("", fileUri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
	}

	//Post text and image on server
	public void SetProfile(){
		// This is called again here even though the submit handler already checked the connection.
		if(!myclass.isConnected(getApplicationContext())){
			errordialog(getResources().getString(R.string.no_internet));
		}else{
			if (pd == null || !pd.isShowing()) 
				pd = ProgressDialog.show(UserProfile.this, "", "Please Wait...", true, false);
			Log.e("IN SET PROFILE ONCLICK", "IN SET PROFILE ON CLICK");
			// The request is built and sent on a new thread so that network I/O stays off the UI
			// thread. Every UI change after that goes back through runOnUiThread.
			Runnable setprofilethread = new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					try {
						if (Submit_btn.getText().toString().trim().equalsIgnoreCase("Submit")){		
							Log.e("SUBMIT ONCLICK", "SUBMIT ON CLICK");
							entity.addPart("mode", new StringBody("addUser"));													
						}else{
							Log.e("UPDATE  ON CLICK", "UPDATE ON CLICK");
							//Edit shared preference for getting Login Details
							Editor edit = user_id_share.edit();
							edit.putString("UserName", name_edit.getText().toString());
							Log.e("UserName: ", "UserName : "+name_edit.getText().toString());
							edit.commit();
							entity.addPart("mode", new StringBody("updateUser"));
							entity.addPart("userId", new StringBody(UserId));
						}

						// Each picked photo file is attached as its own part, and null paths are
						// skipped, so only photos chosen in this session are uploaded.
						if (Submit_btn.getText().toString().trim().equalsIgnoreCase("Submit")){
							if (filePath != null) {
								File sourceFile = new File(filePath);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload", encFile);
							}
							if((filePath2 != null)) {
								File sourceFile = new File(filePath2);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload2", encFile);
							}
							if((filePath3 != null)) {
								File sourceFile = new File(filePath3);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload3", encFile);
							}
							if((filePath4 != null)) {
								File sourceFile = new File(filePath4);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload4", encFile);
							}
						}else{
							// In update mode, a thumbnail saved with "Set Image" makes the main
							// photo part use User_profilepic.png from makeDir. This replaces any
							// filePath that came from a crop.
							if(isAddProfilePic1SetPath==true || isAddProfilePic2SetPath==true || isAddProfilePic3SetPath==true){
								File f2=new File(myclass.makeDir(UserProfile.this),"User_profilepic.png");
								filePath = f2.getAbsolutePath();
								if (filePath != null) {
									File sourceFile = new File(filePath);
									ContentBody encFile = new FileBody(sourceFile);
									entity.addPart("imageupload", encFile);
								}								
							}
							else if (filePath != null) {
								File sourceFile = new File(filePath);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload", encFile);
							}
							if((filePath2 != null)) {
								File sourceFile = new File(filePath2);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload2", encFile);
							}
							if((filePath3 != null)) {
								File sourceFile = new File(filePath3);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload3", encFile);
							}
							if((filePath4 != null)) {
								File sourceFile = new File(filePath4);
								ContentBody encFile = new FileBody(sourceFile);
								entity.addPart("imageupload4", encFile);
							}
						}
						
						if(videoPath!=null){
							File sourceFile = new File(videoPath);
							ContentBody encFile1 = new FileBody(sourceFile);
							entity.addPart("videoupload", encFile1);
						}

						entity.addPart("profilestatus", new StringBody(status_edit.getText().toString().trim()));
						entity.addPart("name", new StringBody(name_edit.getText().toString().trim()));
						entity.addPart("emailid", new StringBody(email_edit.getText().toString().trim()));

						// Parsing and formatting again pads the stored date, so "7/3/YYYY" becomes
						// "07/03/YYYY". If dateofbirth cannot be parsed, the exception reaches the
						// catch below, the remaining parts are not added, and the request is still
						// sent.
						Date date = (new SimpleDateFormat("dd/MM/yyyy")).parse(dateofbirth);
						String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
						Log.e("oneWayTripDate", "::>>>oneWayTripDate<<<<::" + formattedDate);
						
						entity.addPart("dateofbirth", new StringBody(formattedDate));
						entity.addPart("gender", new StringBody(select_gender_btn.getText().toString().trim()));
						entity.addPart("lookingfor", new StringBody(looking_for_btn.getText().toString().trim()));
						entity.addPart("aboutyourself", new StringBody(about_self_edit.getText().toString().trim()));

						entity.addPart("latitude", new StringBody(Latitude));
						entity.addPart("longitude", new StringBody(Longitude));
						entity.addPart("deviceType", new StringBody("2"));
						entity.addPart("deviceToken", new StringBody(Login.regId));

						// The password part is sent only in sign-up mode, which matches the
						// password validation in the submit handler.
						if(btn_name.trim().equalsIgnoreCase("Submit")){
							entity.addPart("password", new StringBody(pass_edit.getText().toString().trim()));
						}
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch(Exception e1){
						e1.printStackTrace();
					}
					Log.e("User PROFILE: ", "JSON Request>>>>>>>>>>>>> : "+entity);

					final UserFunctions userFunction = new UserFunctions(getApplicationContext());
					// This call blocks the worker thread. A null result leads to a "try again"
					// toast and nothing else changes.
					final JSONObject json = userFunction.SetProfile(entity);
					Log.e("User PROFILE: ", "JSON Response : "+json);
					if (json == null) {
						UserProfile.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									pd.dismiss();
								}catch (Exception e) {}
								Toast.makeText(UserProfile.this, "Please try again later...",Toast.LENGTH_SHORT).show();
							}
						});
					} else { //Parsing JSON Response.
						try{
							// The reply carries a status and a results object. "ok" counts as
							// success, and in both cases results.success holds the message shown
							// to the user.
							final JSONObject results = json.getJSONObject("results");
							final String status = json.getString("status");
							if (status.equalsIgnoreCase("ok")) {
								final String success = results.getString("success");
								UserProfile.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On sign-up, the user_id from results becomes the stored
										// UserId, with "0" stored if it cannot be read. The
										// birthday is saved alongside it.
										String u_id="0";
										if (Submit_btn.getText().toString().trim().equalsIgnoreCase("Submit")){
											try {
												u_id=results.getString("user_id");												
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Editor edit = user_id_share.edit();
											edit.putString("UserId", u_id);
											edit.putString("UserName", name_edit.getText().toString());
											Log.e("UserName: ", "UserName : "+name_edit.getText().toString());
											edit.commit();

											Editor bedit = user_B_day.edit();
											bedit.putString("u_bday", dateofbirth);
											bedit.commit();											
										}
										try{
											pd.dismiss();
										}catch (Exception e) {}
										Toast.makeText(UserProfile.this, success, Toast.LENGTH_SHORT).show();
										// RESULT_OK tells the calling activity that the profile
										// was saved. The transition that follows depends on the
										// mode.
										UserProfile.this.setResult(RESULT_OK);
										UserProfile.this.finish();

										ImageLoader imageLoader = new ImageLoader(UserProfile.this);
										imageLoader.clearCache();

										if (Submit_btn.getText().toString().trim().equalsIgnoreCase("Submit")){
											overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
										}else{
											overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
										}
									}
								});
							}else{
								// A status other than "ok" keeps the screen open and shows the
								// server's message, so the user can correct the form and submit
								// again.
								UserProfile.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											try{
												pd.dismiss();
											}catch (Exception e) {}
											errordialog(results.getString("success"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}catch (Exception e) {
							// A reply without results or status, or any other parse failure, is
							// reported as a retry toast.
							e.printStackTrace();
							UserProfile.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try{
										pd.dismiss();
									}catch (Exception e) {}
									Toast.makeText(UserProfile.this, "Please try again later...",Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			};
			new Thread(setprofilethread).start();
		}
	}

	/**
	 * The gender and looking-for buttons only show text. Taps open the matching spinner, and the
	 * spinner's selection sets the button label. Positions without a mapping leave the label as it
	 * was. Selections made by Edit_Profile reach the labels through these same listeners.
	 */
	void SelectGender_And_LookingFor(){
		//Selecting Gender
		select_gender_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_gender_spin.performClick();
			}
		});
		select_gender_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				if(position==0){
					select_gender_btn.setText("Male");
				}
				else if(position==1){
					select_gender_btn.setText("Female");
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		//Looking For
		looking_for_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				looking_for_spin.performClick();
			}
		});
		looking_for_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				if(position==0){
					looking_for_btn.setText("Friendship");
				}else if(position==1){
					looking_for_btn.setText("Relationship");
				}else if(position==2){
					looking_for_btn.setText("Just some fun");
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	//Loads the stored profile of the logged in user for editing.
	void Edit_Profile(){
		try{
			// Loading only happens for a logged-in user. In sign-up mode UserId is empty and the
			// form stays blank.
			if(UserId!=null && !UserId.equalsIgnoreCase("")){
				if(!myclass.isConnected(getApplicationContext())){
					errordialog(getResources().getString(R.string.no_internet));
				}else{
					// Unlike SetProfile, this always creates a new progress dialog. The callbacks
					// below dismiss it, and getMyDialoag dismisses it as well.
					pd = ProgressDialog.show(UserProfile.this, "", "Please Wait...", true, false);
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("mode", "editUser"));
					params.add(new BasicNameValuePair("user_id", UserId));

					new Thread(new Runnable() {
						@Override
						public void run() {
							final UserFunctions userFunction = new UserFunctions(getApplicationContext());
							final JSONObject json = userFunction.CommonObject(params);
							// With no reply, the progress dialog is dismissed and, if it was still
							// showing, a server-error dialog appears whose OK closes this screen.
							if (json == null) {
								UserProfile.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (pd.isShowing()) {
											pd.dismiss();
											getMyDialoag(getResources().getString(R.string.server_error)).show();
										}
									}
								});
								return;
							}
							// birthdateData "1" shows the birthday button and any other value
							// hides it. The value is also kept in strBday for that button's
							// Intent.
							if (json!=null && json.has("birthdateData")) {
								try {
									strBday = json.getString("birthdateData");
									UserProfile.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												if(strBday.equalsIgnoreCase("1")){
													btnBdayProfile.setVisibility(View.VISIBLE);
												}else{
													btnBdayProfile.setVisibility(View.GONE);
												}
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (json!=null && json.has("results")) {									
								try {
									final JSONObject results = json.getJSONObject("results");
									UserProfile.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try{
												//Setting value for Edit.
												status_edit.setText(results.getString("profilestatus"));
												name_edit.setText(results.getString("name"));
												about_self_edit.setText(results.getString("aboutyourself"));
												email_edit.setText(results.getString("emailid"));
												User_Picture=results.getString("imageupload");
												User_Picture2=results.getString("imageupload2");
												User_Picture3=results.getString("imageupload3");
												User_Picture4=results.getString("imageupload4");
												
												//getting Gender Spinner value and set to Spinner Gender.
												ArrayList<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.select_gender)));
												int pos = list.indexOf(results.getString("gender"));
												select_gender_spin.setSelection(pos);
												//getting Looking For value and set to Spinner Looking For.
												ArrayList<String> list_ = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.looking_for)));
												int pos_ = list_.indexOf(results.getString("lookingfor"));
												looking_for_spin.setSelection(pos_);
												//set birth date
												dateofbirth=results.getString("dateofbirth");
												// The server date is split on "/" as day, month and
												// year, and the month is made zero-based for the
												// picker. Leading zeros drop out, so "07/03/YYYY" is
												// stored back as "7/3/YYYY".
												String [] s=dateofbirth.split("/");
												day =Integer.parseInt(s[0]);
												month =Integer.parseInt(s[1])-1;
												year =Integer.parseInt(s[2]);
												DD_btn.setText(String.valueOf(day));
												MM_btn.setText(String.valueOf(month+1));
												YYYY_btn.setText(String.valueOf(year));
												dateofbirth = day + "/" + (month + 1) + "/" + year;
												Log.v("dateofbirth",">>>???>>>"+dateofbirth);

												//Edit shared preference for getting B-DAY Details
												Editor bedit = user_B_day.edit();
												bedit.putString("u_bday", dateofbirth);
												bedit.commit();

												//Edit shared preference for getting Login Details
												Editor edit = user_id_share.edit();
												edit.putString("UserName", name_edit.getText().toString());
												Log.e("UserName: ", "UserName : "+name_edit.getText().toString());
												edit.commit();

												// The server URL order is shifted by one against the
												// views. imageupload goes to the main image, and
												// imageupload2 to imageupload4 go to thumbnails 1 to
												// 3, matching the parts SetProfile sends. Each view
												// is tagged with its own URL before loading.
												ImageLoader imageLoader = new ImageLoader(UserProfile.this);
												user_image.setTag(""+User_Picture);
												imgvwProfilePic1.setTag(""+User_Picture2);
												imgvwProfilePic2.setTag(""+User_Picture3);
												imgvwProfilePic3.setTag(""+User_Picture4);

												imageLoader.DisplayImage(""+User_Picture, UserProfile.this, user_image, user_image.getWidth(),true);
												imageLoader.DisplayImage(""+User_Picture2, UserProfile.this, imgvwProfilePic1, imgvwProfilePic1.getWidth(),true);
												imageLoader.DisplayImage(""+User_Picture3, UserProfile.this, imgvwProfilePic2, imgvwProfilePic2.getWidth(),true);
												imageLoader.DisplayImage(""+User_Picture4, UserProfile.this, imgvwProfilePic3, imgvwProfilePic3.getWidth(),true);

												strVideo = results.getString("videoupload");
												Log.e("::::::LOG", "LOGGGGG"+results.getString("videoupload"));

												// Replaces the local-file listener from onCreate.
												// From here on, the button plays the server's video
												// URL, or shows a toast when that URL is empty.
												showVideo.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														if(!strVideo.equalsIgnoreCase("")){
															Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strVideo));
															intent.setDataAndType(Uri.parse(strVideo), "video/mp4");
															startActivity(intent);
														}else{
															Toast.makeText(UserProfile.this, "Sorry, No video uploaded", Toast.LENGTH_LONG).show();
														}
													}
												});
												
												// Opens ZalleVoPartyVideo for this user and passes
												// birthdateData on as isDownload.
												btnBdayProfile.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent i=new Intent(UserProfile.this,ZalleVoPartyVideo.class);
														i.putExtra("isUserBday", "0");
														i.putExtra("friendId", UserId);
														i.putExtra("isDownload", strBday);
														startActivity(i);
													}
												});

												try{
													if(pd.isShowing()){
														pd.dismiss();
													}
												}catch (Exception ex) {
													ex.printStackTrace();
												}
											}catch (Exception e) {
												UserProfile.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														getMyDialoag(getResources().getString(R.string.time_out)).show();
													}
												});
											}	
										}
									});
								}catch (Exception e) {
									UserProfile.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {											
											getMyDialoag(getResources().getString(R.string.time_out)).show();											
										}
									});
								}
							}else{
								UserProfile.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getMyDialoag(getResources().getString(R.string.server_error)).show();
									}
								});
							}
						}
					}).start();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Initialise the date used by the DatePicker with the current date.
	public void setCurrentDateOnView() {
		// This runs in onCreate before the load result arrives, so a loaded birth date overwrites
		// these values. The picker starts from whatever the fields hold when it is first created.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public void addListenerOnTextview() {
		Birth_date_row.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// 12345 is the id that onCreateDialog answers with the date picker. With this
				// deprecated managed-dialog API, the dialog is created once and then reused.
				showDialog(12345);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 12345:
			return new DatePickerDialog(this, datePickerListener, year, month,day);
		}
		return null;
	}

	//Lets the user pick a photo from the camera or the library.
	private void imageSelect() {
		// Offers camera or gallery. Both results go through performCrop, and the target view has
		// already been chosen by the caller's flags.
		final AlertDialog dialog = new AlertDialog.Builder(UserProfile.this).create();
		dialog.setTitle("Pick Photo From");
		dialog.setCancelable(true);

		Button btn_tpic = new Button(UserProfile.this);
		btn_tpic.setText("Camera");
		btn_tpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra,
				// which onActivityResult handles.
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, PHOTO_INTENT);
				dialog.dismiss();
			}
		});

		Button btn_existing = new Button(UserProfile.this);
		btn_existing.setText("Photo Library");
		btn_existing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i,PHOTO_PICK);
				dialog.dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(UserProfile.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(btn_tpic);
		layout.addView(btn_existing);
		dialog.setView(layout);
		dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// Action to Set Image.
	private void setImage(final Bitmap bitmap) {
		final AlertDialog dialog = new AlertDialog.Builder(UserProfile.this).create();
		dialog.setTitle("Pick Photo From");
		dialog.setCancelable(true);

		Button btn_tpic = new Button(UserProfile.this);
		btn_tpic.setText("Set Image");
		btn_tpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// "Set Image" saves the bitmap through SaveImage and marks the slot, so that
				// SetProfile sends the saved file as the main photo in update mode.
				if(isAddProfilePic1==true){
					isAddProfilePic1SetPath=true;
					SaveImage(bitmap);
				}
				if(isAddProfilePic2==true){
					isAddProfilePic2SetPath=true;
					SaveImage(bitmap);
				}
				if(isAddProfilePic3==true){
					SaveImage(bitmap);
					isAddProfilePic3SetPath=true;
				}
				dialog.dismiss();
			}
		});

		Button btn_existing = new Button(UserProfile.this);
		btn_existing.setText("Edit Image");
		btn_existing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Edit Image" shows the bitmap rounded in its slot and reopens the picker. The
				// double-letter flag set here routes the coming crop back to the same slot.
				if(isAddProfilePic1==true){
					imgvwProfilePic1.setImageBitmap(myclass.getRoundBitmap(bitmap));
					isAddProfilePic11=true;
					imageSelect();
				}
				if(isAddProfilePic2==true){
					isAddProfilePic22=true;
					imgvwProfilePic2.setImageBitmap(myclass.getRoundBitmap(bitmap));
					imageSelect();
				}
				if(isAddProfilePic3==true){
					isAddProfilePic33=true;
					imgvwProfilePic3.setImageBitmap(myclass.getRoundBitmap(bitmap));
					imageSelect();
				}
				dialog.dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(UserProfile.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(btn_tpic);
		layout.addView(btn_existing);
		dialog.setView(layout);
		dialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public Uri getImageUri(Activity inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Inserts the bitmap into the media store to get a content Uri that the crop activity can
		// read. The image then stays in the device's media store under the title "Title".
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==PHOTO_INTENT && resultCode==Activity.RESULT_OK){
			// On API 21 and later the bitmap is read from the "data" extra. On older versions
			// data.getData() is used directly.
			if (Build.VERSION.SDK_INT>20){
				Bitmap photo = (Bitmap) data.getExtras().get("data"); 
				Uri tempUri = getImageUri(UserProfile.this, photo);
				performCrop(tempUri);
			}else{
				performCrop(data.getData());
			}
		}

		if(requestCode==PHOTO_PICK && resultCode==Activity.RESULT_OK){
			performCrop(data.getData());
		}

		// The crop activity has already written its result to the file that performCrop chose, so
		// only that file is read here, not the Intent.
		if(requestCode==PHOTO_CROP){
			if(resultCode==Activity.RESULT_OK){
				Bitmap thePic = null;

				File f=new File(myclass.makeDir(UserProfile.this),"User_profilepic.png");
				File f2=new File(myclass.makeDir(UserProfile.this),"User_profilepic1.png");
				File f3=new File(myclass.makeDir(UserProfile.this),"User_profilepic2.png");
				File f4=new File(myclass.makeDir(UserProfile.this),"User_profilepic3.png");
				// Nothing is shown unless at least one of the four crop files exists. The flags
				// below decide which file is read.
				if (!f.exists() && !f2.exists() && !f3.exists() && !f4.exists()){
				}else{				
					Log.i("In F","In F:::"+f);
					// The main image uses an independent if and the thumbnails use an else-if
					// chain, so at most one thumbnail is updated per result. Each flag is cleared
					// once it has been used.
					if(isAddProfilePic00==true){
						filePath = f.getAbsolutePath();
						BitmapFactory.Options options=new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 2;
						thePic = BitmapFactory.decodeFile(filePath);
						user_image.setImageBitmap(myclass.getRoundBitmap(thePic));
						Log.i("SET Image 0","SET Image 0");
						isAddProfilePic00=false;						
					}
					if(isAddProfilePic11==true){
						filePath2 = f2.getAbsolutePath();
						BitmapFactory.Options options=new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 2;
						thePic = BitmapFactory.decodeFile(filePath2);
						imgvwProfilePic1.setImageBitmap(myclass.getRoundBitmap(thePic));
						Log.i("SET Image 1","SET Image 1");
						isAddProfilePic11=false;
					}
					else if(isAddProfilePic22==true){
						filePath3 = f3.getAbsolutePath();
						BitmapFactory.Options options=new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 2;	
						thePic = BitmapFactory.decodeFile(filePath3);
						imgvwProfilePic2.setImageBitmap(myclass.getRoundBitmap(thePic));
						Log.i("SET Image 2","SET Image 2");
						isAddProfilePic22=false;
					}
					else if(isAddProfilePic33==true){
						filePath4 = f4.getAbsolutePath();
						BitmapFactory.Options options=new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						options.inSampleSize = 2;								
						thePic = BitmapFactory.decodeFile(filePath4);
						imgvwProfilePic3.setImageBitmap(myclass.getRoundBitmap(thePic));
						Log.i("SET Image 3","SET Image 3");
						isAddProfilePic33=false;
					}
				}
			}
		}
		else if(requestCode==CAMERA_CAPTURE_VIDEO_REQUEST_CODE){
			if(resultCode==RESULT_OK){
				// fileUri was set by recordVideo, or restored in onRestoreInstanceState if the
				// activity was recreated meanwhile.
				videoPath = fileUri.getPath(); 
				Log.e("Video Path ", ""+videoPath);
			}else if(resultCode == RESULT_CANCELED){
				Toast.makeText(getApplicationContext(), "User cancelled video recording", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "Sorry! Failed to record video", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts to the UI thread, so worker threads may call it. The dialog comes from MyDialog,
	 * unlike the one getMyDialoag builds below.
	 */
	protected void errordialog(final String errormsg) {
		UserProfile.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyDialog myDialog = new MyDialog(UserProfile.this);
				Dialog d = myDialog.getMyDialoag(errormsg);
				d.show();
			}
		});
	}

	/**
	 * Dismisses any progress dialog first. Its only button closes the screen, which suits the load
	 * failures in Edit_Profile where the form cannot be shown.
	 */
	public Dialog getMyDialoag(String msg) {
		try {
			pd.dismiss();
		} catch (Exception e) {}
		return new AlertDialog.Builder(this)
		.setTitle("Winkle Meet")
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				UserProfile.this.finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		}).create();
	}

	private void performCrop(Uri selectedImage) {
		try {  
			// Asks for a 1:1 crop whose output is the screen width in pixels on both sides, so a
			// screen 1080 pixels wide gives 1080 by 1080. The target file uses the same names that
			// onActivityResult reads back, with the main image as the default.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");  
			// indicate image type and Uri  
			cropIntent.setDataAndType(selectedImage, "image/*");  
			//set crop properties  
			cropIntent.putExtra("crop", "true");  
			//indicate aspect of desired crop  
			cropIntent.putExtra("aspectX", 1);  
			cropIntent.putExtra("aspectY", 1);  
			DisplayMetrics matrix= new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(matrix);
			int x = matrix.widthPixels;
			cropIntent.putExtra("outputX", x);  
			cropIntent.putExtra("outputY", x);   
			if(isAddProfilePic11==true){
				File f1=new File(myclass.makeDir(UserProfile.this),"User_profilepic1.png");
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f1));  
				// return-data set to false makes the result arrive through the file rather than in
				// the Intent.
				cropIntent.putExtra("return-data",false); 
			}else if(isAddProfilePic22==true){
				File f2=new File(myclass.makeDir(UserProfile.this),"User_profilepic2.png");
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f2));  
				cropIntent.putExtra("return-data",false); 
			}else if(isAddProfilePic33==true){
				File f3=new File(myclass.makeDir(UserProfile.this),"User_profilepic3.png");
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f3));  
				cropIntent.putExtra("return-data",false); 
			}else{
				File f=new File(myclass.makeDir(UserProfile.this),"User_profilepic.png");
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));  
				cropIntent.putExtra("return-data",false); 
			}
			// start the activity - we handle returning in onActivityResult  
			startActivityForResult(cropIntent, PHOTO_CROP);  
		} catch(ActivityNotFoundException anfe){  
			//display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(UserProfile.this, errorMessage, Toast.LENGTH_SHORT);  
			toast.show();  
		}  		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save file url in bundle as it will be null on screen orientation
		// changes
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// get the file url
		fileUri = savedInstanceState.getParcelable("file_uri");
	}

	public Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns null if the directory cannot be created, or for any type other than
	 * MEDIA_TYPE_VIDEO. The video file name is fixed, so each recording replaces the previous one.
	 */
	private static File getOutputMediaFile(int type) {
		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),IMAGE_DIRECTORY_NAME);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME,"Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault()).format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Winkle_Meet_Profile_Video"+".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	/**
	 * Confirming runs callLogout, and Cancel only closes the dialog.
	 */
	public void setLogoutDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Winkle Meet");
		alertDialogBuilder.setMessage("Are you sure you want to logout?")
		.setCancelable(false)
		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				callLogout();
			}
		})
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	//Method is used to call logout API.
	private void callLogoutService() {
		// UserId comes from the field read in onCreate, because callLogout has already cleared the
		// preferences. The server reply is ignored. Login is started with NEW_TASK and CLEAR_TASK,
		// so the back stack is dropped and this screen cannot be returned to.
		try{
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mode","logout"));
			params.add(new BasicNameValuePair("userId", UserId));
			Log.e("User Profile", "logout:::" +params);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					UserFunctions userFunction = new UserFunctions(UserProfile.this);
					userFunction.CommonObject(params);

					//Redirect to Login page.
					Intent intent = new Intent(UserProfile.this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					UserProfile.this.finish();
				}
			}; 
			new Thread(runnable).start();
			// The toast appears at once, before the worker thread's request completes.
			Toast.makeText(this,"You are successfully logout.", Toast.LENGTH_LONG).show();

			//Removed all the notifications from Notification bar.
			GCMIntentService.notificationManager.cancelAll();
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * The local state is wiped first: both preference files and the local database. Only then is
	 * the server told through callLogoutService.
	 */
	private void callLogout() {
		//Edit share preference
		SharedPreferences user_id_share=this.getApplicationContext().getSharedPreferences("user_id_share", MODE_PRIVATE);
		Editor edit = user_id_share.edit();
		edit.clear();
		edit.commit();

		SharedPreferences user_B_day=this.getApplicationContext().getSharedPreferences("user_B_day", MODE_PRIVATE);
		Editor bedit = user_B_day.edit();
		bedit.clear();
		bedit.commit();

		//Delete Sqlite Database 
		try{
			// The helper's database is closed before its file is deleted. The file path is built
			// from the package name and the db_name string.
			SQLiteDatabase db = OpenHelper.getDataHelper(UserProfile.this);
			db.close();
			File sd =new File("/data/data/" + getPackageName() + "/databases/" +getResources().getString(R.string.db_name));
			if (sd.exists()) { 
				sd.delete(); 
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Home.LOGOUT_RESULT is set as the result before callLogoutService finishes this activity.
		UserProfile.this.setResult(Home.LOGOUT_RESULT);
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

		callLogoutService();
	}

	private void SaveImage(Bitmap finalBitmap) {
		// Every slot writes to the same ZalleVoCache/User_profilepic.png, so each save
		// overwrites the previous one. The saved bitmap is also shown in the main round image. For
		// PNG the quality value 90 is ignored, because the format is lossless.
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/ZalleVoCache");
		myDir.mkdirs();
		String fname = "User_profilepic.png";
		File file = new File (myDir, fname);

		// A failed write ends in the catch, and user_image then keeps its previous picture.
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			user_image.setImageBitmap(myclass.getRoundBitmap(finalBitmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
