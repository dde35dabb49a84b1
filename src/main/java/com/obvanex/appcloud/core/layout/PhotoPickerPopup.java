/*
 * A bottom popup with two action buttons and a cancel button, inflated from the alert_dialog
 * layout. Each constructor loads the two icons, inflates the views and routes all three buttons'
 * clicks to onClick. onClick calls onPickPhoto or onTakePhoto, whose bodies here are empty, or
 * dismisses the popup. The three-argument constructor takes caller icons and relabels the two
 * action buttons.
 */
package com.obvanex.appcloud.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp8045.R;

public class PhotoPickerPopup extends PopupWindow implements View.OnClickListener {

    public PhotoPickerPopup(Activity context) {
        super(context);
        initResources(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews(inflater);
    }

    private void initResources(Activity context) {
        // Each icon is loaded only if none is set yet. Bounds are then set 5px down from the top,
        // because setCompoundDrawables uses a drawable's existing bounds and does not size it.
        resources = context.getResources();
        if (photoIcon == null)
            photoIcon = resources.getDrawable(R.drawable.photo_hi);
        photoIcon.setBounds(new Rect(0, 5, photoIcon.getIntrinsicWidth(), photoIcon.getIntrinsicHeight() + 5));
        if (galleryIcon == null)
            galleryIcon = resources.getDrawable(R.drawable.gallery_hi);
        galleryIcon.setBounds(new Rect(0, 5, galleryIcon.getIntrinsicWidth(), galleryIcon.getIntrinsicHeight() + 5));
    }

    private void initViews(LayoutInflater inflater) {
        popView = inflater.inflate(R.layout.alert_dialog, null);
        popLayout = (LinearLayout)popView.findViewById(R.id.pop_layout);
        takePhotoButton = (TextView)popView.findViewById(R.id.btn_take_photo);
        pickPhotoButton = (TextView)popView.findViewById(R.id.btn_pick_photo);
        cancelButton = (TextView)popView.findViewById(R.id.btn_cancel);
        takePhotoButton.setCompoundDrawables(null, galleryIcon, null, null);
        popLayout.setBackgroundColor(Color.WHITE);
        pickPhotoButton.setCompoundDrawables(null, photoIcon, null, null);
        pickPhotoButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup takes focus while shown. The drawable set below gives the window a translucent
        // background.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popView.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                int height = popView.findViewById(R.id.pop_layout).getTop();
                int Y = (int)event.getY();
                // A tap above the top of pop_layout closes the popup. All touches are consumed.
                if (event.getAction() == MotionEvent.ACTION_UP && Y < height)
                    dismiss();
                return true;
            }
        });
    }

    /**
     * The caller's icons are assigned before initResources, whose null checks then keep them
     * instead of loading the defaults. The labels are replaced only after initViews has created
     * the buttons.
     */
    public PhotoPickerPopup(Activity context, Drawable photoIcon, Drawable galleryIcon) {
        super(context);
        this.photoIcon = photoIcon;
        this.galleryIcon = galleryIcon;
        initResources(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews(inflater);
        pickPhotoButton.setText("分享");
        takePhotoButton.setText("下载");
    }

    public void onPickPhoto()
    {
    }

    public void onTakePhoto()
    {
    }

    @Override
    public void onClick(View v)
    {
        // Clicks from any other view id are ignored.
        switch (v.getId())
        {
        case R.id.btn_pick_photo:
            onPickPhoto();
            return;

        case R.id.btn_take_photo:
            onTakePhoto();
            return;

        case R.id.btn_cancel:
            dismiss();
            return;
        }
    }

    /**
     * initResources fills in only the icons that are still null.
     */
    public Drawable photoIcon;
    public Drawable galleryIcon;
    private TextView pickPhotoButton;
    private TextView takePhotoButton;
    private TextView cancelButton;
    private Resources resources;
    private View popView;
    private LinearLayout popLayout;
}
