/*
 * Shows the account screen: the phone number, the head icon, buttons that switch MainActivity tabs
 * or log out, and a flow for replacing the head icon. Tapping the icon opens a bottom dialog that
 * leads to the camera (request 34) or the gallery (request 35). Both paths pass an image path to
 * CropImageActivity (request 36). The cropped file is uploaded by UploadTask, which reports to
 * mHandler with what 95. On success the old cached images are evicted and the cropped file is
 * displayed. The host activity must implement OnLogoutListener and is cast to MainActivity for tab
 * switches.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannovik.trafficbank.R;
import com.lannovik.trafficbank.activity.CropImageActivity;
import com.lannovik.trafficbank.activity.MainActivity;
import com.lannovik.trafficbank.custom.CircleImageView;
import com.lannovik.trafficbank.custom.LoadPageLayout;
import com.lannovik.trafficbank.helper.NetWorkHelper;
import com.lannovik.trafficbank.impl.OnLogoutListener;
import com.lannovik.trafficbank.task.UploadTask;
import com.lannovik.trafficbank.utils.LogUtil;
import com.lannovik.trafficbank.utils.ToastUtil;
import com.lannovik.trafficbank.utils.Utils;

import java.io.File;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

	private ScrollView mMainPageLayout;
	private LoadPageLayout mLoadPageLayout;

	private TextView mPhoneNumText;
	private CircleImageView mHeadImg;

	private RelativeLayout mGoServicePageBtn;
	private RelativeLayout mChangeNicknameBtn;
	private RelativeLayout mMyBillBtn;
	private RelativeLayout mSignInBtn;
	private RelativeLayout mHelpBtn;
	private RelativeLayout mLogOutBtn;

	private OnLogoutListener mLogoutListener;

	/**
	 * Set in takePic before the camera starts and read back when request 34 returns, because the
	 * camera writes to this file rather than returning data.
	 */
	private File mHeadFile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_center_fragment, container, false);
		findViews(rootView);
		initData();
		if (NetWorkHelper.checkNetwork(getActivity())) {
			mLoadPageLayout.setLoading(true);
		} else {
			mLoadPageLayout.setOnLoadFailure();
		}
		return rootView;
	}

	private boolean hasLoadHeadIcon = false;//记录是否已经显示头像

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast when attached to an activity that cannot receive logout callbacks.
		try {
			mLogoutListener = (OnLogoutListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnLogoutListener");
		}
	}

	private void initData() {

		updateHeadIcon();
		updateAccountInfo();
	}

	class HeadIconLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			hasLoadHeadIcon = true;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

	private void updateHeadIcon() {
		// An empty icon URL leaves the current image in place. A stored path is turned into a full
		// URL by Utils.getFullImgPath before loading.
		String headIconUrl = Utils.getUserInfo().getIconUrl();
		if (!TextUtils.isEmpty(headIconUrl)) {
			ImageLoader.getInstance().displayImage(Utils.getFullImgPath(headIconUrl), mHeadImg, new HeadIconLoadingListener());
		}
	}

	private void updateAccountInfo() {
		mPhoneNumText.setText(Utils.getUserInfo().getAccount());
	}

	public void updateViews() {
	}

	private void findViews(View rootView) {

		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		// The retry callback only calls goRefresh, which marks loading complete and reveals the
		// page without fetching anything.
		mLoadPageLayout.setOnLoadingListener(new LoadPageLayout.OnLoadingListener() {

			@Override
			public void OnLoading() {
				goRefresh();
			}

			@Override
			public View getPageView() {
				return mMainPageLayout;
			}
		});

		mMainPageLayout = (ScrollView) rootView.findViewById(R.id.main_page_layout);

		mLoadPageLayout = (LoadPageLayout) rootView.findViewById(R.id.load_page_layout);
		mMainPageLayout = (ScrollView) rootView.findViewById(R.id.main_page_layout);
		mPhoneNumText = (TextView) rootView.findViewById(R.id.phone_num_text);
		mHeadImg = (CircleImageView) rootView.findViewById(R.id.head_img);
		mGoServicePageBtn = (RelativeLayout) rootView.findViewById(R.id.go_service_page_btn);
		mChangeNicknameBtn = (RelativeLayout) rootView.findViewById(R.id.change_nickname_btn);
		mMyBillBtn = (RelativeLayout) rootView.findViewById(R.id.my_bill_btn);
		mSignInBtn = (RelativeLayout) rootView.findViewById(R.id.sign_in_btn);
		mHelpBtn = (RelativeLayout) rootView.findViewById(R.id.help_btn);
		mLogOutBtn = (RelativeLayout) rootView.findViewById(R.id.log_out_btn);

		mHeadImg.setOnClickListener(this);
		mGoServicePageBtn.setOnClickListener(this);
		mChangeNicknameBtn.setOnClickListener(this);
		mMyBillBtn.setOnClickListener(this);
		mSignInBtn.setOnClickListener(this);
		mHelpBtn.setOnClickListener(this);
		mLogOutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Tab indices 0 and 2 are passed to MainActivity.setTabSelection. Logout is delegated to
		// the listener captured in onAttach.
		switch (v.getId()) {
		case R.id.head_img:
			showChooseHeadDialog();
			break;
		case R.id.go_service_page_btn:
			((MainActivity) getActivity()).setTabSelection(0);
			break;
		case R.id.my_bill_btn:
			((MainActivity) getActivity()).setTabSelection(2);
			break;
		case R.id.log_out_btn:
			if (mLogoutListener != null) {
				mLogoutListener.onLogout();
			}
			break;
		}
	}

	/** 选择头像的弹出窗口 */
	private void showChooseHeadDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.transparentFrameWindowStyle);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.photo_choose_dialog, null);

		Button choosePicBtn = (Button) view.findViewById(R.id.choose_pic_btn);
		Button takePicBtn = (Button) view.findViewById(R.id.take_pic_btn);
		Button cancelDialogBtn = (Button) view.findViewById(R.id.cancel_dialog_btn);

		// Take and choose dismiss the dialog before starting their activity; cancel uses cancel
		// instead of dismiss.
		View.OnClickListener dialogClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.take_pic_btn:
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

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// The window spans the full width, with y set to the display height. These attributes are
		// applied through onWindowAttributesChanged before the dialog is shown.
		wl.x = 0;

		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * The picked image comes back under request 35 as a content URI, which onActivityResult
	 * resolves to a file path.
	 */
	public void pickPhoto() {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 选择本地照片
		startActivityForResult(intent, 35);
	}

	public void takePic() {

		// A UUID in the name gives every capture a new file in the disk cache directory. The
		// camera writes there through EXTRA_OUTPUT.
		String headName = "head" + Utils.getUUId() + ".png";
		mHeadFile = new File(Utils.getDiskCacheDir(getActivity()), headName);
		Uri uri = Uri.fromFile(mHeadFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// 拍照
		startActivityForResult(intent, 34);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that are not OK are dropped, so a cancelled capture leaves mHeadFile pointing at
		// a file that may not exist.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 34://拍照
				//文件不为空且存在
				if (mHeadFile != null && mHeadFile.exists()) {
					LogUtil.d(mHeadFile.getAbsolutePath());
					goCropImg(mHeadFile.getAbsolutePath());
				}
				break;

			case 35://选择本地照片
				Uri imageUri = data.getData();
				if (imageUri != null) {
					String imgPath = Utils.getAbsoluteImagePath(getActivity(), imageUri);
					if (!TextUtils.isEmpty(imgPath)) {
						LogUtil.d(imgPath);
						goCropImg(imgPath);
					}
				}
				break;

			case 36://选择裁切好的图像
				// Kept in a field because mHandler needs this path again when the upload result
				// arrives.
				mCropPicPath = data.getStringExtra("pic_path");
				LogUtil.d(mCropPicPath);
				if (!TextUtils.isEmpty(mCropPicPath)) {
					// UploadTask gets mHandler and what 95, so its result lands in mHandler's case
					// 95. It also gets the request JSON parameter and the cropped file path.
					new UploadTask(getActivity(), mHandler, 95, Utils.getParam("requestjson", Utils.getRequestStr(true, null)), mCropPicPath).executeOnExecutor(Utils.exec, "https://app.portal.example/fossportal/jsonapi/app/modifyUserHeadPic");
				}

			default:
				break;
			}
		}
	}

	private String mCropPicPath;

	/** 跳转并裁切图像 */
	private void goCropImg(String path) {
		Intent intent = new Intent(getActivity(), CropImageActivity.class);
		intent.putExtra("pic_path", path);
		startActivityForResult(intent, 36);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {

			case 95://上传头像结果
				if (bundle != null) {
					boolean isSuccess = bundle.getBoolean("is_success", false);
					if (isSuccess) {
						// The cache entry for the old icon URL and the one for the new file URI
						// are both removed before display, so neither stale image is shown.
						ToastUtil.showShort(getActivity(), R.string.modify_head_success);
						Utils.removeImgFromMemoryAndDisk(Utils.getFullImgPath(Utils.getUserInfo().getIconUrl()));
						//显示新图片
						File file = new File(mCropPicPath);
						if (file != null && file.exists()) {
							Uri uri = Uri.fromFile(file);
							Utils.removeImgFromMemoryAndDisk(uri.toString());
							ImageLoader.getInstance().displayImage(uri.toString().replace("uri:", ""), mHeadImg, new HeadIconLoadingListener());
						}
					} else {
						ToastUtil.showShort(getActivity(), R.string.modify_head_fail);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only ends the loading state. User data here comes from Utils.getUserInfo(), which initData
	 * already read.
	 */
	private void goRefresh() {
		mLoadPageLayout.setOnLoadComplete();
	}
}
