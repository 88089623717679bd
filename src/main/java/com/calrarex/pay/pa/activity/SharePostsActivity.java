/*
 * Composes and sends a forum post. onCreate takes the submit bean from the intent, or makes one
 * for the current forum, binds the form and starts a scan of the device's image folders. When the
 * scan ends it fills folders and shows the first folder in the grid. Taps on grid cells and camera
 * results add paths to selectedImages, which every album adapter receives and which is capped at
 * MAX_IMAGES. submit checks the text, the login and the network, builds a map of form fields plus
 * the picked files, and posts it on a background thread. processSubmit handles the answer back on
 * the UI thread.
 */
package com.calrarex.pay.pa.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calrarex.pay.R;
import com.calrarex.pay.core.ForumUtil;
import com.calrarex.pay.core.NetWorkUtils;
import com.calrarex.pay.core.RequestBeanUtil;
import com.calrarex.pay.core.ToastUtils;
import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumRequestBean;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.calrarex.pay.pa.http.RpcForumClient;
import com.calrarex.pay.widget.album.adapter.MyAlbumAdapter;
import com.calrarex.pay.widget.album.lib.ImageFolder;
import com.calrarex.pay.widget.album.lib.ImageScaner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes a post or a help request in the forum of the ForumPostsSubmitRequestBean it is opened with:
 * subject, message, help with its reward, and up to MAX_IMAGES pictures picked from the album or the camera.
 */
public class SharePostsActivity extends BaseFragmentActivity {
    /**
     * Cap on selectedImages. It is enforced in toggleImage, and also in takePhoto before the
     * camera opens, and it is the denominator in the album label.
     */
    static final int MAX_IMAGES = 9;
    /**
     * Request code of the image-read permission request; onRequestPermissionsResult reruns
     * scanAlbum only for this code.
     */
    static final int REQUEST_ALBUM = 1;
    /**
     * Request code of the capture intent; onActivityResult ignores every other code.
     */
    static final int REQUEST_CAMERA = 2;

    /**
     * Created once per activity and then used from the submit thread.
     */
    RpcForumClient rpcForumClient;
    /**
     * Supplies the fid sent with the post and the initial help state. It comes from the
     * KEY_POSTS_SUBMIT extra, or is built fresh when that extra is missing.
     */
    ForumRequestBean.ForumPostsSubmitRequestBean submitBean;

    TextView layout_title;
    EditText subjectEdit, messageEdit, helpMoneyEdit;
    CheckBox helpCheck;
    TextView albumText;
    GridView albumGrid;
    View submitButn;

