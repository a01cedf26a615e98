/*
 * Right-hand sliding menu that shows the signed-in account's phone number, card binding state and
 * head icon, and routes menu taps to other screens or to the host activity. The host must
 * implement OnLogoutListener, which onAttach enforces. Account text is refreshed in onResume and
 * whenever the menu opens, and an EventBus Message with what 160 can mark the card as bound.
 * Changing the head icon chains activity results: camera (34) or gallery (35) hands a path to
 * CropImageActivity (36), whose output UploadTask sends, reporting back to mHandler with what 95.
 */
package com.lannovik.trafficbank.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.AboutActivity;
import com.lannovik.trafficbank.activity.BindUserActivity;
import com.lannovik.trafficbank.activity.CropImageActivity;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.activity.MyOrderActivity;
import com.lannovik.trafficbank.activity.MyProductActivity;
import com.lannovik.trafficbank.custom.CircleImageView;
import com.lannovik.trafficbank.impl.OnLogoutListener;
import com.lannovik.trafficbank.task.UploadTask;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;

public class RightMenuFragment extends Fragment implements SlidingMenu.OnOpenListener,
		View.OnClickListener {
	/**
	 * Request code for BindUserActivity, and a RESULT_OK reply reruns onOpen to refresh the
	 * binding text and icon. It must stay distinct from 34, 35 and 36, which the photo flow uses.
	 */
	private final int REQUEST_BIND_CARD = 1;
	// 头像
	private CircleImageView mHeadImg;
	// 手机号码
	private TextView mPhoneNumText;
	private TextView mBindStateText;
	// 按钮
	private LinearLayout mAboutBtn;
	private LinearLayout mGuideBtn;
	private LinearLayout mLatestNoticeBtn;
	private ImageButton mOpenSettingsBtn;
	private ImageButton mLogoutBtn;
	private RelativeLayout mGoProductPage;
	private RelativeLayout mGoOrderPage;
	private RelativeLayout mGoServicePage;

	/**
	 * Created by takePic and kept so the 34 result can find the photo, since the camera writes to
	 * this path instead of returning it.
	 */
	private File mHeadFile;
	/**
	 * Set from the 36 crop result and read again by mHandler after the upload, to display the new
	 * icon from the local file.
	 */
	private String mCropPicPath;

	private OnLogoutListener mLogoutListener;
	/**
	 * Set by HeadIconLoadingListener once an icon load completes. Until then every onOpen retries
	 * the load, so a failed or missing icon is attempted again.
	 */
	private boolean hasLoadHeadIcon = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host activity that cannot receive logout requests makes attachment fail
			// immediately.
			mLogoutListener = (OnLogoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnLogoutListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so events arrive for the fragment's whole
		// lifetime rather than only while its view exists.
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted Message. Only what 160 with
	 * is_success true is acted on, switching the text to bound; a false or missing flag leaves it
	 * unchanged.
	 */
	public void onEventMainThread(Message msg) {
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 160:
			if (bundle.getBoolean("is_success")) {
				mBindStateText.setText(getActivity().getString(
						R.string.has_bind_card));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.slidingmenu_right, null);
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		mHeadImg = (CircleImageView) rootView.findViewById(R.id.head_img);
		mPhoneNumText = (TextView) rootView.findViewById(R.id.phone_num_text);
		mBindStateText = (TextView) rootView.findViewById(R.id.bind_state_text);
		mGoServicePage = (RelativeLayout) rootView.findViewById(R.id.go_service_page);
		mGoOrderPage = (RelativeLayout) rootView.findViewById(R.id.go_order_page);
		mGoProductPage = (RelativeLayout) rootView
				.findViewById(R.id.go_my_product_page);
		mLatestNoticeBtn = (LinearLayout) rootView
				.findViewById(R.id.latest_notice_btn);
		mGuideBtn = (LinearLayout) rootView.findViewById(R.id.guide_btn);
		mAboutBtn = (LinearLayout) rootView.findViewById(R.id.about_btn);
		mOpenSettingsBtn = (ImageButton) rootView
				.findViewById(R.id.open_settings_btn);
		mLogoutBtn = (ImageButton) rootView.findViewById(R.id.logout_btn);
		mHeadImg.setOnClickListener(this);
		mPhoneNumText.setOnClickListener(this);
		mBindStateText.setOnClickListener(this);
		mOpenSettingsBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mGoServicePage.setOnClickListener(this);
		mGoOrderPage.setOnClickListener(this);
		mGoProductPage.setOnClickListener(this);
		mLatestNoticeBtn.setOnClickListener(this);
		mGuideBtn.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img:
			showChooseHeadDialog();
			break;
		case R.id.phone_num_text:
		case R.id.bind_state_text:
			// Tapping the number or binding text opens the bind screen only while the user has no
			// product users. Once bound, these taps do nothing.
			if (Utils.getUserInfo().getProductUsers().isEmpty()) {
				goBindCard();
			}
			break;
		case R.id.go_service_page:
			switchFragment(0);
			break;
		case R.id.go_order_page:
			Utils.goActivity(getActivity(), MyOrderActivity.class, false);
			break;
		case R.id.go_my_product_page:
			Utils.goActivity(getActivity(), MyProductActivity.class, false);
			break;
		case R.id.latest_notice_btn:
			// The notice and guide items open the same web address and differ only in the title
			// passed.
			Utils.goDetailWeb(getActivity(), "https://www.portal.example",
					getString(R.string.latest_notice));
			break;
		case R.id.guide_btn:
			Utils.goDetailWeb(getActivity(), "https://www.portal.example",
					getString(R.string.operations_guide));
			break;
		case R.id.about_btn:
			Utils.goActivity(getActivity(), AboutActivity.class, false);
			break;
		case R.id.logout_btn:
			// Logout is delegated to the host activity captured in onAttach.
			if (mLogoutListener != null) {
				mLogoutListener.onLogout();
			}
			break;
		default:
			break;
		}
	}

	private void showChooseHeadDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.transparentFrameWindowStyle);
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.photo_choose_dialog, null);
		Button choosePicBtn = (Button) view.findViewById(R.id.choose_pic_btn);
		Button takePicBtn = (Button) view.findViewById(R.id.take_pic_btn);
		Button cancelDialogBtn = (Button) view
				.findViewById(R.id.cancel_dialog_btn);

		View.OnClickListener dialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.take_pic_btn:
					// The photo buttons dismiss the dialog before launching the camera or picker,
					// and cancel uses cancel() instead.
					dialog.dismiss();
					takePic();
					break;
				case R.id.choose_pic_btn:
					dialog.dismiss();
					pickPhoto();
					break;
				case R.id.cancel_dialog_btn:
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};
		takePicBtn.setOnClickListener(dialogClickListener);
		choosePicBtn.setOnClickListener(dialogClickListener);
		cancelDialogBtn.setOnClickListener(dialogClickListener);

		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The y offset equals the display height, which pushes the full-width panel against the
		// bottom edge of the screen.
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes to the window before it is shown; tapping outside cancels
		// just like the cancel button.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/** 从相册选取 */
	public void pickPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// For request code 35, onActivityResult turns the returned content Uri into a file path
		// before cropping.
		startActivityForResult(intent, 35);
	}

	/** 相机拍照 */
	public void takePic() {
		// Each capture gets a fresh name, e.g. head<uuid>.png in the disk cache directory, so no
		// earlier photo is overwritten.
		String headName = "head" + Utils.getUUId() + ".png";
		mHeadFile = new File(Utils.getDiskCacheDir(getActivity()), headName);
		Uri uri = Uri.fromFile(mHeadFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 34);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAccountInfo();
		LogUtil.d("right menu resume");
	}

	private void switchFragment(int index) {
		// Does nothing unless the host is MainActivity, whose tab 0 is the service page this menu
		// item selects.
		if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
			return;
		}
		MainActivity main = (MainActivity) getActivity();
		main.setTabSelection(index);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 50);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.d("right menu onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d("right menu onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d("right menu onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
	}

	@Override
	public void onOpen() {
		// Account text refreshes on every open, but the icon is requested only until one load has
		// completed.
		updateAccountInfo();
		if (!hasLoadHeadIcon) {
			updateHeadIcon();
		}
	}

	private void updateHeadIcon() {
		// With no icon URL no request is made, and the view keeps whatever image it already has.
		String headIconUrl = Utils.getUserInfo().getIconUrl();
		if (!TextUtils.isEmpty(headIconUrl)) {
			ImageLoader.getInstance().displayImage(
					Utils.getFullImgPath(headIconUrl), mHeadImg,
					new HeadIconLoadingListener());
		}
	}

	private void updateAccountInfo() {
		mPhoneNumText.setText(Utils.getUserInfo().getAccount());
		// The account counts as bound when the user info has at least one product user, the same
		// test onClick uses before opening goBindCard.
		if (!Utils.getUserInfo().getProductUsers().isEmpty()) {
			mBindStateText.setText(getActivity().getString(
					R.string.has_bind_card));
		} else {
			mBindStateText.setText(getActivity().getString(
					R.string.has_not_bind_card));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are ignored unless RESULT_OK, so cancelling the camera, gallery, crop or bind
		// screen simply ends that flow.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BIND_CARD:
				onOpen();
				break;
			case 34:
				// The camera result carries no path, so the file saved at mHeadFile is used, and
				// only if it actually exists.
				if (mHeadFile != null && mHeadFile.exists()) {
					LogUtil.d(mHeadFile.getAbsolutePath());
					goCropImg(mHeadFile.getAbsolutePath());
				}
				break;
			case 35:
				Uri imageUri = data.getData();
				// A missing Uri or a path that cannot be resolved stops the flow before cropping.
				if (imageUri != null) {
					String imgPath = Utils.getAbsoluteImagePath(getActivity(),
							imageUri);
					if (!TextUtils.isEmpty(imgPath)) {
						LogUtil.d(imgPath);
						goCropImg(imgPath);
					}
				}
				break;
			case 36:
				mCropPicPath = data.getStringExtra("pic_path");
				LogUtil.d(mCropPicPath);

				// Uploads only when the crop screen returned a non-empty path. The request string
				// is sent as requestjson, and the outcome arrives at mHandler with what 95.
				if (!TextUtils.isEmpty(mCropPicPath)) {
					new UploadTask(getActivity(), mHandler,
							95, Utils.getParam(
									"requestjson",
									Utils.getRequestStr(true, null)),
							mCropPicPath).executeOnExecutor(Utils.exec,
							"https://app.trafficapi.example/fossportal/jsonapi/app/modifyUserHeadPic");
				}
				break;
			default:
				break;
			}
		}
	}

	private void goCropImg(String path) {
		Intent intent = new Intent(getActivity(), CropImageActivity.class);
		intent.putExtra("pic_path", path);
		startActivityForResult(intent, 36);
	}

	// 处理头像上传
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 95:
				// A null bundle does nothing, while a missing is_success flag counts as failure
				// and shows the failure toast.
				if (bundle != null) {
					boolean isSuccess = bundle.getBoolean("is_success", false);
					if (isSuccess) {
						ToastUtil.showShort(getActivity(),
								R.string.modify_head_success);
						// The cached entries for the old server icon URL and for the cropped
						// file's Uri are both removed first. Otherwise displayImage could return a
						// stale cached image instead of the newly uploaded one.
						Utils.removeImgFromMemoryAndDisk(Utils
								.getFullImgPath(Utils.getUserInfo()
										.getIconUrl()));
						File file = new File(mCropPicPath);
						if (file != null && file.exists()) {
							Uri uri = Uri.fromFile(file);
							Utils.removeImgFromMemoryAndDisk(uri.toString());
							ImageLoader.getInstance().displayImage(
									uri.toString().replace("uri:", ""),
									mHeadImg, new HeadIconLoadingListener());
						}
					} else {
						ToastUtil.showShort(getActivity(),
								R.string.modify_head_fail);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	class HeadIconLoadingListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
        }
        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // Only a completed load stops onOpen from retrying, so failed or cancelled loads leave
            // the flag false.
            hasLoadHeadIcon = true;
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
	}

	private void goBindCard() {
		Intent intent = new Intent(getActivity(), BindUserActivity.class);
    	// The reply comes back to onActivityResult under REQUEST_BIND_CARD, which reruns onOpen on
    	// success.
    	startActivityForResult(intent, REQUEST_BIND_CARD);
	}
}
