/*
 * Shows a bottom-pinned overlay with a title, subtitle and tag taken from the "attachment" object
 * of bound JSON, and turns a tap on it into a dispatch through the hosting AppcloudActivity's
 * appLauncher. onCreateView inflates the view and binds once with null; later bindData calls
 * refill it. bindData reads tagView, so it can only run after onCreateView.
 */
package com.obvanex.appcloud.core.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONObject;

public final class TagFragment extends BaseFragment {

    public TagFragment(AppcloudActivity activity) {
        super(activity);
    }

    public TagFragment() {
        super();
    }

    private View tagView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tagView = inflater.inflate(R.layout.masking_tag, null, false);

        // Full width, content height, pinned to the parent's bottom; set here because the view is
        // inflated without a parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tagView.setLayoutParams(params);
        bindData(null);
        return tagView;
    }

    @Override
    public void bindData(JSONObject data) {
        JSONObject attachment = JsonUtils.getObject(data,
                "attachment");

        TextView tv_title = (TextView) tagView
                .findViewById(R.id.tv_title);
        TextView tv_subtitle = (TextView) tagView
                .findViewById(R.id.tv_subtitle);
        TextView tv_tag = (TextView) tagView
                .findViewById(R.id.tv_tag);
        ImageView iv_enter = (ImageView) tagView
                .findViewById(R.id.iv_enter);

        // With no attachment, the mask and every text are hidden; otherwise they are shown and
        // filled, with "" for any missing key.
        if (attachment == null) {
            setMaskVisible(tagView, false);
        } else {
            setMaskVisible(tagView, true);
            tv_title.setText(JsonUtils.getString(attachment,
                    "title", ""));
            tv_subtitle.setText(JsonUtils.getString(attachment,
                    "subtitle", ""));
            tv_tag.setText(JsonUtils.getString(attachment,
                    "tag", ""));

            // href and target default to null rather than "", so the launcher receives null for
            // absent keys.
            LinkTag linkTag = new LinkTag(JsonUtils.getString(
                    attachment, "href", null),
                    JsonUtils.getString(attachment, "target",
                            null));

            // The link rides on the view's tag, and the listener reads it at click time, so a
            // later bindData only has to replace the tag for clicks to follow the new data.
            tagView.setTag(linkTag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must be an AppcloudActivity; any other activity fails this cast.
                    LinkTag tag = (LinkTag) v.getTag();
                    ((AppcloudActivity) getActivity()).appLauncher.dispatch(tag.href, tag.target);
                }
            });
        }
    }

    /**
     * Switches the mask and its four children together, using GONE rather than INVISIBLE so hidden
     * views take no layout space.
     */
    private static void setMaskVisible(View root, boolean visible) {
        View layout_mask = root.findViewById(R.id.layout_mask);
        TextView tv_title = (TextView) root
                .findViewById(R.id.tv_title);
        TextView tv_subtitle = (TextView) root
                .findViewById(R.id.tv_subtitle);
        TextView tv_tag = (TextView) root
                .findViewById(R.id.tv_tag);

        ImageView iv_enter = (ImageView) root
                .findViewById(R.id.iv_enter);

        int visibleInt = visible ? View.VISIBLE : View.GONE;

        layout_mask.setVisibility(visibleInt);
        tv_title.setVisibility(visibleInt);
        tv_subtitle.setVisibility(visibleInt);
        tv_tag.setVisibility(visibleInt);

        iv_enter.setVisibility(visibleInt);

    }


    /**
     * Holder pairing a link's href and target for the click listener.
     */
    public final class LinkTag {
        public LinkTag(String href, String target) {
            this.href = href;
            this.target = target;
        }

        String href;
        String target;
    }
}