    /**
     * Set only once the permission is held. showFolder calls scanDir on it, which works because
     * folders only becomes non-empty in this scanner's onScanEnd.
     */
    ImageScaner imageScaner;
    /**
     * Empty until a scan ends; chooseFolder treats empty as a reason to scan again.
     */
    List<ImageFolder> folders = new ArrayList<>();
    /**
     * Folder shown in the grid; it stays null until the first scan ends, and while null the label
     * shows the pick-album text.
     */
    ImageFolder folder;
    MyAlbumAdapter albumAdapter;
    /** Full paths, in the dir + separator + name form MyAlbumAdapter compares. */
    ArrayList<String> selectedImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rpcForumClient = new RpcForumClient();
        // Cast to the nested submit-bean type, so any other Serializable under this key throws
        // ClassCastException here.
        submitBean = (ForumRequestBean.ForumPostsSubmitRequestBean) getIntent().getSerializableExtra(ForumUtil.KEY_POSTS_SUBMIT);
        // Without the extra, the post goes to the forum that ForumUtil.getForumId returns.
        if (submitBean == null) {
            submitBean = new ForumRequestBean.ForumPostsSubmitRequestBean();
            submitBean.setFid(ForumUtil.getForumId());
        }
        // Views must be bound before the next lines touch helpCheck and the label.
        findViews();
        // setChecked fires the listener only when the state changes, so refreshHelp is called
        // explicitly to cover the unchanged case.
        helpCheck.setChecked(submitBean.getHelp() > 0);
        refreshHelp();
        refreshAlbumText();
        // This may only ask for permission; the grid fills later, when onScanEnd runs.
        scanAlbum();
    }

    private void findViews() {
        // setContentView happens here rather than in onCreate, so findViews must run before any
        // view lookup.
        setContentView(R.layout.share_posts_activity);
        layout_title = (TextView) findViewById(R.id.layout_title);
        subjectEdit = (EditText) findViewById(R.id.share_subject);
        messageEdit = (EditText) findViewById(R.id.share_message);
        helpCheck = (CheckBox) findViewById(R.id.share_help);
        helpMoneyEdit = (EditText) findViewById(R.id.share_help_money);
        albumText = (TextView) findViewById(R.id.share_album);
        albumGrid = (GridView) findViewById(R.id.grideView);
        submitButn = findViewById(R.id.share_submit);

        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        helpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshHelp();
            }
        });
        albumText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseFolder();
            }
        });
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 is the camera cell; every other position yields a picture path from the
                // adapter.
                if (position == 0) {
                    takePhoto();
                } else {
                    toggleImage((String) albumAdapter.getItem(position));
                }
            }
        });
        submitButn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    void showToast(String msg) {
        ToastUtils.getInstance(this).showToastSystem(msg);
    }

    void refreshHelp() {
        // The title reads "求助" (ask for help) when checked and "发帖" (post) otherwise; the reward
        // field shows only in help mode.
        layout_title.setText(helpCheck.isChecked() ? "求助" : "发帖");
        helpMoneyEdit.setVisibility(helpCheck.isChecked() ? View.VISIBLE : View.GONE);
    }

    void refreshAlbumText() {
        // Example: for dir /storage/DCIM/Camera with 3 picked, the label is "Camera（已选3/9张）".
        // Before any folder is shown, the name part is "选择相册".
        String name = folder == null ? "选择相册" : new File(folder.getDir()).getName();
        albumText.setText(name + "（已选" + selectedImages.size() + "/" + MAX_IMAGES + "张）");
    }

    // ---------- album ----------

    /** A new scanner each time. */
    void scanAlbum() {
        // API 33 and up use the media-images permission, named by string; older versions read
        // external storage.
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 permissions come with install, so the scan starts at once. Otherwise a
        // missing permission becomes a request and this call ends; onRequestPermissionsResult
        // comes back here if it is granted.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_ALBUM);
            return;
        }
        imageScaner = new ImageScaner(this);
        imageScaner.setOnImageScanListener(new ImageScaner.OnImageScanListener() {
            @Override public void onScanStart() {
            }

            @SuppressWarnings("unchecked")
            @Override public void onScanEnd(Object obj) {
                // Copies the scanner's list; an empty result leaves the grid and the label
                // unchanged.
                folders = new ArrayList<>((List<ImageFolder>) obj);
                if (!folders.isEmpty()) {
                    // The first folder is shown automatically; chooseFolder can pick any other.
                    showFolder(folders.get(0));
                }
            }

            @Override public void onScaning(Object obj) {
            }
        });
        imageScaner.scan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result array from an interrupted request, does nothing; the next
        // tap on the album label asks again through chooseFolder.
        if (requestCode == REQUEST_ALBUM && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanAlbum();
        }
    }

    void chooseFolder() {
        // No folders yet means the scan has not run, is still running or found nothing. The tap
        // retries the scan, and the permission request, instead of opening an empty dialog.
        if (folders.isEmpty()) {
            scanAlbum();
            return;
        }
        String[] names = new String[folders.size()];
        for (int i = 0; i < names.length; i++) {
            // Each item is the last path part plus the picture count, e.g. "Camera（12）". The names
            // keep folders order, so which indexes folders directly.
            names[i] = new File(folders.get(i).getDir()).getName() + "（" + folders.get(i).getCount() + "）";
        }
        new AlertDialog.Builder(this).setTitle("选择相册").setItems(names, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                showFolder(folders.get(which));
            }
        }).show();
    }

    void showFolder(ImageFolder imageFolder) {
        folder = imageFolder;
        // Each folder gets a fresh adapter, built from that folder's paths and dir and the
        // activity's selectedImages. Selections live in the activity, so pictures picked in other
        // folders stay picked when switching.
        albumAdapter = new MyAlbumAdapter(this, imageScaner.scanDir(folder.getDir()), folder.getDir(), selectedImages);
        albumGrid.setAdapter(albumAdapter);
        refreshAlbumText();
    }

    /** Rebinds the cells with invalidateViews: the folder's list does not change, only the selection. */
    void toggleImage(String path) {
        // A picked path is removed even at the cap; only adding is limited. Example: with 9
        // picked, tapping a new picture only toasts, while tapping a picked one drops the count to
        // 8.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else if (selectedImages.size() >= MAX_IMAGES) {
            showToast("最多选择" + MAX_IMAGES + "张图片");
            return;
        } else {
            selectedImages.add(path);
        }
        albumGrid.invalidateViews();
        refreshAlbumText();
    }

    /** The camera cell: the camera app's small picture, saved in the cache dir, joins the selection. */
    void takePhoto() {
        // Checked before launching, so a full selection never opens the camera; toggleImage checks
        // again when the photo comes back.
        if (selectedImages.size() >= MAX_IMAGES) {
            showToast("最多选择" + MAX_IMAGES + "张图片");
            return;
        }
        try {
            // No EXTRA_OUTPUT is given, so the only image returned is the bitmap in the "data"
            // extra that onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the capture intent.
            showToast("没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, other request codes and results without extras end here.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Object photo = data.getExtras().get("data");
        if (photo instanceof Bitmap) {
            // The current time in the name keeps every capture a distinct path, so toggleImage
            // treats it as new and adds it if under the cap.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // Closed in finally, so the file is released even if compress throws.
                    out.close();
                }
                // Reached only after the write succeeded; an IOException skips adding the photo.
                toggleImage(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------- submit ----------

    void submit() {
        String subject = subjectEdit.getText().toString().trim();
        String message = messageEdit.getText().toString().trim();
        // A post needs a subject or a message after trimming; either one alone passes.
        if (subject.isEmpty() && message.isEmpty()) {
            showToast("请输入标题或内容");
            return;
        }
        AccountBean accountBean = ForumUtil.getAccountBeann(this);
        // Without a signed-in account, the user is sent to the account screen and nothing is sent.
        if (accountBean == null) {
            showToast(getString(R.string.forum_user_not_login));
            ForumUtil.goMyAccountCenterActivity(this);
            return;
        }
        if (!NetWorkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.net_connect_failed));
            return;
        }
        final HashMap<String, Object> args = new HashMap<>();
        // Numbers go as text through "" + concatenation, e.g. uid 123 becomes "123".
        args.put("uid", "" + accountBean.getUid());
        args.put("token", accountBean.getToken());
        args.put("device_id", RequestBeanUtil.getImei());
        args.put("fid", "" + submitBean.getFid());
        args.put("subject", subject);
        args.put("message", message);
        args.put("help", helpCheck.isChecked() ? "1" : "0");
        // help_money is sent only in help mode. An empty field becomes "0", and any other text is
        // sent as typed.
        if (helpCheck.isChecked()) {
            String money = helpMoneyEdit.getText().toString().trim();
            args.put("help_money", money.isEmpty() ? "0" : money);
        }
        List<File> pictures = new ArrayList<>();
        // Every picked path becomes a File, camera captures in the cache dir included. pic is
        // always present, as an empty list when nothing was picked.
        for (String path : selectedImages) {
            pictures.add(new File(path));
        }
        args.put("pic", pictures);

        // Disabled so a second tap cannot submit again while the request runs; processSubmit
        // re-enables it on every outcome.
        submitButn.setEnabled(false);
        new Thread() {
            public void run() {
                ForumResponse<ForumData.ForumPostsSubmitData> response = null;
                try {
                    // Network work stays off the UI thread. Any exception leaves response null,
                    // which processSubmit reports as a failure.
                    response = rpcForumClient.submitPosts(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ForumResponse<ForumData.ForumPostsSubmitData> result = response;
                // Views may only be touched on the UI thread, hence the hop back.
                runOnUiThread(new Runnable() {
                    public void run() {
                        processSubmit(result);
                    }
                });
            }
        }.start();
    }

    void processSubmit(ForumResponse<ForumData.ForumPostsSubmitData> response) {
        submitButn.setEnabled(true);
        // Success needs error 0 and non-null data; the caller then gets RESULT_OK and this screen
        // closes. An expired login, with error equal to ForumPostDetailActivity.LOGIN_INVALID,
        // gets its own message and keeps the form filled.
        if (response != null && response.getError() == 0 && response.getData() != null) {
            showToast("发布成功");
            setResult(RESULT_OK);
            finish();
        } else if (response != null && response.getError() == ForumPostDetailActivity.LOGIN_INVALID) {
            showToast(getString(R.string.forum_user_login_invalid));
        } else {
            showToast("发布失败，再试试吧~");
        }
    }
}
