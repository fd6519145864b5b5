/*
 * Fetches a picture code from AccountModel.getPictureCode, keeps the returned cookie and shows the
 * Base64 image. Confirm returns result 11 with that cookie and the trimmed input, while an empty
 * input only shows a toast. Leaving by the back key returns the default cancelled result with no
 * extras.
 */
package cn.mividor.gyyxsdk.view.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mividor.gyyxsdk.model.AccountModel;
import cn.mividor.gyyxsdk.model.GyyxModelListener;
import cn.mividor.gyyxsdk.utils.JsonUtil;
import cn.mividor.gyyxsdk.utils.RHelper;

/**
 * 图形验证码：返回 resultCode 11，带 cookie 和用户输入的 code
 */
public class GyPictureVerificationActivity extends GyBaseActivity {

    private ImageView mIvPicture;
    private EditText mEtCode;
    private String mCookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RHelper.getLayoutResIDByName(this, "flypig_activity_picture_verification"));
        mIvPicture = findViewById(RHelper.getIdResIDByName(this, "iv_picture_code"));
        mEtCode = findViewById(RHelper.getIdResIDByName(this, "et_picture_code"));
        findViewById(RHelper.getIdResIDByName(this, "btn_picture_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mEtCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToastMsg("请输入图形验证码");
                    return;
                }
                Intent intent = new Intent();
                // mCookie is null until the picture request succeeds, so a confirm before that, or
                // after a failed request, sends a null cookie.
                intent.putExtra("cookie", mCookie);
                intent.putExtra("code", code);
                setResult(11, intent);
                finish();
            }
        });
        new AccountModel(this).getPictureCode(new GyyxModelListener() {
            @Override
            public void onSuccess(String json) {
                mCookie = JsonUtil.getValueFromData(json, "cookie");
                // The image arrives as Base64 text, and the decoded bytes go to BitmapFactory,
                // which yields null for bytes it cannot decode, leaving the view empty.
                byte[] image = Base64.decode(JsonUtil.getValueFromData(json, "image"), Base64.DEFAULT);
                mIvPicture.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            }

            @Override
            public void onFail(int code, String body) {
                // BaseModel 已提示失败信息
            }
        });
    }
}
