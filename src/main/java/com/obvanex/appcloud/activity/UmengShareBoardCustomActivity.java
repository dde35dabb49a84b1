/*
 * Shows a board of share targets and returns the one tapped to the caller as an int extra named
 * choice, with RESULT_OK. onCreate picks one of two layouts, depending on whether a non-empty
 * weixin_id extra was passed, and wires every known view to the same click handler. onClick maps
 * the tapped view's id to a number and finishes.
 */
package com.obvanex.appcloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvanex.appcloud.app_imusicapp8045.R;

public class UmengShareBoardCustomActivity extends Activity implements View.OnClickListener {

    /**
     * Which of these fields get set depends on the layout: shareWeixin and shareFriends stay null
     * in the plain layout, and shareEmpty2 and shareEmpty3 stay null in the other.
     */
    private View emptyView,shareQqzone,shareSinaweibo,shareTxweibo, shareRenren, shareMore,shareWeixin, shareFriends,shareEmpty1,shareEmpty2, shareEmpty3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String weixin=getIntent().getStringExtra("weixin_id");
        // A non-empty weixin_id selects the layout with share_weixin and share_friends; a null or
        // empty one selects the layout with share_empty2 and share_empty3.
        if(weixin!=null&&weixin.length()>0){
        setContentView(R.layout.umeng_shareboard_custom_weixin);
        shareWeixin = findViewById(R.id.share_weixin);
        shareFriends = findViewById(R.id.share_friends);
        shareWeixin.setOnClickListener(this);
        shareFriends.setOnClickListener(this);
        }else{
        setContentView(R.layout.umeng_shareboard_custom);
        shareEmpty2 = findViewById(R.id.share_empty2);
        shareEmpty3 = findViewById(R.id.share_empty3);
        shareEmpty2.setOnClickListener(this);
        shareEmpty3.setOnClickListener(this);
        }
        // These ids must exist in both layouts; otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        shareQqzone = findViewById(R.id.share_qqzone);
        shareSinaweibo = findViewById(R.id.share_sinaweibo);
        shareTxweibo = findViewById(R.id.share_txweibo);
        shareRenren = findViewById(R.id.share_renren);
        shareMore = findViewById(R.id.share_more);
        emptyView = findViewById(R.id.empty);
        shareEmpty1 = findViewById(R.id.share_empty1);
        shareQqzone.setOnClickListener(this);
        shareSinaweibo.setOnClickListener(this);
        shareTxweibo.setOnClickListener(this);
        shareRenren.setOnClickListener(this);
        shareMore.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        shareEmpty1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // share_weixin maps to 0, and so on through share_more at 6. The empty area and the empty
        // slots fall through with -1, so tapping them still finishes with RESULT_OK and a choice
        // of -1.
        int choice=-1;
        switch(v.getId())
        {
        case R.id.share_weixin:
            choice=0;
            break;
        case R.id.share_friends:
            choice=1;
            break;
        case R.id.share_qqzone:
            choice=2;
            break;
        case R.id.share_sinaweibo:
            choice=3;
            break;
        case R.id.share_txweibo:
            choice=4;
            break;
        case R.id.share_renren:
            choice=5;
            break;
        case R.id.share_more:
            choice=6;
            break;
        }
        Intent intent=new Intent();
        intent.putExtra("choice",choice);
        this.setResult(RESULT_OK,intent);
        finish();
    }

}
