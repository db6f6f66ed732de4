/*
 * Shows up to three product images in a swipeable pager with dot indicators, and lets the user
 * replace, delete or add images before returning the edited list. The caller passes the list under
 * "path", the start index under "position" and an id under "supplyProductId". Adding or replacing
 * goes through camera or gallery, then a crop whose result arrives with request code 300, then
 * compression on a worker thread that posts message 2 back to mHandler. showBitmap then edits
 * li_url and loadData rebuilds the pager. isReplace, position and spath carry state between these
 * steps, so they must be set before the external activity is launched.
 */
package com.daltalia.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalia.app.MyApp;
import com.daltalia.constant.Constant;
import com.daltalia.myview.MyViewPager;
import com.daltalia.popwindow.ActionSheetPopWindow;
import com.daltalia.popwindow.ActionSheetPopWindow.ActionSheetItemClick;
import com.daltalia.utils.BitmapUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.PictureTailorUitls;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UiUtils;
import com.cynovio.base.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品图片浏览
 */
public class BrowseMoreImageActivity extends BaseFragmentActivity implements OnClickListener {

    private Button title_left_btn;
    private TextView title_right_btn, title_text_tv;
    private MyViewPager vp_viewPager;
    /**
     * Pages are counted from li_url and built fresh in instantiateItem, so any list change needs
     * loadData or notifyDataSetChanged to show.
     */
    private ContentPagerAdapter vp_adapter = new ContentPagerAdapter();
    /**
     * Holds both remote URLs and local file paths; replaced by the intent list in initUi, so it
     * can be null if "path" was absent.
     */
    private List<String> li_url = new ArrayList<String>();
    /**
     * One inflated page view per url, kept in the same order as li_url; the delete path removes
     * the same index from both lists.
     */
    private List<View> li_view;
    /**
     * Index of the page on screen; onPageSelected keeps it current, and delete and replace act on
     * this index.
     */
    private int position;
    private LinearLayout tv_count;
    private Activity mContext;
    private TextView tv_replace;// 替换
    private TextView tv_delete;// 删除
    private TextView tv_add;// 添加图片
    LinearLayout line_big;
    /**
     * Set by the replace button and cleared by add and delete, so showBitmap knows whether to
     * overwrite the current slot or append.
     */
    private boolean isReplace = false;
    /**
     * compressionPath is written by the worker thread in scaleImage and read on the main thread
     * when message 2 arrives.
     */
    private String prodid, compressionPath;
    private Dialog dialog;
    /**
     * Action sheet entries; the keys "1" and "2" match the cases in actionSheetItemClick, and
     * LinkedHashMap keeps camera listed before album.
     */
    private Map<String, String> li_noPreview;
    /**
     * Becomes true after any delete or crop; it decides whether leaving the screen asks for
     * confirmation and is returned to the caller on save.
     */
    private boolean isEditorPicture = false;// 是否在编辑图片

    /**
     * Runs on the main thread, so it is where the background compression and the DialogManager
     * prompts, which receive this handler, hand results back to the UI.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 删除当前位置的图片
                    isEditorPicture = true;
                    // Both lists are cut at the same index so li_view and li_url stay aligned
                    // before the pager is rebuilt.
                    li_view.remove(position);
                    li_url.remove(position);
                    loadData();
                    break;
                case 2:
                    showBitmap(compressionPath);
                    break;
                case 3:
                    // 退回时不刷新
                    Intent intent1 = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("modify", false);
                    intent1.putExtras(bundle1);
                    setResult(Activity.RESULT_OK, intent1);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Created lazily on first use and reused after that; only its entries are refreshed.
     */
    private ActionSheetPopWindow pop_action;

