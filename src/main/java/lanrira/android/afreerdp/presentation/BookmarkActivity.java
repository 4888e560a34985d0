/*
 * Edits one ManualBookmark through five text fields that onCreate builds and fills from it. save
 * copies the fields back and stores the bookmark. The bookmark field is the one object edited for
 * the screen's whole life: it comes from the gateway by id or is created new. save picks insert or
 * update by its id. The fields are only read in save, so leaving without pressing the button
 * stores nothing.
 */
package lanrira.android.afreerdp.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.byodclient.MyApplication;
import com.android.byodclient.R;

import lanrira.android.afreerdp.application.GlobalApp;
import lanrira.android.afreerdp.domain.ConnectionReference;
import lanrira.android.afreerdp.domain.ManualBookmark;

/**
 * Bookmark editor. A "conRef" extra naming a stored bookmark edits that one; no extra or an
 * "add" extra makes a new one. Saving stores it under the current BYOD server and user, the
 * owner BookMarkGridActivity lists by, and closes the screen. The form is built in code.
 */
public class BookmarkActivity extends Activity {
	private ManualBookmark bookmark = null;
	private EditText labelText;
	private EditText hostText;
	private EditText portText;
	private EditText userText;
	private EditText passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_bookmark_settings);
		Bundle bundle = getIntent().getExtras();
		// Only a manual bookmark reference is parsed. Another prefix such as "HOST/x" would make
		// getManualBookmarkId throw, so it falls through to a new bookmark.
		if (bundle != null && bundle.getString("conRef") != null
				&& ConnectionReference.isManualBookmarkReference(bundle.getString("conRef"))) {
			bookmark = GlobalApp.getManualBookmarkGateway().findById(
					ConnectionReference.getManualBookmarkId(bundle.getString("conRef")));
		}
		// A reference to a bookmark that is no longer stored also starts a new one.
		if (bookmark == null) {
			bookmark = new ManualBookmark();
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Fields are added in this order: label, host, port, user name and password. The save
		// button follows them.
		labelText = addField(layout, R.string.settings_label, bookmark.getLabel(),
				InputType.TYPE_CLASS_TEXT);
		hostText = addField(layout, R.string.settings_hostname, bookmark.getHostname(),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		// The port is shown as decimal text, so an unedited new bookmark shows 3389.
		portText = addField(layout, R.string.settings_port, String.valueOf(bookmark.getPort()),
				InputType.TYPE_CLASS_NUMBER);
		userText = addField(layout, R.string.settings_username, bookmark.getUsername(),
				InputType.TYPE_CLASS_TEXT);
		// The password variation masks the typed text.
		passwordText = addField(layout, R.string.settings_password, bookmark.getPassword(),
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button saveButton = new Button(this);
		saveButton.setText(R.string.confirm);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(saveButton);
		ScrollView scrollView = new ScrollView(this);
		// ScrollView takes a single child, so the fields and the button are wrapped in one
		// vertical LinearLayout.
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	/**
	 * Input types without the multi-line flag keep each field on one line.
	 */
	private EditText addField(LinearLayout layout, int hintId, String value, int inputType) {
		EditText editText = new EditText(this);
		editText.setHint(hintId);
		editText.setInputType(inputType);
		editText.setText(value);
		layout.addView(editText);
		return editText;
	}

	/**
	 * A port that is not a number keeps the bookmark's previous port.
	 */
	private void save() {
		// Empty label or host text is stored as an empty string, as typed.
		bookmark.setLabel(labelText.getText().toString());
		bookmark.setHostname(hostText.getText().toString());
		try {
			// parseInt rejects empty text, spaces and values outside the int range, such as "" or
			// "99999999999", and those leave the old port. "-1" or "70000" parse and are stored as
			// given.
			bookmark.setPort(Integer.parseInt(portText.getText().toString()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		bookmark.setUsername(userText.getText().toString());
		bookmark.setPassword(passwordText.getText().toString());
		// A new bookmark has no id until it is inserted.
		if (bookmark.getId() < 0) {
			// The owner, the current BYOD server and the logged-in user's name, is read from
			// MyApplication at the moment of saving.
			GlobalApp.getManualBookmarkGateway().insert(bookmark,
					MyApplication.getInstance().getByodServer(), MyApplication.coUser.getUserName());
		} else {
			GlobalApp.getManualBookmarkGateway().update(bookmark);
		}
		// The editor closes right after the store call, whether the bookmark was inserted or
		// updated.
		finish();
	}
}
