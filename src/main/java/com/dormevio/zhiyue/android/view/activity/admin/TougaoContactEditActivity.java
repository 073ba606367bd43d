/*
 * Edits the contact that a contribution can carry and returns it to the caller through setResult.
 * onCreate fills the inputs from the model's cached contact or, failing that, from one loaded by
 * ContactTask. The save button either returns need_contact false with empty strings, or validates
 * the inputs, saves them with createContact and returns them with need_contact true. Both answers
 * use RESULT_OK, so callers tell them apart only by need_contact.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.ayncio.HeaderActionTask;

/**
 * 投稿的联系方式: name, address and phone, and whether the contribution carries them. A contact
 * that is attached is saved on the server first ({@code buildCreateContact}); the values come back
 * in the result Intent. Back leaves without data (the editor keeps what it shows).
 */
public class TougaoContactEditActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * The edit flag's extra name and the result keys read back by the static getters below; the
	 * getters and finishWith must use the same keys.
	 */
	static final String EXTRA_EDIT = "edit";
	static final String RESULT_NEED_CONTACT = "need_contact";
	static final String RESULT_NAME = "contact_name";
	static final String RESULT_ADDRESS = "contact_address";
	static final String RESULT_TEL = "contact_tel";

	ZhiyueModel zhiyueModel;
	CheckBox needContact;
	EditText nameInput;
	EditText addressInput;
	EditText telInput;

	/** 添加联系方式 */
	public static void start(Activity activity, int requestCode) {
		start(activity, false, requestCode);
	}

	/** edit: the contribution shows a contact now */
	public static void start(Activity activity, boolean edit, int requestCode) {
		Intent intent = new Intent(activity, TougaoContactEditActivity.class);
		intent.putExtra(EXTRA_EDIT, edit);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * A missing extra reads as false, meaning no contact.
	 */
	public static boolean getNeedContactForResult(Intent data) {
		return data.getBooleanExtra(RESULT_NEED_CONTACT, false);
	}

	public static String getContactNameForResult(Intent data) {
		return data.getStringExtra(RESULT_NAME);
	}

	public static String getContactAddressForResult(Intent data) {
		return data.getStringExtra(RESULT_ADDRESS);
	}

	public static String getContactTelForResult(Intent data) {
		return data.getStringExtra(RESULT_TEL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tougao_contact_edit);
		initHeader2BtnSP(R.string.title_contact, R.drawable.ico_arrowleft, R.string.btn_save);
		initSlidingMenu();
		menu.setTouchModeAbove(0);

		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		needContact = (CheckBox) findViewById(R.id.check_need_contact);
		nameInput = (EditText) findViewById(R.id.edit_contact_name);
		addressInput = (EditText) findViewById(R.id.edit_contact_address);
		telInput = (EditText) findViewById(R.id.edit_contact_tel);

		// a new contact is attached; when editing the shown one, it can also be taken off
		needContact.setChecked(true);
		// The checkbox starts checked and is shown only in edit mode, so when adding a contact it
		// cannot be unchecked and the inputs stay enabled.
		needContact.setVisibility(getIntent().getBooleanExtra(EXTRA_EDIT, false) ? View.VISIBLE : View.GONE);
		needContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setInputsEnabled(isChecked);
			}
		});

		Contact contact = zhiyueModel.getContact();
		if (contact != null) {
			fill(contact);
		} else {
			new ContactTask(zhiyueModel).getContact(new ContactTask.Callback() {
				@Override
				public void handle(Exception e, Contact loaded) {
					// Fills only while the name field is still blank, so text typed during the
					// load is not overwritten; a load that yields no contact leaves the fields as
					// they are.
					if (loaded != null && StringUtils.isBlank(nameInput.getText().toString())) {
						fill(loaded);
					}
				}
			});
		}
	}

	private void fill(Contact contact) {
		nameInput.setText(contact.getName());
		addressInput.setText(contact.getAddress());
		telInput.setText(contact.getPhone());
	}

	private void setInputsEnabled(boolean enabled) {
		nameInput.setEnabled(enabled);
		addressInput.setEnabled(enabled);
		telInput.setEnabled(enabled);
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// Unchecked means the contribution drops its contact: nothing is sent to the server, and
		// empty strings go back with need_contact false.
		if (!needContact.isChecked()) {
			finishWith(false, "", "", "");
			return;
		}
		final String name = nameInput.getText().toString().trim();
		final String address = addressInput.getText().toString().trim();
		final String tel = telInput.getText().toString().trim();
		// Address may be blank, but name and phone must not be, and the phone must also pass
		// isPhoneNumber; the checks run in this order, so the first rule that fails gives the
		// notice.
		if (StringUtils.isBlank(name)) {
			notice(R.string.contact_name_empty);
			return;
		}
		if (StringUtils.isBlank(tel)) {
			notice(R.string.contact_tel_empty);
			return;
		}
		if (!StringUtils.isPhoneNumber(tel)) {
			notice(R.string.contact_tel_invalid);
			return;
		}
		new HeaderActionTask(this, R.string.contact_save_failed) {
			@Override
			protected ActionMessage call() throws Exception {
				// The values are handed back only from done, after createContact has returned; the
				// trimmed strings captured above are what is both saved and returned.
				return zhiyueModel.createContact(name, address, tel);
			}

			@Override
			protected void done(ActionMessage result) {
				finishWith(true, name, address, tel);
			}
		}.execute();
	}

	private void finishWith(boolean need, String name, String address, String tel) {
		Intent data = new Intent();
		data.putExtra(RESULT_NEED_CONTACT, need);
		data.putExtra(RESULT_NAME, name);
		data.putExtra(RESULT_ADDRESS, address);
		data.putExtra(RESULT_TEL, tel);
		setResult(RESULT_OK, data);
		finish();
	}
}
