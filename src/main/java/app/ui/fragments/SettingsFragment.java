/*
 * Builds the settings screen: onCreateView inflates the layout, finds its views, fills the
 * currency and language spinners, loads stored values and file paths, then binds a listener to
 * each control. Spinner choices write the currency or search language to the shared
 * MagicCardsPrice instance and post an EventBus message, while buttons open outside pages, store
 * pages or folders, save the NFC key, or ask for permissions. Export copies the app database file
 * to a backup folder on external storage, and import copies that backup back in place and reopens
 * the database. Storage permission requests record which of the two actions is pending, so
 * onRequestPermissionsResult can run it once access is granted. The file fields are set by
 * initFilePaths, which has to run before any import, export or import button update.
 */
package app.ui.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tallarex.magiccardmarketeuprices.R;
import com.tallarex.magiccardmarketeuprices.activities.DonorsListActivity;
import com.tallarex.magiccardmarketeuprices.base.MagicCardsPrice;

import app.adapter.CurrencySpinnerAdapter;
import app.adapter.IconSpinnerAdapter;
import app.model.Currency;
import app.model.events.EventMessage;
import app.model.types.EventType;
import app.util.AppUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends Fragment
{

	private View rootView;
	private Spinner currencySpinner;
	private Spinner languageSpinner;
	/**
	 * Hidden or shown by updateNfcKey; it is made visible only when the device reports NFC.
	 */
	private LinearLayout nfcKeyContainer;
	private EditText nfcKeyField;

	/**
	 * Receives the storage location text in loadSettings.
	 */
	private TextView filesInfoText;

	private Button importButton;
	private Button facebookLikeButton;
	private Button facebookGroupButton;
	private Button instagramFollowButton;
	private Button exportButton;
	private Button feedbackButton;
	private Button donorsListButton;
	private Button backupFolderButton;
	private Button imagesFolderButton;
	private Button collectionsFolderButton;
	private Button cameraPermissionButton;
	private Button mcsGroupButton;
	private Button nfcKeySaveButton;

	/**
	 * The four fields below are set together by initFilePaths and read by export, import and
	 * updateImportButton.
	 */
	private File backupDirectory;
	private File backupDatabaseFile;
	private File databaseFile;
	private ContextWrapper contextWrapper;

	/**
	 * value of pending permission action <li>0 - no permission</li> <li>1 -
	 * export permission</li> <li>2 - import permission</li>
	 */
	private int pendingPermissionAction;

	/**
	 * Shared singleton taken in onCreateView; every listener reads or writes settings through it.
	 */
	private MagicCardsPrice magicCardsPrice;

	/**
	 * currency selection listener to set default currency
	 */
	public AdapterView.OnItemSelectedListener currencyListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The spinner position maps to a currency key through the key order of getCurrencies().
			// setupSpinners builds the items from values() of the same map, so key order and value
			// order must stay aligned.
			String currencyKey = Arrays.asList(Arrays.copyOf(magicCardsPrice.getCurrencies().keySet().toArray(), magicCardsPrice.getCurrencies().size(), String[].class)).get(position);

			// The event is posted before the new currency is stored, so subscribers run after
			// setCurrency only if their delivery is deferred.
			EventBus.getDefault().post(new EventMessage(EventType.CURRENCY_CHANGED));

			magicCardsPrice.setCurrency(currencyKey);
			AppUtils.logEvent("currency_change");

			Toast.makeText(getContext(), R.string.setting_currency_changed, Toast.LENGTH_SHORT).show();
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * language selection listener to set default search language
	 */
	public AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			EventBus.getDefault().post(new EventMessage(EventType.SEARCH_LANGUAGE_CHANGED));

			// The spinner position is stored as the language value, and selectCurrentValues passes
			// it back as a position, so the order of AppUtils.getLanguages must match the stored
			// index.
			magicCardsPrice.setSearchLanguage(position);
			AppUtils.logEvent("search_language_change");

			Toast.makeText(getContext(), R.string.setting_default_search_language_changed, Toast.LENGTH_SHORT).show();
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * facebook listener, check if installed facebook app and open the fan page
	 * accordingly
	 */
	public View.OnClickListener facebookListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AppUtils.logClick();

			Intent fbIntent = null;
			try
			{
				// getPackageInfo throws when the package is not installed, which sends control to
				// the catch branch and the web page instead of the app link.
				getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
			}
			catch (Exception e)
			{
				fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
			}
			startActivity(fbIntent);

			AppUtils.logEvent("like_facebook_page");
		}
	};

    public View.OnClickListener instagramListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
			AppUtils.logClick();

            Intent instaIntent = null;
            try
            {
                getContext().getPackageManager().getPackageInfo("com.instagram.android", 0);
                instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/example.app"));
                // Restricting the intent to the Instagram package makes the profile open in the
                // installed app rather than in a browser.
                instaIntent.setPackage("com.instagram.android");
            }
            catch (Exception e)
			{
				instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/example.app"));
			}
			startActivity(instaIntent);

            AppUtils.logEvent("follow_instagram");
        }
    };

	public View.OnClickListener facebookGroupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent followIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/1000000000000001"));
			startActivity(followIntent);
		}
	};

	/**
	 * feedback button listener, show the user application store page in order
	 * to send feedback
	 */
	public View.OnClickListener feedbackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openAppStorePage();
			AppUtils.logEvent("feedback");
		}
	};

	/**
	 * Listener to save NFC Tag Key to database
	 */
	public View.OnClickListener nfcSaveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            // Trimmed text is saved as it is, so an empty field stores an empty key. The
            // hard-coded toast is shown without checking the result of the save.
            magicCardsPrice.setNfcKey(nfcKeyField.getText().toString().trim());
			Toast.makeText(getContext(), "NFC Tag Key saved", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * donations button button listener, show all donors
	 */
	public View.OnClickListener donorsListListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            AppUtils.logEvent("donors_list");
			Intent donationsListIntent = new Intent(getContext(), DonorsListActivity.class);
			startActivity(donationsListIntent);
		}
	};

    /**
     * button listener, opens the store page of the companion app
     */
	public View.OnClickListener mcsGroupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openMcsStore();
            AppUtils.logEvent("download_mcs");
		}
	};

	/**
	 * export button listener, check the external storage read/write permission
	 * export the database
	 */
	public View.OnClickListener exportListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Three paths: already granted runs the export at once; denied with a rationale only
			// shows a toast and asks nothing; otherwise the action is recorded as 1 and the
			// permission is requested. The event is logged on every path.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				if (shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					Toast.makeText(getContext(), getString(R.string.toast_write_permission_denied_importexport), Toast.LENGTH_SHORT).show();
				}
				else
				{
					pendingPermissionAction = 1;
					// Request code 8 ties this request to the matching case in
					// onRequestPermissionsResult, which runs the action recorded in
					// pendingPermissionAction.
					requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
							8);
				}
			}
			else
			{
				exportDatabase();
			}
			AppUtils.logEvent("export_database");
		}
	};

	/**
	 * import button listener, check external storage read/write permissions and
	 * import the database
	 */
	public View.OnClickListener importListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Same three-path permission check as export, except that the pending action recorded
			// is 2, meaning import.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				if (shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					Toast.makeText(getContext(), getString(R.string.toast_write_permission_denied_importexport), Toast.LENGTH_SHORT).show();
				}
				else
				{
					pendingPermissionAction = 2;
					requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
							8);
				}
			}
			else
			{
				importDatabase();
			}
			AppUtils.logEvent("import_database");
		}
	};

	public View.OnClickListener cameraListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Asked on every click with no prior check; the outcome is handled by case 18 in
			// onRequestPermissionsResult.
			requestPermissions(new String[]{ Manifest.permission.CAMERA }, 18);
		}
	};

	public View.OnClickListener backupFolderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openFolder("backup");
		}
	};

	public View.OnClickListener imagesFolderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openFolder("images");
		}
	};

	public View.OnClickListener collectionsFolderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openFolder("collections");
		}
	};

	private void openFolder(String folder)
	{
		// The folder is built as a path under the external storage root, for example "backup"
		// gives the MagicCardsPrice/backup folder, the same place initFilePaths uses for backups.
		Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MagicCardsPrice/" + folder);
		Intent backupDatabaseIntent = new Intent(Intent.ACTION_GET_CONTENT);
		backupDatabaseIntent.setDataAndType(selectedUri, "resource/folder");
		try
		{
			startActivity(backupDatabaseIntent);
		}
		catch (ActivityNotFoundException anfe)
		{
			// No app on the device opens folders.
			Toast.makeText(getContext(), R.string.toast_error, Toast.LENGTH_SHORT).show();
		}
		// Logged whether or not an app was found to open the folder.
		AppUtils.logEvent("open_folder");
	}

	private void openMcsStore()
	{
		try
		{
			// The market scheme opens the installed store app; when none handles it, the catch
			// falls back to the web store page, and that second call has no catch of its own.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.companionapp")));
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.companionapp")));
		}
	}

	/**
	 * open app store page
	 */
	private void openAppStorePage()
	{
		// Same store app, then web page fallback as openMcsStore, but using this app's own package
		// name.
		final String packageName = getContext().getPackageName();
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (android.content.ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * configure spinners set adapters and listeners
	 */
	private void setupSpinners()
	{
		// currency spinner
		currencySpinner.setAdapter(new CurrencySpinnerAdapter(getContext(), R.layout.generic_spinner, Arrays.asList(Arrays.copyOf(magicCardsPrice.getCurrencies().values().toArray(), magicCardsPrice.getCurrencies().size(), Currency[].class))));

		// language spinner
		languageSpinner.setAdapter(new IconSpinnerAdapter(getContext(), R.layout.generic_spinner, AppUtils.getLanguages(), false));
	}

	/**
	 * bind all the listeners for fragment views
	 */
	private void bindListeners()
	{
		exportButton.setOnClickListener(exportListener);
		importButton.setOnClickListener(importListener);
		currencySpinner.setOnItemSelectedListener(currencyListener);
		feedbackButton.setOnClickListener(feedbackListener);
		facebookLikeButton.setOnClickListener(facebookListener);
		donorsListButton.setOnClickListener(donorsListListener);
		cameraPermissionButton.setOnClickListener(cameraListener);
		nfcKeySaveButton.setOnClickListener(nfcSaveListener);
		facebookGroupButton.setOnClickListener(facebookGroupListener);
		languageSpinner.setOnItemSelectedListener(languageListener);
		backupFolderButton.setOnClickListener(backupFolderListener);
		imagesFolderButton.setOnClickListener(imagesFolderListener);
		collectionsFolderButton.setOnClickListener(collectionsFolderListener);
		instagramFollowButton.setOnClickListener(instagramListener);
		mcsGroupButton.setOnClickListener(mcsGroupListener);
	}

	/**
	 * find references to layout views
	 */
	private void findViews()
	{
		currencySpinner = (Spinner) rootView.findViewById(R.id.currencies_spinner);

		importButton = (Button) rootView.findViewById(R.id.setting_import_button);
		exportButton = (Button) rootView.findViewById(R.id.setting_export_button);

		feedbackButton = (Button) rootView.findViewById(R.id.settings_feedback_button);

		facebookLikeButton = (Button) rootView.findViewById(R.id.facebook_like_button);

		donorsListButton = (Button) rootView.findViewById(R.id.setting_donors_list_button);

		cameraPermissionButton = (Button) rootView.findViewById(R.id.camera_permission_button);

		nfcKeyContainer = (LinearLayout) rootView.findViewById(R.id.nfc_key_container);

		nfcKeyField = (EditText) rootView.findViewById(R.id.nfc_key_field);

		nfcKeySaveButton = (Button) rootView.findViewById(R.id.nfc_key_save_button);

		facebookGroupButton = (Button) rootView.findViewById(R.id.facebook_group_button);

		languageSpinner = (Spinner) rootView.findViewById(R.id.default_search_lang_spinner);

		backupFolderButton = (Button) rootView.findViewById(R.id.setting_backups_folder);

		imagesFolderButton = (Button) rootView.findViewById(R.id.setting_images_folder);

		collectionsFolderButton = (Button) rootView.findViewById(R.id.setting_collections_folder);

		filesInfoText = (TextView) rootView.findViewById(R.id.settings_files_information);

        instagramFollowButton = (Button) rootView.findViewById(R.id.instagram_follow_button);

        mcsGroupButton = (Button) rootView.findViewById(R.id.mcs_group_button);
	}

	/**
	 * select proper rows or indicators on recently selected currency or
	 * language
	 */
	private void selectCurrentValues()
	{
		// Keys are read in the same map order used by currencyListener, so indexOf gives the
		// spinner position. A code that is not among the keys gives -1.
		List<String> currencies = Arrays.asList(Arrays.copyOf(magicCardsPrice.getCurrencies().keySet().toArray(), magicCardsPrice.getCurrencies().size(), String[].class));

		// Selections are set with animation off, before bindListeners attaches the selection
		// listeners in onCreateView.
		if (currencySpinner != null && magicCardsPrice.getSelectedCurrency() != null)
			currencySpinner.setSelection(currencies.indexOf(magicCardsPrice.getSelectedCurrency().getCode()), false);

		if (languageSpinner != null)
		{
			languageSpinner.setSelection(magicCardsPrice.getSearchLanguage(), false);
		}
	}
	/**
	 * determine if the user can import the database
	 */
	public void updateImportButton()
	{
		// Import is offered only while a backup file exists at the path built by initFilePaths;
		// exportDatabase also enables the button after a successful copy.
		if (backupDatabaseFile.exists())
			importButton.setEnabled(true);
		
		else
			importButton.setEnabled(false);
	}

	public void updateNfcKey()
	{
		// Without NFC nothing changes here, so the container keeps the visibility set in the
		// layout.
		if (magicCardsPrice.hasNfc())
		{
			nfcKeyContainer.setVisibility(View.VISIBLE);
			nfcKeyField.setText(magicCardsPrice.getNfcKey());
		}
	}
	/**
	 * load initial settings, determining if certain for import or export feature should be enabled, selecting current language.
	 */
	public void loadSettings()
	{
		// initFilePaths has to come first, because updateImportButton reads backupDatabaseFile.
		initFilePaths();
		selectCurrentValues();
		updateImportButton();
		updateCameraButton();
		updateNfcKey();
		// Fills the format string with a fixed label for the folder rather than the real storage
		// path.
		filesInfoText.setText(getString(R.string.settings_files_information, "[YOUR_EXTERNAL_STORAGE]/MagicCardsPrice"));
	}

	/**
	 * export database from application internal location to external storage
	 */
	public void exportDatabase()
	{
		AppUtils.logClick();
		if (!backupDirectory.exists())
		{
			// Creates the backup folder and any missing parents before the copy, since the copy
			// needs its target folder.
			backupDirectory.mkdirs();
		}

		String message = null;
		
		if (FileUtils.copyFile(databaseFile, backupDatabaseFile))
		{
			message = getString(R.string.toast_database_exported);
			importButton.setEnabled(true);
		}
		else
		{
			message = getString(R.string.toast_error);
		}
		
		// Changes are saved and the toast is shown whether or not the copy succeeded.
		AppUtils.saveChanges();
		
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * import database from external storage to internal application database
	 * location
	 */
	public void importDatabase()
	{
        AppUtils.logClick();
		// Does nothing when no backup exists. The backup is copied beside the database first; only
		// when that copy succeeds is the current database deleted, replaced and reopened.
		if (backupDatabaseFile.exists())
		{
			// The temporary ".import" file sits next to the database, so that renameTo stays
			// within one directory.
			File importFile = new File(databaseFile.getPath() + ".import");

			String message = null;
			// The && chain stops at the first failed step: a failed copy leaves the old database
			// untouched, but a failed rename after the delete leaves neither file at the database
			// path.
			if (FileUtils.copyFile(backupDatabaseFile, importFile)
					&& contextWrapper.deleteDatabase(getString(R.string.dbname))
					&& importFile.renameTo(databaseFile))
			{
				magicCardsPrice.reopenDatabase();
				message = getString(R.string.toast_database_imported);
			}
			else
			{
				message = getString(R.string.toast_error);
			}

			AppUtils.saveChanges();

			// Both change events are posted whether the import succeeded or failed, so open lists
			// reload in either case.
			EventBus.getDefault().post(new EventMessage(EventType.FAVOURITES_CHANGED));
			EventBus.getDefault().post(new EventMessage(EventType.COLLECTIONS_CHANGED));
			
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * set default values for file paths
	 */
	public void initFilePaths()
	{
		contextWrapper = new ContextWrapper(getContext());
		databaseFile = contextWrapper.getDatabasePath(getString(R.string.dbname));
		// Backup paths are absolute paths on external storage; the backup file takes the same name
		// as the database file.
		backupDirectory = new File(Environment.getExternalStorageDirectory() + "/MagicCardsPrice/backup");
		backupDatabaseFile = new File(Environment.getExternalStorageDirectory() + "/MagicCardsPrice/backup/" + databaseFile.getName());
	}
	/**
	 * invoked when activity returns some result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Called to have the fragment instantiate its user interface view. This is
	 * optional, and non-graphical fragments can return null (which is the
	 * default implementation). This will be called between onCreate and
	 * onActivityCreated.
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		magicCardsPrice = MagicCardsPrice.getInstance();
		findViews();
		setupSpinners();
		loadSettings();
		bindListeners();

		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// A grant with pendingPermissionAction still 0 matches neither case and does nothing;
			// an empty result array, as from a cancelled request, counts as a denial and shows the
			// error toast.
			case 8:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					switch (pendingPermissionAction)
					{
						case 1:
							exportDatabase();
							break;
						case 2:
							importDatabase();
							break;
					}
				}
				else
				{
					Toast.makeText(getContext(), R.string.toast_error, Toast.LENGTH_SHORT).show();
				}
				break;
			case 18:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// The button is disabled once the permission is stored, matching the state
					// updateCameraButton sets on the next load.
					cameraPermissionButton.setEnabled(false);
					magicCardsPrice.setCameraPermission(true);
					EventBus.getDefault().post(new EventMessage(EventType.CAMERA_PERMISSION_GRANTED));

					AppUtils.logEvent("allow_camera");
				}
				else
				{
					Toast.makeText(getContext(), R.string.toast_error, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Pending changes are written out when the screen comes back into view, and again in
		// onStop when it leaves.
		if (AppUtils.isDirty())
			AppUtils.saveChanges();
	}
	/**
	 * Called when fragment is onStop.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (AppUtils.isDirty())
			AppUtils.saveChanges();
	}
	
	public void updateCameraButton()
	{
		// The button stays enabled unless the device has a camera and the permission has already
		// been recorded, so a device without a camera keeps it clickable.
		if (magicCardsPrice.hasCamera() && magicCardsPrice.hasCameraPermission())
		{
			cameraPermissionButton.setEnabled(false);
		}
		else
		{
			cameraPermissionButton.setEnabled(true);
		}
	}

}
