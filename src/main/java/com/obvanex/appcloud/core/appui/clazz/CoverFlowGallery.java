/*
 * A Gallery that draws its items as a cover flow and shows the selected item's albumName and
 * publishTime in two TextViews. Each child is rotated around the Y axis and shifted in depth by a
 * Camera, in proportion to its distance from the gallery's center; the center and the degrees per
 * pixel are cached whenever the size changes. Items are read back from each child view's tag as
 * JSONObject: selecting one updates both labels, and clicking the already selected one dispatches
 * its href through the activity's appLauncher. The constructor must create the labels before
 * initOverflowStyle, which sets their visibility. The labels get RelativeLayout params but are not
 * added to any parent here.
 */
package com.obvanex.appcloud.core.appui.clazz;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.core.style.CoverFlowStyle;

import org.json.JSONObject;

public class CoverFlowGallery extends Gallery {

    private Camera mCamera;
    /**
     * Upper bound in degrees for a child's rotation and the limit checked before the depth shift
     * is applied.
     */
    private float mMaxRotationAngle = 70;
    /**
     * Base depth added to the shift in transformImageBitmap. Together with the fixed 50, a
     * centered child ends up at -400 and a child at 70 degrees at -422 + 50 = -372.
     */
    private int mMinZoom = -450;
    /**
     * These three are set only in onSizeChanged. Before the first size change, every child gets a
     * rotation step of 0 and stays flat.
     */
    private int mOverlapGalleryCenter = 0;
    private int mGalleryWidth;
    private float mRotationStep;
    
    private GalleryImageAdapter mCoverFlowAdapter;
    private AppcloudActivity mActivity;
    /**
     * Always this; lets the anonymous listeners call gallery methods without a qualified this.
     */
    private CoverFlowGallery mCoverFlowGallery;
    
    public TextView mAlbumName;
    public TextView mAlbumTime;
    
    public CoverFlowStyle mStyle;
    
    public CoverFlowGallery(Context context, CoverFlowStyle style) {
        super(context);
        
        mStyle = style;
        mActivity = (AppcloudActivity) context;
        mCoverFlowGallery = this;
        
        this.mCamera = new Camera();
        // Without this flag, Gallery never calls getChildStaticTransformation and no rotation or
        // depth shift is drawn.
        this.setStaticTransformationsEnabled(true);
        
        mCoverFlowAdapter = new GalleryImageAdapter(mActivity);
        this.setAdapter(mCoverFlowAdapter);
        
        initAlbum(context);
        
        addListener();
        
        initOverflowStyle();
    }
    
    public void initAlbum(Context context) {
        // 歌名部分
        RelativeLayout.LayoutParams albumNameParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 时间部分
        RelativeLayout.LayoutParams albumTimeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        mAlbumName = new TextView(context);
        mAlbumTime = new TextView(context);
        
        albumNameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The name sits 100 dp above the bottom and the time 80 dp, so the name always appears
        // above the time.
        albumNameParams.bottomMargin = DisplayUtils.dpToPx(100);
        albumNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        albumTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumTimeParams.bottomMargin = DisplayUtils.dpToPx(80);
        albumTimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mAlbumName.setTextSize(24.0f);
        mAlbumTime.setTextSize(16.0f);
        
        // 歌名显示2行
        mAlbumName.setLines(2);
        // 歌名宽度
        mAlbumName.setWidth(DisplayUtils.dpToPx(150));
        // 歌名居中显示
        mAlbumName.setGravity(Gravity.CENTER);
        // 歌名过长，末端显示...
        mAlbumName.setEllipsize(TextUtils.TruncateAt.END);
        // 把歌名Params参数应用到歌名Textview上
        mAlbumName.setLayoutParams(albumNameParams);
        // 把时间Params参数应用到时间Textview上
        mAlbumTime.setLayoutParams(albumTimeParams);
    }

