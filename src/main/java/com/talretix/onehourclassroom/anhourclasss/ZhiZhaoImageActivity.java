/*
 * Shows the business-license image in a window without a title bar and closes when the image is
 * tapped. onCreate registers this activity as the image's click listener, and onClick finishes it.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talretix.onehourclassroom.R;

/**
 * 营业执照等比图片，点击关闭
 */
public class ZhiZhaoImageActivity extends Activity implements View.OnClickListener {
    private ImageView iv_zhiZhaoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhi_zhao_image);

        iv_zhiZhaoImage = (ImageView) findViewById(R.id.iv_zhizhao_image);
        iv_zhiZhaoImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only taps on the license image close the screen; other ids fall through the switch.
        switch (v.getId()){
            case R.id.iv_zhizhao_image:
                finish();
                break;
        }

    }
}
