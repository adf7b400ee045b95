/*
 * Shows the ID card image in a window without a title bar and closes when the image is tapped.
 * onCreate registers this activity as the image's click listener, and onClick finishes it.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talretix.onehourclassroom.R;

/**
 * 身份证等比缩放后的图片，点击关闭
 */
public class IDcardImageActivity extends Activity implements View.OnClickListener {
    private ImageView iv_idImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_idcard_image);
        iv_idImage = (ImageView) findViewById(R.id.iv_id_image);
        iv_idImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the image's id is handled; clicks from any other view do nothing.
        switch (v.getId()){

            case R.id.iv_id_image:
                finish();
                break;
        }

    }
}