    private void addListener() {
        this.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // 点击 - 做连接跳转
                        if (mCoverFlowGallery.getSelectedItemPosition() == position) {
                            JSONObject item = (JSONObject)view.getTag();
                            if (item != null) {
                                String href = JsonUtils.getString(item, "href", null);
                            
                                String target = JsonUtils.getString(item, "target", null);
                                
                                // With no href or an empty one nothing is dispatched; target may
                                // be null and is passed on as is.
                                if (null != href && href.length() > 0) {
                                    mActivity.appLauncher.dispatch(href, target);
                                }
                            }
                        }
                    }
                });
        
        this.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                            View view, int position, long id) {
                        
                        JSONObject item = (JSONObject)view.getTag();
                        
                        // Missing fields default to an empty string, so a new selection without
                        // them clears the previous text instead of leaving it shown.
                        String cName = JsonUtils.getString(item, "albumName", "");
                        String cTime = JsonUtils.getString(item, "publishTime", "");
                        
                        mAlbumName.setText(cName);
                        mAlbumTime.setText(cTime);
                    }
                
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        
                    }
                });
    }
    
    private void initOverflowStyle() {
        int visiable = mStyle.visible ? View.VISIBLE : View.GONE;
        
        setVisibility(visiable);
        mAlbumName.setVisibility(visiable);
        mAlbumTime.setVisibility(visiable);
        
        mCoverFlowGallery.setSelection(mStyle.selectedPosition);
        // Non-positive sizes in the style are replaced with a 300 dp default, and the style object
        // itself is changed.
        if(mStyle.itemHeight <= 0) {
            mStyle.itemHeight = DisplayUtils.dpToPx(300);
        }
        if(mStyle.itemWidth <= 0) {
            mStyle.itemWidth = DisplayUtils.dpToPx(300);
        }
        mCoverFlowAdapter.setItemSize(mStyle.itemWidth, mStyle.itemHeight);
        mCoverFlowAdapter.setItems(mStyle.items);
        
        setBackgroundDrawable(null);
        // The spacing is 30 dp in pixels; for example, at density 2 this gives 60 px between
        // items.
        setSpacing((int)(30 * DisplayUtils.density));
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
    }

    public float getMaxRotationAngle() {
        return mMaxRotationAngle;
    }
    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }
    public int getMinZoom() {
        return mMinZoom;
    }
    public void setMinZoom(int minZoom) {
        mMinZoom = minZoom;
    }

    private int getCenterOfOverlapGallery(){
        // Horizontal center of the content area: width 1080 with padding 20 left and 40 right
        // gives (1080 - 60) / 2 + 20 = 530.
        return (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight())/2 + this.getPaddingLeft();
    }

    private int getCenterOfView(View view){
        return view.getLeft() + view.getWidth()/2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mOverlapGalleryCenter = getCenterOfOverlapGallery();
        mGalleryWidth = getWidth();
        // Degrees of rotation per pixel of offset. For example, width 1000 and a 70-degree maximum
        // give 70 / 500 = 0.14. These values are cached before Gallery handles the new size.
        mRotationStep = (float) (mMaxRotationAngle / (mGalleryWidth * 0.5));

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final int child_center = getCenterOfView(child);
        // Positive when the child lies left of the center, which gives a positive rotation;
        // children to the right get a negative one.
        final int offset_scale = mOverlapGalleryCenter - child_center;
        final int abs_offset = Math.abs(offset_scale);

        float rotation = 0.0f;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // If the view is on the center, no rotation is applied
        if (child_center == mOverlapGalleryCenter){
            transformImageBitmap((ImageView) child, t, rotation);
        } else{
            float rotation_target = 0;
            // The offset is clamped to half the width, so the rotation never exceeds the maximum.
            // With step 0.14, an offset of 300 gives 42 degrees, while 700 is clamped to 500 and
            // gives 70.
            if(abs_offset > mGalleryWidth / 2){
                rotation_target = offset_scale < 0.0f ? - mGalleryWidth/2 : mGalleryWidth/2;
            }else {
                rotation_target = offset_scale; 
            }
            rotation = mRotationStep * rotation_target;
            transformImageBitmap((ImageView) child, t, rotation);
        }
        return true;
    }

    private void transformImageBitmap(ImageView child, Transformation t, float rotationAngle) {
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        // The angle is truncated to an int and made absolute, so only its size controls the depth
        // shift.
        final int rotation = Math.abs((int) rotationAngle);
        mCamera.translate(0.0f, 0.0f, 50.0f);

        // As the angle of the view gets less, zoom in
        if (rotation <= mMaxRotationAngle) {
            // A smaller angle gives a more negative depth: 0 degrees adds -450, and 70 degrees
            // adds 28 - 450 = -422.
            float zoomAmount = 0.4f * rotation + mMinZoom;
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }
        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        // The pre- and post-translations move the pivot to the image center. The size comes from
        // the child's layout params, not its measured size, so those params must hold pixel
        // values.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        // Restoring the saved camera state keeps one child's translations and rotation from
        // building up on the next child's.
        mCamera.restore();
    }
    
    public void stop() {
        if (null != mCoverFlowAdapter) {
            // Frees resources through the adapter's recycle, which must be called when the gallery
            // is no longer used.
            mCoverFlowAdapter.recycle();
        }
    }
}