    @Override
    public View initView(Bundle savedInstanceState) {
        UiUtils.setWindowStatusBarColor(this, R.color.title_bg);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_browse_more_image, null);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        // initUi must run first because loadData reads li_url, position and the views it binds.
        initUi();
        loadData();

    }

    private void initUi() {
        mContext = this;
        li_view = new ArrayList<View>();
        position = getIntent().getIntExtra("position", 0);// 选中的图片
        li_url = getIntent().getStringArrayListExtra("path");
        prodid = getIntent().getStringExtra("supplyProductId");
        if (prodid == null) {
            prodid = "";
        }
        // Shown by scaleImage while compression runs and dismissed in showBitmap.
        dialog = DialogManager.getBufferDialog(this, "图片处理中");

        title_left_btn = (Button) findView(R.id.title_left_btn);
        title_text_tv = (TextView) findView(R.id.title_text_tv);
        // 设置标题
        title_text_tv.setText("菜品图片");
        title_right_btn = (TextView) findView(R.id.title_right_btn);
        title_right_btn.setOnClickListener(new OnClickListener() {// 点击保存图片

            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The cast holds because li_url is always either the initial ArrayList or the
                    // list from getStringArrayListExtra.
                    bundle.putStringArrayList("list", (ArrayList<String>) li_url);// 替换图片后，重新加载数据
                    bundle.putBoolean("isEditorPicture", isEditorPicture);// 是否编辑过图片
                    bundle.putBoolean("modify", true);// 所修改图片
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        title_left_btn.setOnClickListener(new OnClickListener() {// 点击返回按钮
                    @Override
                    public void onClick(View v) {
                        // With unsaved edits the exit dialog decides; its handler path (message 3)
                        // finishes with modify=false.
                        if (isEditorPicture) {
                            DialogManager.exitPictureEditor(BrowseMoreImageActivity.this, mHandler);
                        } else {
                            finish();
                        }
                    }
                }
        );


        vp_viewPager = (MyViewPager) findViewById(R.id.vp_content);
        tv_count = (LinearLayout) findViewById(R.id.tv_count);
        tv_replace = (TextView) findViewById(R.id.tv_replace);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_add = (TextView) findViewById(R.id.tv_add);
        line_big = (LinearLayout) findViewById(R.id.line_big);
        tv_replace.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        li_noPreview = new LinkedHashMap<String, String>();
        li_noPreview.put("1", "拍照");
        li_noPreview.put("2", "从手机相册选择");

    }

    /**
     * Also called after each delete, add or replace, so it clears caches and resets button
     * visibility as well as building pages. With three images the add button hides; with one image
     * the delete button hides.
     */
    private void loadData() {// 初始化2种页面（有数据，无数据）
        // 清除缓存
        ImageLoader.getInstance().clearMemoryCache();
        if (li_url != null) {
            if (li_url.size() == 3) {// 控制添加，最多3张
                tv_add.setVisibility(View.GONE);
            } else if (li_url.size() < 3) {// 控制添加
                tv_add.setVisibility(View.VISIBLE);
            }
        }
        if (li_url != null && li_url.size() > 0) {
            for (int i = 0; i < li_url.size(); i++) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.browse_image_layout, null);
                ImageView mBrowsePhotoView = (ImageView) v.findViewById(R.id.browse_photoview);
                TextView warmTextView = (TextView) v.findViewById(R.id.warm_textview);
                // Remote images load straight from the URL; local paths load only if the file
                // exists and its header decodes, otherwise a warning text replaces the image.
                if (li_url.get(i).contains("http://")) {
                    ImageLoader.getInstance().displayImage(li_url.get(i), mBrowsePhotoView, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
                } else if (isCanbeUse(li_url.get(i))) {
                    // 先移除缓存
                    ImageLoader.getInstance().getDiskCache().remove("file://" + li_url.get(i));
                    ImageLoader.getInstance().displayImage("file://" + li_url.get(i), mBrowsePhotoView, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
                } else {
                    mBrowsePhotoView.setVisibility(View.GONE);
                    warmTextView.setVisibility(View.VISIBLE);
                }
                li_view.add(v);
            }

            vp_viewPager.setAdapter(vp_adapter);
            vp_viewPager.addOnPageChangeListener(pageListener);

            // 设置当前要显示的
            vp_viewPager.setCurrentItem(position);
            position = vp_viewPager.getCurrentItem();

            if (li_url.size() <= 1) {// 控制删除按钮
                tv_delete.setVisibility(View.GONE);
            } else {
                tv_delete.setVisibility(View.VISIBLE);
            }
            tv_count.removeAllViews();
            initDots();
        } else {
            if (li_url.size() <= 1) {// 控制删除按钮
                tv_delete.setVisibility(View.GONE);
            } else {
                tv_delete.setVisibility(View.VISIBLE);
            }
            tv_count.removeAllViews();
            // Reached when the list is empty: it clears dots and pages so the pager shows nothing
            // after the last image goes.
            vp_viewPager.removeAllViews();// 替行后，重新加载，删除全部View
            vp_adapter.notifyDataSetChanged();
        }

    }

    // 初始化点的个数和状态
    private void initDots() {
        try {
            // 初始化点的状态
            for (int i = 0; i < li_url.size(); i++) {
                View view = new View(mContext);
                LayoutParams params = new LayoutParams(18, 18);
                if (i != 0) {
                    params.leftMargin = 15;
                    view.setEnabled(false);
                }
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.selector_picture_dot);
                tv_count.addView(view);
            }

            int pagerCurr = vp_viewPager.getCurrentItem();
            int selectId = pagerCurr % li_url.size();

            for (int i = 0; i < tv_count.getChildCount(); i++) {
                tv_count.getChildAt(i).setEnabled(i == selectId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否可用
     **/
    private static boolean isCanbeUse(String filePath) {
        boolean flag = false;
        if (null != filePath && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && !isImageDamage(filePath)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 是否图片损坏
     **/
    private static boolean isImageDamage(String filePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        return bitmapOptions.mCancel || bitmapOptions.outWidth == -1
                || bitmapOptions.outHeight == -1;
    }

    /**
     * Creates a new ImageView for each page instead of reusing li_view, choosing the source the
     * same way loadData does.
     */
    class ContentPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return li_url.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ScaleType.FIT_XY);
            if (li_url.get(position).startsWith("http://")) {// 显示缩小图还是原图
                String url_source = li_url.get(position);
                // Loads the larger version by putting "_src" before the last dot, so a URL ending
                // in "p1.jpg" loads "p1_src.jpg". The last dot in the whole URL is used, so the
                // URL must end in a file extension.
                url_source = url_source.substring(0, url_source.lastIndexOf(".")) + "_src" + url_source.substring(url_source.lastIndexOf("."));
                ImageLoader.getInstance().displayImage(url_source, photoView, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
                photoView.setScaleType(ScaleType.FIT_XY);
            } else if (isCanbeUse(li_url.get(position))) {
                ImageLoader.getInstance().displayImage("file://"+li_url.get(position), photoView, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
                photoView.setScaleType(ScaleType.FIT_XY);
            } else {
                // A missing or broken local file gives an empty page; it is still added so page
                // indexes keep matching li_url.
                photoView.setVisibility(View.GONE);
            }
            container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with isViewFromObject: the key returned by instantiateItem is the view itself,
            // so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    OnPageChangeListener pageListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // The modulo in the next lines keeps the dot index inside the dot count; with equal
            // sizes it is just the page index.
            position = arg0;
            int pagerCurr = vp_viewPager.getCurrentItem();
            int selectId = pagerCurr % li_url.size();

            for (int i = 0; i < tv_count.getChildCount(); i++) {
                tv_count.getChildAt(i).setEnabled(i == selectId);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_replace:// 替换
                this.isReplace = true;
                showOrDismissPopWindow();
                break;
            case R.id.tv_delete:// 删除
                this.isReplace = false;
                // The prompt receives mHandler; message 1 then deletes the image at position.
                if (li_url.size() > 0) {
                    DialogManager.picturePrompt(((FragmentActivity) mContext), mHandler);
                }
                break;
            case R.id.tv_add:// 添加
                this.isReplace = false;
                showOrDismissPopWindow();
                break;

            default:
                break;
        }


    }
    /**
     * originalUri is the gallery pick; saveUri is the crop target that the crop result later
     * resolves back to a file path.
     */
    Uri originalUri;// 原图
    Uri saveUri;// 经过裁剪后的图
    private final static int REQUEST_CODE_PICK_IMAGE = 0;
    private final static int REQUEST_CODE_CAPTURE_CAMEIA = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data != null) {
                    originalUri = data.getData();
                    try {
                        // Each crop target gets a new timestamped name, so a later crop does not
                        // overwrite an earlier image still in the list.
                        String spath = Constant.productImageSaveFileDirectory + (prodid == null ? "" : prodid) + "_" + getData() + ".png";
                        saveUri = Uri.parse("file://" + spath);
                        PictureTailorUitls.takeCameraCropUri(this, originalUri, saveUri, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {// 拍照
                try {
                    // Still the field spath here: the local below is not yet in scope, so this is
                    // the file the camera was told to write.
                    Uri uri = Uri.parse("file://" + spath);
                    String spath = Constant.productImageSaveFileDirectory + (prodid == null ? "" : prodid) + "_" + getData() + ".png";
                    saveUri = Uri.parse("file://" + spath);
                    PictureTailorUitls.takeCameraCropUri(this, uri, saveUri, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 300) {// 裁剪后
                isEditorPicture = true;
                scaleImage(BitmapUtils.getRealPathFromURI(mContext, saveUri));
            }

        }
    }

    /**
     * 图片缩放
     */
    private void scaleImage(final String sourcePath) {
        if (dialog != null) {
            dialog.show();
        }
        Runnable run = new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(sourcePath)) {
                    compressionPath = Constant.productImageSaveFileDirectory + prodid + "_" + getData() + ".png";
                    // The 200 is passed through to BitmapUtils; the result is written as a new png
                    // named from prodid and a timestamp.
                    BitmapUtils.compressImageWithFixRotaingAndSave(200, sourcePath, compressionPath);
                    mHandler.sendEmptyMessage(2);
                }

            }
        };
        new Thread(run).start();

    }

    /**
     * 加载图片
     */
    private void showBitmap(String path) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isReplace) {// 替换
            // Replacing with an empty list has no slot to overwrite, so it inserts at position,
            // which loadData keeps at 0 here.
            if (li_url.size() == 0) {// 当没有添加图片时，替换扭触发添加按钮操作
                li_url.add(position, path);
            } else {
                li_url.set(position, path);
            }
            // Reset so the next result counts as an add unless replace is pressed again.
            this.isReplace = false;
        } else {// 添加
            li_url.add(path);
        }
        loadData();
    }

    /**
     * The same sheet serves both replace and add; the mode was set in isReplace before this call.
     */
    public void showOrDismissPopWindow() {
        if (pop_action == null) {
            pop_action = new ActionSheetPopWindow(mContext, li_noPreview, -1, true);
            pop_action.setListener(itemPictureClick);
            pop_action.setButtonVisibility(true);
        } else {
            pop_action.updateListData(li_noPreview, -1, true);
        }
        pop_action.showOrDismissPopupWindow(line_big);
    }

    ActionSheetItemClick itemPictureClick = new ActionSheetItemClick() {

        @Override
        public void onPopWindowDismiss(PopupWindow popWindow) {

        }

        // Each choice runs the action at once if permission is already held; otherwise it asks,
        // and onRequestPermissionsResult finishes the same step under request codes 1 or 2.
        @Override
        public void actionSheetItemClick(int position) {
            switch (position) {
                case 1:// 拍照
                    if (ContextCompat.checkSelfPermission(BrowseMoreImageActivity.this,
                            Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){//未开启摄像头权限
                        ActivityCompat.requestPermissions(BrowseMoreImageActivity.this,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                    }else {
                        // The output path is fixed before the camera starts because
                        // onActivityResult reads this field to find the photo.
                        spath = Constant.productImageSaveFileDirectory + prodid + "_" + getData() + ".png";
                        getImageFromCamera();
                    }
                    break;
                case 2:// 从手机相册选择
                    if (ContextCompat.checkSelfPermission(BrowseMoreImageActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){//应用权限被拒绝
                        ActivityCompat.requestPermissions(BrowseMoreImageActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                    }else {
                        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                        pickImageIntent.setType("image/*");
                        startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Shared between the camera launch and its result; it has to survive until onActivityResult
     * runs.
     */
    String spath;
    private int REQUEST_TAKE_PHOTO_PERMISSION = 1;
    private int REQUEST_TAKE_PHOTO_PERMISSION2 = 2;

    /**
     * 申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                spath = Constant.productImageSaveFileDirectory + prodid + "_" + getData() + ".png";
                getImageFromCamera();
            } else {
                Toast.makeText(BrowseMoreImageActivity.this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == REQUEST_TAKE_PHOTO_PERMISSION2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setType("image/*");
                startActivityForResult(pickImageIntent, REQUEST_CODE_PICK_IMAGE);
            } else {
                Toast.makeText(BrowseMoreImageActivity.this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
            }
        } else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * 拍照
     */
    private void getImageFromCamera() {
        // Without mounted external storage no camera intent is sent and the action quietly does
        // nothing.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path = Constant.productImageSaveFileDirectory;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The camera writes the full photo to spath instead of returning a thumbnail in the
            // result intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(spath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }

    /**
     * Second-resolution timestamp of 14 digits used in file names; two images made within the same
     * second get the same name.
     */
    public static String getData() {// 获取时间
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
        return df.format(new Date());// new Date()为获取当前系统时间
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditorPicture) {
                DialogManager.exitPictureEditor(BrowseMoreImageActivity.this, mHandler);
                return false;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
